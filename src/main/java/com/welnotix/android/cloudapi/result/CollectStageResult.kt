package com.welnotix.android.cloudapi.result

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 收集结果
 * @property result Boolean 收集结果
 */
data class CollectStageResult(var result: Boolean = false) : BaseResult()
