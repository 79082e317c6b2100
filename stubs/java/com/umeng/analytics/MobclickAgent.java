// Stand-in for the Umeng analytics SDK (com.umeng.analytics), whose common artefact no registry
// here serves as an aar. Events and error reports went to Umeng's server, which isn't here, so
// they are dropped.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    private static volatile boolean sCatchUncaughtExceptions = true;

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void reportError(Context context, String error) {
    }

    public static void reportError(Context context, Throwable e) {
    }

    /** The app turns Umeng's crash catching off; nothing is installed either way. */
    public static void setCatchUncaughtExceptions(boolean enabled) {
        sCatchUncaughtExceptions = enabled;
    }
}
