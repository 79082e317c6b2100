/*
 * Reads a task-completion response whose data key is a boolean; isData returns it, and a missing
 * key leaves false.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 任务是否完成
 */
public class MissionStatusResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private boolean data;

    public boolean isData() {
        return data;
    }
}
