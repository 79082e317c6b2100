/*
 * Gson-mapped response whose boolean result field, read through isResult, reports whether the
 * checked account exists.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

/**
 * 登录账号校验
 */
public class ValidUnameResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * true 表示账号存在
     */
    @SerializedName("result")
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
