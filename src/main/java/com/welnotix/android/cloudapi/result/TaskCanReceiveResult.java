/*
 * Whether any task reward is waiting to be claimed, read from the JSON "status". A missing key
 * reads as false.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 是否有可领取的任务奖励
 */
public class TaskCanReceiveResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("status")
    private boolean status;

    public boolean getStatus() {
        return status;
    }
}
