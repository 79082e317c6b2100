/*
 * A RelativeLayout that, on each finger lift, asks its optional PanelSwitchHelper to hook the
 * system back key, then dispatches the touch as usual; any exception thrown during dispatch is
 * printed instead of propagated.
 */
package com.welnotix.android.activity.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import com.effective.android.panel.PanelSwitchHelper

class AutoHidePannelRelativeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    var mHelper: PanelSwitchHelper? = null

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        try {
            // Let the panel helper react when the finger is lifted
            if (ev?.action == MotionEvent.ACTION_UP) {
                mHelper?.hookSystemBackByPanelSwitcher()
            }
            return super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when dispatch threw; returning false reports the event as not consumed.
        return false
    }
}
