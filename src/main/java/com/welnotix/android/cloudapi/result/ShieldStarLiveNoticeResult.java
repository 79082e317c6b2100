/*
 * Reply to muting a star's go-live notice; it adds no fields to BaseResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 屏蔽主播开播提醒
 */
public class ShieldStarLiveNoticeResult extends BaseResult {
    private static final long serialVersionUID = 1L;

}
