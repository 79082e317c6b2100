package com.welnotix.android.utils

import com.welnotix.android.framework.modules.live.getSingleRoomMode

/**
 * @param roomId 房间id
 * @param count 礼物数量
 */
class SendGiftBuilder {
    var roomId: Long = 0L
    /**
     * The default count is taken from getSingleRoomMode() when each builder is created.
     */
    var count: Int = getSingleRoomMode()
}
