/*
 * A wrap-content popup with a transparent background that closes when touched outside.
 * startShakeAnimation shakes its content sideways without moving the popup window itself.
 */
package com.welnotix.android.widget.popwindow

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import com.welnotix.android.widget.common.BasePopupWindow
import com.zallevan.android.R

class TipsPop(context: Context?) : BasePopupWindow(context) {

    init {
        val view = View.inflate(context, R.layout.layout_tips_pop, null)
        contentView = view
        // The context must not be null here, since !! throws on null.
        setBackgroundDrawable(context!!.resources.getDrawable(com.xiaoneng.xnchatui.R.drawable.transparent))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
    }

    fun startShakeAnimation() {
        // The 17 keyframes swing translationX from 0 to 20, back through 0 to -20, and to 0,
        // twice. That gives 16 equal steps of 18.75ms over 300ms. The content ends at 0, its
        // resting position.
        val animator = ObjectAnimator.ofFloat(
                contentView, "translationX",
                0f,
                10f,
                20f,
                10f,
                0f,
                -10f,
                -20f,
                -10f,
                0f,
                10f,
                20f,
                10f,
                0f,
                -10f,
                -20f,
                -10f,
                0f
        )
        animator.duration = 300L
        animator.interpolator = LinearInterpolator()
        animator.start()
    }
}
