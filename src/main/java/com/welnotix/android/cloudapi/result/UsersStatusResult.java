/*
 * Users' online-status reply with no fields beyond BaseResult's.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 用户在线状态
 */
public class UsersStatusResult extends BaseResult {
    private static final long serialVersionUID = 1L;

}
