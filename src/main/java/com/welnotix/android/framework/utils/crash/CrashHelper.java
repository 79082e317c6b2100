/*
 * Writes the full stack trace of a caught throwable to the log and passes it to Bugly as a caught
 * exception; a null throwable is ignored.
 */
package com.welnotix.android.framework.utils.crash;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnotix.android.sdk.lib.util.LogUtils;

/**
 * 上报捕获到的异常（Bugly），同时写日志
 */
public final class CrashHelper {
    private static final String TAG = "CrashHelper";

    private CrashHelper() {
    }

    public static void reportException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        LogUtils.error(TAG, android.util.Log.getStackTraceString(throwable));
        // Any Throwable from the report call is swallowed so reporting cannot crash the caller;
        // the log line above is written first in every case.
        try {
            CrashReport.postCatchedException(throwable);
        } catch (Throwable ignored) {
            // Bugly 未初始化
        }
    }
}
