// Stand-in for the Reyun tracking SDK (com.reyun.tracking.sdk), which no registry here serves.
// Install and channel attribution is reported to Reyun's server, which isn't here: init only
// records its arguments and exitSdk clears them.
package com.reyun.tracking.sdk;

import android.content.Context;

public class Tracking {
    private static String sAppKey;
    private static String sChannelId;

    private Tracking() {
    }

    public static synchronized void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        sAppKey = appKey;
        sChannelId = channelId;
    }

    public static synchronized void exitSdk() {
        sAppKey = null;
        sChannelId = null;
    }
}
