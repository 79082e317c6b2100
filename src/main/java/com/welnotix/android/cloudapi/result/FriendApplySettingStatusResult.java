package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 好友申请设置: status 1 means friend applications are refused (the same flag
 * FriendAPI.setRefuseApply sends).
 */
public class FriendApplySettingStatusResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
