/*
 * Result carrying a single "token" string for the gift list.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

/**
 * 礼物列表版本标识，变化时重新拉取礼物
 */
public class GiftTokenResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
