/*
 * Server time as the raw string under the JSON "data". The class does no parsing, so callers must
 * convert it themselves.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 服务器时间（十六进制）
 */
public class TimeStampResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private String hexTimeStamp;

    public String getHexTimeStamp() {
        return hexTimeStamp;
    }
}
