/*
 * Lets different user types act as gift recipients. Implementers expose id, nickname, picture and
 * host flag, plus a seat and checked state that the caller can change.
 */
package com.welnotix.android.cloudapi.data;

/**
 * 可被选为送礼对象的用户
 */
public interface GiftUserInterface {

    long getGiftUserId();

    String getGiftUserNickName();

    String getGiftUserPicUrl();

    /**
     * 麦位
     */
    int getGiftSeat();

    void setGiftSeat(int seat);

    /**
     * 是否被选中为送礼对象
     */
    boolean isChecked();

    void setChecked(boolean checked);

    /**
     * 是否是房主
     */
    boolean isHost();
}
