/*
 * BaseResult subclass with no fields of its own, used for the chest gift call.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 宝箱礼物
 */
public class ChestGiftResult extends BaseResult {
    private static final long serialVersionUID = 1L;

}
