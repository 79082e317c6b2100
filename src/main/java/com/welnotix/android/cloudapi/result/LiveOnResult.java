/*
 * Adds no fields to BaseResult; only the base response fields are parsed.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 开播
 */
public class LiveOnResult extends BaseResult {
    private static final long serialVersionUID = 1L;

}
