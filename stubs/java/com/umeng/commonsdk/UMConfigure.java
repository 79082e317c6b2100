// Stand-in for the Umeng common SDK (com.umeng.commonsdk), which no registry here serves as an
// aar: its one-time set-up. There is no Umeng server here, so init only records that it ran.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean sInitialized;

    private UMConfigure() {
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        sInitialized = true;
    }
}
