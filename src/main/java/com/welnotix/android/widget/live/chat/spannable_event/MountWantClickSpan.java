/*
 * For a logged-in user, records a tracking click and then sends a JSON message to the JavaScript
 * side through the ISSUE_NOTIFY_NATIVE_TO_JS notification. The message carries action
 * "bridge.taskCenter.previewAward" and an empty data object. When ensureLoggedIn returns false,
 * only the generic click tracking runs.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONObject;

public class MountWantClickSpan extends ClickableSpan {
    /**
     * Holds a caller-supplied object reachable through getData and setData; onClick does not read
     * it.
     */
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(@NonNull View widget) {
        if (UserUtils.ensureLoggedIn()) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(widget, "A087b123");

            JSONObject params = new JSONObject();
            // The notification is sent inside the try block, so if building the JSON throws, the
            // stack trace is printed and nothing is published.
            try {
                params.put("action", "bridge.taskCenter.previewAward");
                params.put("data", new JSONObject());
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_NATIVE_TO_JS, params.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }
}
