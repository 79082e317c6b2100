/*
 * Result model for one hourly rank entry. Its picture and nickname getters fill in fallbacks from
 * LiveCommonData when the values are empty.
 */
package com.welnotix.android.sdk.lib.request;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.framework.modules.live.LiveCommonData;

public class HourRankInfoResult extends BaseResult {
    private String app_pic_url = "";
    private boolean drawable;
    @SerializedName("nickname")
    private String nickName = "";
    private boolean room_star_show;
    private String stage;
    private boolean star_empty;
    /**
     * Fed by the JSON key room_id, even though the field and getter are named star_id.
     */
    @SerializedName("room_id")
    private long star_id;
    private long star_rank;

    public String getApp_pic_url() {
        // Treats both null and "" as missing. The fallback is stored, so later calls return it
        // without asking LiveCommonData again, until a setter clears it.
        if (TextUtils.isEmpty(this.app_pic_url)) {
            this.app_pic_url = LiveCommonData.getAppPicUrl2();
        }
        return this.app_pic_url;
    }

    /**
     * An empty or null name triggers the fallback. The "" default keeps this working when nickname is
     * absent.
     */
    public String getNickName() {
        if (TextUtils.isEmpty(this.nickName)) {
            this.nickName = LiveCommonData.getStarNickName();
        }
        return this.nickName;
    }

    public String getStage() {
        return this.stage;
    }

    public long getStar_id() {
        return this.star_id;
    }

    public long getStar_rank() {
        return this.star_rank;
    }

    public boolean isDrawable() {
        return this.drawable;
    }

    public boolean isRoom_star_show() {
        return this.room_star_show;
    }

    public boolean isStar_empty() {
        return this.star_empty;
    }

    public void setApp_pic_url(String app_pic_url) {
        this.app_pic_url = app_pic_url;
    }

    public void setDrawable(boolean drawable) {
        this.drawable = drawable;
    }

    /**
     * Setting null or "" here makes the next getNickName call fetch the fallback again.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRoom_star_show(boolean room_star_show) {
        this.room_star_show = room_star_show;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setStar_empty(boolean star_empty) {
        this.star_empty = star_empty;
    }

    public void setStar_id(long star_id) {
        this.star_id = star_id;
    }

    public void setStar_rank(long star_rank) {
        this.star_rank = star_rank;
    }

}
