/*
 * Helpers for picked images. getFileName strips the directory and the last extension.
 * compressImage first reads only the image size and picks a power-of-two sample size that keeps
 * the long side at or above maxSize. It then decodes at that size, scales down exactly to maxSize
 * if still larger, and writes a JPEG to targetPath. It returns null whenever a step fails.
 */
package com.welnotix.android.widget.image_selector.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选图后的处理：取文件名、压缩上传用的图片
 */
public class BitmapUtils {

    /** 文件名（不含目录和扩展名） */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // A dot at index 0 is not treated as an extension: "/a/photo.jpg" gives "photo",
        // ".nomedia" stays ".nomedia".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * 压缩图片：长边缩到不超过maxSize像素，以JPEG写到targetPath
     *
     * @return 成功时为targetPath，失败为null
     */
    public static String compressImage(String sourcePath, String targetPath, float maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth/outHeight without allocating pixels; a file that can't
        // be read leaves them non-positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample while the halved side still reaches maxSize. For a long side of 4000
        // and maxSize 1000: 2000 and 1000 pass, 500 does not, so sample is 4.
        while (longSide / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        if (bitmap == null) {
            return null;
        }
        // The sample alone may leave the image larger. For a long side of 3000, sample 2 decodes
        // at 1500, and scale 0.667 brings it to 1000.
        float scale = maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may return the same bitmap, which must not be recycled here.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetPath);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            return ok ? targetPath : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path after a successful decode, so the bitmap is always recycled.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
