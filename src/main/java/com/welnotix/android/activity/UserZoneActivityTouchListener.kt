/*
 * Touch listener for a view inside a SmartScrollView. On a move it stops the scroll view from
 * taking over the touch, so the view keeps the drag. On up or cancel it lets the scroll view take
 * touches again. It always returns false, so the touched view still does its own handling.
 */
package com.welnotix.android.activity

import android.view.MotionEvent
import android.view.View
import com.welnotix.android.widget.common.SmartScrollView

class UserZoneActivityTouchListener constructor(private val mScrollView: SmartScrollView) : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mScrollView.requestDisallowInterceptTouchEvent(false)
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                mScrollView.requestDisallowInterceptTouchEvent(true)
                return false
            }
            else -> return false
        }

    }
}
