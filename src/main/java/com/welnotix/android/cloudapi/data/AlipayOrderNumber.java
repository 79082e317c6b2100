/*
 * Alipay order response: besides BaseResult's common fields it adds only the order string, which
 * Gson fills from order_info.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 支付宝下单
 */
public class AlipayOrderNumber extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * 拉起支付宝的订单串
     */
    @SerializedName("order_info")
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }
}
