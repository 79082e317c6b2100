package com.dorviria.xeengine;

import android.content.Context;

/**
 * Process-wide engine settings; both must be set before an engine or game view starts.
 */
public class XEnginePreferences {

    private static Context applicationContext;
    private static String license;

    private XEnginePreferences() {
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setLicense(String value) {
        license = value;
    }

    public static String getLicense() {
        return license;
    }
}
