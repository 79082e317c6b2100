/*
 * Linear layout that can be switched to intercept all touch events before its children get them.
 * Otherwise it behaves like a normal LinearLayout.
 */
package com.elvedor.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

class InterceptLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var interceptTouchEvent = false

    /**
     * Returning true sends the rest of the gesture to this layout's own onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (interceptTouchEvent) true
        else super.onInterceptTouchEvent(ev)
    }
}
