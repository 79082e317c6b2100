/*
 * Holds an authorization code and the URL of its picture, both read through
 * ReflectUtils.getOrCreate. Unlike its neighbours it is not Serializable.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

/**
 * 认证授权码实体
 *
 */
public class AuthCode {
    /**
     * 授权码图片url
     */
    @SerializedName("auth_url")
    private String mAuthUrl;
    /**
     * 授权码
     */
    @SerializedName("auth_key")
    private String mAuthKey;

    /**
     * The getter name differs from the JSON key auth_url it reads.
     */
    public String getAuthPicUrl() {
        return ReflectUtils.getOrCreate(mAuthUrl, String.class);
    }

    public String getAuthKey() {
        return ReflectUtils.getOrCreate(mAuthKey, String.class);
    }
}
