/*
 * Holds four gift-bag counters on top of whatever BaseResult carries. Each is a plain int with a
 * matching getter and setter and no checks, so a counter that is never set reads as Java's default
 * of 0.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * The setters accept any int, including negatives, and the getters return it unchanged. Any rule
 * that a remaining count stays at or above zero is left to the caller.
 */
public class FlashGiftBagResult extends BaseResult {

    /** 闪光礼包剩余可领取礼包数目 */
    private int hjmc_remaining;

    /** 明星剩余可领取礼包数目 */
    private int star_draw_remaining;

    /** 明星收到的礼物数目 */
    private int star_rec_gift_count;

    /** 当前用户剩余可领取礼包数目 */
    private int user_draw_remaining;

    /**
     * 获得 : 闪光礼包剩余可领取礼包数目
     */
    public int getHjmc_remaining() {
        return hjmc_remaining;
    }

    /**
     * 获得 : 明星剩余可领取礼包数目
     */
    public int getStar_draw_remaining() {
        return star_draw_remaining;
    }

    /**
     * 获得 : 明星收到的礼物数目
     */
    public int getStar_rec_gift_count() {
        return star_rec_gift_count;
    }

    /**
     * 获得 : 当前用户剩余可领取礼包数目
     */
    public int getUser_draw_remaining() {
        return user_draw_remaining;
    }

    /**
     * 设置 : 闪光礼包剩余可领取礼包数目
     */
    public void setHjmc_remaining(int hjmc_remaining) {
        this.hjmc_remaining = hjmc_remaining;
    }

    /**
     * 设置 : 明星剩余可领取礼包数目
     */
    public void setStar_draw_remaining(int star_draw_remaining) {
        this.star_draw_remaining = star_draw_remaining;
    }

    /**
     * 设置 : 明星收到的礼物数目
     */
    public void setStar_rec_gift_count(int star_rec_gift_count) {
        this.star_rec_gift_count = star_rec_gift_count;
    }

    /**
     * 设置 : 当前用户剩余可领取礼包数目
     */
    public void setUser_draw_remaining(int user_draw_remaining) {
        this.user_draw_remaining = user_draw_remaining;
    }

}
