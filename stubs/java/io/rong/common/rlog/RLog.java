// Stand-in for RongCloud's io.rong.common.rlog.RLog (the SDK's log facade); writes to android.util.Log.
package io.rong.common.rlog;

import android.util.Log;

public class RLog {
    public static int e(String tag, String msg) {
        return Log.e(tag, msg == null ? "null" : msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg == null ? "null" : msg, tr);
    }
}
