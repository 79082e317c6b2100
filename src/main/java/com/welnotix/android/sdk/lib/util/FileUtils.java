/*
 * Static file helpers that take paths as strings and mostly report failure through false, null or
 * a log line. Queries treat an empty path as absent. Writes go through createFile, which makes
 * missing parent directories and is also used by BitmapUtils.saveBitmap, and writeToFile, which
 * copies a stream in 8 KB chunks and closes both streams; copyFile, copyAssetToDir and
 * writeStringToFile all build on it. deleteFile removes trees recursively, and the Uri helpers map
 * content or file Uris to paths and hand an APK to the system installer.
 */
package com.welnotix.android.sdk.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件工具
 * <p>
 * 失败时返回 false/null，不抛异常。几个名字是同一操作的不同叫法。
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";
    private static final int BUFFER_SIZE = 8192;

    private FileUtils() {
    }

    // ---------------------------------------------------------------- 查询

    public static boolean isFileExists(String path) {
        // Only regular files pass. A directory gives false here but true from exists.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** 待上传的文件是否存在且非空 */
    public static boolean isNonEmptyFile(String path) {
        return isFileExists(path) && new File(path).length() > 0;
    }

    /** 路径存在时返回对应的 File，否则 null */
    public static File getFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0L : new File(path).length();
    }

    /** 路径或URL的最后一段（不含参数） */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        // The query string is cut off before the last slash is found. Example: /a/b.jpg?x=1/y
        // gives b.jpg.
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        int index = p.lastIndexOf('/');
        return index >= 0 ? p.substring(index + 1) : p;
    }

    /** 扩展名（小写，不含点），没有时为空字符串 */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int index = name.lastIndexOf('.');
        // Example: archive.TAR.gz gives gz, and a name that is only .nomedia gives nomedia.
        // Lowercasing uses the default locale.
        return index >= 0 ? name.substring(index + 1).toLowerCase() : "";
    }

    /**
     * 准备应用的存储目录（文件目录和缓存目录），可写时返回 true
     */
    public static boolean prepareStorageDirs(Context context) {
        if (context == null) {
            return false;
        }
        // Falls back to internal storage when the external files directory is unavailable. mkdirs
        // results are ignored, and the return value reflects only the files directory, not the
        // optional cache directory.
        File files = context.getExternalFilesDir(null);
        if (files == null) {
            files = context.getFilesDir();
        }
        if (!files.exists()) {
            files.mkdirs();
        }
        File cache = context.getExternalCacheDir();
        if (cache != null && !cache.exists()) {
            cache.mkdirs();
        }
        return files.exists() && files.canWrite();
    }

    // ---------------------------------------------------------------- 创建、删除、移动

    /** 创建文件（含父目录），已存在时直接返回 */
    public static File createFile(String path) {
        // An IOException is logged and the File returned anyway, so a failed creation shows up
        // only when the caller opens the file.
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "createFile " + path + " error " + e);
        }
        return file;
    }

    /** 删除文件或整个目录 */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteDirectory(new File(path));
    }

    /**
     * Works depth-first, because File.delete fails on a non-empty directory. Child failures are
     * ignored, so a leftover child makes the final delete, and the result, false.
     */
    public static boolean deleteDirectory(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDirectory(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean renameFile(String from, String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File dest = new File(to);
        // An existing destination is deleted before renaming, so it is gone even when renameTo
        // then returns false.
        if (dest.exists()) {
            dest.delete();
        }
        return new File(from).renameTo(dest);
    }

    /** 把 source 复制到 dest（注意参数顺序：目标在前） */
    public static boolean copyFile(String dest, String source) {
        try {
            // A missing source throws FileNotFoundException before writeToFile runs, which gives
            // false. Otherwise writeToFile closes the input stream.
            return writeToFile(new FileInputStream(source), dest);
        } catch (IOException e) {
            LogUtils.error(TAG, "copyFile " + source + " error " + e);
            return false;
        }
    }

    /** 把 assets 里的文件复制到 dir 下的同名路径（已存在时不复制），返回目标文件 */
    public static File copyAssetToDir(Context context, File dir, String assetPath) {
        File dest = new File(dir, assetPath);
        // An existing non-empty file is reused without comparing contents, while an empty one is
        // overwritten. The File is returned even if copying failed, so callers must check it
        // themselves.
        if (dest.exists() && dest.length() > 0) {
            return dest;
        }
        try {
            writeToFile(context.getAssets().open(assetPath), dest.getAbsolutePath());
        } catch (IOException e) {
            LogUtils.error(TAG, "copyAssetToDir " + assetPath + " error " + e);
        }
        return dest;
    }

    // ---------------------------------------------------------------- 读写

    /** 把输入流写到 path（写完关闭输入流） */
    public static boolean writeToFile(InputStream in, String path) {
        if (in == null || TextUtils.isEmpty(path)) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = createFile(path);
            // FileOutputStream truncates the file, so existing content is replaced rather than
            // appended.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, "writeToFile " + path + " error " + e);
            return false;
        } finally {
            // Both streams are closed on success and on failure, so the caller gives up the input
            // stream on this call.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean writeStringToFile(String content, String path) {
        try {
            // Null content writes an empty file, and text is encoded as UTF-8.
            return writeToFile(new java.io.ByteArrayInputStream((content == null ? "" : content).getBytes("UTF-8")), path);
        } catch (IOException e) {
            return false;
        }
    }

    /** 读出整个文本文件，不存在时返回 null */
    public static String readFileToString(String path) {
        if (!isFileExists(path)) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[BUFFER_SIZE];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
            return sb.toString();
        } catch (IOException e) {
            LogUtils.error(TAG, "readFileToString " + path + " error " + e);
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- Uri、安装

    /** content:// 或 file:// 的 Uri 对应的本地路径，查不到时返回 null */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "getPathFromUri error " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** 调起系统安装器安装 apk（Android 7 起通过 FileProvider 授权） */
    public static void installApk(Context context, String apkPath) {
        if (context == null || !isFileExists(apkPath)) {
            return;
        }
        File apk = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "installApk error " + e);
        }
    }
}
