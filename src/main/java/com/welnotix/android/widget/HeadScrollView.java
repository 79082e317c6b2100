/*
 * Scrolls content under a header region headHeight pixels tall, reports how far the header is
 * scrolled, and snaps to one end when the finger lifts. onScrollChanged updates currentScrollY,
 * lastDy, headOffset and state on every scroll step and passes header progress to the listener. On
 * release, onTouchEvent reads state and starts one of the Notify animations, which scroll to 0 or
 * to headHeight, reset headOffset and report which end was reached. fling reads lastDy and
 * currentScrollY to shrink or rescale the velocity. The spline helpers convert between velocity
 * and distance using the scroll friction from ViewConfiguration and the screen density.
 */
package com.welnotix.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

import com.zallevan.android.R;

public class HeadScrollView extends NestedScrollView {

    private static final String TAG = "HeadScrollView";

    /**
     * Receives raw scroll changes, header progress and animation-end events. It may stay null, and
     * each call site checks it.
     */
    private OnScrollViewListener scrollListener = null;

    public static final int STATE_NONE = 0;                 //未开始滚动
    public static final int STATE_SCROLLING_UP = 1;         //向上滚动
    public static final int STATE_SCROLLING_DOWN = 2;       //向下滚动
    public static final int STATE_FIXED = 3;                //完全固定
    public static final int STATE_EXPANDED = 4;             //完全展开

    /**
     * Used two ways: as the pixel threshold on headOffset that picks STATE_SCROLLING_UP or
     * STATE_SCROLLING_DOWN, and as the finger travel above which a release counts as a fast swipe.
     */
    private float slop = 500;                               //滚动惯性值，值越小滚动触底的临界值越小
    private long animationDuration = 400;                   //顶部动画效果速度

    private int headHeight;

    /**
     * Written by onScrollChanged and scrollToHeadHeight; onTouchEvent reads it on release to
     * choose the snap direction.
     */
    private int state = STATE_NONE;
    private int currentScrollY = 0;
    /**
     * Follows headHeight minus the scroll position, updated step by step with dy and capped at
     * headHeight. It is headHeight at scroll 0 and 0 once scrolled to or past headHeight.
     */
    private int headOffset = 0;
    private Context context;
    /**
     * The running snap animation. The Notify variants cancel it before replacing it, and
     * onDetachedFromWindow cancels it.
     */
    private ValueAnimator animator;

    public HeadScrollView(Context context) {
        this(context, null);
    }

    public HeadScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The values come from the layout attributes and the context theme. headHeight stays 0 px
        // when the attribute is absent, and setHeadHeight can override it.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HeadScrollView, defStyleAttr, 0);
        headHeight = ta.getDimensionPixelSize(R.styleable.HeadScrollView_hsv_headHeight, 0);
        ta.recycle();
        // Starting at headHeight matches a scroll position of 0.
        headOffset = headHeight;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * The last scroll step from onScrollChanged (oldy - y), positive when the scroll position
     * decreased. fling branches on its sign.
     */
    int lastDy = 0;
    int measuredHeight = 0;

    public void animateToTopNotify() {
        // Does nothing once scrolled past the header, so it only snaps while part of the header is
        // in view.
        if (currentScrollY > headHeight) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        // Each frame calls scrollTo, which runs onScrollChanged, so headOffset, state and the
        // listener keep updating during the animation.
        animator = ValueAnimator.ofInt(currentScrollY, 0);
        animator.setDuration(animationDuration);

        // Fixed once at the start from the last gesture: a finger travel of 600 px (down at 900,
        // up at 300) exceeds the default slop of 500, so it counts as fast.
        final boolean fastSwipe = Math.abs(touchUpY - touchDownY) > slop;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                int value = (Integer) arg0.getAnimatedValue();
                scrollTo(0, value);
                // Only the final frame resets headOffset to headHeight and tells the listener up
                // false, down true. A cancelled animation ends without reaching this frame.
                if (arg0.getAnimatedFraction() >= 1f) {
                    headOffset = headHeight;
                    if (scrollListener != null) {
                        scrollListener.onHeadAnimationEnd(false, true, fastSwipe);
                    }
                }
            }
        });
        animator.start();
    }

    public void animateToTop() {
        // Same scroll as animateToTopNotify, but with no header check, no cancel of a running
        // animator and no listener call.
        animator = ValueAnimator.ofInt(currentScrollY, 0);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                int value = (Integer) arg0.getAnimatedValue();
                scrollTo(0, value);
                if (arg0.getAnimatedFraction() >= 1f) {
                    headOffset = headHeight;
                }
            }
        });
        animator.start();
    }

    public void animateToHeadNotify() {
        if (currentScrollY > headHeight) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        // Mirrors animateToTopNotify in the other direction: it scrolls to headHeight, then sets
        // headOffset to 0 and reports up true, down false.
        animator = ValueAnimator.ofInt(currentScrollY, headHeight);
        animator.setDuration(animationDuration);
        final boolean fastSwipe = Math.abs(touchUpY - touchDownY) > slop;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                int value = (Integer) arg0.getAnimatedValue();
                scrollTo(0, value);
                if (arg0.getAnimatedFraction() >= 1f) {
                    headOffset = 0;
                    if (scrollListener != null) {
                        scrollListener.onHeadAnimationEnd(true, false, fastSwipe);
                    }
                }
            }
        });
        animator.start();
    }

    int lastFlingVelocity;

    @Override
    public void fling(int velocityY) {
        this.lastFlingVelocity = velocityY;
        // The distance the spline helpers predict for this velocity; only the rescaling branch
        // below uses it.
        double distance = getSplineFlingDistance(velocityY);
        //往下滑
        if (lastDy > 0) {
            if (currentScrollY <= headHeight) {
                // Inside the header the velocity is divided by 10000 in integer math, so 8000
                // becomes 0 and the snap animation started in onTouchEvent does the moving.
                super.fling(velocityY / 10000);
            } else {
                // Past the header the velocity shrinks by the ratio of the distance above
                // headHeight to the predicted distance: at scroll 900 with headHeight 600 and
                // distance 1500, velocity 3000 becomes 300 * 3000 / 1500 = 600.
                super.fling((int) ((currentScrollY - headHeight) * velocityY / distance));
            }
        } else if (lastDy < 0) {
            if (currentScrollY <= headHeight) {
                super.fling(velocityY / 10000);
            } else {
                // Scrolling the other way past the header keeps the full velocity.
                super.fling(velocityY);
            }
        }
    }

    public void animateToHead() {
        animator = ValueAnimator.ofInt(currentScrollY, headHeight);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                int value = (Integer) arg0.getAnimatedValue();
                scrollTo(0, value);
                if (arg0.getAnimatedFraction() >= 1f) {
                    headOffset = 0;
                }
            }
        });
        animator.start();
    }

    /**
     * 获取从 velocityY 滑动开始到滑动停止这个过程中，手指或者子View在竖直方向上移动的距离
     */
    public double getSplineFlingDistance(int velocityY) {
        // density * 160 converts inches to pixels, and 386.0878 equals GRAVITY * 39.37 as used in
        // getSplineFlingDuration, so both helpers work in the same units. The exponent factor is
        // about 2.36 / 1.36 ≈ 1.74.
        double l = getSplineFlingDuration(velocityY);
        double decelMinusOne = DECELERATION_RATE - 1.0;
        return ViewConfiguration.getScrollFriction() *
                (context.getResources().getDisplayMetrics().density *
                        160.0f * 386.0878f * .84f)
                * Math.exp(DECELERATION_RATE / decelMinusOne * l);/*自然e*/
    }

    private static final float GRAVITY = 9.80665f; // m/s^2
    /**
     * Equal to the 0.35f literal in getSplineFlingDuration; getFlingVelocityForDistance divides by
     * it to undo that factor.
     */
    private static final float INFLEXION = 0.35f;
    /**
     * ln 0.78 / ln 0.9, about 2.36; the exponent factors in the spline helpers come from it.
     */
    private final float DECELERATION_RATE = (float) (Math.log(0.78d) / Math.log(0.9d));

    /**
     * 计算 velocityY 对应的减速对数值，用于求滑动距离
     */
    public double getSplineFlingDuration(int velocityY) {
        // The sign is dropped by Math.abs. A velocity of 0 gives ln 0, which is negative infinity,
        // and getSplineFlingDistance then returns 0.
        double l = Math.log(0.35f * Math.abs(velocityY) /
                (ViewConfiguration.getScrollFriction() * GRAVITY * 39.37f
                        * (context.getResources().getDisplayMetrics().density * 160.0f) * 0.84f));
        return l;
    }

    /**
     * 给定一个目标距离y求 velocityY
     */
    public int getFlingVelocityForDistance(int y) {
        // Positive only when the target y is above currentScrollY. Otherwise the logarithm has no
        // finite value and the final cast yields 0.
        double distance = (y - currentScrollY) * -1;
        // This inverts getSplineFlingDistance: multiplying by ln 0.9 * (DECELERATION_RATE - 1) /
        // ln 0.78 is the same as multiplying by (DECELERATION_RATE - 1) / DECELERATION_RATE, the
        // reciprocal of its exponent factor.
        double l = Math.log(distance / ViewConfiguration.getScrollFriction()
                / (context.getResources().getDisplayMetrics().density * 160.0f * 386.0878f * .84f))
                * Math.log(0.9d) * (DECELERATION_RATE - 1.0) / Math.log(0.78d);
        double velocityY = Math.exp(l) / INFLEXION; //公式倒推
        // Multiplies back the denominator from getSplineFlingDuration, giving a non-negative
        // velocity in the units fling expects.
        double velocityY2 = (velocityY * (ViewConfiguration.getScrollFriction() * GRAVITY * 39.37f * (context.getResources().getDisplayMetrics().density * 160.0f) * 0.84f));
        return (int) velocityY2;
    }

    public void scrollToHeadHeight() {
        scrollTo(0, headHeight);
        // scrollTo has already run onScrollChanged, so STATE_FIXED set here holds until the next
        // scroll change.
        state = STATE_FIXED;
    }

    public void stopFling() {
        // Goes through the overridden fling. When lastDy is nonzero, each branch ends up passing
        // super.fling a velocity of 0.
        fling(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the animator from calling scrollTo and the listener after detach.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onScrollChanged(int l, int y, int oldl, int oldy) {
        super.onScrollChanged(l, y, oldl, oldy);
        currentScrollY = y;

        // dy is positive when the scroll position moved back toward the top.
        int dy = oldy - y;
        lastDy = dy;

        if (dy > 0) {//往下滑
            // Within 50 px of headHeight while moving toward the top, stopFling replaces any
            // running fling with a zero-velocity one.
            if (currentScrollY <= headHeight + 50) {
                stopFling();
            }
            if (y < headHeight) {
                // With headHeight 600 and slop 500: headOffset 0 plus dy 30 gives 30, which is
                // below slop, so the state is STATE_SCROLLING_DOWN and the listener gets 30 / 600
                // = 0.05.
                headOffset = headOffset + dy;
                if (headOffset > headHeight) {
                    headOffset = headHeight;
                }
                if (Math.abs(headOffset) < slop) {
                    state = STATE_SCROLLING_DOWN;
                } else {
                    state = STATE_SCROLLING_UP;
                }
                if (scrollListener != null) {
                    scrollListener.onHeadOffsetChanged(headOffset / (headHeight * 1.f));
                }
            } else {
                // At or past headHeight the header is treated as fully scrolled away: offset 0 and
                // STATE_EXPANDED.
                headOffset = 0;
                state = STATE_EXPANDED;
            }
        } else {
            if (y < headHeight) {
                // Here dy is zero or negative, so headOffset falls and has no lower clamp. With
                // headHeight 600 and slop 500, a headOffset of 200 gives 600 - 200 = 400, below
                // slop, so the state is STATE_SCROLLING_UP.
                headOffset = headOffset + dy;
                if (headOffset > headHeight) {
                    headOffset = headHeight;
                }
                if (Math.abs(headHeight - headOffset) < slop) {
                    state = STATE_SCROLLING_UP;
                } else {
                    state = STATE_SCROLLING_DOWN;
                }
                if (scrollListener != null) {
                    scrollListener.onHeadOffsetChanged(headOffset / (headHeight * 1.f));
                }
            } else {
                headOffset = 0;
                state = STATE_EXPANDED;
            }
        }

        Log.e(TAG, "onScrollChanged: y=" + y + "  oldY=" + oldy + "  dy=" + dy + "  scrollY=" + getScrollY());
        if (scrollListener != null) {
            // Every scroll change reaches the listener, including those caused by the snap
            // animations.
            scrollListener.onScrollChanged2(this, l, y, oldl, oldy);
        }

    }

    /**
     * Finger positions of the latest gesture. The Notify animations compare their difference with
     * slop to set fastSwipe.
     */
    float touchDownY = 0;
    float touchUpY = 0;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measuredHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            // CANCEL falls through to UP, so an interrupted gesture snaps too. The snap starts
            // before super.onTouchEvent handles the release, and any fling that handling starts
            // goes through the override above.
            case MotionEvent.ACTION_UP:
                touchUpY = ev.getY();
                // STATE_SCROLLING_UP snaps to scroll 0 and STATE_SCROLLING_DOWN snaps to
                // headHeight; any other state leaves the position where it is.
                if (state == STATE_SCROLLING_UP) {
                    animateToTopNotify();
                } else if (state == STATE_SCROLLING_DOWN) {
                    animateToHeadNotify();
                }
                break;
        }
        // Always passes the event on to NestedScrollView, so normal scrolling and flinging
        // continue.
        return super.onTouchEvent(ev);
    }

    public void setHeadAnimationDuration(long duration) {
        this.animationDuration = duration;
    }

    /**
     * Changes only headHeight; headOffset and the current position stay as they are.
     */
    public void setHeadHeight(int head) {
        this.headHeight = head;
    }

    public void setHeadSlop(float slop) {
        this.slop = slop;
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        this.scrollListener = listener;
    }

    /**
     * onHeadOffsetChanged receives headOffset / headHeight, about 1 at scroll 0 and 0 at
     * headHeight. onHeadAnimationEnd reports up true after a snap to headHeight and down true
     * after a snap to 0.
     */
    public interface OnScrollViewListener {
        void onScrollChanged2(HeadScrollView scrollView, int l, int t, int oldl, int oldt);

        void onHeadOffsetChanged(final float state);

        void onHeadAnimationEnd(final boolean up, final boolean down, final boolean fastSwipe);
    }
}
