/*
 * Keeps a single shared main-thread Handler and a map of lazily created, named ThreadPool
 * instances for calculation and IO work. Every message posted through postToMainThread or
 * postDelayed carries the handler itself as its obj token, which lets removeAllCallbacks and
 * removeCallback cancel only messages queued through this class. The pool getters are synchronized
 * and create a pool on first use. shutdownAll stops and forgets every pool, after which the
 * getters build fresh calculation and IO pools on demand.
 */
package com.welnotix.android.sdk.core.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welnotix.android.sdk.lib.thread.ThreadPool;
import com.welnotix.android.sdk.lib.util.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Manager {
    private static final long KEEP_ALIVE_TIME = 10L;
    private static final int DEFAULT_POOL_SIZE = 9;
    private static final int CALCULATION_POOL_MAX_SIZE = 10;
    private static final int IO_POOL_MAX_SIZE = 5;
    private static String IO_POOL_NAME = "io_poll";
    public static String CALCULATION_POOL_NAME = "calculation_poll";
    private static final String DEFAULT_POOL_NAME = "MemeDefaultThreadPool";
    /**
     * Supplies the single Manager; the private constructor is reached only through create().
     */
    private static final Singleton<Manager> INSTANCE = new Singleton<Manager>() {
        @Override
        protected Manager create() {
            return new Manager();
        }
    };
    /**
     * Keyed by pool name; holds the default pool from construction plus the calculation and IO
     * pools once requested.
     */
    private Map<String, ThreadPool> pools = new ConcurrentHashMap(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Manager getInstance() {
        return INSTANCE.get();
    }

    public void removeAllCallbacks() {
        // The handler is the token, so only messages whose obj is this handler are removed, which
        // covers every post made through this class.
        this.handler.removeCallbacksAndMessages(this.handler);
    }

    public void removeCallback(Runnable runnable) {
        this.handler.removeCallbacks(runnable, this.handler);
    }

    public void postToMainThread(Runnable runnable) {
        Message message = Message.obtain(this.handler, runnable);
        // Tagging the message with the handler is what lets removeAllCallbacks and removeCallback
        // match it later.
        message.obj = this.handler;
        this.handler.sendMessage(message);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        Message message = Message.obtain(this.handler, runnable);
        message.obj = this.handler;
        this.handler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Synchronized so two threads calling at once cannot each create and store a separate
     * calculation pool.
     */
    public synchronized ThreadPool getCalculationPool() {
        ThreadPool threadPool;
        threadPool = this.pools.get(CALCULATION_POOL_NAME);
        if (threadPool == null) {
            threadPool = new ThreadPool(CALCULATION_POOL_NAME, 3, 10, 30, 10L);
            this.pools.put(CALCULATION_POOL_NAME, threadPool);
        }
        return threadPool;
    }

    public void stopCalculationPool() {
        getCalculationPool().purge();
    }

    public void executeOnCalculation(Runnable runnable) {
        getCalculationPool().execute(runnable);
    }

    public void postCalculation(Runnable runnable) {
        // Takes the runnable out of the calculation pool through remove rather than running it.
        getCalculationPool().remove(runnable);
    }

    public void submitToCalculation(TaskInfo taskInfo, Task.Callback callback) {
        ThreadPool calculationPool = getCalculationPool();
        Task task = new Task(taskInfo, callback);
        // The TaskInfo is linked to its Task before execution starts, so the task can be reached
        // from the info while it runs.
        taskInfo.setAttachTask(task);
        calculationPool.execute(task);
    }

    public void submitCalculationTask(String name, TaskInfo taskInfo) {
        // The name argument is not used and no callback is attached.
        submitToCalculation(taskInfo, null);
    }

    public synchronized ThreadPool getIoPool() {
        ThreadPool threadPool;
        threadPool = this.pools.get(IO_POOL_NAME);
        if (threadPool == null) {
            threadPool = new ThreadPool(IO_POOL_NAME, 3, 5, 20, 10L);
            this.pools.put(IO_POOL_NAME, threadPool);
        }
        return threadPool;
    }

    public void executeOnIo(Runnable runnable) {
        getIoPool().execute(runnable);
    }

    public void submitIoTask(TaskInfo taskInfo, Task.Callback callback) {
        ThreadPool ioPool = getIoPool();
        Task task = new Task(taskInfo, callback);
        taskInfo.setAttachTask(task);
        ioPool.execute(task);
    }

    public void shutdownAll() {
        for (ThreadPool threadPool : this.pools.values()) {
            try {
                threadPool.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing also drops the default pool, which only the constructor creates, so it is not
        // rebuilt afterwards.
        this.pools.clear();
    }

    public Handler getHandler() {
        return this.handler;
    }

    private Manager() {
        this.pools.put(DEFAULT_POOL_NAME, ThreadPool.createDefault());
    }
}
