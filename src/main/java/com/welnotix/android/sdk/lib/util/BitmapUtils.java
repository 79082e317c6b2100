/*
 * Decodes, resizes, rounds, saves and compresses bitmaps in two stages. A bounds-only decode feeds
 * sampleSize, which picks a power-of-two inSampleSize that keeps the image at least as large as
 * requested. targetSize and scaleBitmap then compute and apply the exact size, deriving a zero
 * width or height from the aspect ratio. decodeFile, decodeScaledResource and compressImage chain
 * these steps, and compressImage finishes through saveBitmap, which gets its output file from
 * FileUtils.createFile.
 */
package com.welnotix.android.sdk.lib.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图工具：按尺寸解码、缩放、保存、压缩
 * <p>
 * 宽或高传 0 时按另一边等比缩放。
 */
public final class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    public BitmapUtils() {
    }

    /** 解码图片文件，尺寸不超过 width x height（等比缩放） */
    public static Bitmap decodeFile(String path, int width, int height) {
        // Sampling only gets close to the target, and the scale below finishes the fit. Example:
        // 4000x3000 with width 800 and height 0 samples by 4 to about 1000x750, then scale 0.8
        // gives 800x600.
        Bitmap bitmap = decodeSampledBitmapFromFile(path, width, height);
        if (bitmap == null) {
            return null;
        }
        // A zero or negative side counts as 1 so it never limits. The outer min with 1 means a
        // smaller image is never enlarged, and with both sides zero the sampled bitmap comes back
        // unchanged.
        float scale = Math.min(1f, Math.min(width > 0 ? (float) width / bitmap.getWidth() : 1f,
                height > 0 ? (float) height / bitmap.getHeight() : 1f));
        if (scale >= 1f) {
            return bitmap;
        }
        // Each side is rounded and kept at least 1 pixel because creating a bitmap with a zero
        // size throws.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static Bitmap decodeFile(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** 目标尺寸：一边为 0 时按原图比例算出 */
    private static int[] targetSize(int srcWidth, int srcHeight, int width, int height) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            return new int[]{Math.max(1, width), Math.max(1, height)};
        }
        if (width <= 0 && height <= 0) {
            return new int[]{srcWidth, srcHeight};
        }
        if (width <= 0) {
            width = Math.max(1, Math.round((float) srcWidth * height / srcHeight));
        } else if (height <= 0) {
            height = Math.max(1, Math.round((float) srcHeight * width / srcWidth));
        }
        return new int[]{width, height};
    }

    /**
     * Doubles the sample while one more halving still leaves the constrained side at least as
     * large as requested; when both sides are requested, height can also stop it. Example: width
     * 4000 with reqWidth 1280: 2000 passes, 1000 fails, so 2. Non-positive source sizes never pass
     * the test and give 1.
     */
    private static int sampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 && reqHeight <= 0) {
            return sample;
        }
        while ((reqWidth > 0 && srcWidth / (sample * 2) >= reqWidth) || (reqWidth <= 0 && srcHeight / (sample * 2) >= reqHeight)) {
            if (reqHeight > 0 && srcHeight / (sample * 2) < reqHeight) {
                break;
            }
            sample *= 2;
        }
        return sample;
    }

    /** 缩放到指定尺寸，bitmap 为 null 时返回 null */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int[] size = targetSize(bitmap.getWidth(), bitmap.getHeight(), width, height);
        // The input instance itself is returned when no resizing is needed, so the result is not
        // always a new bitmap.
        if (size[0] == bitmap.getWidth() && size[1] == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
    }

    /** 按需采样后解码资源并缩放到指定尺寸 */
    public static Bitmap decodeScaledResource(Resources res, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels. The flag
        // must be cleared before the second decode, or no bitmap is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return scaleBitmap(BitmapFactory.decodeResource(res, resId, options), width, height);
    }

    /** 按需采样解码文件（不缩放到精确尺寸） */
    public static Bitmap decodeSampledBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Same two-pass decode as decodeScaledResource, but the result stays at the sampled size
        // instead of being scaled exactly.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** 把 Drawable 画到指定尺寸的位图上 */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // A null drawable yields a blank transparent ARGB_8888 bitmap of the requested size, at
        // least 1x1.
        if (drawable == null) {
            return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        }
        // Bitmap-backed drawables are scaled directly, which may return the drawable's own bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return scaleBitmap(((BitmapDrawable) drawable).getBitmap(), width, height);
        }
        // Drawables without an intrinsic size report non-positive values, so targetSize falls back
        // to the requested size.
        int[] size = targetSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), width, height);
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size[0], size[1]);
        drawable.draw(canvas);
        return bitmap;
    }

    /** 圆角（半径为短边的 1/10） */
    public static Bitmap toRoundCorner(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Example: a 200x100 bitmap gives radius 10.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps source pixels only
        // where the mask is opaque, leaving the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** 以 JPEG（扩展名为 png 时用 PNG）保存 */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // createFile logs its own failure and still returns the File. A path that cannot be
            // created therefore surfaces as a FileNotFoundException from the stream and ends as
            // false.
            File file = FileUtils.createFile(path);
            out = new FileOutputStream(file);
            // The extension check ignores case, so .PNG also selects PNG. Quality 90 only affects
            // JPEG.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            LogUtils.error(TAG, "saveBitmap error " + e);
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
     * 把图片压缩为长边不超过 maxSize 的 JPEG 保存到 target，成功返回 target，失败返回 null
     */
    public static String compressImage(String source, String target, float maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // maxSize is truncated. A value below 1 makes both requested sides non-positive, so no
        // sampling or scaling occurs and the image is saved at full size.
        int max = (int) maxSize;
        // Square images count as landscape, and only the longer side is constrained while the
        // other follows the ratio. Example: 4000x3000 with maxSize 1280 samples by 2 to 2000x1500,
        // then scales to 1280x960.
        boolean landscape = options.outWidth >= options.outHeight;
        Bitmap bitmap = decodeSampledBitmapFromFile(source, landscape ? max : 0, landscape ? 0 : max);
        if (bitmap == null) {
            return null;
        }
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > max) {
            bitmap = scaleBitmap(bitmap, landscape ? max : 0, landscape ? 0 : max);
        }
        // The output format follows the extension of target, by the rule in saveBitmap.
        return saveBitmap(bitmap, target) ? target : null;
    }

    /** 文件名（不含扩展名） */
    public static String getFileName(String path) {
        String name = FileUtils.getFileName(path);
        // A dot at index 0, as in .nomedia, is not treated as an extension, so the whole name is
        // kept.
        int index = name.lastIndexOf('.');
        return index > 0 ? name.substring(0, index) : name;
    }

    /** Base64 文本（可带 data:image/...;base64, 前缀）解码为图片，失败时为 null */
    public static Bitmap decodeBase64(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        // Everything up to and including the first base64, marker is dropped, which removes a
        // data-URI header. Text without the marker is decoded as is.
        int comma = base64.indexOf("base64,");
        String data = comma >= 0 ? base64.substring(comma + "base64,".length()) : base64;
        try {
            byte[] bytes = android.util.Base64.decode(data, android.util.Base64.DEFAULT);
            return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
