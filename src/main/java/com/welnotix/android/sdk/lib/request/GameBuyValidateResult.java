/*
 * Result of the game gift-pack purchase check: a single boolean read from "buy_limit".
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

/**
 * 游戏礼包购买校验
 */
public class GameBuyValidateResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * true 表示可以购买
     */
    @SerializedName("buy_limit")
    private boolean buy_limit;

    public boolean getBuy_limit() {
        return buy_limit;
    }
}
