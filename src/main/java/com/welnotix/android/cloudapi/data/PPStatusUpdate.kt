package com.welnotix.android.cloudapi.data

/**
 * 通话状态变化
 */
data class PPStatusUpdate(
    var stream_id: String?,
    //通话状态，同 PPPlayingStreamData.call_status
    var call_status: String?
)
