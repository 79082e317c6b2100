/*
 * When an animation ends, sets the imBack ImageView inside view to the drawable id held in the
 * shared IntRef.
 */
package com.welnotix.android.activity.mobile.room

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import com.welnotix.android.framework.utils.BaseAnimatorListener
import com.zallevan.android.R
import kotlin.jvm.internal.Ref

class ImBackResetListener(private val view: View, private val resId: Ref.IntRef) : BaseAnimatorListener() {
    override fun onAnimationEnd(animation: Animator?) {
        // resId.element is read at end time, so the latest value is applied. A missing imBack is
        // skipped.
        view.findViewById<ImageView>(R.id.imBack)?.setImageResource(resId.element)
    }

}
