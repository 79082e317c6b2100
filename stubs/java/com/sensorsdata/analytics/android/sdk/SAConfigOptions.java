// Stand-in for the Sensors Analytics Android SDK (com.sensorsdata.analytics.android.sdk), which no
// registry here serves: the start-up options (server URL, auto-track types, logging).
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    String mServerUrl;
    int mAutoTrackEventType;
    boolean mLogEnabled;

    public SAConfigOptions(String serverUrl) {
        this.mServerUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int autoTrackEventType) {
        this.mAutoTrackEventType = autoTrackEventType;
        return this;
    }

    public SAConfigOptions enableLog(boolean enableLog) {
        this.mLogEnabled = enableLog;
        return this;
    }
}
