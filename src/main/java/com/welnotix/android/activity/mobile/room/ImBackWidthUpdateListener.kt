/*
 * On each animation frame, copies the animator's current value into the imBack width and requests
 * layout so the image resizes.
 */
package com.welnotix.android.activity.mobile.room

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import com.zallevan.android.R

class ImBackWidthUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val layoutParams = view.findViewById<ImageView>(R.id.imBack)?.layoutParams
        if (layoutParams != null) {
            // The animator must produce Int values; any other type makes this cast throw.
            layoutParams.width = animator.animatedValue as Int
        }
        view.findViewById<ImageView>(R.id.imBack)?.requestLayout()
    }
}
