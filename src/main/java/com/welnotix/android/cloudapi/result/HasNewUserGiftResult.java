/*
 * Adds no fields to BaseResult, so only the base response fields are read.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 是否有新手礼物
 */
public class HasNewUserGiftResult extends BaseResult {
    private static final long serialVersionUID = 1L;

}
