/*
 * Access-token response whose expires_in is read in seconds and handed out in milliseconds. update
 * stamps updateTime with the current wall-clock time and stores the access token in Cache, so both
 * fields match the last applied token.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class AccessTokenResult extends BaseResult implements Serializable {
    private static final long serialVersionUID = -203411420376052990L;

    /**
     * 有效时间
     */
    @SerializedName("expires_in")
    private long expiresIn;
    /**
     * refresh token
     */
    @SerializedName("refresh_token")
    private String mRefreshTtoken;
    /**
     * access token
     */
    @SerializedName("access_token")
    private String mToken;

    /**
     * 更新时间
     */
    @SerializedName("updateTime")
    private long updateTime;

    public String getAccessToken() {
        return mToken;
    }

    /**
     * Seconds to milliseconds, e.g. an expires_in of 7200 returns 7,200,000.
     */
    public long getExpiresIn() {
        // 秒转毫秒
        return expiresIn * 1000;
    }

    public String getRefreshTtoken() {
        return mRefreshTtoken;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Stored in milliseconds, the same unit getExpiresIn returns.
     */
    public void refreshDateTime() {
        this.updateTime = System.currentTimeMillis();
    }

    /**
     * Stamps the time first, then writes mToken to Cache; a null token is passed through as is.
     */
    public void update() {
        refreshDateTime();
        Cache.setAccessToken(mToken);
    }
}
