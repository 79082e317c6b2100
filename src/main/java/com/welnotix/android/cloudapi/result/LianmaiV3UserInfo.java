/*
 * A plain Serializable holder for one connected user: id, nickname, picture, status, a mic mute
 * value and two timestamps, none of which has a @SerializedName key.
 */
package com.welnotix.android.cloudapi.result;

import java.io.Serializable;

public class LianmaiV3UserInfo implements Serializable {
    private long user_id;
    private String nickname;
    private String pic_url;
    private int status;
    private int mic_mute;
    private long timestamp;//当前时间戳
    private long connected_timestamp;//链接时间戳

    /**
     * Starts at 0 and is never derived from timestamp and connected_timestamp in this class; it
     * holds only the value last passed to setMicingDuration.
     */
    private long micingDuration = 0;

    public long getConnected_timestamp() {
        return connected_timestamp;
    }

    public int getMic_mute() {
        return mic_mute;
    }

    public long getMicingDuration() {
        return micingDuration;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPic_url() {
        return pic_url;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setConnected_timestamp(long connected_timestamp) {
        this.connected_timestamp = connected_timestamp;
    }

    public void setMic_mute(int mic_mute) {
        this.mic_mute = mic_mute;
    }

    public void setMicingDuration(long micingDuration) {
        this.micingDuration = micingDuration;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
