package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 神豪推荐位价格
 */
public class ShenHaoMessageResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("recom_gift_count")
    private long recomGiftCount;

    public long getRecomGiftCount() {
        return recomGiftCount;
    }
}
