/*
 * Packs the platform, model, OS, app version and channel strings passed to the constructor. There
 * are no setters, so an instance keeps those values. toString returns the JSON built by
 * JSONUtils.toJson instead of the default object text, so logging or concatenating an instance
 * yields that JSON.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.JSONUtils;

import java.io.Serializable;

public class MobileExtraData implements Serializable {
    private static final long serialVersionUID = -3961886085111344321L;

    public MobileExtraData(String platform, String model, String os, String appVersion, String channel) {
        this.mPlatform = platform;
        this.mModel = model;
        this.mOs = os;
        this.mAppVersion = appVersion;
        this.mChannel = channel;
    }

    @SerializedName("platform")
    private String mPlatform;

    @SerializedName("model")
    private String mModel;

    @SerializedName("os")
    private String mOs;

    @SerializedName("appVersion")
    private String mAppVersion;

    @SerializedName("channel")
    private String mChannel;

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getModel() {
        return mModel;
    }

    public String getOs() {
        return mOs;
    }

    public String getPlatform() {
        return mPlatform;
    }

    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }
}
