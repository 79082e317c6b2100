package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 守护价格
 */
public class GuardPriceResult extends BaseResult {
    private static final long serialVersionUID = 1L;

}
