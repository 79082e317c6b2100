package com.welnotix.android.activity.mobile.room

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

// Consumes all touch events so nothing beneath or inside it reacts to touches
class UnTouchFramelayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Intercepting every event means children never get touches. onTouchEvent returning true
     * consumes them, so views behind never get them either.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

}
