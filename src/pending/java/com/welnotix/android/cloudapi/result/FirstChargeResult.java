package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FirstCharge;

/**
 * 首充礼包
 */
public class FirstChargeResult extends DataResult<FirstCharge> {
    private static final long serialVersionUID = 1L;

}
