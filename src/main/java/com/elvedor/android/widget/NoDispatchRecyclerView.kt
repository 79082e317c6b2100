/*
 * A RecyclerView that asks its parent not to intercept touches on every dispatched event, so the
 * parent never takes over this list's gestures.
 */
package com.elvedor.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class NoDispatchRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr){
    /**
     * The request is repeated on each event, not only on ACTION_DOWN, so it stays in force for the
     * whole gesture.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        parent.requestDisallowInterceptTouchEvent(true) // 阻断事件向上传递
        return super.dispatchTouchEvent(ev)
    }

}
