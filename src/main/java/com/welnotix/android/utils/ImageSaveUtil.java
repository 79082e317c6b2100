/*
 * Writes bitmaps into an app folder under the shared Pictures directory, creating the folder when
 * needed, and can ask the media scanner to index the saved file. The file extension picks the
 * encoding: ".png" gives PNG, anything else gives JPEG. Any failure is reported as a null result
 * rather than an exception.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存到相册目录
 */
public class ImageSaveUtil {

    /** Folder under the public Pictures directory that saved images go to. */
    private static final String IMAGE_FOLDER = "zallevan";

    /** 图片保存目录 */
    public static String getImageDir() {
        // The public Pictures directory on external storage, so saved images are visible to other
        // apps.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, IMAGE_FOLDER).getAbsolutePath();
    }

    /** 保存目录，不存在时创建 */
    public static String getSaveDirectory() {
        File dir = new File(getImageDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 保存图片到保存目录
     *
     * @param notifyGallery 保存后通知相册扫描
     * @return 保存的文件，失败为null
     */
    public static File saveBitmap(Bitmap bitmap, String fileName, Context context, boolean notifyGallery) {
        if (bitmap == null || fileName == null) {
            return null;
        }
        // An existing file with the same name is overwritten, because FileOutputStream truncates
        // it.
        File file = new File(getSaveDirectory(), fileName);
        if (!writeBitmap(bitmap, file)) {
            return null;
        }
        if (notifyGallery && context != null) {
            // Scanning makes the new file appear in gallery apps. With null MIME types and a null
            // callback, the type is inferred and completion is not reported.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
        return file;
    }

    /** 保存为以时间命名的JPEG（如分享用），失败返回null */
    public static File saveBitmapToFile(Bitmap bitmap, Context context) {
        // The name comes from the current time in milliseconds, so two saves within the same
        // millisecond write to the same file.
        return saveBitmap(bitmap, "IMG_" + System.currentTimeMillis() + ".jpg", context, false);
    }

    private static boolean writeBitmap(Bitmap bitmap, File file) {
        // The extension check ignores case, so "a.PNG" is also written as PNG.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The boolean returned by compress is not checked, so only an IOException counts as
            // failure here.
            bitmap.compress(format, 100, out);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
