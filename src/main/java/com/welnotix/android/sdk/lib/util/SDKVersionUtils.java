/*
 * Reports whether the running Android API level is at least Honeycomb MR1 or Lollipop by comparing
 * Build.VERSION.SDK_INT with the version codes.
 */
package com.welnotix.android.sdk.lib.util;

import android.os.Build;

/**
 * 系统版本判断
 */
public final class SDKVersionUtils {

    private SDKVersionUtils() {
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
