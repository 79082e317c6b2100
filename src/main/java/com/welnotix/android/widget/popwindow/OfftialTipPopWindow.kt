/*
 * Shows a small tip popup below an anchor view and closes it on a tap on its content, a touch
 * outside, or after five seconds. The timeout is a runnable posted on the content view by
 * showAsDropDown and removed again in dismiss, so each show starts a fresh countdown. Both show
 * and dismiss check CheckUtils.isActivityValid(context) first, and print any exception instead of
 * throwing it.
 */
package com.welnotix.android.widget.popwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.zallevan.android.R

class OfftialTipPopWindow(val context: Context?) : PopupWindow(context), View.OnClickListener{
    init {

        val view=View.inflate(context,R.layout.offtial_tip_popwindow,null)
        contentView= view

        view.findViewById<View>(R.id.pop_window_whole_view).setOnClickListener(this)

        width=LinearLayout.LayoutParams.WRAP_CONTENT

        height=LinearLayout.LayoutParams.WRAP_CONTENT

        isFocusable=true

        inputMethodMode=PopupWindow.INPUT_METHOD_NOT_NEEDED
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
    }

    override fun dismiss() {
        try {
            // Only a showing popup with a valid activity is dismissed, but the timer is removed
            // either way, so a pending run cannot fire later.
            if (isShowing && CheckUtils.isActivityValid(context)) {
                super.dismiss()
            }
            contentView?.removeCallbacks(dismissTask)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Checks isShowing, so a run that fires after a manual dismiss does nothing.
     */
    var dismissTask: Runnable = object : Runnable {
        override fun run() {
            if (isShowing) {
                dismiss()
            }
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.pop_window_whole_view) {
            dismiss()
        }
    }

    override fun showAsDropDown(v: View) {
        try {
            // Cancelling the previous timer makes a second show restart the five-second countdown
            // instead of closing early.
            contentView?.removeCallbacks(dismissTask)
            if (CheckUtils.isActivityValid(context)) {
                // Places the popup 60dp left of the anchor's left edge and 6dp below its bottom.
                super.showAsDropDown(v, -DisplayUtils.dpToPx(60), DisplayUtils.dpToPx(6))

                // hide the tip automatically after five seconds
                contentView?.postDelayed(dismissTask, 5000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
