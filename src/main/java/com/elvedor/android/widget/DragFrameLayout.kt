package com.elvedor.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * Floating frame the user can drag around inside its parent. A touch that moves less than the
 * touch slop counts as a tap and goes to the listener set with setCustomClickListener; a drag
 * never does.
 */
class DragFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    private var startTranslationX = 0f
    private var startTranslationY = 0f
    private var dragging = false
    private var customClickListener: (() -> Unit)? = null

    fun setCustomClickListener(listener: () -> Unit) {
        customClickListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Children keep their own touches; the frame takes the gesture over once it becomes a drag.
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startGesture(ev)
            MotionEvent.ACTION_MOVE -> if (exceedsSlop(ev)) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startGesture(event)
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && exceedsSlop(event)) dragging = true
                if (dragging) moveBy(event.rawX - downRawX, event.rawY - downRawY)
            }
            MotionEvent.ACTION_UP -> {
                if (!dragging) customClickListener?.invoke()
                dragging = false
            }
            MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return true
    }

    private fun startGesture(ev: MotionEvent) {
        downRawX = ev.rawX
        downRawY = ev.rawY
        startTranslationX = translationX
        startTranslationY = translationY
        dragging = false
    }

    private fun exceedsSlop(ev: MotionEvent): Boolean =
        Math.abs(ev.rawX - downRawX) > touchSlop || Math.abs(ev.rawY - downRawY) > touchSlop

    /**
     * Keeps the frame fully inside its parent while it follows the finger.
     */
    private fun moveBy(dx: Float, dy: Float) {
        val parentView = parent as? View
        var tx = startTranslationX + dx
        var ty = startTranslationY + dy
        if (parentView != null) {
            tx = tx.coerceIn(-left.toFloat(), (parentView.width - right).toFloat())
            ty = ty.coerceIn(-top.toFloat(), (parentView.height - bottom).toFloat())
        }
        translationX = tx
        translationY = ty
    }
}
