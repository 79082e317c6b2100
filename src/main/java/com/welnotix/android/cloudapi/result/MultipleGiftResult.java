/*
 * Result type for multi-person gifting that adds no fields to BaseResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 多人送礼
 */
public class MultipleGiftResult extends BaseResult {
    private static final long serialVersionUID = 1L;

}
