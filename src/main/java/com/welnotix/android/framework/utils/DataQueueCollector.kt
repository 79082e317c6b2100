/*
 * Buffers items from any thread in a LinkedBlockingQueue and hands them to listener on the main
 * thread in batches. Batches leave in two ways. First, the scheduled TakeRunnable blocks for the
 * next item on each cycle and takes one item or all queued items, depending on takeMode. Second,
 * addData flushes the whole queue when its size reaches queueThreshold. Interval and delay are
 * read only when the task is scheduled, so set them before startTakeService. release clears the
 * queue, drops pending main-thread posts and shuts the pool down.
 */
package com.welnotix.android.framework.utils

import android.os.Handler
import android.os.Looper
import com.welnotix.android.sdk.lib.util.LogUtils
import java.util.Vector
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * 定时从队列中取出数据  并在主线程回调
 */
class DataQueueCollector<T, R>(corePoolSize: Int) {

    val tag = DataQueueCollector::class.java.simpleName

    @Volatile
    private var running = false
    var listener: OnTakeListener<T, R>? = null //取出数据后在主线程回调
    private val takePoolSize = corePoolSize //定时取数据线程池的线程数
    var takeIntervalMs: Long = 3000 //定时取出数据
    var initialDelayMs: Long = 3000 //初次延迟取数据的时间间隔
    var queueThreshold = 20 //阈值 当queue满上限时 依然取出数据 防止queue存储数据过多
    var takeMode = MODE_SINGLE //每次从queue里面取 单个还是全部

    private val dataCollection = DataCollection<T>() //数据容器
    private val mainHandler = Handler(Looper.getMainLooper())//主线程handler
    private val takeRunnable = TakeRunnable() //取数据的后台定时任务
    private var takeService = Executors.newScheduledThreadPool(takePoolSize) //定时取数据 线程池

    /**
     * 从collection中取出 已有的数据 并在主线程回调
     */
    private fun takeData(subscriber: OnSubScribe<R>?) {
        val batch = Vector<T>()
        if (takeMode == MODE_ALL) {
            // take() blocks this pool thread until an item arrives. With scheduleWithFixedDelay,
            // the next run is timed from when this one ends, so an empty queue stalls the schedule
            // instead of producing empty batches.
            batch.addElement(dataCollection.take())
            dataCollection.queue.drainTo(batch)  //从queue获取可用的数据 转移到batch 并同步移除queue中的数据
        } else if (takeMode == MODE_SINGLE) {
            val data = dataCollection.take()
            batch.addElement(data)
        }

        mainHandler.post(object : Runnable {
            override fun run() {
                if (listener != null) {
                    listener!!.onTake(batch, subscriber)
                }
                batch.clear()
            }
        })
    }

    /**
     * 定时取数据的任务
     */
    inner class TakeRunnable : Runnable {
        override fun run() {
            takeData(null)
        }
    }

    /**
     * 关闭定时取出数据的线程池
     */
    fun stopTakeService() {
        if (!takeService.isTerminated) {
            try {
                takeService.shutdown()
                // shutdown does not stop a run blocked in take(). If the pool has not finished
                // within one second, shutdownNow interrupts it.
                val isAwaitTermination = takeService.awaitTermination(1000, TimeUnit.MILLISECONDS)
                LogUtils.error(tag, "isAwaitTermination=$isAwaitTermination" + "线程池已经关闭")
                if (!isAwaitTermination) {
                    takeService.shutdownNow()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.error(tag, "线程池关闭异常")
            }
            LogUtils.error(tag, "isTerminated=" + takeService.isTerminated + "   isShutdown=" + takeService.isShutdown + "线程池已经关闭")
            running = false
        }
    }

    /**
     * 自定义数据 collector  集合中数量到一定的值  就取出数据阈值 内部封装了一个queue （LinkedBlockingQueue）
     */
    inner class DataCollection<T> {
        var queue = LinkedBlockingQueue<T>()

        fun clear2() {
            queue.clear()
        }

        fun put(data: T) {
            queue.put(data)
            // The flush runs on the calling thread. With the default threshold of 20, the 20th
            // queued item sends everything in the queue at once.
            if (queue.size >= queueThreshold) {
                flushData(null)
            }
        }

        fun take(): T {
            return queue.take()
        }
    }


    /**
     * Each onTake receives its own batch Vector, cleared right after the callback, so a listener must
     * copy anything it keeps.
     */
    interface OnTakeListener<T, R> {
        fun onTake(list: List<T>, subscriber: OnSubScribe<R>?)
    }

    /**
     * 立刻将 队列中的数据全部全部取出  同时被take()方法 到达定时点的取出 避免加锁 此处采用线程安全的drainTo()
     */
    fun flushData(subscriber: OnSubScribe<R>?) {
        val batch = Vector<T>()
        // drainTo may find nothing, so the listener can receive an empty batch.
        dataCollection.queue.drainTo(batch)
        mainHandler.post(object : Runnable {
            override fun run() {
                if (listener != null) {
                    listener!!.onTake(batch, subscriber)
                }
                batch.clear()
            }
        })
    }

    fun release() {
        dataCollection.clear2()
        mainHandler.removeCallbacksAndMessages(null)
        stopTakeService()
    }

    /**
     * 向队列中添加数据
     * @param element 数据元素
     */
    fun addData(element: T) {
        dataCollection.put(element)
    }

    fun startTakeService() {
        LogUtils.info("GamePlayFragment", "startTakeService:" + takeService.isShutdown + "     takeService:" + takeService.hashCode())
        // A pool ended by stopTakeService cannot be reused, so a new one is created and the task
        // is scheduled again.
        if (takeService.isShutdown) {
            takeService = Executors.newScheduledThreadPool(takePoolSize)
            takeService.scheduleWithFixedDelay(takeRunnable, initialDelayMs, takeIntervalMs, TimeUnit.MILLISECONDS)
        } else if (!running) {
            takeService.scheduleWithFixedDelay(takeRunnable, initialDelayMs, takeIntervalMs, TimeUnit.MILLISECONDS)
        }
        running = true
    }

    /**
     * 取出并移除队列头部数据，队列为空时阻塞等待
     */
    fun takeNext() {
        // Removes and discards the head item without passing it to the listener, blocking while
        // the queue is empty.
        dataCollection.take()
    }

    companion object {
        @JvmField
        val MODE_SINGLE = 1
        @JvmField
        val MODE_ALL = 2
    }

    interface OnSubScribe<R> {
        fun onComplete(result: R)
        fun onError()
    }
}
