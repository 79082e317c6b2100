/*
 * Blurs a bitmap, either in place or on a mutable copy, by running a sliding-window box blur over
 * every row and then every column, three times. Pixels are pulled into an int array, and the
 * passes alternate between that array and a scratch array of the same size. Each ARGB channel is
 * averaged separately, and edges are handled by repeating the border pixel.
 */
package com.welnotix.android.utils;

import android.graphics.Bitmap;

/**
 * 快速模糊（用于封面、背景的毛玻璃效果）
 * <p>
 * Three passes of a horizontal and a vertical box blur of the given radius, which comes close
 * to a Gaussian blur.
 */
public class FastBlur {

    /**
     * @param sentBitmap       source image
     * @param radius           blur radius in pixels; below 1 returns null
     * @param canReuseInBitmap true to blur the source itself (it must be mutable)
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null || radius < 1) {
            return null;
        }
        Bitmap bitmap;
        // The source is blurred directly only if the caller allows it and it is mutable; otherwise
        // a mutable copy is made.
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            // getConfig can return null for some bitmaps, and copy needs a concrete config, so
            // ARGB_8888 is used then.
            Bitmap.Config config = sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888;
            bitmap = sentBitmap.copy(config, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            // The horizontal pass writes into tmp and the vertical pass reads it back into pix, so
            // after each pair the result sits in pix again.
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * The window always holds 2r+1 samples, with out-of-range positions clamped, so its sum is
     * kept as a running total instead of being recomputed for each pixel.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, rr = 0, g = 0, b = 0;
            int window = 0;
            // Example: with r=1 the first window reads positions -1, 0 and 1, which clamp to 0, 0
            // and 1, so the first pixel counts twice and window is 3.
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, clamp(i, len), horizontal, w)];
                a += (p >>> 24) & 0xff; rr += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                window++;
            }
            for (int i = 0; i < len; i++) {
                // The sums are at most 255 * window per channel, so each average fits in 8 bits
                // and the shifts do not overlap.
                out[index(line, i, horizontal, w)] = (int) ((a / window) << 24 | (rr / window) << 16 | (g / window) << 8 | (b / window));
                // After writing position i, the sample at i-r leaves the window and the sample at
                // i+r+1 enters it, which centers the window on i+1.
                int pOut = in[index(line, clamp(i - r, len), horizontal, w)];
                int pIn = in[index(line, clamp(i + r + 1, len), horizontal, w)];
                a += ((pIn >>> 24) & 0xff) - ((pOut >>> 24) & 0xff);
                rr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    /**
     * Rows are contiguous in the array; for a vertical pass, "line" is the column and i steps by
     * the width.
     */
    private static int index(int line, int i, boolean horizontal, int w) {
        return horizontal ? line * w + i : i * w + line;
    }
}
