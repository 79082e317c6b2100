/*
 * Reads the current OpenGL framebuffer into a Bitmap with glReadPixels and can write it out as a
 * PNG. captureBitmap does the read and must run on a thread whose GL context is current.
 * captureToFile then saves on that same thread, while captureAsync moves only the vertical flip
 * and PNG write to a new thread and reports success to the listener there. captureScreen performs
 * the same read but only logs how long it took and keeps no result.
 */
package com.dorviria.renderrecorder.media.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.dorviria.test.Logger;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Description: 通过保存当前OpenGL渲染内容到文件中
 */

public class CaptureImgUtil {
    public static void captureScreen(int bmpW, int bmpH) {
        // Four bytes per pixel for RGBA with unsigned bytes, so 720x1280 needs 720*1280*4 =
        // 3,686,400 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bmpW * bmpH * 4);
        buffer.position(0);
        long t = System.currentTimeMillis();
        // glReadPixels uses a bottom-left origin, so the buffer holds the bottom row first.
        GLES20.glReadPixels(0, 0, bmpW, bmpH, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap mBitmap = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888);
        // The bytes are copied in order, so this bitmap is upside down until saveBitmapToFile
        // flips it.
        mBitmap.copyPixelsFromBuffer(buffer);
        Logger.debug("shotScreen time--" + (System.currentTimeMillis() - t));
    }

    public static Bitmap captureBitmap(int bmpW, int bmpH) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bmpW * bmpH * 4);
        buffer.position(0);
        GLES20.glReadPixels(0, 0, bmpW, bmpH, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap mBitmap = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888);
        mBitmap.copyPixelsFromBuffer(buffer);
        return mBitmap;
    }

    private static boolean saveBitmapToFile(Bitmap bitmap, String outPath, int width, int height) {
        BufferedOutputStream bos = null;
        boolean saved = false;
        Matrix matrix = new Matrix();
        // Undoes the bottom-up row order that glReadPixels produces; the zero-degree rotation
        // leaves the image unchanged.
        matrix.postScale(1, -1); // 镜像垂直翻转
        matrix.postRotate(0);
        try {
            try {
                bos = new BufferedOutputStream(new FileOutputStream(outPath));
                // Reassigns bitmap to the flipped copy, so the recycle below frees that copy and
                // not the bitmap passed in.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bitmap.recycle();
                saved = true;
            } catch (IOException e) {
                Logger.e(e);
            }
        } finally {
            // Runs whether or not the write succeeded, so the stream is closed on every path once
            // it was opened.
            if (null != bos) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Logger.e(e);
                }
            }
        }
        return saved;
    }

    public static void captureToFile(String outPath, int width, int height) {
        Bitmap bitmap = captureBitmap(width, height);
        saveBitmapToFile(bitmap, outPath, width, height);
    }

    public static void captureAsync(final String outPath, final int width, final int height, final OnCapturedListenener l) {
        // The read happens here, on the caller's GL thread; only the file work moves to the new
        // thread.
        final Bitmap bitmap = captureBitmap(width, height);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = saveBitmapToFile(bitmap, outPath, width, height);
                // Runs on the background thread, and only when the output file was written.
                if (l != null && saved) {
                    l.onCaptured(outPath);
                }
            }
        }).start();
    }

    public interface OnCapturedListenener {
        void onCaptured(String outPath);
    }
}
