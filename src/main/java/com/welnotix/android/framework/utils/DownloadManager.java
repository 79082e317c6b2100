/*
 * Runs file downloads through the SDK Manager's IO task pool and keeps one entry per save path
 * while a download is in flight. download puts the TaskInfo in tasks before submitting it. The
 * wrapping Task.Callback removes the entry on error or finish, so a second request for the same
 * path does nothing until then. Progress, error and finish events go first to the per-call
 * callback, if there is one, then to every registered DownLoadCallback. onStarted reaches only the
 * per-call callback.
 */
package com.welnotix.android.framework.utils;

import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.core.download.Task;
import com.welnotix.android.sdk.core.download.TaskInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件下载管理
 * <p>
 * 以保存路径区分任务：同一路径正在下载时不重复下载。下载在 io 线程池进行，
 * 进度、完成和失败回调给该任务自己的 Task.Callback 以及所有登记的 DownLoadCallback（主线程）。
 */
public final class DownloadManager {

    /** 全局下载回调，按需重写 */
    public interface DownLoadCallback {
        /**
         * The default empty bodies let listeners implement only the events they use.
         */
        default void onDownloadProgress(String dstFilePath, Integer progress) {
        }

        default void onError(TaskInfo taskInfo, Task.DownloadError error) {
        }

        default void onFinished(TaskInfo taskInfo) {
        }
    }

    private static final DownloadManager INSTANCE = new DownloadManager();

    /** 正在下载的任务，键为保存路径 */
    private final Map<String, TaskInfo> tasks = new ConcurrentHashMap<String, TaskInfo>();
    /**
     * A copy-on-write list, so listeners can add or remove themselves while an event is being
     * delivered without disturbing the loop.
     */
    private final CopyOnWriteArrayList<DownLoadCallback> callbacks = new CopyOnWriteArrayList<DownLoadCallback>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public Map<String, TaskInfo> getTasks() {
        // Returns the live map, not a copy; removing an entry makes its path downloadable again.
        return tasks;
    }

    public boolean isDownloading(String savePath) {
        return savePath != null && tasks.containsKey(savePath);
    }

    public void addCallback(DownLoadCallback callback) {
        // A listener that is equal to one already registered is not added again.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(DownLoadCallback callback) {
        callbacks.remove(callback);
    }

    public void download(String url, String savePath, Object tag) {
        download(url, savePath, tag, null);
    }

    /** 开始下载；同一保存路径正在下载时忽略 */
    public void download(String url, String savePath, Object tag, final Task.Callback callback) {
        // A null url, a null path, or a path already in tasks returns without starting anything or
        // calling back.
        if (url == null || savePath == null || isDownloading(savePath)) {
            return;
        }
        TaskInfo taskInfo = new TaskInfo(url, savePath, Boolean.FALSE);
        taskInfo.setTag(tag);
        // The entry is added before submission, so a later request for this path sees it as busy.
        tasks.put(savePath, taskInfo);
        Manager.getInstance().submitIoTask(taskInfo, new Task.Callback() {
            @Override
            public void onStarted(TaskInfo info) {
                if (callback != null) {
                    callback.onStarted(info);
                }
            }

            @Override
            public void onDownloadProgress(String fileUrl, Integer progress) {
                if (callback != null) {
                    callback.onDownloadProgress(fileUrl, progress);
                }
                for (DownLoadCallback c : callbacks) {
                    // Global listeners receive the save path, while the per-call callback gets the
                    // file url argument passed in by the library.
                    c.onDownloadProgress(savePath, progress);
                }
            }

            @Override
            public void onError(TaskInfo info, Task.DownloadError error) {
                // The entry is removed before anyone is notified, so a listener can restart the
                // same path from inside the callback.
                tasks.remove(savePath);
                if (callback != null) {
                    callback.onError(info, error);
                }
                for (DownLoadCallback c : callbacks) {
                    c.onError(info, error);
                }
            }

            @Override
            public void onFinished(TaskInfo info) {
                tasks.remove(savePath);
                if (callback != null) {
                    callback.onFinished(info);
                }
                for (DownLoadCallback c : callbacks) {
                    c.onFinished(info);
                }
            }
        });
    }
}
