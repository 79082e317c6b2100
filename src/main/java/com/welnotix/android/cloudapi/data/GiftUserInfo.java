/*
 * Stores a user as a gift recipient and maps the GiftUserInterface accessors onto its own fields.
 * getGiftUserId, getGiftUserNickName and getGiftUserPicUrl read the same fields as the plain
 * getters. The seat and the checked flag are reached only through the interface methods, and
 * isHost always answers false for this type.
 */
package com.welnotix.android.cloudapi.data;

/**
 * 礼物用户信息
 */

public class GiftUserInfo implements GiftUserInterface {
    private String nickName;
    private String picUrl;
    /**
     * Both getUserId and getGiftUserId return this one value.
     */
    private long userId;
    /**
     * This is written only by setGiftSeat and read by getGiftSeat, and it stays 0 until set.
     */
    private int userSeat;

    /**
     * This selection flag starts false and changes only through setChecked.
     */
    private boolean isChecked;

    /**
     * Only the id is set here, so the name, picture and seat stay at their defaults.
     */
    public GiftUserInfo(long userId) {
        this.userId = userId;
    }

    public GiftUserInfo() {

    }

    public String getNickName() {
        return nickName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public long getUserId() {
        return userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }


    @Override
    public int getGiftSeat() {
        return userSeat;
    }

    @Override
    public long getGiftUserId() {
        return userId;
    }

    @Override
    public String getGiftUserNickName() {
        return nickName;
    }

    @Override
    public String getGiftUserPicUrl() {
        return picUrl;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * The answer is fixed for this class, so instances are never reported as host.
     */
    @Override
    public boolean isHost() {
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    @Override
    public void setGiftSeat(int userSeat) {
        this.userSeat = userSeat;
    }
}
