/*
 * Popup window for gift rewards whose only customization is supplying the gift_end_award_pop
 * layout.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import com.zallevan.android.R

/**
 * 礼物奖励弹窗
 */
class GiftEndAwardPopWindow(context: Context?) :
    BasePopupWindow(context) {
    override fun getLayoutId(): Int {
        return R.layout.gift_end_award_pop
    }
}
