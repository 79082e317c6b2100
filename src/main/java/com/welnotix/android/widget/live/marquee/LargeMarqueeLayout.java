/*
 * Shows messages as a marquee: each message becomes a child view placed just outside the visible
 * area, and a linear Scroller moves the layout's own scroll offset until that child has passed
 * through and out of view. displayMessage either builds and shows a child at once or, while the
 * previous child is still in progress, parks the data in a wait queue that is sorted by
 * MessageTemplate timeliness and capped by trimming. When computeScroll sees the scroller finish,
 * it pulls the next queued item and reports completion to a listener. Children that have left the
 * viewport go into a pool, and the child-view builder gets them back for reuse. An optional
 * ScrollStateChangedListener adds Handler-posted delays for its scroll-in and scroll-out
 * animations. The direction setters and the builder listener are read on every add, so they belong
 * before the first message.
 */
package com.welnotix.android.widget.live.marquee;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.welnotix.android.cloudapi.data.MessageTemplate;
import com.welnotix.android.framework.utils.DisplayUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 大喇叭布局
 */
public class LargeMarqueeLayout extends ViewGroup {
    private final float density;
    /**
     * Set by reset() so computeScroll does nothing; cleared again when scrollToLastChild starts a
     * new scroll.
     */
    boolean stopped;
    private Handler handler;
    private Scroller scroller;
    private List<View> recycledViews;
    private List<WaitObject> waitQueue;
    private boolean horizontal;
    private OnScrollCompletedListener scrollCompletedListener;
    private boolean rightToLeft;
    private OnChildViewBuildListener childViewBuildListener;
    /**
     * 滚动速度(像素/秒)
     */
    private int velocity;
    /**
     * True from the moment a child starts showing until the scroller finishes, or, with a scroll
     * state listener, until the scroll-out delay after that has passed.
     */
    public boolean scrolling;
    private String logTag = "LargeMarqueeLayout";
    /**
     * Upper bound on waitQueue; trimWaitQueue drops one entry each time the size goes over it.
     */
    private int queueMaxLength = 30;
    private static final int DEFAULT_VELOCITY_DIP = 60;
    private static final int DEFAULT_QUEUE_MAX_LENGTH = 30;

    public LargeMarqueeLayout(Context context) {
        this(context, null);
    }

    public LargeMarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recycledViews = new LinkedList<>();
        scroller = new Scroller(context, new LinearInterpolator());
        density = context.getResources().getDisplayMetrics().density;
        // Pixels per second, rounded to nearest: at density 2.0 the default 60 dip/s becomes (int)
        // 120.5 = 120 px/s.
        velocity = (int) (DEFAULT_VELOCITY_DIP * density + 0.5f);
        waitQueue = new LinkedList<>();
        queueMaxLength = DEFAULT_QUEUE_MAX_LENGTH;
        // Bound to the constructing thread's looper, so every posted runnable below runs on that
        // thread.
        handler = new Handler();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, so the layout fills the space the parent
        // offers; children are measured in addChildView, not here.
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // children are laid out when they are added
    }

    /**
     * Runs after every enqueue and removes at most one entry when the queue is over
     * queueMaxLength. It prefers the first entry with timeliness 0, then the first with 1, then
     * the first with 2, and falls back to the head when none matches. Example: max 30, 31 entries
     * sorted as [2,2,1,0,0,...]: the entry at index 3 is removed.
     */
    private void trimWaitQueue() {
        if (waitQueue.size() > queueMaxLength) {
            int squareNum = -1;
            int diamondNum = -1;
            int heartNum = -1;
            for (int i = 0; i < waitQueue.size(); i++) {
                if (waitQueue.get(i).message instanceof MessageTemplate) {
                    MessageTemplate messageTemplate = (MessageTemplate) waitQueue.get(i).message;
                    if (messageTemplate != null) {
                        if (messageTemplate.getmTimeliness() == 2) {
                            if (heartNum == -1) {
                                heartNum = i;
                            }
                        } else if (messageTemplate.getmTimeliness() == 1) {
                            if (diamondNum == -1) {
                                diamondNum = i;
                            }
                        } else if (messageTemplate.getmTimeliness() == 0) {
                            squareNum = i;
                            // Timeliness 0 is the first choice, so once one is found no later
                            // index can change the outcome.
                            break;
                        }
                    }
                }
            }
            if (squareNum >= 0) {
                waitQueue.remove(squareNum);
            } else {
                if (diamondNum >= 0) {
                    waitQueue.remove(diamondNum);
                } else {
                    if (heartNum >= 0) {
                        waitQueue.remove(heartNum);
                    } else {
                        waitQueue.remove(0);
                    }
                }
            }
        }
    }

    /**
     * Children are appended in travel order, so the ones that have left the viewport form a
     * prefix. This counts that prefix and detaches it from index 0 into the reuse pool. A child
     * that is still visible stops the count, even when later children are out.
     */
    private void recycleChildViews() {
        // remove useless children from head
        int index = 0;
        int count = getChildCount();
        while (index < count && isChildOutOfView(index))
            index++;
        while (index > 0) {
            final View v = getChildAt(0);
            // removeViewInLayout skips requesting a layout pass; the remaining children keep the
            // positions addChildView gave them, since onLayout never moves them.
            removeViewInLayout(v);
            recycledViews.add(v);
            index--;
        }
    }

    /**
     * Starts or retargets the scroller so the newest child travels fully across and out of view,
     * and arms pendingCompletion so computeScroll reports once the scroller stops.
     */
    private void scrollToLastChild() {
        scrolling = true;
        pendingCompletion = true;
        stopped = false;
        // scrolling
        if (horizontal) {
            View lastChild = getLastChild();
            if (lastChild == null)
                return;
            // Right-to-left children sit left of the viewport, so the target puts the viewport's
            // right edge at the child's left edge. Left-to-right puts the viewport's left edge at
            // the child's right edge. Either way the child ends just outside the view.
            if (rightToLeft)
                scrollHorizontalTo(lastChild.getLeft() - getInnerWidth());
            else
                scrollHorizontalTo(lastChild.getRight());
        } else {
            scrollVerticalToBottom();
        }
        // Triggers a draw so computeScroll begins stepping the scroller.
        postInvalidate();
    }

    private void scrollHorizontalTo(int finalX) {
        if (scroller.isFinished()) {
            // 状态为START可以直接执行Scroll
            int dx = finalX - scroller.getFinalX();
            int duration = dx * 1000 / velocity;
            duration = Math.abs(duration);
            scroller.startScroll(scroller.getFinalX(), 0, dx, 0, duration);
            Log.d(logTag, "startScroll finalX:" + finalX + "move:" + dx + "可见性：" + getLastChild().getVisibility());
            invalidate();
        } else {
            // 状态为FLING(没滚动结束)，需要调整滚动时间
            scroller.setFinalX(finalX);
            int duration = (finalX - scroller.getStartX()) * 1000 / velocity;
            duration = Math.abs(duration);
            scroller.extendDuration(duration - scroller.timePassed());
            Log.d(logTag, "extendDuration finalX:" + finalX);
        }

        // Only the horizontal path calls onScrollStarted.
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStarted();
        }
    }

    /**
     * Same scheme on the Y axis, targeting the last child's bottom so it scrolls up past the top
     * edge; this path sends no onScrollStarted.
     */
    private void scrollVerticalToBottom() {
        View lastChild = getLastChild();
        if (lastChild == null)
            return;
        int bottom = lastChild.getBottom();
        if (scroller.isFinished()) {
            // 状态为START可以直接执行Scroll
            int dy = bottom - scroller.getFinalY();
            int duration = dy * 1000 / velocity;
            scroller.startScroll(0, scroller.getFinalY(), 0, dy, duration);
        } else {
            // 状态为FLING(没滚动结束)，需要调整滚动时间
            scroller.setFinalY(bottom);
            int duration = (bottom - scroller.getStartY()) * 1000 / velocity;
            scroller.extendDuration(duration - scroller.timePassed());
        }
    }

    /**
     * Builds the next child through the listener and reuses the oldest pooled view, or passes null
     * when the pool is empty. The new view is appended last, then measured and placed right away
     * because onLayout never positions children. It must be appended before placement, since the
     * edge helpers read the previous child at index count-2.
     */
    private void addChildView(Object data) {
        if (childViewBuildListener == null)
            throw new IllegalArgumentException("need a listener of BuildChildViewListener");

        View recycleView = null;
        if (recycledViews.size() > 0)
            recycleView = recycledViews.remove(0);

        View childView = childViewBuildListener.onChildViewBuild(data, recycleView);
        ViewGroup.LayoutParams lp = childView.getLayoutParams();
        // Default params: horizontal children wrap their width and match the height; vertical
        // children are the reverse.
        if (lp == null)
            lp = createLayoutParams();
        addViewInLayout(childView, getChildCount(), lp);
        childView.measure(measureWidthSpec(getInnerWidth(), childView), measureHeightSpec(getInnerHeight(), childView));
        int childMeasuredWidth = childView.getMeasuredWidth();
        int childMeasuredHeight = childView.getMeasuredHeight();

        if (horizontal) {
            if (rightToLeft)
                layoutLeftward(childView, childMeasuredWidth, childMeasuredHeight);
            else
                layoutRightward(childView, childMeasuredWidth, childMeasuredHeight);
        } else
            layoutDownward(childView, childMeasuredWidth, childMeasuredHeight);
    }


    /**
     * Returns true and queues the data when the last child is still busy; with no children it
     * returns false and the caller shows the data at once. Right-to-left: busy while the last
     * child lies entirely left of the viewport. Left-to-right: busy while its left edge equals the
     * scroll X. Vertical: busy while its top is below the viewport bottom.
     */
    private boolean enqueueIfBusy(Object data) {
        boolean b = getChildCount() > 0;
        if (b) {
            View lastChild = getLastChild();
            if (lastChild == null)
                return false;

            if (horizontal) {
                if (rightToLeft)
                    b = lastChild.getRight() < getScrollX();
                else
                    b = lastChild.getLeft() == getScrollX();
            } else
                b = lastChild.getTop() > getScrollY() + getInnerHeight();
        }

        if (b) {
            waitQueue.add(new WaitObject(data));
            // Collections.sort is stable, so higher timeliness moves to the head, which
            // consumeWaitQueue takes first, and equal timeliness keeps arrival order. Example:
            // arrivals A(0), B(2), C(1) sort to B, C, A. Pairs with non-MessageTemplate data
            // compare equal.
            Collections.sort(waitQueue, new Comparator<WaitObject>() {
                @Override
                public int compare(WaitObject lhs, WaitObject rhs) {
                    if (lhs.message instanceof MessageTemplate && rhs.message instanceof MessageTemplate) {
                        return ((MessageTemplate) rhs.message).getmTimeliness() - ((MessageTemplate) lhs.message).getmTimeliness();
                    } else {
                        return 0;
                    }
                }
            });
            trimWaitQueue();
            Log.d(logTag, "addWaitList 添加等待队列 size:" + waitQueue.size());
        }
        return b;
    }

    private ScrollStateChangedListener scrollStateListener;
    final float ratio = 0.5f;
    private boolean isChildOutOfView(int index) {
        return horizontal ? rightToLeft ? isChildBeyondRight(index)
                : isChildBeforeLeft(index) : isChildAboveTop(index);
    }

    /**
     * Right-to-left content leaves through the right edge, so a child is gone once its left edge
     * is past the viewport's right.
     */
    private boolean isChildBeyondRight(int index) {
        return getChildAt(index).getLeft() > getScrollX() + getInnerWidth();
    }

    private boolean isChildBeforeLeft(int index) {
        return getChildAt(index).getRight() < getScrollX();
    }

    private boolean isChildAboveTop(int index) {
        return getChildAt(index).getBottom() < getScrollY();
    }

    /**
     * Called when a scroll finishes. If something is waiting and the last child allows it, this
     * recycles departed children, pops the head and shows it. With a state listener the scroll
     * starts through showRunnable after the scroll-out delay; otherwise it starts immediately.
     * Returns true only when an item was taken.
     */
    private boolean consumeWaitQueue() {
        boolean b = waitQueue.size() > 0;
        if (b) {
            if (canAcceptNext()) {
                recycleChildViews();
                WaitObject obj = waitQueue.remove(0);
                addChildView(obj.message);
                Log.d(logTag, "removeWaitList 消耗等待队列 size:" + waitQueue.size());
                if (scrollStateListener != null) {
                    // Removing first keeps only one pending show, so repeated completions cannot
                    // stack scroll starts.
                    handler.removeCallbacks(showRunnable);
                    handler.postDelayed(showRunnable, scrollStateListener.getScrollOutAnimTime());
                } else {
                    scrollToLastChild();
                }
            } else {
                b = false;
            }
        }

        return b;
    }

    /**
     * Falls back to the layout params, then to DisplayUtils.dpToPx(40), while the view has not been
     * measured yet.
     */
    private int getInnerHeight() {
        int height = getMeasuredHeight();
        if (height == 0) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null && lp.height > 0)
                height = lp.height;
            else
                height = DisplayUtils.dpToPx(40);
        }
        return height;
    }

    /**
     * Before measurement, uses a positive layout-params width, else the screen width.
     */
    private int getInnerWidth() {
        int width = getMeasuredWidth();
        if (width == 0) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null && lp.width > 0)
                width = lp.width;
            else
                width = DisplayUtils.getScreenWidth();
        }
        return width;
    }

    private View getLastChild() {
        return getChildCount() - 1 >= 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /**
     * The new child is already appended, so index count-2 is the previous one. The new child
     * starts at the scroll X or at the previous child's right, whichever is further right, so
     * items never overlap. Example: scroll X 100, previous right 350: new child starts at 350.
     */
    private int getRightEdge() {
        int right = getChildCount(), mostRight = getScrollX();
        if (right > 1)
            mostRight = Math.max(mostRight, getChildAt(right - 2).getRight());
        return mostRight;
    }

    /**
     * Mirror of getRightEdge: the new child ends at the scroll X or at the previous child's left,
     * whichever is further left.
     */
    private int getLeftEdge() {
        int right = getChildCount(), mostLeft = getScrollX();
        if (right > 1)
            mostLeft = Math.min(mostLeft, getChildAt(right - 2).getLeft());
        return mostLeft;
    }

    /**
     * A new child starts below the visible bottom or below the previous child, whichever is lower.
     */
    private int getBottomEdge() {
        int right = getChildCount(), mostBottom = getScrollY() + getInnerHeight();
        if (right > 1)
            mostBottom = Math.max(mostBottom, getChildAt(right - 2).getBottom());
        return mostBottom;
    }

    private ViewGroup.LayoutParams createLayoutParams() {
        return horizontal ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT) : new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Expects at least one child. Left-to-right: the scroll X must equal the last child's right
     * edge, so that child has fully left. Right-to-left: its right edge must be past the scroll X,
     * so it has entered. Vertical: its top must be above the viewport bottom.
     */
    private boolean canAcceptNext() {
        if (horizontal) {
            if (rightToLeft) {
                return getChildAt(getChildCount() - 1).getRight() > getScrollX();
            } else
                return getScrollX() == getChildAt(getChildCount() - 1).getRight();
        } else
            return getChildAt(getChildCount() - 1).getTop() < getScrollY() + getInnerHeight();
    }


    private int measureHeightSpec(int maxHeight, View childView) {
        ViewGroup.LayoutParams lp = childView.getLayoutParams();
        if (lp != null && lp.height > 0)
            return MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        // Horizontal children get the full height exactly but an unspecified width, so long
        // content can measure wider than the view. Vertical mode fixes the width and caps the
        // height.
        return MeasureSpec.makeMeasureSpec(maxHeight, horizontal ? MeasureSpec.EXACTLY
                : MeasureSpec.AT_MOST);
    }

    private int measureWidthSpec(int maxWidth, View childView) {
        ViewGroup.LayoutParams lp = childView.getLayoutParams();
        if (lp != null && lp.width > 0)
            return MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        return MeasureSpec.makeMeasureSpec(maxWidth, horizontal ? MeasureSpec.UNSPECIFIED
                : MeasureSpec.EXACTLY);
    }

    private Runnable scrollRunnable = () -> startScroll();

    private void startScroll() {
        scrollToLastChild();
    }

    /**
     * lastScrollCompleteTime drives the 500 ms debounce in computeScroll; reset() zeroes it so the
     * next completion is not delayed.
     */
    Long lastScrollCompleteTime = 0L, lastComputeTime = 0L;
    boolean pendingCompletion = false;
    /**
     * Posted after the scroll-out delay so the busy flags clear only when the exit animation is
     * over.
     */
    private Runnable resetStateRunnable = () -> resetScrollFlags();

    private void resetScrollFlags() {
        scrolling = false;
        pendingCompletion = false;
    }

    /**
     * After showScroll, if no real completion cancels it within 30 s, completionRunnable reports
     * onScrollCompleted(false).
     */
    private Long idleTimeout = 30 * 1000L;
    Runnable completionRunnable = () -> notifyScrollCompleted();

    private void notifyScrollCompleted() {
        if (scrollCompletedListener != null) {
            scrollCompletedListener.onScrollCompleted(false);
        }
    }

    private Runnable showRunnable = () -> showScroll();

    /**
     * Only posted from consumeWaitQueue when scrollStateListener is set, which the calls here rely
     * on.
     */
    private void showScroll() {
        scrollStateListener.onScrollInStarted();
        scrolling = true;
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, scrollStateListener.getScrollInAnimTime());

        // Delay completion runnable to calculate idles
        handler.removeCallbacks(completionRunnable);
        handler.postDelayed(completionRunnable, idleTimeout);
    }

    /**
     * Every child is top-aligned at y 0; only the horizontal position depends on direction.
     */
    private void layoutLeftward(View childView, int childMeasuredWidth, int childMeasuredHeight) {
        int mostLeft = getLeftEdge();
        childView.layout(mostLeft - childMeasuredWidth, 0, mostLeft, childMeasuredHeight + 0);
    }

    private void layoutRightward(View childView, int childMeasuredWidth, int childMeasuredHeight) {
        int mostRight = getRightEdge();
        childView.layout(mostRight, 0, childMeasuredWidth + mostRight, childMeasuredHeight + 0);
    }

    private void layoutDownward(View childView, int childMeasuredWidth, int childMeasuredHeight) {
        int lastBottom = getBottomEdge();
        childView.layout(0, lastBottom, childMeasuredWidth + 0, childMeasuredHeight + lastBottom);
    }

    /**
     * Stopped stays true until the next scrollToLastChild, so computeScroll ignores the finished
     * scroller meanwhile. The wait queue, reuse pool and scroll offset are left as they are.
     */
    public void reset() {
        stopped = true;
        removeAllViewsInLayout();
        scrolling = false;
        scroller.forceFinished(true);
        lastScrollCompleteTime = 0L;
        handler.removeCallbacks(resetStateRunnable);
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(scrollRunnable);
        handler.removeCallbacks(completionRunnable);
    }

    /**
     * 展示信息
     */
    public void displayMessage(Object data) {
        boolean b = enqueueIfBusy(data);
        if (!b) {
            recycleChildViews();
            addChildView(data);
            // Waits for the scroll-in animation before scrolling; unlike showScroll, this path
            // does not arm the 30 s idle fallback.
            if (scrollStateListener != null) {
                scrollStateListener.onScrollInStarted();
                scrolling = true;
                Log.d(logTag, "startScroll");
                handler.removeCallbacks(scrollRunnable);
                handler.postDelayed(scrollRunnable, scrollStateListener.getScrollInAnimTime());
            } else {
                scrollToLastChild();
            }
        }
    }

    /**
     * 清空所有内容
     */
    public void clearAllMessages() {
        // reset already removes views without a layout pass; removeAllViews also requests layout
        // and redraw. The wait queue is not cleared here.
        reset();
        removeAllViews();
        scroller.forceFinished(true);
    }

    /**
     * 设置滚动方向从右到左(默认从左到右)
     */
    public void enableRightToLeft() {
        // Read on every add, scroll and recycle, so it belongs before the first message.
        rightToLeft = true;
    }

    /**
     * 设置水平滚动(默认垂直滚动)
     */
    public void enableHorizontal() {
        horizontal = true;
    }

    @Override
    public void computeScroll() {
        if (System.currentTimeMillis() - lastComputeTime > 300) {
            lastComputeTime = System.currentTimeMillis();
        }
        if (stopped)
            return;
        // While the scroller runs, each frame copies its position into the view's scroll offset
        // and schedules another frame.
        if (scroller.computeScrollOffset()) {
            scrolling = true;
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else {
            // Completion is reported once per scroll and at most once per 500 ms; a finish inside
            // that window returns early and leaves pendingCompletion set.
            if (pendingCompletion) {
                if (System.currentTimeMillis() - lastScrollCompleteTime < 500) {
                    // Debounced...
                    return;
                }
                lastScrollCompleteTime = System.currentTimeMillis();
                pendingCompletion = false;
                // The scroll-X check skips reporting while horizontal content has not moved, and
                // in vertical mode, where the scroller's X stays 0. The idle fallback is cancelled
                // because a real completion is being reported, and true means nothing new came
                // from the queue.
                if (scrollCompletedListener != null && getScrollX() != 0) {
                    boolean consumed = consumeWaitQueue();
                    handler.removeCallbacks(completionRunnable);
                    scrollCompletedListener.onScrollCompleted(!consumed);
                }
            }
            // With a state listener, scrolling stays true through the scroll-out animation and
            // resetStateRunnable clears it afterwards.
            if (scrollStateListener != null) {
                scrolling = true;
                handler.removeCallbacks(resetStateRunnable);
                // Reset scrolling flag after scroll-out animation completed
                handler.postDelayed(resetStateRunnable, scrollStateListener.getScrollOutAnimTime());
            } else {
                scrolling = false;
            }
        }
    }

    /**
     * Counts only waiting items, not children on screen.
     */
    public int getCurrItemCount() {
        return waitQueue.size();
    }

    /**
     * 清空等待队列
     */
    public void clearWaitQueue() {
        // On-screen children and the reuse pool are untouched.
        List<WaitObject> queue = waitQueue;
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * Wraps queued data; the comparator and the trimmer only inspect it when it is a
     * MessageTemplate.
     */
    private final class WaitObject {
        private Object message;

        private WaitObject(Object message) {
            this.message = message;
        }
    }

    /**
     * Set a listener that will be notified every scroll completed for the first view.
     */
    public void setOnScrollCompletedListener(OnScrollCompletedListener l) {
        scrollCompletedListener = l;
    }

    /**
     * Set a listener that will be notified every time a child view is build.
     */
    public void setBuildChildViewListener(OnChildViewBuildListener l) {
        childViewBuildListener = l;
    }

    /**
     * Takes effect at the next trim, which removes only one entry per call.
     */
    public void setQueueMaxLength(int maxLength) {
        queueMaxLength = maxLength;
    }

    public void setScrollStateChangedListener(ScrollStateChangedListener l) {
        scrollStateListener = l;
    }

    /**
     * 设置速度
     *
     * @param dipVelocity dip/s
     */
    public void setVelocityInDip(int dipVelocity) {
        // Zero is ignored because every duration divides by velocity. There is no rounding here,
        // unlike the constructor: 45 dip at density 1.5 gives (int) 67.5 = 67 px/s.
        if (dipVelocity != 0) {
            velocity = (int) (dipVelocity * density);
        }
    }

    /**
     * Scales the rounded default: at density 2 and multiple 1.5, 120.5 * 1.5 = 180.75, which
     * truncates to 180 px/s.
     */
    public void setVelocityMultiple(float velocityMultiple) {
        velocity = (int) ((DEFAULT_VELOCITY_DIP * density + 0.5f) * velocityMultiple);
    }

    /**
     * getScrollInAnimTime delays the scroll after a child appears. getScrollOutAnimTime delays the
     * next queued child and the clearing of the scrolling flag.
     */
    public interface ScrollStateChangedListener {
        void onScrollStarted();

        void onScrollStopped();

        void onScrollInStarted();

        long getScrollInAnimTime();

        long getScrollOutAnimTime();
    }

    /**
     * 滚动完成的监听接口
     */
    public interface OnScrollCompletedListener {

        /**
         * 滚动完成时回调
         *
         * @param value 是否没有从等待队列中取出新的信息
         */
        void onScrollCompleted(Boolean value);
    }

    /**
     * 构建子视图接口
     */
    public interface OnChildViewBuildListener {

        /**
         * 为传进来的msg构造一个ViewGroup
         *
         * @param msg         需要显示的信息
         * @param recycleView 传进来的回收的视图 (需要对视图处理以便显示msg)
         * @return 返回子视图
         */
        View onChildViewBuild(Object msg, View recycleView);
    }
}
