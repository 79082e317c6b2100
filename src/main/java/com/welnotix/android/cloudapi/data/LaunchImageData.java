/*
 * Launch-screen image entry. Gson maps pic_url, web_url, title, stime, etime, order, goto_type,
 * goto_val and _id onto fields, and localPath is an extra field set with setLocalPath. Getters
 * return stored values except title and gotoVal, which turn null into an empty string.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 启动页图片的数据类
 */
public class LaunchImageData implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable across builds while the
     * field set stays compatible.
     */
    private static final long serialVersionUID = -6590773936667817610L;

    @SerializedName("pic_url")
    private String picUrl;

    @SerializedName("web_url")
    private String webUrl;

    @SerializedName("title")
    private String title;

    @SerializedName("stime")
    private long startTimeStamp;

    @SerializedName("etime")
    private long endTimeStamp;

    @SerializedName("order")
    private int order;

    /**
     * goto_type is held as a long and goto_val as a string; neither has a setter.
     */
    @SerializedName("goto_type")
    private long gotoType;

    @SerializedName("goto_val")
    private String gotoVal;

    @SerializedName("_id")
    private long id;

    /**
     * Not annotated, so with Gson's default naming it would map under the key localPath.
     */
    private String localPath;

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public long getGotoType() {
        return gotoType;
    }

    /**
     * Null becomes "", so callers can use string methods on the result without a null check;
     * picUrl and webUrl get no such default.
     */
    public String getGotoVal() {
        return gotoVal == null ? "" : gotoVal;
    }

    public long getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getOrder() {
        return order;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns this, so a call such as data.setLocalPath(path) can be chained or returned directly.
     */
    public LaunchImageData setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    @Override
    public String toString() {
        // Reads fields directly, so a null title or gotoVal prints as null here even though their
        // getters return "".
        return "LaunchImageData{" +
                "id=" + id +
                ", startTimeStamp=" + startTimeStamp +
                ", endTimeStamp=" + endTimeStamp +
                ", picUrl='" + picUrl + '\'' +
                ", localPath='" + localPath + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", title='" + title + '\'' +
                ", order=" + order +
                ", gotoType=" + gotoType +
                ", gotoVal='" + gotoVal + '\'' +
                '}';
    }
}
