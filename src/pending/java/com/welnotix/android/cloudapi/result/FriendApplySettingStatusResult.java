package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 好友申请设置
 */
public class FriendApplySettingStatusResult extends BaseResult {
    private static final long serialVersionUID = 1L;

}
