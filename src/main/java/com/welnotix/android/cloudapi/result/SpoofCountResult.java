/*
 * Remaining black-hole swallow count, read from the top-level JSON "count". An absent key leaves
 * it at 0.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 黑洞吞噬剩余次数
 */
public class SpoofCountResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("count")
    private int count;

    public int getCount() {
        return count;
    }
}
