/*
 * Holds one user of a multi-mic room as parsed from JSON: mic state, nickname, string user id, a
 * vc number and a picture URL, each with a plain getter and setter.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 连麦房间用户数据
 */
public class AudioRoomUser implements Serializable {

    /**
     * Fixes the serialization identity, so stored instances stay readable while this value is
     * unchanged.
     */
    private static final long serialVersionUID = -2864689024433827268L;

    @SerializedName("mic_state")
    private int mic_state;

    @SerializedName("nickname")
    private String nickname;

    /**
     * The id is kept as a String here, not a number, so comparisons with numeric ids need
     * conversion.
     */
    @SerializedName("userid")
    private String userid;

    @SerializedName("vc")
    private long vc;

    // 用户的头像
    @SerializedName("pic")
    private String pic;

    /**
     * Explicit no-argument constructor. All fields start at 0 or null until set or filled from
     * JSON.
     */
    public AudioRoomUser() {

    }

    public int getMic_state() {
        return mic_state;
    }

    public void setMic_state(int mic_state) {
        this.mic_state = mic_state;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getVc() {
        return vc;
    }

    public void setVc(long vc) {
        this.vc = vc;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
