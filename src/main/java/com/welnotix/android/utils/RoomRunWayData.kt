package com.welnotix.android.utils

import java.util.LinkedList

/**
 * 房间跑道数据源，用于暂存跑到消息
 */

object RoomRunWayData {

    /**
     * 跑道数据
     */
    @JvmField
    var runWayQueue = LinkedList<Any>()
}
