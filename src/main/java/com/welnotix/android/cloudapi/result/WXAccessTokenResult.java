/*
 * WeChat OAuth token reply, read from its top-level keys: the access token, openid, refresh token
 * and unionid. Each getter returns its string as parsed, or null when the key is missing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 微信授权 access_token
 */
public class WXAccessTokenResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("openid")
    private String openId;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("unionid")
    private String unionId;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUnionId() {
        return unionId;
    }
}
