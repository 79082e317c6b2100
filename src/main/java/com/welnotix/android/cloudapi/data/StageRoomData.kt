package com.welnotix.android.cloudapi.data

/**
 * 多人房上麦邀请 / 上麦成功
 */
data class StageRoomData(
    //麦位
    var index: Int,
    //连麦类型，见 VideoMultipPlayerView.isVideoType
    var type: String,
    var uid: Long,
    var nick_name: String?
)
