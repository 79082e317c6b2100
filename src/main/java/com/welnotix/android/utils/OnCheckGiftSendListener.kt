package com.welnotix.android.utils

/**
 * Callbacks for a single-gift send check; needMoney is the amount required when the balance is
 * short.
 */
interface OnCheckGiftSendListener {

    /**
     * 背包数量不足
     */
    fun onNoEnoughBagCount()

    /**
     * 余额不足
     */
    fun onNoEnoughMoney(needMoney: Double)

    /**
     * 可以发送
     */
    fun canSendGift(type: Int)
}
