package com.welnotix.android.cloudapi.result

/**
 * 邀请用户
 */
data class InviteUser(
    var uid: String = "",
    var nickname: String = "",
    var pic_url: String = "",
    var index: Int = 0,
    var timestamp: String = "",
    var status: Int = 0
)
