package com.dorviria.test;

import android.util.Log;

/**
 * Log output of the render/record module. Messages given as several parts are joined without
 * separators, e.g. log("[Render View]", name) prints "[Render View]name".
 */
public class Logger {

    private static final String TAG = "XERecorder";

    /**
     * Verbose lines are only printed when this is on.
     */
    public static boolean verbose = false;

    private Logger() {
    }

    private static String join(Object... parts) {
        if (parts == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static void log(Object... parts) {
        Log.i(TAG, join(parts));
    }

    public static void logVerbose(Object... parts) {
        if (verbose) {
            Log.v(TAG, join(parts));
        }
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }
}
