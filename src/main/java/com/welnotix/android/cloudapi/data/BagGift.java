package com.welnotix.android.cloudapi.data;

import com.welnotix.android.cloudapi.result.GiftListResult;

/**
 * 背包礼物：一份礼物的副本加上背包里的个数
 */
public class BagGift extends GiftListResult.Gift {
    private static final long serialVersionUID = 1L;

    /**
     * 背包里的个数
     */
    private long num;

    /**
     * Copies the gift, so marking the entry as a bag gift does not change the gift list.
     */
    public BagGift(GiftListResult.Gift gift) {
        super(gift);
    }

    /**
     * The bag entry itself; it is already a copy of the gift it was made from.
     */
    public GiftListResult.Gift getGift() {
        return this;
    }

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }
}
