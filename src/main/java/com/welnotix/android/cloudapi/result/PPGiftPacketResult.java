/*
 * Wraps the gift panel response, whose data key holds a PPGiftPacketRoot; setData lets callers
 * swap in a root they build themselves.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 陪陪礼物面板
 */
public class PPGiftPacketResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private PPGiftPacketRoot data;

    public PPGiftPacketRoot getData() {
        return data;
    }

    public void setData(PPGiftPacketRoot data) {
        this.data = data;
    }
}
