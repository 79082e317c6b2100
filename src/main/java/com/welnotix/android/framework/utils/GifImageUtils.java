/*
 * Downloads GIFs and plays them one after another in a single GifImageView, through one lazily
 * created instance. downloadGif builds a path under ShowConfig.getGifDir() from the URL's file
 * name. download then either starts a ".tmp" download tracked in pendingTasks or, for a GIF
 * already on disk, checks its size against the server and completes through the same callback.
 * That callback renames the temp file, can show the GIF in a given view, and reports to an
 * OnDownloadFinishedListener. enqueueGif uses that report to append the path to gifQueue and post
 * to the Handler, which plays each queued GIF once before moving to the next; reset clears the
 * view, pending tasks and queue.
 */
package com.welnotix.android.framework.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.core.download.Task;
import com.welnotix.android.sdk.core.download.TaskInfo;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifImageUtils {

    public interface OnDownloadFinishedListener {
        void onDownloadFinished(String url, String savePath, Object tag);
    }

    private static GifImageUtils instance = null;

    /**
     * Keyed by the temporary path; isDownloading rebuilds the same key from a URL.
     */
    private Map<String, TaskInfo> pendingTasks = new HashMap<String, TaskInfo>();

    private static final String TEMP_SUFFIX = ".tmp";

    /**
     * 图片子路径名称
     */
    private static final String GIF_DOWNLOAD_DIR = "gif_download";


    /**
     * 最大重试次数
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Holds the requestId of the latest downloadGif call; while it is 0 or more, completions
     * carrying a different id are dropped. enqueueGif passes -1, which turns this filter off.
     */
    private int pendingRequestId = -1;

    private GifImageView gifView;

    /**
     * Local paths waiting to play; the head is the one currently shown.
     */
    private List<String> gifQueue = new ArrayList<String>();

    /**
     * true while the Handler is playing the queue, so enqueueGif posts a new start message only
     * when playback has stopped.
     */
    private boolean playing = false;

    private static final int MSG_SHOW_NEXT = 1;

    /**
     * The length request runs in the background and the comparison in the second runnable. When
     * the sizes match, callback.onFinished gets a new TaskInfo whose path has no ".tmp" and whose
     * tag list holds only this tag. Otherwise the file is downloaded again.
     */
    private void verifyAndFinish(final File file, final String finalUrl, final String savePath, final Object tag, final Task.Callback callback) {
        final AtomicInteger contentLength = new AtomicInteger(0);
        TaskScheduler.runInBackground(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(finalUrl).openConnection();
                    if (conn != null) {
                        conn.setRequestMethod("GET");
                        conn.connect();
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//返回值为200时，执行if中语句
                            contentLength.set(conn.getContentLength());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, new Runnable() {

            @Override
            public void run() {
                // e.g. a 20480-byte file with a server length of 20480 finishes at once; a failed
                // request or unknown length leaves 0 or -1 and triggers a new download.
                if (file.length() == contentLength.get() && contentLength.get() > 0) {
                    if (savePath.endsWith(".gif")) {
                        TaskInfo info = new TaskInfo(finalUrl, savePath, Boolean.TRUE);
                        info.setTag(new ArrayList<Object>());
                        ((ArrayList<Object>) info.getTag()).add(tag);
                        callback.onFinished(info);
                    }
                } else {
                    startDownload(finalUrl, savePath, tag, callback);
                }
            }
        });
    }

    /**
     * Created with no Looper, so it binds to the Looper of the thread that builds the instance,
     * and messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The head of gifQueue is the GIF being shown. It is removed when its single loop
            // completes, or at once when it cannot be decoded, and the next message then shows the
            // following one. An empty queue hides the view.
            if (msg.what == MSG_SHOW_NEXT && gifView != null) {
                if (gifQueue.size() == 0) {
                    gifView.setVisibility(View.GONE);
                    playing = false;
                    return;
                } else if (gifView.getVisibility() != View.VISIBLE) {
                    gifView.setVisibility(View.VISIBLE);
                    // playing is set back to true below whenever the head path is non-empty.
                    playing = false;
                }
                String savePath = gifQueue.get(0);
                if (!StringUtils.isEmpty(savePath)) {
                    playing = true;
                    if (!loadGifDrawable(gifView, savePath)) {
                        gifQueue.remove(0);
                        handler.sendEmptyMessage(MSG_SHOW_NEXT);
                        return;
                    }
                    // The cast holds because loadGifDrawable has just installed a GifDrawable.
                    GifDrawable drawable = (GifDrawable) gifView.getDrawable();
                    // Playing a single loop makes onAnimationCompleted fire once, which advances
                    // the queue.
                    drawable.setLoopCount(1);
                    drawable.seekToFrame(1);
                    drawable.addAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationCompleted(
                                int loopNumber) {
                            synchronized (this) {
                                if (gifQueue.size() > 0) {
                                    gifQueue.remove(0);
                                }
                                handler.sendEmptyMessage(MSG_SHOW_NEXT);
                            }
                        }
                    });
                }
            }
        }

    };

    public static final GifImageUtils getInstance() {

        if (instance == null) {
            instance = new GifImageUtils();
        }
        return instance;
    }

    /**
     * Returns false for a null path or any decoding exception, and the view then keeps its
     * previous drawable.
     */
    static boolean loadGifDrawable(ImageView view, String path) {
        if (path != null) {
            try {
                view.setImageDrawable(new GifDrawable(path));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Works the same way as FileLoader's startDownload. The callback passed by a later duplicate
     * request is never used; only the first request's callback fires, and its tag list holds every
     * caller's tag.
     */
    private void startDownload(final String finalUrl, final String savePath, final Object tag, final Task.Callback onFinished) {
        final String path = savePath + TEMP_SUFFIX;
        if (!pendingTasks.containsKey(path)) {
            TaskInfo taskInfo = new TaskInfo(finalUrl, path, Boolean.TRUE);
            taskInfo.setTag(new ArrayList<Object>());
            ((ArrayList<Object>) taskInfo.getTag()).add(tag);
            pendingTasks.put(path, taskInfo);
            Manager.getInstance().submitIoTask(taskInfo, onFinished);
        } else {
            ((ArrayList<Object>) pendingTasks.get(path).getTag()).add(tag);
        }
    }

    /**
     * Empty arguments are ignored. A missing or empty file is downloaded, while an existing file
     * without ".gif" gets no callback at all.
     */
    public void download(final String finalUrl, final String savePath, final Object tag, final Task.Callback onFinished) {
        if (StringUtils.isEmpty(finalUrl) || StringUtils.isEmpty(savePath)) {
            return;
        }

        final File file = new File(savePath);
        if (!file.exists() || file.length() <= 0) {
            startDownload(finalUrl, savePath, tag, onFinished);
        } else {
            if (savePath.endsWith(".gif")) {
                verifyAndFinish(file, finalUrl, savePath, tag, onFinished);
            }
        }
    }

    /**
     * Matches only downloads whose path was built the way downloadGif builds it.
     */
    public boolean isDownloading(String url) {
        String key = ShowConfig.getGifDir() + File.separator + UrlUtils.getFileName(url) + TEMP_SUFFIX;
        return pendingTasks.containsKey(key);
    }

    /**
     * Only the tracking map is cleared, and pendingRequestId keeps its last value.
     */
    public void reset() {
        gifView = null;
        pendingTasks.clear();
        gifQueue.clear();
        playing = false;
    }

    /**
     * Passed as a task tag so the completion callback can recover the URL, path and requestId of
     * each request.
     */
    class GifInfo {
        private String url;
        private String savePath;
        private int requestId;

        public GifInfo(String url, String savePath, int requestId) {
            super();
            this.url = url;
            this.savePath = savePath;
            this.requestId = requestId;
        }

        public int getRequestId() {
            return requestId;
        }

        public String getSavePath() {
            return ReflectUtils.getOrCreate(savePath, String.class);
        }

        public String getUrl() {
            return ReflectUtils.getOrCreate(url, String.class);
        }

        public void setRequestId(int requestId) {
            this.requestId = requestId;
        }

        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    /**
     * pendingRequestId is updated before the URL is validated, so even a call that returns early
     * changes which completions are accepted.
     */
    public void downloadGif(final GifImageView gifView, final String url, final int placeHolder, final int requestId, final OnDownloadFinishedListener onFinished) {
        this.pendingRequestId = requestId;
        if (StringUtils.isEmpty(url)) {
            return;
        }
        String fileName = UrlUtils.getFileName(url);
        if (StringUtils.isEmpty(fileName)) {
            return;
        }
        final String savePath = ShowConfig.getGifDir() + File.separator + fileName;
        download(url, savePath, new GifInfo(url, savePath, requestId), new Task.Callback() {

            @Override
            public void onDownloadProgress(String filename, Integer progress) {
                super.onDownloadProgress(filename, progress);
            }

            @Override
            public void onFinished(TaskInfo taskInfo) {
                super.onFinished(taskInfo);
                if (taskInfo == null) return;
                // The list can hold tags from several merged requests; only GifInfo tags are
                // handled.
                ArrayList<Object> list = (ArrayList<Object>) taskInfo.getTag();
                if (list == null) return;
                for (Object tag : list) {
                    if (tag instanceof GifInfo) {
                        GifInfo info = (GifInfo) tag;
                        String savePath = taskInfo.getSavePath();
                        // The key is still the ".tmp" path here, matching what startDownload
                        // stored.
                        pendingTasks.remove(savePath);
                        if (savePath.endsWith(TEMP_SUFFIX)) {
                            String dest = savePath.substring(0, savePath.length() - TEMP_SUFFIX.length());
                            FileUtils.renameFile(savePath, dest);
                            savePath = dest;
                        }
                        // return, rather than continue, also skips every tag after the first one
                        // that does not match.
                        if (pendingRequestId >= 0 && pendingRequestId != info.getRequestId())
                            return;

                        // gifView here is the method parameter, not the field; enqueueGif passes
                        // null, so nothing is shown from this branch for queued GIFs.
                        if (savePath.endsWith(".gif") && gifView != null) {
                            showGifOrPlaceholder(savePath, placeHolder, gifView);
                        }
                        if (onFinished != null) {
                            // Reports the URL given to this downloadGif call together with the
                            // GifInfo tag.
                            onFinished.onDownloadFinished(url, savePath, tag);
                        }
                    }
                }
            }

            @Override
            public void onError(TaskInfo taskInfo, Task.DownloadError error) {
                // Failure is reported with an empty path and null tag, which enqueueGif's listener
                // treats as nothing to queue.
                super.onError(taskInfo, error);
                if (taskInfo == null) return;
                pendingTasks.remove(taskInfo.getSavePath());
                FileUtils.deleteFile(taskInfo.getSavePath());
                if (onFinished != null) {
                    onFinished.onDownloadFinished(url, "", null);
                }
            }
        });
    }

    /**
     * setGifView must be called first. The URL must end in ".gif" exactly, so one with a query
     * string after the extension is ignored.
     */
    public void enqueueGif(final String url) {
        if (gifView == null || StringUtils.isEmpty(url)) {
            return;
        }
        if (!url.endsWith(".gif")) {
            return;
        }
        downloadGif(null, url, -1, -1, new OnDownloadFinishedListener() {

            @Override
            public void onDownloadFinished(String url, String savePath, Object tag) {
                synchronized (this) {
                    if (!StringUtils.isEmpty(savePath)) {
                        gifQueue.add(savePath);
                    }
                    // A start message is posted only when nothing is playing; otherwise the
                    // running queue reaches the new path on its own.
                    if (gifQueue.size() > 0 && !playing) {
                        handler.sendEmptyMessage(MSG_SHOW_NEXT);
                    }
                }
            }
        });
    }

    public void setGifView(GifImageView gifView) {
        this.gifView = gifView;
    }

    /**
     * The placeholder is set only when loading fails and placeHolder is positive, so enqueueGif's
     * -1 never sets one.
     */
    public void showGifOrPlaceholder(String savePath, int placeHolder, ImageView iv) {
        if (!loadGifDrawable(iv, savePath) && placeHolder > 0) {
            ImageUtils.setImageResourceSafely(iv, placeHolder);
        }
    }
}
