/*
 * Sends one gift to several rooms after it passes validation. sendMultipleRoomGift gives the gift
 * and items to CheckGiftUtils.checkMultipleGiftLegality together with a listener. If the check
 * passes, the listener reads RewardManager's limit status and calls sendMultiRoomGift with the
 * builder and callback. If the bag count or the balance is too low, it shows a toast instead.
 */
package com.welnotix.android.utils

import com.welnotix.android.activity.mobile.room.RewardManager
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.cloudapi.result.PayMoneyBean
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.RoomGiftType
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R

/**
 * 送礼物时检查参数合法性
 *
 * @param builder           [SendGiftBuilder]
 * @param callback          回调接口Callback
 *
 * @param roomId            当前房间id
 * @param gift              礼物信息
 * @param items             礼物列表条数
 */
fun sendMultipleRoomGift(
    builder: SendGiftBuilder,
    callback: RequestCallback<*>,
    items: List<GiftItem>,
    gift: GiftListResult.Gift,
    roomId: Long
) {
    CheckGiftUtils.checkMultipleGiftLegality(gift, items, object : OnMultipleCheckGiftSendListener {
        override fun canSendGift(type: Int, roomType: RoomGiftType) {
            val limitStatus = RewardManager.calculateLimitStatus()
            // At status 4 a limit dialog is shown first. The status is read again inside its
            // callback, so the send uses the value from after the dialog.
            if (limitStatus == 4) {
                RewardManager.showLimitDialog(35000) {
                    val limitStatus = RewardManager.calculateLimitStatus()
                    sendMultiRoomGift(limitStatus, type, items, gift, roomId, roomType, builder, callback)
                }
            } else {
                // For any other status the gift is sent at once.
                sendMultiRoomGift(RewardManager.calculateLimitStatus(), type, items, gift, roomId, roomType, builder, callback)
            }
        }

        override fun onNoEnoughBagCount(roomType: RoomGiftType) {
            PromptUtils.showToast(R.string.bag_gift_not_enough)
        }

        override fun onNoEnoughMoney(needMoney: Double, roomType: RoomGiftType) {
            PromptUtils.showToast("柠檬币余额不足")
            // toLong drops the fraction, so a need of 12.9 opens the pay dialog with 12.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, PayMoneyBean(needMoney.toLong()),)
        }

        override fun sensorReportEnable(): Boolean {
          return true
        }
    })
}
