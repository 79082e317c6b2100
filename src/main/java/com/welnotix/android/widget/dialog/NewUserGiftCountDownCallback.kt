/*
 * When the countdown request succeeds, stores the server countdown in the new-user info. It then
 * attaches that info to two gifts found in the dialog's pages and asks the dialog to refresh both.
 * Failures and a null info are ignored.
 */
package com.welnotix.android.widget.dialog

import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.cloudapi.result.LoveGiftCountDownResult
import com.welnotix.android.cloudapi.result.NewUserEnterInfo
import com.welnotix.android.framework.utils.attachGiftInfo
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.guide.SendGiftGuideManager

internal class NewUserGiftCountDownCallback(
    private val outer: CheckNewUserTaskCallback,
    private val newUserEnterInfo: NewUserEnterInfo?
) :
    RequestCallback<LoveGiftCountDownResult> {
    override fun onRequestFailure(loveGiftCountDownResult: LoveGiftCountDownResult?) {}

    override fun onRequestSuccess(loveGiftCountDownResult: LoveGiftCountDownResult?) {
        newUserEnterInfo?.let {
            // A null result or a null countdown is stored as 0L.
            it.countdown = loveGiftCountDownResult?.countdown ?: 0L
            val tabName: String = outer.dialog.LOVEGIFT_TABNAME
            val loveGift: GiftListResult.Gift? =
                outer.dialog.findGiftFromPageMap(tabName, SendGiftGuideManager.guideInterval)
            // Both lookups use the same guideInterval, once in the love-gift tab and once in the
            // "背包" tab. Either lookup may give null.
            val bagGift: GiftListResult.Gift? = outer.dialog.findGiftFromPageMap(
                "背包",
                SendGiftGuideManager.guideInterval
            )
            attachGiftInfo(bagGift, it)
            attachGiftInfo(loveGift, it)
            outer.dialog.notifyGift(outer.dialog.LOVEGIFT_TABNAME, loveGift)
            // The bag gift is passed with an empty tab name, not with the "背包" name it was looked
            // up under.
            outer.dialog.notifyGift("", bagGift)
        }

    }
}
