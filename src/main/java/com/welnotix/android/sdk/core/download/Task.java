/*
 * Runs one HTTP download for a TaskInfo on a worker thread and writes the response body to the
 * TaskInfo's save path. When resuming is allowed and a partial file exists, it asks for the
 * remaining bytes with a Range header and appends only if the server answers 206. Started,
 * progress, error and finished callbacks are posted through Manager to the main thread. A cancel
 * call from another thread is seen through a volatile flag checked inside the copy loop.
 */
package com.welnotix.android.sdk.core.download;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 下载一个 TaskInfo 的任务（在线程池里运行）
 * <p>
 * 回调在主线程：开始、进度（百分比，知道总长度时）、完成或出错。
 * 允许续传时若已有部分文件，则带 Range 头从断点继续。
 */
public class Task implements Runnable {
    private static final String TAG = "DownloadTask";

    /** 下载失败的原因 */
    public enum DownloadError {
        /** 网络失败或服务器返回错误 */
        NETWORK(1),
        /** 无法创建或写入文件 */
        FILE_CREATION(2),
        /** 被取消 */
        CANCELED(3);

        private final int code;

        DownloadError(int code) {
            this.code = code;
        }

        public int getErrorCode() {
            return code;
        }
    }

    /** 下载回调，按需重写 */
    public static class Callback {
        public void onStarted(TaskInfo taskInfo) {
        }

        public void onDownloadProgress(String url, Integer progress) {
        }

        public void onError(TaskInfo taskInfo, DownloadError error) {
        }

        public void onFinished(TaskInfo taskInfo) {
        }
    }

    private final TaskInfo taskInfo;
    private final Callback callback;
    /**
     * Volatile because cancel is called from another thread while run reads the flag in the loop
     * on the worker thread.
     */
    private volatile boolean canceled = false;

    public Task(TaskInfo taskInfo, Callback callback) {
        this.taskInfo = taskInfo;
        this.callback = callback;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    /** 取消；正在写的数据会停下并回调 CANCELED */
    public void cancel() {
        // Only seen inside the copy loop, after a chunk has been read and before it is written. A
        // task canceled before then still connects.
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    private void post(Runnable runnable) {
        // Every callback goes through here, so Callback methods do not run on the download thread.
        Manager.getInstance().postToMainThread(runnable);
    }

    private void notifyError(final DownloadError error) {
        LogUtils.error(TAG, "download " + taskInfo.getSourceUrl() + " failed: " + error);
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(taskInfo, error);
                }
            });
        }
    }

    @Override
    public void run() {
        // Posted before any work starts, so an error or finish callback always follows an
        // onStarted.
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStarted(taskInfo);
                }
            });
        }
        File file = new File(taskInfo.getSavePath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            notifyError(DownloadError.FILE_CREATION);
            return;
        }
        // Only a resumable task with an existing file sends a Range request. Otherwise existing is
        // 0 and the file is rewritten from the start.
        long existing = taskInfo.isResumable() && file.exists() ? file.length() : 0L;
        HashMap<String, Object> headers = new HashMap<String, Object>();
        if (existing > 0) {
            // Example: a 1000-byte partial file sends "bytes=1000-".
            headers.put(HttpRequest.HEADER_RANGE, "bytes=" + existing + "-");
        }
        HttpRequest.HttpRequestResult result = HttpRequest.doGetRequest(taskInfo.getSourceUrl(), headers);
        // A null result or any code of 400 or above counts as a network failure, except 416, which
        // is handled below.
        if (result == null || result.getCode() >= 400 && result.getCode() != 416) {
            if (result != null) {
                result.close();
            }
            notifyError(DownloadError.NETWORK);
            return;
        }
        // Appending needs a 206 reply. If the server ignores the Range and sends 200, the full
        // body overwrites the file from the start.
        boolean append = existing > 0 && result.getCode() == 206;
        // 416 means the requested range starts at or past the end, so the partial file is reported
        // as finished without any transfer.
        if (result.getCode() == 416) {
            // 服务器认为已下载完整
            result.close();
            finish();
            return;
        }
        // Example: existing 1000 and a 206 reply with Content-Length 3000 give total 4000. Without
        // a positive length, total is -1 and no progress is posted.
        long total = result.getContentLength() > 0 ? result.getContentLength() + (append ? existing : 0) : -1;
        InputStream in = result.getStream();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            long done = append ? existing : 0;
            int lastProgress = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (canceled) {
                    notifyError(DownloadError.CANCELED);
                    return;
                }
                out.write(buffer, 0, read);
                done += read;
                if (total > 0 && callback != null) {
                    // Example: 2000 of 4000 bytes gives 50. Posting only when the percentage
                    // changes caps the posts at about 101 per download.
                    final int progress = (int) (done * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDownloadProgress(taskInfo.getSourceUrl(), progress);
                            }
                        });
                    }
                }
            }
            out.flush();
        } catch (IOException e) {
            // A null out means the FileOutputStream could not be opened (FILE_CREATION). Otherwise
            // the read or write failed mid-transfer.
            notifyError(out == null ? DownloadError.FILE_CREATION : DownloadError.NETWORK);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // In finally, so the HTTP result is closed on every path once its stream was taken,
            // including cancel and errors.
            result.close();
        }
        finish();
    }

    private void finish() {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished(taskInfo);
                }
            });
        }
    }
}
