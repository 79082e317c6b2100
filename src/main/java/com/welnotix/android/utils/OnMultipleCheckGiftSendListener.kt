/*
 * Callback contract a multi-select gift sender uses to ask whether to track events, and to report
 * a short bag count, a low balance, or that a gift can be sent.
 */
package com.welnotix.android.utils

import com.welnotix.android.framework.modules.live.RoomGiftType

interface OnMultipleCheckGiftSendListener {

    /**
     * 是否上报埋点
     */
    fun sensorReportEnable(): Boolean

    /**
     * 背包数量不足
     */
    fun onNoEnoughBagCount(roomType: RoomGiftType)

    /**
     * 余额不足
     */
    fun onNoEnoughMoney(needMoney: Double, roomType: RoomGiftType)

    /**
     * 可以发送
     */
    fun canSendGift(type: Int, roomType: RoomGiftType)
}
