/*
 * Declares no fields of its own, so everything it carries comes from BaseResult.
 */
package com.welnotix.android.cloudapi.data;

import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 是否是设备首次打开
 */
public class FirstOpenResult extends BaseResult {
    private static final long serialVersionUID = 1L;
}
