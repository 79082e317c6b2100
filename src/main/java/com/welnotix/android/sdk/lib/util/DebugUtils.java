/*
 * Holds the debug switches and a memory-report helper. Config is a serializable set of three flags
 * with chained setters. toggleDebugMode loads the stored Config from Cache or starts from
 * all-false, flips every flag, saves it and applies the log flag to LogUtils. The log and print
 * helpers have empty bodies and do nothing. dumpMemoryInfo reads a text file line by line, keeps
 * only lines mentioning VmSize or Threads, adds the JVM heap figures and writes one debug log
 * line.
 */
package com.welnotix.android.sdk.lib.util;

import android.text.TextUtils;
import android.util.Log;

import com.welnotix.android.framework.storage.cache.Cache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Collection;

public class DebugUtils {

    private static final String TAG = "DebugUtils";

    public static class Config implements Serializable {

        /**
         * Package-private so toggleDebugMode can flip the flags directly; every flag starts off.
         */
        boolean log_enable  = false;
        boolean test_mode   = false;
        boolean url_print_enable = false;

        public boolean isLogEnable() {
            return log_enable;
        }

        public boolean isTestMode() {
            return test_mode;
        }

        public boolean isUrlPrintEnable() {
            return url_print_enable;
        }

        public Config setLogEnable(final boolean logEnable) {
            this.log_enable = logEnable;
            return this;
        }

        public Config setTestMode(final boolean testMode) {
            this.test_mode = testMode;
            return this;
        }

        public Config setUrlPrintEnable(final boolean urlPrintEnable) {
            this.url_print_enable = urlPrintEnable;
            return this;
        }
    }

    public static boolean toggleDebugMode() {
        // Returns null when nothing is stored, so a first toggle turns every flag on.
        Config config = Cache.getDebugConfig();
        if( null == config) {
            config = new Config();
        }

        // Each flag is flipped separately, so flags that differ before the toggle still differ
        // after it.
        config.log_enable = !config.log_enable;
        config.test_mode = !config.test_mode;
        config.url_print_enable = !config.url_print_enable;
        Cache.saveDebugConfig(config);
        // Console logging follows the new log flag at once, and the same value is returned.
        LogUtils.setConsoleEnabled(config.log_enable);
        return config.log_enable;
    }


    /**
     * This and the following log and print helpers have empty bodies, so calls to them have no
     * effect.
     */
    public static void logValueDetail(Object value, String tag) {}

    public static void logValue(Object value, String tag) {}

    public static void logErrorPair(Object first, String label,
                                    Object second,String tag) {}

    public static void resetDebugState() {

    }

    public static void logDebugPair(Object first, String label,
                                    Object second,String tag) {}

    public static <E> void printCollection(Collection<E> c, String tag) {

    }

    public static <E> void printArray(E[] arr, String tag) {

    }

    public static void dumpMemoryInfo(String path) {
        // A null or empty path returns before any file access.
        if( TextUtils.isEmpty(path) ) {
            return;
        }
        try {
            RandomAccessFile reader = new RandomAccessFile(path, "r");
            StringBuilder sb = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null) {
                // Lines that match are joined with four spaces, so the whole report fits in one
                // log entry.
                if( line.contains("VmSize") || line.contains("Threads") ) {
                    sb.append(line).append("    ");
                }
            }

            // Divides by 1024, so the heap figures are in KiB; used size is total minus free heap.
            long m = 1024;
            sb.append("alreadyUsedSize = " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / m).append("    ");
            sb.append("maxSize = " + Runtime.getRuntime().maxMemory() / m).append("    ");
            Log.d(TAG, sb.toString());

            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
