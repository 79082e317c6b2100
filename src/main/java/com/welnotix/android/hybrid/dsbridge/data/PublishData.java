/*
 * Carries a published bridge message: an action, a trackId and a typed BaseMessage payload, with
 * toString giving the JSON form from JSONUtils.
 */
package com.welnotix.android.hybrid.dsbridge.data;

import androidx.annotation.NonNull;

import com.welnotix.android.cloudapi.data.BaseMessage;
import com.welnotix.android.sdk.lib.util.JSONUtils;

public class PublishData<T> {
    /**
     * actKey has no getter or setter here, so it only reaches the JSON through JSONUtils when set
     * by reflection-based code.
     */
    private String actKey;
    private String action;
    private BaseMessage<T> data;
    private String trackId;

    public String getAction() {
        return action;
    }

    public BaseMessage<T> getData() {
        return data;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(BaseMessage<T> data) {
        this.data = data;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    @Override
    @NonNull
    public String toString() {
        return JSONUtils.toJson(this);
    }
}
