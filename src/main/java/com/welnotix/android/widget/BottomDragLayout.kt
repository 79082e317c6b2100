/*
 * Lets the single child of a RelativeLayout be dragged away in a set of allowed directions, by
 * default only down, and settles it either back to its rest place or a full width or height away.
 * dispatchTouchEvent records the focal point of the pointers. onInterceptTouchEvent works out the
 * swipe direction once the summed movement passes the touch slop, and captures the child with
 * ViewDragHelper if the view under the finger cannot scroll further that way. onTouchEvent then
 * feeds the helper, whose DragCallback clamps the movement, copies it into the child's margins and
 * settles on release. Nested scrolls from a vertical scrolling child can also hand the gesture
 * over, and computeScroll must keep calling continueSettling for any settle to animate.
 */
package com.welnotix.android.widget

import android.content.Context
import android.graphics.PointF
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingParent2
import androidx.core.view.ScrollingView
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import androidx.viewpager.widget.ViewPager

import com.welnotix.android.sdk.lib.util.LogUtils

/**
 * 控制侧滑关闭的布局
 * 只能有一个子view
 */
class BottomDragLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), NestedScrollingParent2 {

    /**
     * Set only when ViewDragHelper reports an edge drag matching mEdgeFlags; it picks the stricter
     * release threshold in onViewReleased and is cleared after every release.
     */
    private var mEdgeDragging: Boolean = false
    /**
     * Last value passed to clearScreenListener, so the listener hears only changes.
     */
    private var mClearScreen: Boolean = false

    /**
     * Told whether a rightward release moved the content fully to the side (true) or back (false);
     * fired only when that result differs from the previous one.
     */
    interface OnClearScreenListener {
        fun onClearScreenChanged(isClearScreen: Boolean)
    }

    var clearScreenListener: OnClearScreenListener? = null

    val TAG = "DragRelativeLayout"

    /**
     * The only child, taken from index 0 in getContentViewAttr; reading it before a child is added
     * throws because it is lateinit.
     */
    private lateinit var mContentView: View
    val contentView: View
        get() = mContentView
    /**
     * Pointer position of the last move that did not end interception; deltas in
     * onInterceptTouchEvent are measured from here.
     */
    var mLastMotionY: Float = 0f
    var mLastMotionX: Float = 0f
    /**
     * Size from onSizeChanged; release thresholds and settle targets are fractions or multiples of
     * it.
     */
    private var mWidth: Int = 0
    private var mHeight: Int = 0

    /**
     * Fraction of width or height the content must be dragged before a release settles it away;
     * with width 1000 and 0.3 a plain rightward drag must reach left 300.
     */
    var mMoveSlopPrecent = 0.3f

    /**
     * Edge drags must instead reach (1 - this) of the width; with 0.3 and width 1000 that is left
     * 700.
     */
    var mEdgeSlopPrecent = 0.3f

    var slideListener: OnSlideListener? = null

    /**
     * Pointer id handed to ViewDragHelper.captureChildView, refreshed on down and on each move
     * seen in onInterceptTouchEvent.
     */
    private var pointerId: Int = 0
    /**
     * Most recent event seen by dispatchTouchEvent; onNestedScroll takes its event time for the
     * synthetic down it sends.
     */
    private var lastMotionEvent: MotionEvent? = null

    /**
     * Turns a raw action into a readable name for the log lines; exact matches come first, so a
     * pointer down or up carrying a pointer index falls through to the decoding below.
     */
    fun getActionName(action: Int): String? {
        when (action) {
            MotionEvent.ACTION_DOWN -> return "ACTION_DOWN"
            MotionEvent.ACTION_UP -> return "ACTION_UP"
            MotionEvent.ACTION_CANCEL -> return "ACTION_CANCEL"
            MotionEvent.ACTION_OUTSIDE -> return "ACTION_OUTSIDE"
            MotionEvent.ACTION_MOVE -> return "ACTION_MOVE"
            MotionEvent.ACTION_HOVER_MOVE -> return "ACTION_HOVER_MOVE"
            MotionEvent.ACTION_SCROLL -> return "ACTION_SCROLL"
            MotionEvent.ACTION_HOVER_ENTER -> return "ACTION_HOVER_ENTER"
            MotionEvent.ACTION_HOVER_EXIT -> return "ACTION_HOVER_EXIT"
            MotionEvent.ACTION_BUTTON_PRESS -> return "ACTION_BUTTON_PRESS"
            MotionEvent.ACTION_BUTTON_RELEASE -> return "ACTION_BUTTON_RELEASE"
        }
        // Kotlin infix calls are left-associative, so this is (action and mask) shr shift, the
        // pointer index; for action 0x105 the index is 1 and the masked action 5 gives
        // ACTION_POINTER_DOWN(1).
        val lowBit = action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
        val highBit = action and 255
        if (highBit == 5)
            return "ACTION_POINTER_DOWN(" + lowBit + ")"
        if (highBit == 6)

            return "ACTION_POINTER_UP($lowBit)"

        return "$action"
    }


    /**
     * Vertical distance dragged since the last reset, summed from the dy values ViewDragHelper
     * reports; it becomes the top or bottom margin.
     */
    private var mVerticalOffset: Int = 0
    // 横向有效偏移量
    private var mHorizontalOffset: Int = 0
    // 上边界偏移量
    private var mTopMargin: Int = 0

    // 左边界偏移量
    private var mLeftMargin: Int = 0

    // 右边界偏移量
    private var mRightMargin: Int = 0

    // 下边界偏移量
    private var mBottomMargin: Int = 0

    /**
     * Mirror of ViewDragHelper's state; while it is STATE_IDLE, position changes are not copied
     * into the margins.
     */
    private var mDragState: Int = 0

    /**
     * Focal point of all pointers still down, recomputed on every dispatched event; used as the
     * position of the synthetic down in onNestedScroll.
     */
    private var averageTouchX: Float = 0f
    private var averageTouchY: Float = 0f

    private var mTouchSlop: Int = 0

    /**
     * Direction of the latest move event, one of the companion constants; clamping, release
     * handling and onTouchEvent all read it.
     */
    private var mCurrentDragOritation = ORIENTATION_DOWN

    /**
     * Directions the content may be dragged in; a gesture whose current direction is absent is
     * neither intercepted nor fed to ViewDragHelper. addDragOritation keeps duplicates out.
     */
    private var mCanDragOritionList: MutableList<Int> = mutableListOf(ORIENTATION_DOWN)


    /**
     * Movement summed since the last down, pointer up or cancel; interception is decided only once
     * either total reaches mTouchSlop.
     */
    private var totalDy: Float = 0f
    private var totalDx: Float = 0f

    private var mEdgeTrackingEnabled: Boolean = false
    /**
     * Edge flags that must match exactly in onEdgeDragStarted; -1 until setEdgeTrackingEnabled is
     * called, and ViewDragHelper's edge flags are bit combinations that are never -1, so no edge
     * drag is captured before then.
     */
    private var mEdgeFlags = -1

    /**
     * 滚动布局拖拽状态类
     */
    private var mDragHelper: ViewDragHelper

    /**
     * Drives the drag: decides which positions the child may take, copies each movement into the
     * child's margins, and picks where the child settles when released.
     */
    inner class DragCallback : ViewDragHelper.Callback() {
        /**
         * Any child may be captured; with a single child that is the content view.
         */
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            Log.i(TAG, "tryCaptureView:" + child.javaClass.simpleName + "    " + pointerId + "  child:" + (child == contentView))
            return true
        }


        /**
         * Horizontal directions pin top at 0, while the vertical ones keep top at 0 or more, so a
         * proposed top of -20 becomes 0. A disallowed direction also yields 0.
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            Log.i(TAG, "clampViewPositionVertical:" + child.javaClass.simpleName + "    top:" + top + "  dy:" + dy + "  mCurrentDragOritation:" + mCurrentDragOritation)
            if (!mCanDragOritionList.contains(mCurrentDragOritation)) {
                return 0
            }
            return when (mCurrentDragOritation) {
                BottomDragLayout.getRight() -> 0
                BottomDragLayout.getLeft() -> 0
                else -> {
                    if (top > 0) {
                        top
                    } else {
                        0
                    }
                }
            }
        }

        /**
         * Both horizontal directions allow only a left of 0 or more, so a proposed left of -15
         * becomes 0; vertical and disallowed directions pin left at 0.
         */
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            Log.i(TAG, "clampViewPositionHorizontal:" + child.javaClass.simpleName + "    left:" + left + "  dx:" + dx)
            if (!mCanDragOritionList.contains(mCurrentDragOritation)) {
                return 0
            }
            return when (mCurrentDragOritation) {
                BottomDragLayout.getRight() -> {
                    if (left >= 0) {
                        left
                    } else {
                        0
                    }
                }
                BottomDragLayout.getLeft() -> {
                    if (left >= 0) {
                        left
                    } else {
                        0
                    }
                }
                BottomDragLayout.getDown() -> {
                    0
                }
                BottomDragLayout.getUp() -> 0
                else -> 0
            }
        }

        /**
         * Log-only label for a ViewDragHelper state.
         */
        fun getStateName(state: Int): String {
            return when (state) {
                ViewDragHelper.STATE_DRAGGING -> "STATE_DRAGGING"
                ViewDragHelper.STATE_IDLE -> "STATE_IDLE"
                ViewDragHelper.STATE_SETTLING -> "STATE_SETTLING"
                else -> "NONE"
            }
        }

        /**
         * Stores the new state before telling slideListener, since onViewPositionChanged reads it.
         */
        override fun onViewDragStateChanged(state: Int) {
            Log.i(TAG, "onViewDragStateChanged:" + state + "  " + getStateName(state))
            super.onViewDragStateChanged(state)
            mDragState = state
            slideListener?.onSlideState(state)
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            Log.i(TAG, "onViewCaptured:" + capturedChild.javaClass.simpleName + "    " + activePointerId)
            super.onViewCaptured(capturedChild, activePointerId)
        }

        /**
         * ViewDragHelper moves the child by offsetting it; writing the summed offsets into the
         * margins as well makes the layout pass that setting layoutParams requests place the child
         * where the drag moved it. Two rightward steps of 30 give leftMargin 60 and rightMargin
         * -60, so the width is unchanged.
         */
        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            Log.i(TAG, "onViewPositionChanged:" + changedView.javaClass.simpleName + "  left:" + left + "   top:" + top + "  dx:" + dx + "  dy:" + dy)
            super.onViewPositionChanged(changedView, left, top, dx, dy)

            if (mDragState != ViewDragHelper.STATE_IDLE) {
                slideListener?.onSlideChanged(left, top, dx, dy)
                mVerticalOffset += dy
                mHorizontalOffset += dx
                var contentLayoutParams: LayoutParams = contentView.layoutParams as LayoutParams
                when (mCurrentDragOritation) {
                    BottomDragLayout.getRight() -> {
                        contentLayoutParams.leftMargin = mHorizontalOffset
                        contentLayoutParams.rightMargin = -mHorizontalOffset
                    }
                    BottomDragLayout.getLeft() -> {
                        contentLayoutParams.leftMargin = -mHorizontalOffset
                        contentLayoutParams.rightMargin = mHorizontalOffset
                    }

                    BottomDragLayout.getUp() -> {
                        contentLayoutParams.topMargin = -mVerticalOffset
                        contentLayoutParams.bottomMargin = mVerticalOffset
                    }
                    BottomDragLayout.getDown() -> {
                        contentLayoutParams.topMargin = mVerticalOffset
                        contentLayoutParams.bottomMargin = -mVerticalOffset
                    }
                }

                contentView.layoutParams = contentLayoutParams


            }
        }

        private fun updateClearScreen(clearScreen: Boolean) {
            if (mClearScreen != clearScreen) {
                mClearScreen = clearScreen
                clearScreenListener?.onClearScreenChanged(mClearScreen)
            }
        }

        /**
         * Right and down drags go a full width or height away when past their threshold and back
         * to 0,0 otherwise, with slideListener told which; right drags also update the
         * clear-screen state. With width 1000, an edge drag needs left 700 and a plain one left
         * 300.
         */
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {

            Log.i(TAG, "onViewReleased:" + releasedChild.javaClass.simpleName + "    xvel:" + xvel + "  yvel:" + yvel + "  mCurrentDragOritation:" + mCurrentDragOritation)
            super.onViewReleased(releasedChild, xvel, yvel)

            when (mCurrentDragOritation) {
                BottomDragLayout.getRight() -> {
                    if (mEdgeDragging) {
                        if (releasedChild.left >= mWidth * (1 - mEdgeSlopPrecent)) {
                            mDragHelper.settleCapturedViewAt(mWidth, 0)
                            slideListener?.onSlideRelease(true)
                            updateClearScreen(true)
                        } else {
                            mDragHelper.settleCapturedViewAt(0, 0)
                            slideListener?.onSlideRelease(false)
                            updateClearScreen(false)
                        }
                    } else {
                        if (releasedChild.left >= mWidth * mMoveSlopPrecent) {
                            mDragHelper.settleCapturedViewAt(mWidth, 0)
                            slideListener?.onSlideRelease(true)
                            updateClearScreen(true)
                        } else {
                            mDragHelper.settleCapturedViewAt(0, 0)
                            slideListener?.onSlideRelease(false)
                            updateClearScreen(false)
                        }
                    }
                }
                BottomDragLayout.getLeft() -> {

                }
                BottomDragLayout.getUp() -> {

                }

                BottomDragLayout.getDown() -> {
                    if (releasedChild.top >= mHeight * mMoveSlopPrecent) {
                        mDragHelper.settleCapturedViewAt(0, mHeight)
                        slideListener?.onSlideRelease(true)
                    } else {
                        mDragHelper.settleCapturedViewAt(0, 0)
                        slideListener?.onSlideRelease(false)
                    }
                }
            }

            // Reset for the next gesture and let ancestors intercept again; invalidate starts the
            // computeScroll loop that runs the settle.
            mEdgeDragging = false
            parent.requestDisallowInterceptTouchEvent(false)

            invalidate()
        }

        override fun onEdgeTouched(edgeFlags: Int, pointerId: Int) {
            super.onEdgeTouched(edgeFlags, pointerId)
            Log.i(TAG, "onEdgeTouched:" + edgeFlags + "    pointerId:" + pointerId + "  ")

        }

        override fun onEdgeDragStarted(edgeFlags: Int, pointerId: Int) {
            super.onEdgeDragStarted(edgeFlags, pointerId)
            Log.i(TAG, "onEdgeDragStarted:" + edgeFlags + "    pointerId:" + pointerId + "  ")

            // Only an exact match with the flags from setEdgeTrackingEnabled captures; the content
            // is taken at once and ancestors are told not to intercept, so the drag starts from
            // the edge without waiting for direction detection.
            if (edgeFlags == mEdgeFlags) {
                mEdgeDragging = true
                mDragHelper.captureChildView(contentView, pointerId)
                parent.requestDisallowInterceptTouchEvent(true)
            }
        }

        override fun onEdgeLock(edgeFlags: Int): Boolean {
            return super.onEdgeLock(edgeFlags)
        }

    }

    init {

        // mTouchSlop is the distance the summed movement must reach before onInterceptTouchEvent
        // decides.
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop

        mDragHelper = ViewDragHelper.create(this, DragCallback())

    }


    /**
     * Caches the child and its starting margins so resetContentMargins can restore them; the cast
     * fails if the child's params are not RelativeLayout.LayoutParams.
     */
    private fun getContentViewAttr() {
        mContentView = getChildAt(0)
        val contentLayoutParams: LayoutParams = contentView.layoutParams as LayoutParams
        mTopMargin = contentLayoutParams.topMargin
        mBottomMargin = contentLayoutParams.bottomMargin
        mLeftMargin = contentLayoutParams.leftMargin
        mRightMargin = contentLayoutParams.rightMargin

    }

    /**
     * Adds a direction once; one already present is not added again.
     */
    fun addDragOritation(oritation: Int) {
        if (!mCanDragOritionList.contains(oritation)) {
            mCanDragOritionList.add(oritation)
        }
    }

    /**
     * Captures the content with the last tracked pointer and stops ancestors intercepting, so a
     * parent such as a ViewPager cannot take the rest of the gesture.
     */
    fun captureONDependViews() {
        Log.i(TAG, "------------captureView-----------------")
        mDragHelper.captureChildView(contentView, pointerId)
        parent.requestDisallowInterceptTouchEvent(true)
    }

    fun clearDragOritations() {

        mCanDragOritionList.clear()
    }

    /**
     * Finds the view under a point given in viewGroup's own coordinates by walking children from
     * the last-added, topmost one; it descends into ViewPagers and non-scrolling views and stops
     * at the first scrolling one. It returns the input when that is not a ViewGroup or the point
     * is null, and the group itself when no child contains the point.
     */
    fun findTouchedView(viewGroup0: View?, event: PointF?): View? {
        var viewGroup = viewGroup0
        if (viewGroup !is ViewGroup || event == null)
            return viewGroup

        var index = viewGroup.childCount - 1

        val localOffset = PointF()
        while (index >= 0) {

            val child = viewGroup.getChildAt(index)

            if (isPointInChild(viewGroup, child, event.x, event.y, localOffset)) {
                if (child is ViewPager || !isNestedScrollTarget(child)) {
                    val tv = event
                    // The point is shifted into the child's coordinates for the recursive call and
                    // shifted back afterwards, since tv and event are the same object.
                    tv.offset(localOffset.x, localOffset.y)
                    val target = findTouchedView(child, event)
                    tv.offset(-localOffset.x, -localOffset.y)
                    return target
                }
                return child
            }

            index--
        }

        return viewGroup
    }

    fun isNestedScrollTarget(view: View?): Boolean = isScrollableView(view) || view is ViewPager

    /**
     * True for the listed scrolling view types, including any NestedScrollingChild such as a
     * RecyclerView.
     */
    fun isScrollableView(view: View?): Boolean {
        return if (view is AbsListView
                || view is ScrollView
                || view is ScrollingView
                || view is WebView
                || view is NestedScrollingChild) true else false
    }

    /**
     * Converts the point into the child's coordinates by adding the group's scroll and subtracting
     * the child's position; with x 150, no scroll and child.left 100 the local x is 50, a hit if
     * the child is wider than 50. Invisible and gone children never match.
     */
    fun isPointInChild(group: View, child: View, x: Float, y: Float, localOffset: PointF?): Boolean {
        if (child.visibility != View.VISIBLE) {
            return false
        }

        val localXY = floatArrayOf(x, y)

        localXY[0] += (group.scrollX - child.left).toFloat()
        localXY[1] += (group.scrollY - child.top).toFloat()


        val inChildBounds = localXY[0] >= 0 && localXY[1] >= 0
                && localXY[0] < child.width && localXY[1] < child.height
        if (inChildBounds && localOffset != null) {

            // On a hit, localOffset receives the shift just applied, here -100, for the caller to
            // move its point by.
            localOffset.set(localXY[0] - x, localXY[1] - y)
        }

        return inChildBounds
    }

    /**
     * Posted so it runs after the current event; clears the summed offsets and drag state and puts
     * back the margins saved in getContentViewAttr.
     */
    fun resetContentMargins() {
        post {
            mVerticalOffset = 0
            mHorizontalOffset = 0
            mDragState = ViewDragHelper.STATE_IDLE
            val contentLayoutParams = this.contentView.layoutParams as LayoutParams
            contentLayoutParams.setMargins(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin)
            this.contentView.layoutParams = contentLayoutParams
        }
    }

    /**
     * 触发滚动
     */
    fun smoothSlideTo(slideView: View?, finalLeft: Int, finalTop: Int) {
        // Null views are ignored; invalidate starts computeScroll, which steps the slide.
        slideView ?: return
        mDragHelper.smoothSlideViewTo(slideView, finalLeft, finalTop)
        invalidate()
    }

    fun slideContentToOrigin() {
        post {
            smoothSlideTo(this.contentView, 0, 0)
        }
    }

    /**
     * Refuses a second child added through this overload, then caches the view with its margins.
     */
    override fun addView(child: View?) {
        if (this.childCount > 0) {
            throw IllegalStateException("只能有一个子view")
        }
        super.addView(child)
        getContentViewAttr()
    }

    fun abortDrag() {
        mDragHelper.abort()
    }

    /**
     * Advances a running settle or slide one frame; invalidating while continueSettling returns
     * true keeps frames coming until it ends.
     */
    override fun computeScroll() {
        super.computeScroll()
        if (mDragHelper.continueSettling(true)) {
            invalidate()
        }
    }


    /**
     * Records the event and the focal point before normal dispatch; any exception thrown while
     * dispatching is printed and the event reported as unhandled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        Log.i(TAG, "dispatchTouchEvent:" + getActionName(ev.action))
        lastMotionEvent = ev

        // A lifting pointer is left out of the average; with pointers at (100,200) and (300,400)
        // and index 1 going up, the focus is (100,200).
        val skipIndex = if (ev.actionMasked == MotionEvent.ACTION_POINTER_UP) ev.actionIndex else -1
        // Determine focal point
        var sumX = 0f
        var sumY = 0f
        val count = ev.pointerCount
        for (i in 0 until count) {
            if (skipIndex == i) continue
            sumX += ev.getX(i)
            sumY += ev.getY(i)
        }
        val div = if (skipIndex == -1) count.toFloat() else (count - 1).toFloat()
        val focusX = sumX / div
        val focusY = sumY / div
        averageTouchX = focusX
        averageTouchY = focusY

        try {

            return super.dispatchTouchEvent(ev)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return false
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount != 1) {
            throw IllegalStateException("只能有一个子view")
        }
        getContentViewAttr()
    }

    /**
     * Resets tracking on down; on moves past the touch slop it gives up for a disallowed direction
     * or captures the content when the view under the finger cannot scroll further that way. Every
     * other case is left to ViewDragHelper.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        val action = ev.actionMasked
        val index = ev.actionIndex

        val y = ev.y
        val x = ev.x

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                totalDx = 0f
                totalDy = 0f
                mLastMotionY = y
                mLastMotionX = x
                // Pointer 0 is the only pointer on a down.
                pointerId = ev.getPointerId(0)
            }


            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                totalDy = 0f
                totalDx = 0f
            }

            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_HOVER_MOVE -> {


                pointerId = ev.getPointerId(index)

                // Deltas are last minus current, so a finger moving down gives dy < 0 and one
                // moving right gives dx < 0.
                var dy = mLastMotionY - y
                var dx = mLastMotionX - x

                totalDy += dy
                totalDx += dx

                Log.i(TAG, "distance:" + getActionName(ev.action) + "    dy:" + dy + "   dx:" + dx + "  x:" + x + "   y:" + y)


                var absDy = Math.abs(dy)
                var absDx = Math.abs(dx)

                // Direction comes from this event's delta alone, not the totals: dx -5 and dy 2
                // gives right, and a tie counts as vertical.
                if (absDx > absDy) {
                    if (dx < 0) {
                        Log.i(TAG, "横向滑动   向右滑动")
                        mCurrentDragOritation = ORIENTATION_RIGHT
                    } else {
                        Log.i(TAG, "横向滑动   向左滑动")
                        mCurrentDragOritation = ORIENTATION_LEFT
                    }
                } else {
                    if (dy < 0) {
                        Log.i(TAG, "竖向滑动   向下滑动")
                        mCurrentDragOritation = ORIENTATION_DOWN
                    } else {
                        Log.i(TAG, "竖向滑动   向上滑动")
                        mCurrentDragOritation = ORIENTATION_UP
                    }
                }


                Log.i(TAG, "absDx >= mTouchSlop || absDy >= mTouchSlop:" + (absDx >= mTouchSlop || absDy >= mTouchSlop))
                // With a slop of 8 and moves of 3 each, the decision comes on the third event,
                // when the total reaches 9.
                if (Math.abs(totalDx) >= mTouchSlop || Math.abs(totalDy) >= mTouchSlop)
                {
                    Log.i(TAG,"mCanDragOritionList.contains(mCurrentDragOritation):"+mCanDragOritionList.contains(mCurrentDragOritation))
                    if (!mCanDragOritionList.contains(mCurrentDragOritation))
                    {
                        Log.i(TAG, "onInterceptTouchEvent:" + getActionName(ev.action) + "   不包含滑动方向设置  false")
                        return false
                    }

                    // The point is made relative to the content, which may already be moved; a
                    // touch at y 500 with content top 200 is searched at y 300.
                    val localEvent = PointF(ev.x, ev.y)
                    localEvent.offset(-1*contentView.left.toFloat(),-1*contentView.top.toFloat())
                    val touchTargetView = findTouchedView(contentView, localEvent)
                    if (touchTargetView != null)
                    {
                        if(mCurrentDragOritation == ORIENTATION_RIGHT)
                        {
                            // A negative direction asks whether the view can scroll toward its
                            // start; if it cannot, this layout takes the swipe.
                            if(!touchTargetView.canScrollHorizontally(-1))
                            {
                                captureONDependViews()
                                Log.i(TAG, "onInterceptTouchEvent:" + getActionName(ev.action) + "  触摸的view部分无法继续向右滑动时拦截")
                                return true
                            }
                            else
                            {
                                Log.i(TAG,"onInterceptTouchEvent:" + getActionName(ev.action) + "   还能向右滑动不拦截")
                                return false
                            }
                        }
                        else if(mCurrentDragOritation == ORIENTATION_LEFT)
                        {
                            if(!touchTargetView.canScrollHorizontally(1))
                            {
                                captureONDependViews()
                                Log.i(TAG, "onInterceptTouchEvent:" + getActionName(ev.action) + "  触摸的view部分无法继续向左滑动时拦截")
                                return true
                            }
                            else
                            {
                                Log.i(TAG,"onInterceptTouchEvent:" + getActionName(ev.action) + "   还能向左滑动不拦截")
                                return false
                            }
                        }
                        else if (mCurrentDragOritation == ORIENTATION_DOWN)
                        {
                            // Down swipes are taken only when the touched view is already at its
                            // top.
                            if(!touchTargetView.canScrollVertically(-1))
                            {
                                captureONDependViews()
                                Log.i(TAG, "onInterceptTouchEvent:" + getActionName(ev.action) + "  触摸的view部分无法继续向下滑动时拦截")
                                return true
                            }
                            else
                            {
                                Log.i(TAG,"onInterceptTouchEvent:" + getActionName(ev.action) + "   还能向下滑动不拦截")
                                return false
                            }
                        }
                        else if (mCurrentDragOritation == ORIENTATION_UP)
                        {
                            if(!touchTargetView.canScrollVertically(-1))
                            {
                                captureONDependViews()
                                Log.i(TAG, "onInterceptTouchEvent:" + getActionName(ev.action) + "  触摸的view部分无法继续向上滑动时拦截")
                                return true
                            }
                            else
                            {
                                Log.i(TAG,"onInterceptTouchEvent:" + getActionName(ev.action) + "   还能向上滑动不拦截")
                                return false
                            }
                        }
                    }
                }

                // Reached only below the slop, so the reference point follows each undecided move.
                mLastMotionY = y
                mLastMotionX = x
            }

        }

        // Below the slop, and for every non-move action, ViewDragHelper decides; errors from it
        // are logged and end in no interception.
        try {
            Log.i(TAG, "onInterceptTouchEvent:" + getActionName(ev.action) + "    " + mDragHelper.shouldInterceptTouchEvent(ev))
            return mDragHelper.shouldInterceptTouchEvent(ev)
        } catch (e: java.lang.Exception) {
            Log.i(TAG, "error onInterceptTouchEvent:" + getActionName(ev.action) + "    " + Log.getStackTraceString(e))
        }
        return false

    }

    /**
     * Consumes nothing, so the child keeps the whole scroll.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        Log.i(TAG, "onNestedPreScroll:" + target.javaClass.simpleName + "    dx:" + dx + "  dy:" + dy + "   consumed" + consumed[0] + "  " + consumed[1] + "  type" + type)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        Log.i(TAG, "onNestedScroll:" + target.javaClass.simpleName + "    dxConsumed:" + dxConsumed + "  dyConsumed:" + dyConsumed + "   dxUnconsumed" + dxUnconsumed + " dyUnconsumed" + dyUnconsumed + "  type" + type + "  ")
        // Negative unconsumed distance means the child has reached its top or left end with scroll
        // still left over.
        if ((dyUnconsumed < 0) || (dxUnconsumed<0)) {
            // 子view有未消耗的滑动时,由本布局接管拖拽
                if (type == ViewCompat.TYPE_TOUCH) {

                    if(lastMotionEvent!=null&&mCanDragOritionList.contains(mCurrentDragOritation))
                    {
                        captureONDependViews()
                        // A synthetic down at the current focal point, stamped with the last
                        // event's time, goes through this layout's own dispatch, so
                        // onInterceptTouchEvent resets its totals and reference point there.
                        val event = MotionEvent.obtain(lastMotionEvent!!.eventTime, lastMotionEvent!!.eventTime, MotionEvent.ACTION_DOWN, averageTouchX, averageTouchY, 0)
                        dispatchTouchEvent(event)
                    }

                } else {
                    // For non-touch scrolls the child is sent a cancel at 0,0 instead.
                    val cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                    target.dispatchTouchEvent(cancel)
                }

        }

    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        Log.i(TAG, "onNestedScrollAccepted:" + child.javaClass.simpleName + "    axes:" + axes + "  type:" + type)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w
        mHeight = h
    }

    /**
     * Accepts only purely vertical sessions, so onNestedScroll is called only for them and the
     * dxUnconsumed test applies within them.
     */
    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        Log.i(TAG, "onStartNestedScroll:" + child.javaClass.simpleName + "    axes:" + axes + "  type:" + type)
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }


    override fun onStopNestedScroll(target: View, type: Int) {
        Log.i(TAG, "onStopNestedScroll:" + target.javaClass.simpleName + "  type" + type + " ")
    }

    /**
     * 这个方法如果返回true,执行后ACTION_DOWN后的ACTION_MOVE和ACTION_UP还会继续来到当前方法
     *
     */

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Always reports the event handled so the rest of the gesture keeps arriving;
        // ViewDragHelper is fed only while the current direction is allowed, and an
        // IllegalArgumentException from it is logged and dropped.
        Log.i(TAG, "onTouchEvent:" + getActionName(event.action))
        try {
            if(mCanDragOritionList.contains(mCurrentDragOritation))
            {
                mDragHelper.processTouchEvent(event)
            }

        } catch (e: IllegalArgumentException) {
            LogUtils.info(TAG, "error onTouchEvent:" + Log.getStackTraceString(e))
        }

        return true
    }

    /**
     * Direction values for setDragOritation and addDragOritation; outside code reads them through
     * the getters since the constants are private.
     */
    companion object {
        private val ORIENTATION_UP = 0
        private val ORIENTATION_DOWN = 1
        private val ORIENTATION_LEFT = 2
        private val ORIENTATION_RIGHT = 3

        fun getDown(): Int {
            return ORIENTATION_DOWN
        }

        fun getLeft(): Int {
            return ORIENTATION_LEFT
        }

        fun getRight(): Int {
            return ORIENTATION_RIGHT
        }

        fun getUp(): Int {
            return ORIENTATION_UP
        }
    }

    /**
     * Makes the given direction the only allowed one; when it already is, the list is left alone.
     */
    fun setDragOritation(oritation: Int) {
        if (mCanDragOritionList.contains(oritation) && mCanDragOritionList.size == 1)

        {

        } else {
            clearDragOritations()
            addDragOritation(oritation)

        }
    }

    /**
     * Writes ViewDragHelper's private mEdgeSize field by reflection; if the field is absent or not
     * writable, the stack trace is printed and the edge size stays as it was.
     */
    fun setEdgeSize(edgeSize: Int) {
        var clazz: Class<*> = mDragHelper.javaClass

        try {
            var field = clazz.getDeclaredField("mEdgeSize")
            field.setAccessible(true)
            field.setInt(mDragHelper, edgeSize)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Enables edge tracking in ViewDragHelper and stores the flags onEdgeDragStarted must match
     * exactly.
     */
    fun setEdgeTrackingEnabled(edgeFlags: Int) {
        mEdgeTrackingEnabled = true
        mEdgeFlags = edgeFlags
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    //    关闭滑动的监听器
    interface OnSlideListener {

        /**
         * Receives each ViewDragHelper state change.
         */
        fun onSlideState(state: Int)

        /**
         * Called for moves while dragging or settling, with the helper's new position and step.
         */
        fun onSlideChanged(left: Int, top: Int, dx: Int, dy: Int)

        /**
         * True when the release sends the content a full width or height away, false when it
         * returns to 0,0.
         */
        fun onSlideRelease(overSlop: Boolean)

    }


}
