/*
 * Constraint layout that, while interceptTouchEvent is true, takes every touch event away from its
 * children. When the flag is false, it falls back to the normal interception rules.
 */
package com.elvedor.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class InterceptConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read on every intercept check, so changes take effect with the next touch event.
     */
    var interceptTouchEvent = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (interceptTouchEvent) true
        else super.onInterceptTouchEvent(ev)
    }
}
