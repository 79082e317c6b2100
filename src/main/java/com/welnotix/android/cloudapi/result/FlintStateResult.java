/*
 * Holds one int state parsed from the state key; it is 0 when the response omits it.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * Flint 配置版本
 */
public class FlintStateResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("state")
    private int state;

    public int getState() {
        return state;
    }
}
