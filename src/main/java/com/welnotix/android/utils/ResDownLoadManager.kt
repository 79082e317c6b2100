/*
 * Queues badge icons, room backgrounds and medal images that are not yet on disk, and downloads
 * them through the shared DownloadManager, at most maxConcurrent at a time. downloadResources
 * builds the queue and calls startDownload, which starts downloads on an IO coroutine until the
 * running count reaches the limit. Each finish or error callback goes through onTaskDone, which
 * lowers the count and either starts more from the queue or, once the queue is empty, stores the
 * completion time. That stored time makes downloadResources return early for the next 12 hours.
 */
package com.welnotix.android.utils

import com.welnotix.android.cloudapi.result.UserBadgeResult
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.DownloadManager
import com.welnotix.android.sdk.core.download.Task
import com.welnotix.android.sdk.core.download.TaskInfo
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.SecurityUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object ResDownLoadManager : DownloadManager.DownLoadCallback {
    /**
     * Holds pending downloads. startDownload removes each entry as it starts it, and
     * downloadResources replaces the whole list.
     */
    private var taskList = CopyOnWriteArrayList<TaskInfo>()

    private val scope = MainScope()

    /**
     * Counts downloads that have started but not yet been reported as finished or failed.
     * startDownload raises it and onTaskDone lowers it.
     */
    private var runningCount = AtomicInteger(0)

    public var maxConcurrent = 20


    /**
     * Set to the badge list size, then raised by one for each dress-up file that downloadResources
     * queues.
     */
    var totalCount = 0

    /**
     * Registers on first access to the object, before downloadResources has run.
     */
    init {
        DownloadManager.getInstance().addCallback(this)
    }

    private var tag = "ResDownLoadManager"

    private fun startDownload() {
        // The body runs on Dispatchers.IO. The synchronized block locks the same object monitor
        // that the @Synchronized onTaskDone uses, so draining the queue and handling a completion
        // never overlap.
        scope.launch(Dispatchers.IO) {
            if (taskList.size > 0) synchronized(this@ResDownLoadManager) {
                // Iterating a CopyOnWriteArrayList walks a snapshot, so removing the current task
                // inside the loop does not throw. For example, with 25 queued and maxConcurrent at
                // 20, this pass starts 20 and leaves 5, and each later completion starts one more.
                for (task in taskList) {
                    // stop once the concurrent download limit is reached
                    if (runningCount.get() >= maxConcurrent) break
                    taskList.remove(task)
                    LogUtils.info(tag, "下载 icon &" + task.sourceUrl + " size :" + taskList.size)
                    DownloadManager.getInstance().download(task.sourceUrl, task.savePath, null)
                    // The count rises right after each start, so the limit check at the top of the
                    // next iteration already sees it.
                    runningCount.incrementAndGet()

                }
                LogUtils.info(tag, "下载 icon --------------------")
            }
        }
    }

    /**
     * Runs once for each finished or failed download. startDownload only launches a coroutine, so
     * calling it here does not wait on the monitor this method already holds.
     */
    @Synchronized
    private fun onTaskDone() {
        if (runningCount.decrementAndGet() <= maxConcurrent) {
            if (taskList.size != 0) {
                startDownload()
            } else {
                LogUtils.debug(tag, "资源下载完毕")
                // The callback is dropped only when nothing is still running, so in-flight
                // downloads still report back here. The timestamp is written on every call that
                // finds the queue empty.
                if (runningCount.get() == 0) DownloadManager.getInstance().removeCallback(this)
                Preferences.currentEditor()
                    .putLong("flint_pic_load_time", System.currentTimeMillis()).commit()
            }
        }
    }





    /**
     * Skips all work if the last drain finished less than 12 hours ago. 12 * 60 * 60 * 1000 is
     * 43,200,000 ms, so a call 10 hours after the stored time returns at once. Otherwise the queue
     * is rebuilt from the cached lists.
     */
    fun downloadResources() {
        LogUtils.error(tag, "testDownLoad")
        val lastTime = Preferences.getLong("flint_pic_load_time", 0);
        if (System.currentTimeMillis() - lastTime < 12 * 60 * 60 * 1000L) {
            LogUtils.error(tag, "list size unchanged skip ...")
            return;
        }
        //添加下载任务到队列中
        //badge icons
        val list = Cache.getBadgeList()

        val tasks = CopyOnWriteArrayList<TaskInfo>()


        if (list != null) {
            // Counts every item in the list, including ones skipped because the file exists and
            // ones that are not UserBadgeResult.Data.
            totalCount = list.size
            for (item in list) {
                if (item is UserBadgeResult.Data) {
                    // The file name is the MD5 of the URL, so the same URL always maps to the same
                    // file, and an existing file is skipped instead of downloaded again.
                    val savePath =
                        ShowConfig.getResourceDir() + File.separator + SecurityUtils.MD5.encode(item.getmPicUrl());
                    if (!File(savePath).exists()) {
                        val task = TaskInfo(item.getmPicUrl(), savePath)
                        tasks.add(task)
                    } else {
                        LogUtils.info(tag, "$savePath exist skip...")

                    }
                }

            }
        } else {
            LogUtils.error(tag, "list null")
        }

        //room background
        val lists = Cache.getDressUpList()
        if (lists != null) {
            val dessbeans = lists?.data
            if (dessbeans != null) {
                for (item in dessbeans) {
                    // Only dress-up entries of type 1 add their androidBackgroundImage here. The
                    // pass below reads the same cached list again for type 3 and its medals field.
                    if (item.type == 1) {
                        val savePath =
                            ShowConfig.getResourceDir() + File.separator + SecurityUtils.MD5.encode(item.androidBackgroundImage);
                        if (!File(savePath).exists()) {
                            val task =
                                TaskInfo(item.androidBackgroundImage, savePath)
                            totalCount++
                            tasks.add(task)
                        } else {
                            LogUtils.info(tag, "$savePath exist skip...")

                        }
                    }

                }
            }
        }

        //medals
        val lits = Cache.getDressUpList()
        if (lits != null) {
            val dessbeans = lits?.data
            if (dessbeans != null) {
                for (item in dessbeans) {
                    if (item.type == 3) {
                        val savePath =
                            ShowConfig.getResourceDir() + File.separator + SecurityUtils.MD5.encode(item.medals);
                        if (!File(savePath).exists()) {
                            //medals
                            val task =
                                TaskInfo(item.medals, savePath)
                            totalCount++
                            tasks.add(task)
                        } else {
                            LogUtils.info(tag, "$savePath exist skip...")

                        }
                    }

                }
            }
        }
        // The new list replaces any tasks still pending from an earlier call.
        taskList = tasks;
        // onTaskDone may have unregistered this object after an earlier drain, so it is registered
        // again before downloads start.
        DownloadManager.getInstance().removeCallback(this)
        DownloadManager.getInstance().addCallback(this)
        startDownload()
    }

    /**
     * A failure frees its slot and lets the queue continue just like a success. There is no retry.
     */
    override fun onError(
        taskInfo: TaskInfo?,
        error: Task.DownloadError?
    ) {
        onTaskDone()
    }

    override fun onFinished(taskInfo: TaskInfo?) {
        onTaskDone()
    }

    override fun onDownloadProgress(dstFilePath: String?, progress: Int?) {

    }
}
