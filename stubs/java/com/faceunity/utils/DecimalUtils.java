// Stand-in for the FaceUnity Nama SDK and its demo "faceunity" module (com.faceunity; native, not served, licensed):
// float helpers of the demo module.
package com.faceunity.utils;

public final class DecimalUtils {
    private static final float THRESHOLD = 0.01f;

    private DecimalUtils() {
    }

    /** True when the two values differ by less than 0.01 (slider precision). */
    public static boolean floatEquals(float a, float b) {
        return Math.abs(a - b) < THRESHOLD;
    }
}
