// Stand-in for the FaceUnity Nama SDK and its demo "faceunity" module (com.faceunity; native, not served, licensed):
// file helpers of the demo module.
package com.faceunity.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class MiscUtil {
    private MiscUtil() {
    }

    /** Writes the bitmap as PNG to dir/fileName; returns the file's path, or null when it can't be written. */
    public static String saveBitmap(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null || dir == null || fileName == null) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
