/*
 * Adds a nickname from the nickname key to BaseResult; it is null when the key is absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * PK 邀请校验
 */
public class InviteValidateResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("nickname")
    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
