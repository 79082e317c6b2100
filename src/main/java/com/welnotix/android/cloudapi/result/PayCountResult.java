/*
 * Gson fills count and action from the response; setCount lets the client change the count
 * afterward, while action can only be read as the server sent it.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 充值/付费引导：触发次数与动作
 */
public class PayCountResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("count")
    private int count;
    @SerializedName("action")
    private String action;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAction() {
        return action;
    }
}
