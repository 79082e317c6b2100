/*
 * Left-aligned banner holder. It pins a 266x40 dp root view to the left edge, vertically centered.
 * playOut slides it in from one screen width to the right. playIn slides it left past the edge and
 * then removes it from its parent before calling back. The view must be added with addTo before
 * either animation is played.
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

class PPRunWayLeftViewHolder(context: Context) : PPRunWayViewHolder(context) {

    /**
     * Removing any current parent first keeps repeated addTo calls from failing with a child that
     * already has a parent.
     */
    override fun addTo(parent: FrameLayout) {
        if (rootView.parent != null) {
            (rootView.parent as ViewGroup).removeView(rootView)
        }
        val width = DisplayUtils.dpToPx(266)
        val height = DisplayUtils.dpToPx(40)
        val params = FrameLayout.LayoutParams(width, height)
        params.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        parent.addView(rootView, params)
    }

    override fun playIn(endListener: () -> Unit) {
        // 278 dp is 12 dp more than the 266 dp width. Because the view starts at the left edge,
        // this shift moves it fully off screen.
        val itemWidth = DisplayUtils.dpToPx(278).toFloat()
        val animator = ObjectAnimator.ofFloat(rootView, "translationX", 0f, -itemWidth)
        animator.duration = 600
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator?) {
                super.onAnimationEnd(animator)
                // The view is detached before endListener runs, so the next step starts with the
                // banner removed.
                if (rootView.parent != null) (rootView.parent as ViewGroup).removeView(rootView)
                endListener()
            }
        })
        animator.start()
    }

    override fun playOut(endListener: () -> Unit) {
        val distance = DisplayUtils.getScreenWidth().toFloat()
        // The view starts one screen width to the right of its slot and settles at translation 0.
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
