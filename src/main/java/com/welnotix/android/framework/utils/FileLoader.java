/*
 * Fetches remote files into a local directory, reports each finished file to the current activity
 * when that activity implements OnDownloadFinishedListener, and extracts zip archives. preloadFile
 * builds the local path from the URL's last segment and, on a scheduled task, takes one of three
 * paths: it starts a download, re-checks a zip older than a week against the server's length, or
 * notifies at once. Downloads are written to a ".tmp" sibling that pendingTasks tracks, so a
 * repeated request for the same path only adds its tag to the running task. The shared callback
 * drops that entry, renames the file without the suffix and notifies. The static unzip checks that
 * every entry resolves inside the target directory, and unzipAsync records the outcome in status
 * for isUnzipSucceeded.
 */
package com.welnotix.android.framework.utils;

import android.text.TextUtils;

import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.core.download.Task;
import com.welnotix.android.sdk.core.download.TaskInfo;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileLoader {

    public interface UnzipStatusListener {
        /**
         * 成功回调
         */
        void onSuccess();
    }

    public interface OnDownloadFinishedListener {
        /**
         * 下载结束回调
         */
        void onDownloadFinished(String url, String savePath, Object tag);
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static FileLoader instance = null;

    private UnzipStatusListener statusListener = null;

    /**
     * Holds -1 until unzipAsync first runs, then one of the STATUS_ values; volatile, so a read
     * from another thread sees the latest write.
     */
    private volatile int status = -1;

    private static final String TEMP_SUFFIX = ".tmp";

    private static final String ZIP_SUFFIX = ".zip";

    private static final String GIF_SUFFIX = ".gif";

    private static final String logTag = "FileLoader";

    /**
     * 保存子路径
     */
    public static final String FACE_GAME_DIR = "facegame/2D";

    /**
     * 图片子路径名称
     */
    private static final String GIFT_DOWNLOAD_DIR = "gift_effects_download";

    /**
     * 最大重试次数
     */
    private static final int MAX_RETRY_COUNT = 3;

    private static final int STATUS_IDLE = 0;

    private static final int STATUS_SUCCESS = 1;

    private static final int STATUS_FAILED = 2;

    /**
     * Keyed by the temporary path (savePath plus ".tmp"); startDownload adds entries and
     * downloadCallback removes them when a task finishes or fails.
     */
    private Map<String, TaskInfo> pendingTasks = new HashMap<String, TaskInfo>();

    /**
     * 保存根路径
     */
    public static final String facegameDir = BaseApplication.getApplication().getExternalFilesDir(null)
            .getAbsolutePath()
            + File.separator + FACE_GAME_DIR;

    /**
     * One callback is shared by every task submitted from startDownload.
     */
    private Task.Callback downloadCallback = new Task.Callback() {

        @Override
        public void onDownloadProgress(String filename, Integer progress) {
            super.onDownloadProgress(filename, progress);
        }

        @Override
        public void onError(TaskInfo taskInfo, Task.DownloadError error) {
            super.onError(taskInfo, error);
            // Dropping the key and deleting the partial temp file lets a later request for the
            // same path start a fresh download.
            pendingTasks.remove(taskInfo.getSavePath());
            FileUtils.deleteFile(taskInfo.getSavePath());
        }

        @Override
        public void onFinished(TaskInfo taskInfo) {
            super.onFinished(taskInfo);
            String tempFile = taskInfo.getSavePath();
            pendingTasks.remove(tempFile);
            // Strips the ".tmp" suffix, e.g. ".../pack.zip.tmp" becomes ".../pack.zip"; the
            // listener then receives FACE_GAME_DIR as its tag rather than the tags collected on
            // the task.
            String savePath = tempFile.substring(0, tempFile.length() - TEMP_SUFFIX.length());
            FileUtils.renameFile(tempFile, savePath);
            notifyDownloadFinished(taskInfo.getSourceUrl(), savePath, FACE_GAME_DIR);
        }
    };

    /**
     * 校验已下载的文件完整性
     *
     * @param file
     * @param savePath
     */
    private void verifyDownload(final File file, final String url, final String savePath, final Object tag) {
        if (file.exists()) {
            // Used only as a value holder; it stays 0 when the response is not 200 or the request
            // throws, and becomes -1 when the server sends no length, so neither case counts as a
            // mismatch below.
            final AtomicInteger contentLength = new AtomicInteger(0);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//返回值为200时，执行if中语句
                    contentLength.set(conn.getContentLength());
                }
            } catch (IOException e) {//获得异常
                e.printStackTrace();//在控制台输出异常
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // When the local size differs from a positive server length, a zip is submitted for
            // download again. Any other result, including a failed request, notifies with the
            // existing file.
            if (contentLength.get() > 0 && file.length() != contentLength.get()) {
                // preloadFile calls this method only for zip paths, so from there a mismatch
                // always leads to a new download.
                if (savePath.endsWith(ZIP_SUFFIX)) {
                    startDownload(url, savePath, FACE_GAME_DIR);
                }
            } else {
                notifyDownloadFinished(url, savePath, FACE_GAME_DIR);
            }
        } else {
            // A missing file is fetched outright, with no network check.
            startDownload(url, savePath, FACE_GAME_DIR);
        }

    }

    /**
     * The current activity is looked up at call time, so if it does not implement the listener the
     * result is dropped without any other callback.
     */
    private void notifyDownloadFinished(String url, String savePath, Object tag) {
        Object obj = ActivityManager.getInstance().getCurrentActivity();
        if (obj instanceof OnDownloadFinishedListener) {
            OnDownloadFinishedListener l = (OnDownloadFinishedListener) ActivityManager.getInstance().getCurrentActivity();
            if (l != null) {
                l.onDownloadFinished(url, savePath, tag);
            }
        }
    }

    /**
     * Builds a file under basepath from a relative entry name, creating the parent directories it
     * passes through: base "/x" and "img/a/b.png" create "/x/img/a" and return "/x/img/a/b.png". A
     * name without a slash resolves to basepath/name and creates no directories. Backslashes are
     * turned into slashes first, so names written with either separator nest the same way.
     */
    public static File buildNestedFile(String basepath, String absFilename) {
        LogUtils.info(logTag, "baseDir=" + basepath + "------absFileName=" + absFilename);
        String tempAbsFileName = absFilename.replace("\\", "/");
        LogUtils.info(logTag, "absFileName=" + tempAbsFileName);
        String[] dirs = tempAbsFileName.split("/");
        LogUtils.info(logTag, "dirs=" + dirs);
        File returnFile = new File(basepath);
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                returnFile = new File(returnFile, dirs[i]);
            }
            if (!returnFile.exists()) {
                returnFile.mkdirs();
            }
            returnFile = new File(returnFile, dirs[dirs.length - 1]);
        } else {
            returnFile = new File(returnFile, tempAbsFileName);
        }
        return returnFile;
    }

    /**
     * Checks and assigns with no locking.
     */
    public static FileLoader getInstance() {

        if (instance == null) {
            instance = new FileLoader();
        }
        return instance;
    }

    /**
     * Only the first request for a temporary path submits a task. Later requests append their tag
     * to that task's tag list, so one completion covers all of them.
     */
    private void startDownload(final String url, final String savePath, final Object tag) {
        final String tempSavePath = savePath + TEMP_SUFFIX;
        if (!pendingTasks.containsKey(tempSavePath)) {
            TaskInfo taskInfo = new TaskInfo(url, tempSavePath, Boolean.TRUE);
            taskInfo.setTag(new ArrayList<Object>());
            ((ArrayList<Object>) taskInfo.getTag()).add(tag);
            pendingTasks.put(tempSavePath, taskInfo);
            Manager.getInstance().submitIoTask(taskInfo, downloadCallback);
        } else {
            ((ArrayList<Object>) pendingTasks.get(tempSavePath).getTag()).add(tag);
        }
    }

    /**
     * status is set to STATUS_IDLE first, so isUnzipSucceeded reads false while extraction runs;
     * the listener is only called on success.
     */
    private void unzipAsync(final String zipfile, final String dirstr, final boolean overwrite) {
        status = STATUS_IDLE;
        if (unzip(zipfile, dirstr)) {
            status = STATUS_SUCCESS;
            if (statusListener != null) {
                statusListener.onSuccess();
            }
        } else {
            status = STATUS_FAILED;
        }
    }


    /**
     * 解压ZIP文件
     *
     * @param zipfile
     * @param dirstr
     * @return
     */
    public static boolean unzip(String zipfile, String dirstr) {
        // Returns false at the first failing step, after closing whatever is open; entries already
        // written stay on disk. One 1024-byte buffer is reused for every entry.
        ZipFile zipf;
        try {
            zipf = new ZipFile(zipfile);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        @SuppressWarnings("rawtypes")
        Enumeration enu = zipf.entries();
        byte[] buf = new byte[1024];
        while (enu.hasMoreElements()) {
            ZipEntry ze = (ZipEntry) enu.nextElement();
            // Each entry is checked against the target directory before anything is written for
            // it, e.g. "../x.png" under "/d" resolves to "/x.png" and is rejected; a rejection
            // stops the whole extraction.
            if (!isInsideDir(dirstr, new File(dirstr, ze.getName().replace("\\", "/")))) {
                LogUtils.error(logTag, "entry outside target dir: " + ze.getName());
                closeQuietly(zipf);
                return false;
            }
            if (ze.isDirectory()) {
                // The entry name is appended to dirstr with no separator added, so dirstr is
                // expected to end with one. mkdir creates only the last level, while file entries
                // create their own parents through buildNestedFile.
                String dirName = dirstr + ze.getName();
                LogUtils.info(logTag, "dirstr=" + dirName);
                dirName.trim();
                File f = new File(dirName);
                f.mkdir();

            } else {
                // buildNestedFile has already created any parent directories named in the entry.
                File f = buildNestedFile(dirstr, ze.getName());
                FileOutputStream fo;
                try {
                    fo = new FileOutputStream(f);
                } catch (FileNotFoundException e) {
                    LogUtils.error(logTag, e.getMessage());
                    closeQuietly(zipf);
                    return false;
                }

                OutputStream os = new BufferedOutputStream(fo);
                InputStream is;
                try {
                    is = new BufferedInputStream(zipf.getInputStream(ze));
                } catch (IOException e) {
                    LogUtils.error(logTag, e.getMessage());
                    closeQuietly(os, zipf);
                    return false;
                }

                int readLen = 0;
                try {
                    // Copies in chunks of up to 1024 bytes until the entry's stream reports end of
                    // data (-1).
                    while ((readLen = is.read(buf, 0, 1024)) != -1) {
                        os.write(buf, 0, readLen);
                    }
                } catch (IOException e) {
                    LogUtils.error(logTag, e.getMessage());
                    closeQuietly(is, os, zipf);
                    return false;
                }
                // Both streams are closed before the next entry is opened, and a failed close
                // aborts the extraction.
                try {
                    is.close();
                    os.close();
                } catch (IOException e) {
                    LogUtils.error(logTag, e.getMessage());
                    closeQuietly(is, os, zipf);
                    return false;
                }
            }
        }
        // true is returned only after every entry has been written and the archive has closed.
        try {
            zipf.close();
        } catch (IOException e) {
            LogUtils.error(logTag, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Null items are skipped and close failures are swallowed, so every later item is still
     * closed.
     */
    private static void closeQuietly(Closeable... items) {
        for (Closeable c : items) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before comparing. The
     * separator added to the prefix keeps "/data/app2" from counting as inside "/data/app", and
     * equality accepts the base itself. If a path cannot be resolved, the target counts as
     * outside.
     */
    private static boolean isInsideDir(String basepath, File target) {
        try {
            String base = new File(basepath).getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            LogUtils.error(logTag, e.getMessage());
            return false;
        }
    }

    public UnzipStatusListener getUnzipStatusListener() {
        return statusListener;
    }

    /**
     * The path is returned before the scheduled work runs, so the file may not exist yet. The name
     * is everything after the last '/', query string included: ".../pack/a.zip?v=2" gives
     * "a.zip?v=2".
     */
    public String downloadToDirectory(final String url, final String dirPath) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String localPath = dirPath + File.separator + fileName;
        preloadFile(url, dirPath);
        return localPath;
    }

    /**
     * Reads false before any extraction, while one is running, and after a failed one.
     */
    public boolean isUnzipSucceeded() {
        return status == STATUS_SUCCESS;
    }

    public void setUnzipStatusListener(UnzipStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * 预加载文件
     *
     * @param url
     * @param dirPath
     */
    public void preloadFile(final String url, final String dirPath) {

        // A null or empty URL schedules nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // This catch covers only building the path and scheduling; exceptions thrown inside the
        // runnable are not caught here.
        try {
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            final String localPath = dirPath + File.separator + fileName;
            TaskScheduler.execute2(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.isEmpty(url) || StringUtils.isEmpty(localPath)) {
                        return;
                    }
                    final File localFile = new File(localPath);
                    // A missing or zero-length file is downloaded again.
                    if (!localFile.exists() || localFile.length() <= 0) {
                        startDownload(url, localPath, FACE_GAME_DIR);
                    } else {
                        // An existing file that is not a zip gets neither a check nor a
                        // notification.
                        if (localPath.endsWith(ZIP_SUFFIX)) {
                            long last = localFile.lastModified();
                            // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one week, which still fits
                            // in an int. Older zips are checked against the server and newer ones
                            // are reported at once.
                            if (System.currentTimeMillis() - last > 7 * 24 * 60 * 60 * 1000) {
                                verifyDownload(localFile, url, localPath, FACE_GAME_DIR);
                            } else {
                                notifyDownloadFinished(url, localPath, FACE_GAME_DIR);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
