/*
 * Order id returned when placing a UnionPay order. It is read from the top-level "order_id", kept
 * as a string, and null if absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 银联下单
 */
public class UnionpayOrderNumberResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("order_id")
    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
