/*
 * Hides the input_layout row each time the needed amount is set, after the base PayLiveDialog
 * applies it, and leaves the rest unchanged.
 */
package com.elvedor.android.dialog

import android.content.Context
import android.view.View
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.dialog.PayLiveDialog
import com.zallevan.android.R

class PPLotPayLiveDialog(context: Context) : PayLiveDialog(context) {
    override fun setNeedMoney(needMoney: Int) {
        super.setNeedMoney(needMoney)
        findViewById<RoundRelativeLayout>(R.id.input_layout)?.visibility = View.GONE
    }
}
