/*
 * Sends debug, warning and error messages to the Android log under one fixed tag, but only while
 * the static enabled flag is set.
 */
package com.welnotix.android.autosize.utils;

import android.util.Log;

/**
 * Log utils.
 */
public class LogUtils {
    private LogUtils() {
        throw new IllegalStateException("you can't instantiate me!");
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(logTag, msg);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(logTag, msg);
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            Log.w(logTag, msg);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }

    private static final String logTag = "AndroidAutoSize";
    /**
     * Starts false, so nothing is logged until setEnabled(true) is called.
     */
    private static boolean enabled;
}
