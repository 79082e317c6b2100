/*
 * Reads the usable coupon count from the count key; a response without that key yields 0.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 可用优惠券张数
 */
public class QueryCouponCountResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("count")
    private int count;

    public int getCount() {
        return count;
    }
}
