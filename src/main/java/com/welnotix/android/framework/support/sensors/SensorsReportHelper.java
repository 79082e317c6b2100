/*
 * Collects event properties in one JSONObject through chained put calls and sends them with track.
 * track reports the current object without clearing it, so the same helper can send again or start
 * over with create().
 */
package com.welnotix.android.framework.support.sensors;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.sdk.lib.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 神策事件上报的属性构建器
 * <pre>
 * new SensorsReportHelper().put("uid", uid).track("event_name");
 * </pre>
 * null 值不写入；上报失败只记日志。
 */
public class SensorsReportHelper {
    private static final String TAG = "SensorsReportHelper";

    private JSONObject properties = new JSONObject();

    public SensorsReportHelper() {
    }

    /** 重新开始一组属性 */
    public SensorsReportHelper create() {
        properties = new JSONObject();
        return this;
    }

    public SensorsReportHelper put(String key, Object value) {
        // A null key or value is skipped. put still throws for a NaN or infinite double, which is
        // logged and dropped.
        if (key != null && value != null) {
            try {
                properties.put(key, value);
            } catch (JSONException e) {
                LogUtils.error(TAG, "put " + key + " error: " + e);
            }
        }
        return this;
    }

    public JSONObject getProperties() {
        // Returns the live object, so changes made to it show up in the next track.
        return properties;
    }

    public String toJSONString() {
        return properties.toString();
    }

    /** 以 eventName 上报当前属性 */
    public void track(String eventName) {
        try {
            SensorsDataAPI.sharedInstance(BaseApplication.getApplication()).track(eventName, properties);
        } catch (Exception e) {
            LogUtils.error(TAG, "track " + eventName + " error: " + e);
        }
    }
}
