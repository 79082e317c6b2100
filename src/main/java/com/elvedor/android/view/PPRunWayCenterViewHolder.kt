/*
 * Center-aligned banner holder. It places a 266x40 dp root view in the middle of a FrameLayout.
 * playOut slides the view from one screen width to the right back to its laid-out spot. playIn
 * slides it past the left edge and detaches it when that animation ends. addTo must run before
 * playOut, and playIn's callback fires only after the view has left its parent.
 */
package com.elvedor.android.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welnotix.android.framework.utils.DisplayUtils

class PPRunWayCenterViewHolder(context: Context) : PPRunWayViewHolder(context) {

    override fun addTo(parent: FrameLayout) {
        // Removing any old parent first lets the same root view be re-added, because Android
        // rejects adding a child that already has a parent.
        if (rootView.parent != null) {
            (rootView.parent as ViewGroup).removeView(rootView)
        }
        val width = DisplayUtils.dpToPx(266)
        val height = DisplayUtils.dpToPx(40)
        val params = FrameLayout.LayoutParams(width, height)
        params.gravity = Gravity.CENTER
        parent.addView(rootView, params)
    }

    override fun playIn(endListener: () -> Unit) {
        val screenWidth = DisplayUtils.getScreenWidth()
        val itemWidth = DisplayUtils.dpToPx(266)
        // This is the distance from the centered position to fully off the left edge: the left gap
        // (half the leftover width) plus the item width. For example, a 1080 px screen with a 798
        // px item gives 141 + 798 = 939 px.
        val distance = (screenWidth - itemWidth) * 0.5f + itemWidth
        val animator = ObjectAnimator.ofFloat(rootView, "translationX", 0f, -distance)
        animator.duration = 600
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator?) {
                super.onAnimationEnd(animator)
                // The view is detached before endListener runs, so the caller is called back with
                // the banner already gone.
                if (rootView.parent != null) (rootView.parent as ViewGroup).removeView(rootView)
                endListener()
            }
        })
        animator.start()
    }

    override fun playOut(endListener: () -> Unit) {
        val distance = DisplayUtils.getScreenWidth().toFloat()
        // Starting one full screen width to the right puts the view off screen wherever it sits;
        // it ends at translation 0.
        val animator = ObjectAnimator.ofFloat(rootView, "translationX", distance, 0f)
        animator.duration = 600
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                endListener()
            }
        })
        animator.start()
    }
}
