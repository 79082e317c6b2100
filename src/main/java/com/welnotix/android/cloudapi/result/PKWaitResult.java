/*
 * PK queue response read by Gson from the count and time keys; time stays a string, so callers
 * format or parse the wait themselves.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * PK 排队
 */
public class PKWaitResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * 前方排队的组数
     */
    @SerializedName("count")
    private int count;
    /**
     * 预计等待分钟数
     */
    @SerializedName("time")
    private String time;

    public int getCount() {
        return count;
    }

    public String getTime() {
        return time;
    }
}
