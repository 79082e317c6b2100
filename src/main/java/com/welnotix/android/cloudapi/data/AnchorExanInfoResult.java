/*
 * Response holding a streamer's exam status as two flags parsed by Gson. A key missing from the
 * JSON leaves its flag false, the default for a boolean field, so missing data reads the same as a
 * negative answer.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 主播考试信息
 */
public class AnchorExanInfoResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * 参加了考试
     */
    @SerializedName("join_exam")
    private boolean join_exam;

    /**
     * 正式考试已通过
     */
    @SerializedName("formal_pass")
    private boolean formal_pass;

    public boolean isJoin_exam() {
        return join_exam;
    }

    public boolean isFormal_pass() {
        return formal_pass;
    }
}
