package com.welnotix.android.cloudapi.data

/**
 * 多人房 / 多人 PK 房的流变化：换麦位、开关摄像头和麦克风、PK 进度
 */
data class StreamChangeData(
    var type: Int,
    var index: Int,
    var uid: Long,
    var operator_id: Long,
    var from_index: Int,
    var to_index: Int,
    //被换下的用户
    var replaced_uid: Long,
    //阶段时长（秒）
    var duration: Int
)
