/*
 * Collects one report of device, network, user and timing details plus an error count and message,
 * filled in field by field through setters. There are no getters, so the values leave the object
 * through the string built in toString or through Java serialization. Each Gson @SerializedName
 * key repeats its field name. Renaming a field therefore keeps the JSON keys as they are, while
 * editing a key string changes the output that readers of it receive.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.framework.support.upyun.Base64Coder;
import com.welnotix.android.sdk.lib.util.JSONUtils;

import java.io.Serializable;

public class SocketIoErrorData implements Serializable {
    /**
     * Keeps Java deserialization of instances serialized earlier compatible; changing it makes
     * those streams fail to load with an InvalidClassException.
     */
    private static final long serialVersionUID = -3961566085111344321L;
    @SerializedName("os")
    private String            os;
    @SerializedName("appVersion")
    private String            appVersion;
    @SerializedName("location")
    private String            location;
    /**
     * mobileNet and wifiMode are stored independently, and nothing here keeps them exclusive, so
     * both may be true or both false at once.
     */
    @SerializedName("mobileNet")
    private boolean           mobileNet;
    @SerializedName("userId")
    private long              userId;
    @SerializedName("channel")
    private String            channel;
    @SerializedName("userLevel")
    private long              userLevel;
    @SerializedName("platform")
    private String            platform;
    /**
     * endTime and startTime are raw longs set by the caller; the class neither checks their order
     * nor computes a duration, so any unit or ordering rule belongs to whoever fills them.
     */
    @SerializedName("endTime")
    private long              endTime;
    @SerializedName("model")
    private String            model;
    @SerializedName("socketUrl")
    private String            socketUrl;

    /**
     * Primitive fields default to 0 or false when their setter is never called, so an unset value
     * cannot be told apart from a real zero or false.
     */
    @SerializedName("roomId")
    private long              roomId;
    @SerializedName("success")
    private boolean           success;
    @SerializedName("startTime")
    private long              startTime;
    /**
     * errorCount is an int with no bounds check; the caller supplies the count as it stands.
     */
    @SerializedName("errorCount")
    private int               errorCount;
    @SerializedName("errorMessage")
    private String            errorMessage;
    @SerializedName("wifiMode")
    private boolean           wifiMode;
    @SerializedName("userName")
    private String            userName;

    /**
     * @param appVersion 设置字段appVersion
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * @param channel 设置字段channel
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * @param endTime 设置字段endTime
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * @param errorCount 设置字段errorCount
     */
    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * @param errorMessage 设置字段errorMessage
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * @param location 设置字段location
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @param mobileNet 设置字段mobileNet
     */
    public void setMobileNet(boolean mobileNet) {
        this.mobileNet = mobileNet;
    }

    /**
     * @param model 设置字段model
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * @param os 设置字段os
     */
    public void setOs(String os) {
        this.os = os;
    }

    /**
     * @param platform 设置字段platform
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * @param roomId 设置字段roomId
     */
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * @param socketUrl 设置字段socketUrl
     */
    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }

    /**
     * @param startTime 设置字段startTime
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * @param success 设置字段success
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * @param userId 设置字段userId
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * @param userLevel 设置字段userLevel
     */
    public void setUserLevel(long userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * @param userName 设置字段userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @param wifiMode 设置字段wifiMode
     */
    public void setWifiMode(boolean wifiMode) {
        this.wifiMode = wifiMode;
    }

    @Override
    public String toString() {
        // Returns the JSON of this object passed through Base64Coder.encodeString, not a readable summary, so
        // logging or concatenating this object yields that output.
        return Base64Coder.encodeString(JSONUtils.toJson(this));
    }

}
