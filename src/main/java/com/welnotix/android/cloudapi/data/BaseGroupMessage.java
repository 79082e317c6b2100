/*
 * Carries the body of one group message as Gson-mapped fields: text, picture, location, audio URL
 * and audio length in seconds.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

public class BaseGroupMessage {
    /**
     * 消息详情
     */

    @SerializedName("msg")
    private String msg;
    /**
     * 图片详情
     */
    @SerializedName("pic")
    private String pic;
    /**
     * 地理位置信息
     */
    @SerializedName("location")
    private String location;
    /**
     * 语音
     */
    @SerializedName("audio_url")
    private String audioUrl;
    /**
     * 语音秒数
     */
    @SerializedName("seconds")
    private int seconds;

    /**
     * Leaves every string null and seconds at 0; Gson uses this constructor when parsing and then
     * fills in whichever keys the JSON contains.
     */
    public BaseGroupMessage() {
    }

    /**
     * Sets all five fields at once; no argument is checked, so null strings and any seconds value
     * are stored as given.
     */
    public BaseGroupMessage(String msg, String pic, String location, String audioUrl, int seconds) {
        this.msg = msg;
        this.pic = pic;
        this.location = location;
        this.audioUrl = audioUrl;
        this.seconds = seconds;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getLocation() {
        return location;
    }

    public String getMsg() {
        return msg;
    }

    public String getPic() {
        return pic;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

}
