/*
 * Serializable metadata attached to an IM message. Gson maps isAuto, autoMessageId and chat_type
 * by annotation, while packageName and channel keep their field names.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Im扩展消息的数据类
 */
public class ImExtraData implements Serializable {

    private static final long serialVersionUID = -6154394643486000296L;

    private String packageName;

    //    是否需要展示这条自动消息
    @SerializedName("isAuto")
    private boolean needDisplay = false;

    /**
     * Has a getter but no setter, so its value comes from deserialization.
     */
    @SerializedName("autoMessageId")
    private String autoMessageId;

    private String channel;

    @SerializedName("chat_type")
    private String chatType;


    public String getAutoMessageId() {
        return autoMessageId;
    }

    public String getChannel() {
        return channel;
    }

    public String getChatType() {
        return chatType;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isNeedDisplay() {
        return needDisplay;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setNeedDisplay(boolean needDisplay) {
        this.needDisplay = needDisplay;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
