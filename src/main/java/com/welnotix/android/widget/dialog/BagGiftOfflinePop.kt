/*
 * Popup window whose only behavior is supplying the bag_gift_offline_pop layout to
 * BasePopupWindow.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import com.zallevan.android.R

class BagGiftOfflinePop(context: Context?) : BasePopupWindow(context) {
    override fun getLayoutId(): Int {
        return R.layout.bag_gift_offline_pop
    }
}
