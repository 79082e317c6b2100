/*
 * Live pull-stream address, taken as the plain string under the top-level JSON "data". It is null
 * when that key is absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 直播拉流地址
 */
public class VideoStreamUrlResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private String videoStreamUrl;

    public String getVideoStreamUrl() {
        return videoStreamUrl;
    }
}
