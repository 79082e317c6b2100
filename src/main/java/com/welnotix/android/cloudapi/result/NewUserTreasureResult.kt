package com.welnotix.android.cloudapi.result

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 新人宝箱结果
 * @property index Int 宝箱下标
 */
data class NewUserTreasureResult(var index:Int = -1): BaseResult()
