/*
 * Remaining-time reply that declares no fields beyond those of BaseResult.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 剩余时长
 */
public class TTLResult extends BaseResult {
    private static final long serialVersionUID = 1L;

}
