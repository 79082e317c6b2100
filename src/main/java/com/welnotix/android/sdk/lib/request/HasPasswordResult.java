/*
 * Result holding one boolean read from "is_set_pwd".
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

/**
 * 是否设置过密码
 */
public class HasPasswordResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("is_set_pwd")
    private boolean is_set_pwd;

    public boolean isIs_set_pwd() {
        return is_set_pwd;
    }
}
