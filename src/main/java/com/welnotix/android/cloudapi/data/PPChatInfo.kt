package com.welnotix.android.cloudapi.data

/**
 * 付费私聊扣费回调
 */
data class PPChatInfo(
    var user_id: Long?,
    //本次扣费
    var cost: Int?
)
