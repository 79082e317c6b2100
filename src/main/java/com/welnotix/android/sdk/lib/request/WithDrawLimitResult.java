/*
 * Gson-mapped response carrying the withdrawal threshold as an int in the limit field, exposed
 * through getLimit.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

/**
 * 提现门槛
 */
public class WithDrawLimitResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * 满多少元可以提现
     */
    @SerializedName("limit")
    private int limit;

    public int getLimit() {
        return limit;
    }
}
