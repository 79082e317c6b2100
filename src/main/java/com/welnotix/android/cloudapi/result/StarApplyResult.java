/*
 * Star application status as a bare int from the JSON "status". When the key is absent it stays 0,
 * which is not the approved value.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 主播申请状态
 */
public class StarApplyResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * 申请状态，2 为审核通过
     */
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
