/*
 * Holds one banner entry. Gson parses it from JSON, and @SerializedName binds each JSON key to a
 * field. Other fields carry no annotation and are filled by callers through setters. Each getter
 * returns its stored value unchanged, except getGotoVale, which turns a null into an empty string.
 * Instances are Serializable, so a whole Banner can be handed between components, and no call
 * order is required.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Banner implements Serializable {
    /**
     * Keeping this value fixed lets Banner objects serialized earlier still be read after fields
     * are added or reordered; changing it makes those objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -3478582375970767151L;
    @SerializedName("pic_url")
    private String mPicUrl;
    @SerializedName("_id")
    private long mId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("click_url")
    private String mClickUrl;
    @SerializedName("type")
    private int mType;
    @SerializedName("order")
    private int mOrder;
    @SerializedName("timestamp")
    private long mTimeStamp;
    @SerializedName("status")
    private boolean mStatus;

    @SerializedName("goto_val")
    private String gotoVal;
    @SerializedName("goto_type")
    private long gotoType;
    /**
     * Both URL lists stay null when the JSON has no such key, and their getters return them as
     * stored, so check for null before iterating.
     */
    @SerializedName("ift_click_url")
    private List<String> iftClickUrl;
    @SerializedName("impr_url")
    private List<String> imprUrl;
    @SerializedName("package")
    private String mPackageName;
    @SerializedName("channel")
    private String channel;
    @SerializedName("ad_source_mark")
    private String adSourceMark;
    @SerializedName("adtype")
    private String adType;

    private String clickId;
    private long mStarId;
    private String mRoomNickName;
    private String mRoomPicUrl;
    /**
     * 是否是新广告
     */
    private boolean isNewAd = true;
    /**
     * 是否已点击
     */
    private boolean isClicked = false;

    public String getAdSourceMark() {
        return adSourceMark;
    }

    public String getAdType() {
        return adType;
    }

    public String getChannel() {
        return channel;
    }

    public String getClickId() {
        return clickId;
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    public long getGotoType() {
        return gotoType;
    }

    /**
     * A null goto_val becomes an empty string here, so callers can compare it or test its length
     * without a null check.
     */
    public String getGotoVale() {
        return gotoVal == null ? "" : gotoVal;
    }

    public long getId() {
        return mId;
    }

    public List<String> getIftClickUrl() {
        return iftClickUrl;
    }

    public List<String> getImprUrl() {
        return imprUrl;
    }

    public int getOrder() {
        return mOrder;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public String getRoomNickName() {
        return mRoomNickName;
    }

    public String getRoomPicUrl() {
        return mRoomPicUrl;
    }

    public long getStarId() {
        return mStarId;
    }

    public boolean getStatus() {
        return mStatus;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    /**
     * Exposes the value read from the JSON key "package".
     */
    public String getmPackageName() {
        return mPackageName;
    }

    /**
     * Returns the value last given to setClicked, or false if none was given.
     */
    public boolean isClicked() {
        return isClicked;
    }

    public boolean isNewAd() {
        return isNewAd;
    }

    public void setAdSourceMark(String adSourceMark) {
        this.adSourceMark = adSourceMark;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    public void setClickUrl(String mClickUrl) {
        this.mClickUrl = mClickUrl;
    }

    public void setClicked(boolean clicked) {
        this.isClicked = clicked;
    }

    public void setGotoType(long gotoType) {
        this.gotoType = gotoType;
    }

    public void setGotoVal(String gotoVal) {
        this.gotoVal = gotoVal;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setIftClickUrl(List<String> iftClickUrl) {
        this.iftClickUrl = iftClickUrl;
    }

    public void setImprUrl(List<String> imprUrl) {
        this.imprUrl = imprUrl;
    }

    public void setNewAd(boolean newAd) {
        this.isNewAd = newAd;
    }

    public void setPicUrl(String picUrl) {
        this.mPicUrl = picUrl;
    }

    public void setRoomNickName(String mRoomNickName) {
        this.mRoomNickName = mRoomNickName;
    }

    public void setRoomPicUrl(String mRoomPicUrl) {
        this.mRoomPicUrl = mRoomPicUrl;
    }

    public void setStarId(long starId) {
        this.mStarId = starId;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setmPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }
}
