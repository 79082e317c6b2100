/*
 * Hosts a vertical stack of full-height pages and switches between them by drag, fling, focus
 * moves or direct calls, so that page i sits at scrollY = i * getHeight(). Touches pass first
 * through onInterceptTouchEvent, which decides when a vertical drag starts. They then reach
 * onTouchEvent, which moves the content and, on release, picks the target page through
 * scrollToView or snapToNearestView. scrollToView only records pendingIndex and starts a Scroller;
 * computeScroll later commits currentIndex and tells the listener. dispatchDraw reads
 * pendingIndex, touchState and overscrollDirection to choose which pages to paint, and moving
 * before the first page or past the last wraps to the other end.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.welnotix.android.fragment.live.IJKPlayerManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

/**
 * 可上下滑动切换子视图的容器
 */
public class VerticalScrollableViewGroup extends FrameLayout {

    /**
     * Receives each event seen by onInterceptTouchEvent while the horizontal listener is on,
     * before the container decides whether to intercept it.
     */
    public interface OnTouchListener {
        void onTouched(MotionEvent event);
    }

    /**
     * Called when a page change is committed, either after the animation ends or on a direct jump;
     * the first argument is this container, not the page.
     */
    public interface OnCurrentViewChangedListener {
        void onCurrentViewChanged(View currentView, int currentIndex);
    }

    private static final String TAG = "ScrollableViewGroup";

    private static final int INVALID_INDEX = -1;

    private static final int STATE_IDLE = 0;
    /**
     * touchState is STATE_DRAGGING while a vertical drag owns the gesture; only these two values
     * are used.
     */
    private static final int STATE_DRAGGING = 1;
    /**
     * 挥动速度阈值,超过则切换到相邻页
     */
    private final static int swipeVelocityThreshold = DisplayUtils.getScreenWidth() / 3;

    /**
     * When false, a drag is recognized only after more than an eighth of the height, and
     * onTouchEvent no longer moves the content.
     */
    private boolean runtimeScrollEnabled = true;
    private float downX;
    private float downY;
    //当前显示的子视图索引
    private int currentIndex; //一开始肯定是0
    /**
     * Set on a DOWN inside the touch zone, so that the first vertical drag cancels the current
     * child's long press once.
     */
    private boolean longPressPending;
    private int firstViewIndex; //默认0
    /**
     * Twice the system touch slop, set in initialize.
     */
    private int touchSlopDistance;
    /**
     * overscrollTop and overscrollBottom record the direction of the latest drag step. notifiedTop
     * and notifiedBottom make each direction post its notification once, until the direction flips
     * or resetOverscrollFlags runs.
     */
    private boolean overscrollTop;
    private boolean overscrollBottom;
    private boolean notifiedTop;
    private boolean notifiedBottom;
    //滑动最小速率
    private int minFlingVelocity;
    //滑动最大速率
    private int maxFlingVelocity;
    private int touchState;

    /**
     * True from a DOWN inside the touch zone until UP or CANCEL; moves are ignored while it is
     * false.
     */
    private boolean gestureActive = false;
    //是否允许手动滑动,true是允许
    private boolean manualScrollEnabled = true;

    /**
     * Shared by onInterceptTouchEvent and onTouchEvent; it is created lazily and recycled at the
     * end of a gesture.
     */
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    /**
     * Target page of a running scrollToView animation, or INVALID_INDEX when none is pending;
     * computeScroll commits it.
     */
    private int pendingIndex = INVALID_INDEX;
    //滑动动画时长(毫秒),为0时按滑动距离计算
    private int scrollDuration = 100;
    /**
     * -1 while moving above the first page, 1 while moving past the last, 0 otherwise. When it is
     * non-zero, dispatchDraw paints the wrapped page from its drawing cache.
     */
    private int overscrollDirection = 0;
    private OnCurrentViewChangedListener listener;
    private OnTouchListener touchCallback;

    private int yVelocity; //y轴速度
    /**
     * Only written by setEnableLayout.
     */
    private boolean layoutEnabled = true;
    private boolean upScrollEnabled = true;
    private boolean downScrollEnabled = true;
    /**
     * 触摸响应区域的最大y坐标
     */
    public static int touchMaxY;
    public static int minMoveThreshold = 70;
    public static int maxMoveThreshold = 230;
    /**
     * true不允许滑动
     */
    private boolean scrollPaused = false;
    /**
     * 水平监听是否开启
     */
    private boolean horizontalListenerEnabled = false;

    /**
     * 构造方法
     */
    public VerticalScrollableViewGroup(Context context) {
        super(context);
        //初始化
        initialize();
    }

    public VerticalScrollableViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public VerticalScrollableViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Touches at or below touchMaxY do not start a gesture. touchMaxY is static, so all instances
     * share one limit, set by the latest initialize or setTouchMaxY call.
     */
    private boolean isInTouchZone(float currentY) {
        //只在该区域内响应滑动
        return currentY < touchMaxY;
    }

    private void initialize() {
        //设置scroller动画的减速插值器
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        currentIndex = firstViewIndex;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());

        // Fling velocities are in pixels per second, scaled for density. The minimum gates drag
        // detection and the maximum caps the computed velocity.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // Shifting left by one doubles the system slop, so a drag must travel twice the usual
        // distance before it counts.
        touchSlopDistance = configuration.getScaledTouchSlop() << 1;

        // For example, a screen height of 1920 gives 1440 plus 48dp. Each constructor writes this
        // static field, replacing any earlier setTouchMaxY value.
        touchMaxY = (int) (DisplayUtils.getScreenHeight() * 0.75f) + DisplayUtils.dpToPx(48);
    }

    /**
     * Chooses the page to settle on after a slow release. Example with height 1920, three children
     * and currentIndex 1 (top 1920): at scrollY 1400 the page is 520 above its top, more than the
     * quarter threshold of 480, so it moves to page 0; at scrollY 1500 it is 420 above and stays
     * on page 1. Inside the content range only neighbours of currentIndex are chosen. A viewport
     * centre above the content top gives INVALID_INDEX, and one past the last page gives
     * getChildCount(); scrollToView turns both into wrap-around targets.
     */
    private void snapToNearestView() {
        int height = getHeight();
        int scrollY = getScrollY();
        int currentTop = height * currentIndex;

        int newCurrentIndex = currentIndex;

        if (scrollY + (height >> 1) < 0) {
            newCurrentIndex = INVALID_INDEX;
        } else if (scrollY + (height >> 1) > height * this.getChildCount()) {
            newCurrentIndex = this.getChildCount();
        } else {

            int threshold = height >> 2;

            if (getScrollY() < currentTop) {
                if ((currentTop - getScrollY()) > threshold) {
                    newCurrentIndex = currentIndex - 1;
                }
            } else if (getScrollY() > currentTop) {
                if (getScrollY() - currentTop > threshold) {
                    newCurrentIndex = currentIndex + 1;
                }
            }
        }

        scrollToView(newCurrentIndex);
    }

    /**
     * Turns caching off on every child and also clears overscrollDirection, so computeScroll
     * relies on this call to end wrap-around painting.
     */
    void disableChildrenDrawingCache() {
        overscrollDirection = 0;

        final int n = getChildCount();
        for (int i = 0; i < n; ++i) {
            View layout = getChildAt(i);
            layout.setDrawingCacheEnabled(false);
            if (layout instanceof ViewGroup) {
                ((ViewGroup) layout).setAlwaysDrawnWithCacheEnabled(false);
            }
        }
    }

    /**
     * Enabled before a drag or an animation, so dispatchDraw can paint a wrapped page from its
     * cached bitmap.
     */
    void enableChildrenDrawingCache() {
        final int n = getChildCount();
        for (int i = 0; i < n; ++i) {
            View layout = getChildAt(i);
            layout.setDrawingCacheEnabled(true);
            if (layout instanceof ViewGroup) {
                ((ViewGroup) layout).setAlwaysDrawnWithCacheEnabled(true);
            }
        }
    }

    /**
     * Runs on each frame: it applies the Scroller's next position or, once the animation has
     * finished, commits pendingIndex.
     */
    public void computeScroll() {

        if (scroller.computeScrollOffset()) {
            int x = getScrollX();
            int y = getScrollY();

            if (scroller.getCurrX() != x || scroller.getCurrY() != y) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            } else {
                // Invalidating while the position is unchanged keeps frames coming until the
                // Scroller reports completion.
                invalidate();
            }

        } else if (pendingIndex != INVALID_INDEX) {

            // Clamped to 0..getChildCount()-1. After a wrap the animation ends off the content
            // (for example at -height), so the scrollTo below jumps to the target page's top.
            currentIndex = Math.max(0, Math.min(pendingIndex, getChildCount() - 1));
            pendingIndex = INVALID_INDEX;

            disableChildrenDrawingCache();
            int x = getScrollX();
            int y = getScrollY();
            int diff = currentIndex * getHeight();
            if (y != diff) {
                scrollTo(x, diff);
            }

            if (listener != null) {
                listener.onCurrentViewChanged(this, currentIndex);
            }
        }
    }

    /**
     * When settled, only the current page is painted. While dragging or animating to a neighbour
     * or through a wrap, the current and target pages are painted; a wrapped target comes from its
     * cached bitmap, placed above the first page or below the last. Otherwise every child is
     * painted, plus the wrapped page from cache when overscrollDirection is set.
     */
    protected void dispatchDraw(Canvas canvas) {
        // Draw all the children, starting at the top
        final int n = getChildCount();
        final long drawingTime = getDrawingTime();

        if (n == 0) {
            return;
        }

        if (!(touchState == STATE_DRAGGING || pendingIndex != INVALID_INDEX)) {
            View childView = getChildAt(currentIndex);
            if (childView != null) {
                try {
                    // Exceptions from drawing the child are logged and not rethrown.
                    drawChild(canvas, getChildAt(currentIndex), drawingTime);
                } catch (Exception e) {
                    LogUtils.logException("exceptionStackTrace", e, true);
                }
            }
            return;
        }

        // Only adjacent or wrap targets take this path; a jump of two or more pages falls through
        // to painting every child.
        if (pendingIndex >= 0 && pendingIndex < getChildCount() &&
                (Math.abs(currentIndex - pendingIndex) == 1 || overscrollDirection != 0)) {

            View v1 = getChildAt(currentIndex);
            View v2 = getChildAt(pendingIndex);

            if (v1 == null) {
                return;
            }

            drawChild(canvas, v1, drawingTime);

            if (overscrollDirection == 0) {
                drawChild(canvas, v2, drawingTime);
            } else {

                Paint p = new Paint();
                // A negative direction places the bitmap one page height above the top, where
                // scrolling before the first page looks.
                if (overscrollDirection < 0) {
                    if (v2.getDrawingCache() != null) {
                        canvas.drawBitmap(v2.getDrawingCache(), v2.getLeft(), -v2.getHeight(), p);
                    }
                } else {
                    if (v2.getDrawingCache() != null) {
                        // A positive direction places it at getHeight() * getChildCount(),
                        // directly after the last page when each page is one container height
                        // tall.
                        canvas.drawBitmap(v2.getDrawingCache(), v2.getLeft(), getHeight() * getChildCount(), p);
                    }
                }

            }

        } else {

            for (int i = 0; i < n; ++i) {
                final View child = getChildAt(i);
                drawChild(canvas, child, drawingTime);
            }

            // During a drag, the wrapped page is the last child when above the top and the first
            // child when past the end.
            if (overscrollDirection != 0) {
                Paint p = new Paint();

                if (overscrollDirection < 0) {
                    View v2 = getChildAt(getChildCount() - 1);
                    if (v2.getDrawingCache() != null) {
                        canvas.drawBitmap(v2.getDrawingCache(), v2.getLeft(), -v2.getHeight(), p);
                    }
                } else {
                    View v2 = getChildAt(0);
                    if (v2.getDrawingCache() != null) {
                        canvas.drawBitmap(v2.getDrawingCache(), v2.getLeft(), getHeight() * getChildCount(), p);
                    }
                }
            }
        }

    }

    /**
     * Left and right focus moves map to the previous and next page, and are consumed only when
     * such a page exists.
     */
    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        if (direction == View.FOCUS_LEFT) {
            if (getCurrentView() > 0) {
                scrollToView(getCurrentView() - 1);
                return true;
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (getCurrentView() < getChildCount() - 1) {
                scrollToView(getCurrentView() + 1);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    public boolean isAtFirstView() {
        return currentIndex == firstViewIndex;
    }

    public boolean isRuntimeScrollEnabled() {
        return runtimeScrollEnabled;
    }

    /**
     * With runtime motion on, settled means no drag and no pending page; otherwise only the
     * Scroller's state counts.
     */
    public boolean isScrollSettled() {
        if (runtimeScrollEnabled) {
            return touchState != STATE_DRAGGING && pendingIndex == INVALID_INDEX;
        }
        return scroller.isFinished();
    }

    public int getCurrentView() {
        return currentIndex;
    }

    public OnCurrentViewChangedListener getOnCurrentViewChangedListener() {
        return listener;
    }

    /**
     * Needs a child at firstViewIndex, since the focus request calls it without a check.
     */
    public void scrollToFirstView() {
        scrollToView(firstViewIndex);
        getChildAt(firstViewIndex).requestFocus();
    }

    /**
     * Run at the end of each touch gesture, so the next drag posts its notification again.
     */
    public void resetOverscrollFlags() {
        notifiedTop = false;
        notifiedBottom = false;
        overscrollTop = false;
        overscrollBottom = false;
    }

    /**
     * Animates to page viewId; currentIndex changes only when computeScroll sees the animation
     * finish. Example: height 1920, scrollY 2100 and viewId 2 give diff 3840 - 2100 = 1740,
     * animated over scrollDuration ms, or over 1740 ms when scrollDuration is 0. A negative viewId
     * animates above the content and then lands on the last page; one past the last lands on page
     * 0.
     */
    public void scrollToView(int viewId) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        boolean changedView = viewId != currentIndex;

        final int n = getChildCount() - 1;

        int diff = viewId * getHeight() - getScrollY();
        // Returning early when already on the page and aligned avoids a zero-length animation.
        if (!changedView && diff == 0) {
            return;
        }

        enableChildrenDrawingCache();

        if (viewId < 0) {
            overscrollDirection = -1;
            pendingIndex = n; // setting to last element
        } else if (viewId > n) {
            overscrollDirection = 1;
            pendingIndex = 0;
        } else {
            overscrollDirection = 0;
            pendingIndex = viewId;
        }

        View currentFocused = getFocusedChild();
        // Focus is dropped from the page being left, so it does not stay on an off-screen child.
        if (currentFocused != null && changedView && currentFocused == getChildAt(currentIndex)) {
            currentFocused.clearFocus();
        }

        scroller.startScroll(0, getScrollY(), 0, diff, scrollDuration == 0 ? Math.abs(diff) : scrollDuration);
        invalidate();
    }

    /**
     * Takes the gesture from the children once a vertical drag is recognized. It returns true
     * while touchState is not idle, so later events go to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();

        // Blocked by live state or soft input:
        if (LiveCommonData.isInterrupted() || LiveCommonData.isChatEnabled() || InputMethodUtils.isSoftInputShown()) {
            // While LiveCommonData reports an interruption or chat, or the soft keyboard is
            // showing, the children keep every touch.
            return false;
        }
        // Manual scroll disabled:
        if (!manualScrollEnabled) {
            return false;
        }
        if (horizontalListenerEnabled && touchCallback != null) {
            touchCallback.onTouched(ev);
        }
        // Already dragging: intercept
        if (action == MotionEvent.ACTION_MOVE && touchState != STATE_IDLE) {
            return true;
        }
        // Touch position
        float x = ev.getX();
        float y = ev.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN: {

                downX = x;
                downY = y;

                // Touching while the Scroller is still running starts a drag at once, so the user
                // can catch a moving page.
                if (!scroller.isFinished()) {
                    touchState = STATE_DRAGGING;
                } else {
                    touchState = STATE_IDLE;
                }
                // A DOWN below touchMaxY leaves gestureActive false, so the moves that follow
                // never start a drag here.
                if (this.isInTouchZone(y)) {
                    longPressPending = true;
                    gestureActive = true;
                }

                break;
            }

            case MotionEvent.ACTION_MOVE:

                if (gestureActive) {
                    final int xDiff = (int) Math.abs(x - downX);
                    final int yDiff = (int) Math.abs(y - downY);

                    final boolean validX = xDiff > touchSlopDistance;
                    final boolean validY = yDiff > touchSlopDistance;

                    // This tracker collects the moves of the gesture and is recycled on UP or
                    // CANCEL, so the velocity spans the recent moves.
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.addMovement(ev);
                    if (velocityTracker != null) {
                        // Velocity is in pixels per second, capped at maxFlingVelocity, for the
                        // pointer of this event.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        yVelocity = (int) (1.0f * velocityTracker.getYVelocity(ev.getPointerId(ev.getActionIndex())));
                    }

                    // A drag needs both a distance beyond the doubled slop and a vertical speed
                    // above the minimum fling, so slow but long movements are not intercepted.
                    // Example: with a slop of 32, a move 40 px down and 10 px sideways at 300 px/s
                    // starts a drag if 300 exceeds minFlingVelocity.
                    if ((validX || validY) && Math.abs(yVelocity) > minFlingVelocity) {

                        if (yDiff > xDiff) {
                            if (validY) {
                                if (runtimeScrollEnabled) {
                                    touchState = STATE_DRAGGING;
                                    enableChildrenDrawingCache();
                                } else {
                                    // Without runtime motion, a drag needs more than an eighth of
                                    // the height, for example 240 px at height 1920.
                                    if (yDiff > (getHeight() >> 3)) {
                                        touchState = STATE_DRAGGING;
                                    } else {
                                        touchState = STATE_IDLE;
                                    }
                                }
                            }

                            if (longPressPending) {
                                longPressPending = false;
                                // Cancelled once per gesture, so the touched child does not also
                                // fire a long press.
                                getChildAt(currentIndex).cancelLongPress();
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = STATE_IDLE;
                longPressPending = false;
                gestureActive = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

        }

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Keeps ancestors from taking the gesture while this container is tracking it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return touchState != STATE_IDLE;

    }

    /**
     * Stacks visible children top to bottom at their measured sizes. GONE children take no space,
     * which moves later pages up.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int count = getChildCount();
        int topPos = 0;

        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                final int childHeight = child.getMeasuredHeight();
                final int childWidth = child.getMeasuredWidth();
                child.layout(0, topPos, childWidth, topPos + childHeight);
                topPos += childHeight;
            }

        }

    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Both branches return false, so focus is never passed to a descendant through this
        // method.
        if (pendingIndex == INVALID_INDEX) {
            return false;
        }

        return false;
    }

    /**
     * Moves the content during a drag and chooses the target page on release. With fewer than two
     * children it falls back to FrameLayout handling; otherwise it consumes every event it does
     * not reject.
     */
    public boolean onTouchEvent(MotionEvent ev) {

        if (LiveCommonData.isInterrupted() || LiveCommonData.isChatEnabled()) {
            return false;
        }
        if (scrollPaused) {
            return false;
        }

        if (getChildCount() <= 1) {
            return super.onTouchEvent(ev);
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float y = ev.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN:

                // Returning false on a DOWN outside the touch zone means the rest of that gesture
                // is not delivered here.
                if (!this.isInTouchZone(y)) {
                    gestureActive = false;
                    return false;
                }
                gestureActive = true;

                // Stopping a running animation leaves the content where it is, and the drag
                // continues from there.
                scroller.abortAnimation();
                downY = y;

                break;

            case MotionEvent.ACTION_MOVE:
                if (gestureActive && manualScrollEnabled && runtimeScrollEnabled) {

                    if (touchState == STATE_DRAGGING) {
                        // The delta is incremental, since downY moves to each new position. A
                        // finger moving down gives a negative value and scrolls toward the
                        // previous page.
                        int deltaY = (int) (downY - y);
                        downY = y;

                        if (deltaY < 0) //往下滑
                        {
                            // Scroll up
                            if (getScrollY() + deltaY >= getHeight() || downScrollEnabled) {

                                // The enclosing check lets this step through when
                                // downScrollEnabled is set, or when the result stays at least one
                                // page height down. At or above the top, overscrollDirection -1
                                // makes dispatchDraw show the last page above the first.
                                if (getScrollY() <= 0) {
                                    overscrollDirection = -1;
                                }

                                scrollBy(0, deltaY);

                                overscrollTop = true;
                                overscrollBottom = false;

                                notifiedBottom = false;
                                if (!notifiedTop) {
                                    // Posts ISSUE_PRE_PLAY_NEXT_VIDEO with 0 once per run of
                                    // downward finger movement; the flag clears when the direction
                                    // reverses.
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PRE_PLAY_NEXT_VIDEO, 0);
                                    notifiedTop = true;
                                }
                            }
                        } else if (deltaY > 0) {
                            // Scroll down
                            if (getScrollY() + deltaY <= getHeight() || upScrollEnabled) {
                                // Distance from the viewport bottom to the last child's bottom.
                                // Example: three pages of 1920 at scrollY 3840 give 5760 - 3840 -
                                // 1920 = 0. It is then raised by two heights to 3840, so the drag
                                // may continue up to two pages past the end.
                                int deltaBottom = getChildAt(getChildCount() - 1).getBottom() - getScrollY() - getHeight();

                                if (deltaBottom <= 0) {
                                    overscrollDirection = 1;
                                    deltaBottom += getHeight() << 1;
                                }

                                if (deltaBottom > 0) {
                                    // Each step is capped so it cannot go beyond that allowance.
                                    int amountToScroll = Math.min(deltaBottom, deltaY);

                                    scrollBy(0, amountToScroll);

                                    overscrollBottom = true;
                                    overscrollTop = false;

                                    notifiedTop = false;
                                    if (!notifiedBottom) {
                                        // The same once-per-direction notice, with 1, for upward
                                        // finger movement.
                                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PRE_PLAY_NEXT_VIDEO, 1);
                                        notifiedBottom = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // Set after every move, so the first move that arrives while idle only enters
                // dragging, and later moves scroll.
                touchState = STATE_DRAGGING;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                if (manualScrollEnabled && touchState == STATE_DRAGGING) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is measured in pixels per 250 ms and compared with
                    // swipeVelocityThreshold, a third of the screen width. Example: a width of
                    // 1080 gives 360 px per 250 ms, about 1440 px/s; positive values mean the
                    // finger moved down.
                    velocityTracker.computeCurrentVelocity(250);
                    final int initialVelocity = (int) velocityTracker.getYVelocity();

                    // A fast downward fling goes to the previous page and a fast upward fling to
                    // the next, while slower releases snap to the nearest page. A fling in a
                    // disabled direction starts no animation.
                    if (initialVelocity > VerticalScrollableViewGroup.swipeVelocityThreshold) { //下滑
                        if (this.downScrollEnabled) {
                            this.scrollToView(this.currentIndex - 1);
                        }
                    } else if (initialVelocity < -VerticalScrollableViewGroup.swipeVelocityThreshold) { //上滑
                        if (this.upScrollEnabled) {
                            this.scrollToView(this.currentIndex + 1);
                        }
                    } else {
                        snapToNearestView();
                    }

                    if (this.velocityTracker != null) {
                        // Puts the scroll position back on the committed page. An animation
                        // started above keeps its own start and distance, so computeScroll
                        // continues it from those values.
                        scrollTo(0, currentIndex * getHeight());

                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                }
                touchState = STATE_IDLE;
                gestureActive = false;
                this.resetOverscrollFlags();

                // When UserUtils.enableFlag is set, the player manager's preload flags are cleared
                // along with this container's notification flags.
                if (UserUtils.enableFlag) {
                    IJKPlayerManager.getInstance().resetPreloadFlags();
                }
                break;

        }

        if (action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return true;
    }

    /**
     * A focus move or scroll request into a child animates to that child's page. It returns false
     * only when that page is already current and no animation is running.
     */
    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {

        // A view that is not a direct child yields -1, which scrollToView treats as a wrap to the
        // last page.
        final int newCurrentIndex = this.indexOfChild(child);
        if (newCurrentIndex == currentIndex && scroller.isFinished()) {
            return false;
        }

        scrollToView(newCurrentIndex);
        return true;
    }

    /**
     * Jumps without animation, clamps to the child range and notifies the listener at once;
     * pendingIndex is left as it is.
     */
    public void setCurrentView(int viewId) {
        currentIndex = Math.max(0, Math.min(viewId, getChildCount() - 1));
        int t = currentIndex * getHeight();

        scrollTo(0, t);

        if (listener != null) {
            listener.onCurrentViewChanged(this, currentIndex);
        }

        invalidate();
    }

    public void setEnableDownScroll(boolean enable) {
        this.downScrollEnabled = enable;
    }

    /**
     * 开启关闭水平(左右)监听
     *
     * @param enable
     */
    public void setEnableHorizontalListener(boolean enable) {
        this.horizontalListenerEnabled = enable;
    }

    /**
     * With more than two children, shows or hides the first and third children together. Hidden
     * ones take no layout space, so the second child is laid out at the top; disabling also
     * scrolls back to 0.
     */
    public void setEnableLayout(boolean enable) {
        this.layoutEnabled = enable;

        int childCount = this.getChildCount();
        if (childCount > 2) {
            for (int i = 0; i < childCount; ++i) {
                View child = this.getChildAt(i);
                if (i == 0 || i == 2) {
                    if (this.layoutEnabled) {
                        child.setVisibility(View.VISIBLE);
                    } else {
                        child.setVisibility(View.GONE);
                    }

                }
            }
        }

        if (!enable) {
            this.scrollTo(0, 0);
        }
    }

    public void setEnableManualScroll(boolean enable) {
        this.manualScrollEnabled = enable;
    }

    public void setEnableRuntimeScrollMotion(boolean enable) {
        runtimeScrollEnabled = enable;
    }

    public void setEnableUpScroll(boolean enable) {
        this.upScrollEnabled = enable;
    }

    public void setOnCurrentViewChangedListener(OnCurrentViewChangedListener listener) {
        this.listener = listener;
    }

    public void setOnTouchCallback(OnTouchListener callback) {
        this.touchCallback = callback;
    }

    /**
     * Pausing stops onTouchEvent from handling events, but interception still runs.
     */
    public void setPauseScroll(boolean pause) {
        this.scrollPaused = pause;
    }

    /**
     * A value of 0 makes the animation last one millisecond per pixel of distance.
     */
    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    /**
     * Writes the static limit, so it applies to every instance.
     */
    public void setTouchMaxY(int maxY) {
        touchMaxY = maxY;
    }
}
