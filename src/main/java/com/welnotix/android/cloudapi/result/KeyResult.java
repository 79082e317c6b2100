/*
 * Returns the key string parsed from the response; it is null when the server sends no key.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 短信校验通过后的凭证
 */
public class KeyResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("key")
    private String key;

    public String getKey() {
        return key;
    }
}
