/*
 * A RelativeLayout whose children can be dragged with a ViewDragHelper and snap to the left or
 * right edge. onInterceptTouchEvent finds the child under the finger and, once vertical movement
 * adds up to 8 px, captures it and takes over the gesture. DragCallback keeps the child inside the
 * layout's cached width and height. It turns each move into margins and align rules so the next
 * layout pass keeps the position. On release it settles the child at the nearer side, and
 * computeScroll runs that animation. slideListener is told about positions, drag states and which
 * side was chosen.
 */
package com.welnotix.android.widget.window

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.RelativeLayout
import androidx.customview.widget.ViewDragHelper
import kotlin.math.abs

class FloatWindowLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * width and height come from onSizeChanged; the clamps and the snap use them, and both are 0
     * before the first size change.
     */
    private var width = 0
    private var height = 0
    private var touchSlop = 0
    /**
     * Sum of lastY minus y since ACTION_DOWN, so moving up adds positive amounts.
     */
    private var accumulatedDy = 0f
    private var lastY = 0f
    private var childTouched = false
    private var touchedChild: View? = null
    private var offsetY = 0
    private var offsetX = 0
    val TAG = "FloatWindowLayout"
    private lateinit var dragHelper: ViewDragHelper

    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        dragHelper = ViewDragHelper.create(this, DragCallback())
    }

    var slideListener: OnSlideListener? = null

    /**
     * continueSettling(true) moves the settling child one step, and invalidate asks for another
     * frame until it stops.
     */
    override fun computeScroll() {
        super.computeScroll()
        if (dragHelper.continueSettling(true)) {
            invalidate()
        }
    }

    /**
     * captureChildView captures the child directly and does not call tryCaptureView.
     */
    fun captureChild(child: View, activePointerId: Int) {
        dragHelper.captureChildView(child, activePointerId)
    }

    /**
     * Edges count as inside, and the first match in child order is returned, so the lowest-drawn
     * child wins where children overlap.
     */
    private fun findChildAt(x: Int, y: Int): View? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x in child.left..child.right && y in child.top..child.bottom) {
                return child
            }
        }
        return null
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val actionMasked = ev.actionMasked
        val y = ev.y
        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val x = ev.x
                touchedChild = findChildAt(x.toInt(), y.toInt())
                if (touchedChild != null) {
                    childTouched = true
                    // Asks ancestors not to intercept, so a scrolling parent cannot take the
                    // gesture away from a touched child.
                    parent?.requestDisallowInterceptTouchEvent(true)
                } else {
                    childTouched = false
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
                accumulatedDy = 0f
                lastY = y
            }
            MotionEvent.ACTION_HOVER_MOVE, MotionEvent.ACTION_MOVE -> {
                // Example: lastY 100, then moves to 97, 94 and 91 give 3, 6 and 9; at 9 the sum is
                // at least 8, so the child is captured.
                val dy = lastY - y
                accumulatedDy += dy
                // start dragging the touched child once the vertical movement reaches 8px
                if (touchedChild != null && abs(accumulatedDy) >= 8) {
                    touchedChild?.let {
                        captureChild(it, ev.getPointerId(0))
                    }
                    // Returning true takes over the gesture; later events go to onTouchEvent,
                    // which passes them to dragHelper. lastY is not updated on this path.
                    return true
                }
                lastY = y
            }
            // ACTION_UP is not handled here; its state is reset by the next ACTION_DOWN.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> {
                accumulatedDy = 0f
                touchedChild = null
                childTouched = false
            }
        }
        // In all other cases, including the first move events, dragHelper decides whether to
        // intercept.
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        height = h
        width = w
    }

    /**
     * Every event goes to dragHelper; events over a child are consumed so the rest of the gesture
     * stays here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        val findChildAt = findChildAt(event.x.toInt(), event.y.toInt())
        if (null != findChildAt) {
            return true
        }
        return super.onTouchEvent(event)
    }

    inner class DragCallback : ViewDragHelper.Callback() {
        /**
         * Keeps left between 0 and width minus child width; with width 1080 and child 200, 1000
         * becomes 880 and -5 becomes 0.
         */
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            Log.i(
                TAG, "clampViewPositionHorizontal:" +
                        child.javaClass.simpleName + "    left:" + left + "  dx:" + dx
            )
            var lefts = left
            if (left > 0) {
                if (left >= width - child.width) {
                    lefts = width - child.width
                }
            } else {
                lefts = 0
            }
            return lefts
        }

        /**
         * Same limits on the vertical axis, using height and child height.
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            var tops = top
            Log.i(
                TAG, "clampViewPositionVertical:" +
                        child.javaClass.simpleName + "    top:" + top + "  dy:" + dy
            )
            if (top > 0) {
                if (top >= height - child.height) {
                    tops = height - child.height
                }
            } else {
                tops = 0
            }
            return tops
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            Log.i(
                TAG, "onViewCaptured:" +
                        capturedChild.javaClass.simpleName + "    " + activePointerId
            )
            super.onViewCaptured(capturedChild, activePointerId)
        }

        override fun onViewDragStateChanged(state: Int) {
            Log.i(TAG, "onViewDragStateChanged:" + state + "  " + stateName(state))
            super.onViewDragStateChanged(state)
            slideListener?.onSlideState(state)
        }

        /**
         * Clears all four parent-align rules, then pins the child to the left or right edge or
         * keeps its exact left as a margin, always keeping top as the top margin. Example: width
         * 1080, child 200, left 900 aligns it right.
         */
        override fun onViewPositionChanged(
                changedView: View,
                left: Int,
                top: Int,
                dx: Int,
                dy: Int
        ) {
            Log.i(
                TAG,
                "onViewPositionChanged:" + changedView.javaClass.simpleName + "  left:" + left + "   top:" + top + "  dx:" + dx + "  dy:" + dy
            )
            super.onViewPositionChanged(changedView, left, top, dx, dy)
            slideListener?.onSlideChanged(left, top, dx, dy)
            offsetY += dy
            offsetX += dx
            (changedView.layoutParams as RelativeLayout.LayoutParams).also {
                it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                it.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
                it.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
                it.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
                when {
                    left <= 0 -> {
                        it.setMargins(0, top, 0, 0)
                        it.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    }
                    left >= width - changedView.width -> {
                        it.setMargins(0, top, 0, 0)
                        it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    }
                    else -> it.setMargins(left, top, 0, 0)
                }
                // Setting the params again applies the changed rules and margins at the next
                // layout.
                changedView.layoutParams = it

            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            Log.i(
                TAG,
                "onViewReleased:" + releasedChild.javaClass.simpleName + "    xvel:" + xvel + "  yvel:" + yvel
            )
            super.onViewReleased(releasedChild, xvel, yvel)
            // Only the position decides, not the speed: with width 1080 and child 200 the limit is
            // 440, so left 500 settles at 880 and reports false.
            if (releasedChild.left >= width / 2 - releasedChild.width / 2) {
                dragHelper.settleCapturedViewAt(width - releasedChild.width, releasedChild.top)
                slideListener?.onSlideRelease(false)
            } else {
                dragHelper.settleCapturedViewAt(0, releasedChild.top)
                slideListener?.onSlideRelease(true)
            }
            // Starts the computeScroll loop that runs the settle animation.
            invalidate()
        }

        /**
         * Any child can be captured by any pointer.
         */
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            Log.i(TAG, "tryCaptureView:" + child.javaClass.simpleName + "    " + pointerId)
            return true
        }

        /**
         * Gives readable names for the log messages only.
         */
        fun stateName(state: Int): String {
            return when (state) {
                ViewDragHelper.STATE_DRAGGING -> "STATE_DRAGGING"
                ViewDragHelper.STATE_IDLE -> "STATE_IDLE"
                ViewDragHelper.STATE_SETTLING -> "STATE_SETTLING"
                else -> {
                    "NONE"
                }
            }
        }
    }

    /**
     * Gets callbacks from DragCallback; onSlideRelease gets true when the child settles at the
     * left edge.
     */
    interface OnSlideListener {
        fun onSlideChanged(left: Int, top: Int, dx: Int, dy: Int)
        fun onSlideState(state: Int)
        fun onSlideRelease(toLeft: Boolean)
    }

}
