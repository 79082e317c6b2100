package com.welnotix.android.cloudapi.data

/**
 * 多人 PK 房某个麦位的流被关闭
 */
data class StreamChangeCloseData(
    var index: Int,
    var uid: Long,
    var operator_id: Long
)
