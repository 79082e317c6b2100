// Stand-in for the Sensors Analytics Android SDK (com.sensorsdata.analytics.android.sdk), which no
// registry here serves: the hook that sees each tracked event; returning false drops the event.
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

public interface SensorsDataTrackEventCallBack {
    boolean onTrackEvent(String eventName, JSONObject eventProperties);
}
