package com.welnotix.android.cloudapi.result

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 获取用户等级升级后获得的特权结果
 */
data class LevelUpPrivilegeResult(
    var got:List<PrivilegeInfo>? = arrayListOf(),
    var next:List<PrivilegeInfo>? = arrayListOf(),
    var total:Int = 0
):BaseResult()
