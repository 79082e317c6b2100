/*
 * Decodes bitmaps from resources, files or base64 data, scales them, renders drawables into them
 * and writes them out as PNG. The sampled decoders make two passes: a bounds-only decode that
 * reads the size, then calculateInSampleSize picks a power-of-two reduction, then the real decode
 * runs. The scaled decoder instead loads the full image and resizes it exactly with scaleBitmap,
 * which fills in a zero dimension from the aspect ratio.
 */
package com.welnotix.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片解码、缩放和保存
 * <p>
 * Where a width and a height are given, 0 for one of them means "follow the other and keep the
 * aspect ratio"; 0 for both keeps the original size.
 */
public class BitmapUtils {

    /** 解码资源图片并缩放到指定尺寸 */
    public static Bitmap decodeScaledBitmap(Resources res, int resId, int width, int height) {
        Bitmap source = BitmapFactory.decodeResource(res, resId);
        if (source == null) {
            return null;
        }
        // The full-size bitmap is decoded first, so this costs the memory of the original image
        // before the resize.
        return scaleBitmap(source, width, height);
    }

    /** 按目标尺寸采样解码资源图片（省内存），不做精确缩放 */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated; the flag must be cleared before the second decode, or it too returns no
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** 按目标尺寸采样解码图片文件 */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** 缩放图片 */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        // Images with no size, or a null source, come back unchanged.
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return source;
        }
        int w = width;
        int h = height;
        if (w <= 0 && h <= 0) {
            return source;
        } else if (w <= 0) {
            // Example: a 400x200 source with height 100 gives w = round(400 * 100/200) = 200.
            // Math.max keeps a very thin result at least 1 pixel wide.
            w = Math.max(1, Math.round(source.getWidth() * (h / (float) source.getHeight())));
        } else if (h <= 0) {
            h = Math.max(1, Math.round(source.getHeight() * (w / (float) source.getWidth())));
        }
        // When no resize is needed, the same object as the input is returned, so the caller cannot
        // assume it got a separate copy.
        if (w == source.getWidth() && h == source.getHeight()) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, w, h, true);
    }

    /** 把Drawable画成指定尺寸的图片 */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // A missing or non-positive size falls back to the drawable's intrinsic size. Drawables
        // without one report -1, which is raised to 1.
        int w = width > 0 ? width : Math.max(1, drawable.getIntrinsicWidth());
        int h = height > 0 ? height : Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before drawing, because a drawable paints into its current
        // bounds, not into the canvas size.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** 保存为PNG文件，目录不存在时创建；成功返回true */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect. The result reports whether
            // the encoder wrote the image.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return ok;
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

    /**
     * Returns the largest power of two that still leaves each requested dimension covered; a
     * request of 0 puts no limit on that side. Example: for 1000x800 with a request of 200x200, 2
     * gives 500x400 and 4 gives 250x200, but 8 would give 125<200, so the result is 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 && reqHeight <= 0) {
            return 1;
        }
        // The last two terms stop the loop before a dimension would sample down to 0. If the
        // bounds decode left a size below 2, the loop never runs and 1 is returned.
        while ((reqHeight <= 0 || height / (inSampleSize * 2) >= reqHeight)
                && (reqWidth <= 0 || width / (inSampleSize * 2) >= reqWidth)
                && height / (inSampleSize * 2) > 0 && width / (inSampleSize * 2) > 0) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** Decodes base64 image data (the part after "base64," of a data URL); null when it is not an image. */
    public static Bitmap decodeBase64(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
            // returns null for bytes that are not an image, so both cases give null.
            byte[] bytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
