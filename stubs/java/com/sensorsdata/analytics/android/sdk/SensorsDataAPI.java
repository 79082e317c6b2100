// Stand-in for the Sensors Analytics Android SDK (com.sensorsdata.analytics.android.sdk), which no
// registry here serves. There is no analytics server here: track() hands each event to the
// SensorsDataTrackEventCallBack (as the SDK does before queueing it) and then drops it; flush and
// the upload thread have nothing to send.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds one shared instance. Start-up and the setters store the options, server URL and callback
 * under locks. track passes each event to that callback, with an empty object for null properties.
 */
public class SensorsDataAPI {
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private Context mContext;
    private SAConfigOptions mOptions;
    private String mServerUrl;
    private final JSONObject mSuperProperties = new JSONObject();
    private SensorsDataTrackEventCallBack mTrackEventCallBack;
    private final Set<Class<?>> mIgnoredActivities = new HashSet<>();
    private final Set<View> mIgnoredViews = new HashSet<>();

    SensorsDataAPI() {
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        synchronized (INSTANCE) {
            INSTANCE.mContext = context == null ? null : context.getApplicationContext();
            INSTANCE.mOptions = options;
            INSTANCE.mServerUrl = options == null ? null : options.mServerUrl;
        }
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public static SensorsDataAPI sharedInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void setServerUrl(String serverUrl) {
        this.mServerUrl = serverUrl;
    }

    public JSONObject getSuperProperties() {
        synchronized (mSuperProperties) {
            try {
                return new JSONObject(mSuperProperties.toString());
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    public synchronized void setTrackEventCallBack(SensorsDataTrackEventCallBack callBack) {
        this.mTrackEventCallBack = callBack;
    }

    public void track(String eventName, JSONObject properties) {
        SensorsDataTrackEventCallBack callBack;
        synchronized (this) {
            callBack = mTrackEventCallBack;
        }
        if (callBack != null) {
            // The callback's result is ignored here; in the SDK, false drops the event.
            callBack.onTrackEvent(eventName, properties == null ? new JSONObject() : properties);
        }
    }

    public void flush() {
    }

    public void startTrackThread() {
    }

    public void stopTrackThread() {
    }

    public synchronized void ignoreAutoTrackActivity(Class<?> activity) {
        if (activity != null) {
            mIgnoredActivities.add(activity);
        }
    }

    public synchronized void ignoreView(View view) {
        if (view != null) {
            mIgnoredViews.add(view);
        }
    }
}
