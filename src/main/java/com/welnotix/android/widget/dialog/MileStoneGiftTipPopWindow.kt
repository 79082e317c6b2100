/*
 * Shows a one-line tip popup centred horizontally above a target view, with a gap of marginBottom
 * pixels between the popup and the target.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.welnotix.android.widget.shape.SharpTextView
import com.zallevan.android.R

class MileStoneGiftTipPopWindow(context: Context?) : BasePopupWindow(context) {
    override fun getLayoutId(): Int {
        return R.layout.mile_stone_gift_tip_pop
    }


    fun showUpView(targetView: View, textTip: String,marginBottom: Int){
        // A popup that is already showing is left as it is, and its text is not updated.
        if(isShowing()){
            return
        }
        var tvMileTip = mRootView.findViewById<SharpTextView>(R.id.tvMileTip)
        tvMileTip.text = textTip

        val location = IntArray(2)
        targetView.getLocationInWindow(location)
        // This centres the popup over the target. For a target at x=100 that is 40 wide and a
        // popup 200 wide, x = 100 − 100 + 20 = 20. The calculation uses the root view's measured
        // size.
        var x = location[0] - 0.5F * mRootView.measuredWidth + targetView.measuredWidth / 2
        showAtLocation(targetView, Gravity.NO_GRAVITY, x.toInt(), location[1] - mRootView.measuredHeight-marginBottom)
    }


}
