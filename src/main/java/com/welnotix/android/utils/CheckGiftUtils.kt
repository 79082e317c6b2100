package com.welnotix.android.utils

import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.modules.live.RoomGiftType
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.umeng.analytics.MobclickAgent
import com.zallevan.android.R

/**
 * 送礼前的检查：背包数量、柠檬币余额
 */
object CheckGiftUtils {

    /**
     * 检查礼物能否送出，结果只通过 listener 返回一次。
     *
     * Bag entries are checked against the bag count, every other gift against the balance. The
     * count is the sum of all items, e.g. 3 users with 10 each need 30. canSendGift gets
     * giftCheckBagLeft for a bag send and giftCheckSendable for a coin send. Nothing is reported
     * when the total is 0 or the user is not logged in.
     *
     * @param gift      礼物信息
     * @param items     每个送礼对象一条
     * @param listener  检查结果
     */
    fun checkMultipleGiftLegality(
        gift: GiftListResult.Gift,
        items: List<GiftItem>,
        listener: OnMultipleCheckGiftSendListener
    ) {
        val roomType = items.firstOrNull()?.roomType ?: RoomGiftType.NONE
        val total = items.sumOf { it.count }
        if (total <= 0) {
            PromptUtils.showToast(R.string.please_give_gift_number)
            return
        }
        if (!UserUtils.ensureLoggedIn()) {
            return
        }
        if (isBagEntry(gift)) {
            if (getBagGiftCount(gift) < total) {
                listener.onNoEnoughBagCount(roomType)
            } else {
                listener.canSendGift(giftCheckBagLeft, roomType)
            }
            return
        }
        val needCoins = gift.coinPrice * total
        val userHave = UserUtils.getUserInfoResult().data.finance.coinCount
        if (userHave < needCoins) {
            if (listener.sensorReportEnable()) {
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "传统直播间_礼物面板_无余额时礼物点击")
            }
            listener.onNoEnoughMoney((needCoins - userHave).toDouble(), roomType)
        } else {
            listener.canSendGift(giftCheckSendable, roomType)
        }
    }
}
