/*
 * Parses the trade_id string returned when a coupon order is placed; it is null if the key is
 * absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 优惠券下单
 */
public class CouponOrderResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("trade_id")
    private String trade_id;

    public String getTrade_id() {
        return trade_id;
    }
}
