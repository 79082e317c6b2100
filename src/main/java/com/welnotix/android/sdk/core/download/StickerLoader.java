/*
 * Fetches a package whose version and URL come from the app's properties JSON, downloads it into
 * the download directory under a ".tmp" name, renames it on completion and, for zip files, unpacks
 * it into the private "libs" directory. The tasks map, keyed by the temporary path, stops a second
 * download of the same file and gathers the tags of every caller that asked for it. state moves
 * from -1 (untouched) to 0 while installing, then to 1 on success or 2 on failure, and the result
 * is announced on the main thread through DataChangeNotification. load must run isUpToDate before
 * startLoad, because startLoad reads the version and downloadUrl that isUpToDate fills in and does
 * nothing when downloadUrl is empty.
 */
package com.welnotix.android.sdk.core.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.ZIPUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StickerLoader {
    private static StickerLoader sInstance;
    private static final String TAG = "StickerLoader";
    private static final String TMP_SUFFIX = ".tmp";
    private static final String ZIP_SUFFIX = ".zip";
    private static final String BUNDLE_SUFFIX = ".bundle";
    private static final String TAG_STICKER = "sticker";
    private static final String TAG_MODEL = "model";
    private static final String STICKER_FILE_DOWNLOAD = "sticker_file_download";
    public static final String MODEL_FILE_NAME = "M_SenseME_Face_Video_7.0.0.model";
    public static final String NAMA_LIB_NAME = "libnama.so";
    public static final String V3_BUNDLE_NAME = "v3.bundle";
    public static final String TONGUE_BUNDLE_NAME = "tongue.bundle";
    private static final int MAX_RETRY = 3;
    private static final int STATE_LOADING = 0;
    private static final int STATE_LOADED = 1;
    private static final int STATE_FAILED = 2;
    private String downloadUrl;
    private String subDir;
    /**
     * -1 until installPackage runs; isLoaded and isBusy read it.
     */
    private int state = -1;
    /**
     * Keys are full temporary paths (target path plus ".tmp"); an entry lives from startDownload
     * until the download's onError or onFinished.
     */
    private Map<String, TaskInfo> tasks = new HashMap();
    private final String baseDir = ShowConfig.getDownloadDir();
    /**
     * Version announced by the properties JSON; it is persisted only after a successful install.
     */
    private int version = -1;
    private Callback callback;

    private boolean hasPendingTasks() {
        return this.tasks != null && this.tasks.size() > 0;
    }

    private void startDownload(String url, String path, Object tag) {
        LogUtils.error(TAG + ">startDownload", path + " >> " + url);
        String tmpPath = path + TMP_SUFFIX;
        // If the same temporary path is already downloading, the new tag is appended to the
        // existing task's list instead of starting a second download.
        if (!this.tasks.containsKey(tmpPath)) {
            TaskInfo taskInfo = new TaskInfo(url, tmpPath, Boolean.TRUE);
            taskInfo.setTag(new ArrayList());
            ((ArrayList) taskInfo.getTag()).add(tag);
            this.tasks.put(tmpPath, taskInfo);
            Manager.getInstance().submitIoTask(taskInfo, this.taskCallback);
            return;
        }
        ((ArrayList) this.tasks.get(tmpPath).getTag()).add(tag);
    }

    public void installPackage(final String zipPath) {
        // Entering the loading state makes isBusy true for the whole install.
        this.state = 0;
        File dir = BaseApplication.getApplication().getDir("libs", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                // remove previously installed libraries and bundles
                for (File file : listFiles) {
                    Log.d(TAG, "file = " + file.getAbsolutePath());
                    // Only regular files ending in ".so" or ".bundle" are removed; directories and
                    // files with other extensions stay.
                    if (!(file.isDirectory() || (!file.getPath().endsWith(".so") && !file.getPath().endsWith(BUNDLE_SUFFIX)))) {
                        file.delete();
                    }
                }
            }
        }
        try {
            ZIPUtils.unzip(zipPath, dir.getAbsolutePath() + File.separator);
        } catch (Exception e) {
            // An unzip failure is recorded as state 2, which later blocks the version from being
            // saved.
            this.state = 2;
            e.printStackTrace();
        }
        // The archive is deleted whether or not unpacking succeeded, so the next startLoad finds
        // no local file and downloads it again.
        FileUtils.deleteFile(zipPath);
        if (this.state != 2) {
            this.state = 1;
            // Saving the version here is what lets isUpToDate report true on the next check.
            Preferences.currentEditor().putInt("xiangxin_sticker_version", this.version).commit();
        }
        // Captured in a final local so the main-thread runnable reports the outcome fixed at this
        // point, even if state changes later.
        final boolean loaded = this.state == 1;
        Manager.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.LOAD_STICKER_COMPLETED, Boolean.valueOf(loaded));
            }
        });
    }

    private void unzip(String zipPath, String targetDir) {
        try {
            FileInputStream fileInputStream = new FileInputStream(zipPath);
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                try {
                    LogUtils.info(TAG, "entry: " + nextEntry);
                    byte[] buffer = new byte[4096];
                    String name = nextEntry.getName();
                    File file = new File(targetDir + name);
                    String basePath = new File(targetDir).getCanonicalPath();
                    if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                        throw new IOException("Entry is outside of the target dir: " + name);
                    }
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    LogUtils.info(TAG, "entryFile: " + file.getAbsolutePath());
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 4096);
                    while (true) {
                        int read = zipInputStream.read(buffer, 0, 4096);
                        if (read == -1) {
                            break;
                        }
                        bufferedOutputStream.write(buffer, 0, read);
                    }
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            this.state = 2;
            e.printStackTrace();
        }
    }

    private Task.Callback taskCallback = new Task.Callback() {
        @Override
        public void onDownloadProgress(String url, Integer progress) {
        }

        @Override
        public void onError(TaskInfo taskInfo, Task.DownloadError downloadError) {
            super.onError(taskInfo, downloadError);
            String savePath = taskInfo.getSavePath();
            LogUtils.error(StickerLoader.TAG + ">onError", savePath);
            // Dropping the key lets a later startDownload for the same path begin a new download.
            StickerLoader.this.tasks.remove(savePath);
            // Removes the partial temporary file so it is not mistaken for a finished one.
            FileUtils.deleteFile(savePath);
            if (StickerLoader.this.callback != null) {
                StickerLoader.this.callback.onError(taskInfo, downloadError);
            }
        }

        @Override
        public void onFinished(TaskInfo taskInfo) {
            super.onFinished(taskInfo);
            String savePath = taskInfo.getSavePath();
            // savePath is the temporary path, which is the key startDownload used.
            StickerLoader.this.tasks.remove(savePath);
            LogUtils.error(StickerLoader.TAG + ">onFinished", savePath);
            // strip the temporary suffix to get the final file path
            final String finalPath = savePath.substring(0, savePath.length() - StickerLoader.TMP_SUFFIX.length());
            // The rename comes before the callback and the install so both see the file under its
            // final name.
            FileUtils.renameFile(savePath, finalPath);
            if (StickerLoader.this.callback != null) {
                StickerLoader.this.callback.onFinished(taskInfo);
            }
            if (finalPath.endsWith(StickerLoader.ZIP_SUFFIX)) {
                // Unpacking is handed to a background runnable instead of running inside the
                // download callback.
                TaskScheduler.execute2(new Runnable() {
                    @Override
                    public void run() {
                        StickerLoader.this.installPackage(finalPath);
                    }
                });
            }
        }
    };

    public interface Callback {
        void onDownloadProgress(String str, Integer num);

        void onError(TaskInfo taskInfo, Task.DownloadError downloadError);

        void onFinished(TaskInfo taskInfo);
    }

    public boolean isUpToDate() {
        try {
            String modules = PropertiesUtils.getPropertiesJson(ObjectCacheID.PROPERTIES_ANDROID.name()).optString("xiangxin_modules");
            if (!TextUtils.isEmpty(modules)) {
                // The modules value is itself a JSON string that is parsed into a flat
                // String-to-String map.
                Map map = (Map) JSONUtils.fromJson(modules, new TypeToken<Map<String, String>>() {
                }.getType());
                if (map != null) {
                    // A missing or non-numeric "version" throws into the catch below, leaving
                    // version as it was before the call.
                    this.version = Integer.parseInt((String) map.get("version"));
                    this.downloadUrl = (String) map.get("download_module_url_st_release_889");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int savedVersion = Preferences.getInt("xiangxin_sticker_version", 0);
        // Example: properties give version "5" and a URL, preferences hold 5, so the result is
        // true; with no modules entry after load reset version to 0, 0 equals the default 0 but
        // the URL is null, so it is false.
        return this.version == savedVersion && !TextUtils.isEmpty(this.downloadUrl);
    }

    public boolean isLoaded() {
        return this.state == 1;
    }

    public boolean isBusy() {
        // Busy while any download is pending or while an install is in progress.
        return hasPendingTasks() || this.state == 0;
    }

    public void load() {
        // Resetting first means stale values from an earlier check cannot survive when the
        // properties lack a modules entry.
        this.version = 0;
        this.downloadUrl = null;
        if (!isUpToDate()) {
            startLoad();
        }
    }

    public void startLoad() {
        TaskScheduler.execute2(new Runnable() {
            @Override
            public void run() {
                String tag;
                // With no URL from isUpToDate the runnable ends silently.
                if (!TextUtils.isEmpty(StickerLoader.this.downloadUrl)) {
                    String dirPath = StickerLoader.this.baseDir;
                    if (!TextUtils.isEmpty(StickerLoader.this.subDir)) {
                        dirPath = dirPath + StickerLoader.this.subDir;
                    }
                    String fileName = FileUtils.getFileName(StickerLoader.this.downloadUrl);
                    if (TextUtils.isEmpty(fileName)) {
                        PromptUtils.showToast("找不到对应的文件名称");
                        return;
                    }
                    final String filePath = dirPath + File.separator + fileName;
                    LogUtils.error(StickerLoader.TAG, filePath + " >> " + StickerLoader.this.downloadUrl);
                    final File file = new File(filePath);
                    // A missing or zero-length file is always downloaded; the tag records whether
                    // it is a sticker archive or a model file.
                    if (!file.exists() || file.length() <= 0) {
                        StickerLoader stickerLoader = StickerLoader.this;
                        String url = StickerLoader.this.downloadUrl;
                        if (filePath.endsWith(StickerLoader.ZIP_SUFFIX)) {
                            tag = StickerLoader.TAG_STICKER;
                        } else {
                            tag = StickerLoader.TAG_MODEL;
                        }
                        stickerLoader.startDownload(url, filePath, tag);
                    } else if (!filePath.endsWith(StickerLoader.ZIP_SUFFIX)) {
                        PromptUtils.showToast("错误的文件格式");
                    } else if (StickerLoader.this.version != Preferences.getInt("xiangxin_sticker_version", -1)
                            || System.currentTimeMillis() - file.lastModified() > 604800000L) {
                        // local package is outdated or older than a week
                        StickerLoader stickerLoader = StickerLoader.this;
                        // In this branch the path always ends in ".zip", so the tag resolves to
                        // the sticker tag.
                        stickerLoader.checkAndDownload(file, stickerLoader.downloadUrl, filePath, !filePath.endsWith(StickerLoader.ZIP_SUFFIX) ? StickerLoader.TAG_MODEL : StickerLoader.TAG_STICKER);
                    } else {
                        LogUtils.error(StickerLoader.TAG, "文件存在并且，不需要重新下载");
                        if (filePath.endsWith(StickerLoader.ZIP_SUFFIX)) {
                            // The file is current and recent, so it is installed again without any
                            // network request.
                            StickerLoader.this.installPackage(filePath);
                        }
                    }
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public static StickerLoader getInstance() {
        // Created lazily on the first call; no lock guards creation.
        if (sInstance == null) {
            sInstance = new StickerLoader();
        }
        return sInstance;
    }

    private StickerLoader() {
    }

    // Re-downloads unless the local file size matches the remote content length
    private void checkAndDownload(File file, final String url, final String path, final Object tag) {
        if (file.exists()) {
            // Stays 0 unless the server answers HTTP 200, so a failed request or a non-OK answer
            // leads to a fresh download below.
            final AtomicInteger contentLength = new AtomicInteger(0);
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    contentLength.set(httpURLConnection.getContentLength());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            // getContentLength gives -1 when the length is unknown, which also triggers a
            // download. Example: a local 2048-byte file and a reported length of 2048 skips the
            // download, while 2040 or -1 starts one.
            if (file.length() != ((long) contentLength.get()) || contentLength.get() <= 0) {
                startDownload(url, path, tag);
            } else if (path.endsWith(ZIP_SUFFIX) || path.endsWith(BUNDLE_SUFFIX)) {
                LogUtils.error(TAG, "检测文件大小一致，不需要重新下载");
                if (path.endsWith(ZIP_SUFFIX)) {
                    installPackage(path);
                }
            }
        } else {
            startDownload(url, path, tag);
        }
    }
}
