package com.welnotix.android.cloudapi.result

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 离开房间明星包装类
 */
data class LeaveRoomStarWrap(var state: Int = 0, var stars:List<RoomStar> = ArrayList()): BaseResult()
