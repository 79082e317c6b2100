package com.welnotix.android.cloudapi.result

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 是否成年结果
 * @property result Boolean 是否成年 false:未成年 true:已成年
 */
data class AgeValidResult(val result: Boolean = false) : BaseResult()
