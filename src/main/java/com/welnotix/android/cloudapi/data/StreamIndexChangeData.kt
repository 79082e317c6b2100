/*
 * Carries a multi-person room seat-request outcome: type, seat index, user and nickname.
 */
package com.welnotix.android.cloudapi.data

/**
 * 多人房连麦申请的结果：拒绝、未接听、断开
 */
data class StreamIndexChangeData(
    var type: Int,
    var index: Int,
    var uid: Long,
    var user_infos: UserInfos
) {
    data class UserInfos(
        var nick_name: String?
    )
}
