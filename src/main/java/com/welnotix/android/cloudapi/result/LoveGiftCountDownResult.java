/*
 * Parses countdown as a long number of seconds from the countdown key; Gson leaves it 0 when the
 * key is missing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 新手真爱礼物倒计时
 */
public class LoveGiftCountDownResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * 剩余秒数
     */
    @SerializedName("countdown")
    private long countdown;

    public long getCountdown() {
        return countdown;
    }
}
