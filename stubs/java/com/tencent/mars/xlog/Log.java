// Stand-in for Tencent mars-xlog (com.tencent.mars.xlog), which no registry here serves and whose
// log writer is native. Messages go to android.util.Log: always before a LogImp is set, and
// afterwards while the console log is open (xlog's file appender is left out).
package com.tencent.mars.xlog;

public class Log {
    /** The log writer; Xlog is the one the app sets. */
    public interface LogImp {
    }

    private static volatile LogImp logImp;
    private static volatile boolean consoleLogOpen;

    private Log() {
    }

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        consoleLogOpen = isOpen;
    }

    /** Closes the named log instance; there is no file appender here to close. */
    public static void closeLogInstance(String prefix) {
    }

    public static void v(String tag, String msg) {
        if (toConsole()) {
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (toConsole()) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (toConsole()) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (toConsole()) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (toConsole()) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String format, Object... obj) {
        v(tag, format(format, obj));
    }

    public static void d(String tag, String format, Object... obj) {
        d(tag, format(format, obj));
    }

    public static void i(String tag, String format, Object... obj) {
        i(tag, format(format, obj));
    }

    public static void w(String tag, String format, Object... obj) {
        w(tag, format(format, obj));
    }

    public static void e(String tag, String format, Object... obj) {
        e(tag, format(format, obj));
    }

    private static boolean toConsole() {
        return logImp == null || consoleLogOpen;
    }

    private static String format(String format, Object... obj) {
        if (format == null || obj == null || obj.length == 0) {
            return format;
        }
        try {
            return String.format(format, obj);
        } catch (Exception e) {
            return format;
        }
    }
}
