// Stand-in for the Aliyun real-person verification SDK (com.alibaba.security.realidentity), which
// no registry here serves and whose face capture is native. The face check runs against Aliyun's
// service, which isn't here: every run ends in onFinish with AUDIT_NOT (posted to the main
// thread, as the SDK answers after its own screens), so no one is verified.
package com.alibaba.security.realidentity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPVerify {
    private static Context sContext;

    private RPVerify() {
    }

    public static synchronized boolean init(Context context) {
        if (context == null) {
            return false;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return true;
    }

    public static void startByNative(Context context, String verifyToken, final RPEventListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(RPResult.AUDIT_NOT, "-1", "verification service unavailable");
            }
        });
    }
}
