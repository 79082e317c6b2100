/*
 * Extends ScrollView to report whether the content is held at its top or bottom edge, and to
 * stream scroll positions during a touch and after it ends. The edge flags come from
 * onOverScrolled, and from onScrollChanged below API 9, and the edge listener is notified after
 * each update. Position reports come from onTouchEvent and from a handler that keeps polling after
 * the finger lifts until the offset stops changing.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Description : 对ScrollView rebounce的封装扩展
 */
public class SmartScrollView extends ScrollView {
    private boolean atTop = true;
    private boolean atBottom = false;

    private ISmartScrollChangedListener scrollChangedListener;
    private OnSmartScrollListener scrollListener;
    private int lastScrollY;

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void notifyScrollChanged() {
        if (atTop) {
            if (this.scrollChangedListener != null) {
                this.scrollChangedListener.onScrollToBottom();
            }
        } else if (atBottom) {
            if (this.scrollChangedListener != null) {
                this.scrollChangedListener.onScrollToTop();
            }
        }
    }

    public boolean isAtBottom() {
        return this.atBottom;
    }

    public boolean isAtTop() {
        return this.atTop;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // atTop becomes true only when the vertical scroll was clamped at zero. A negative scrollY
        // leaves both flags unchanged.
        if (scrollY == 0) {
            this.atTop = clampedY;
            this.atBottom = false;
        } else if (scrollY > 0) {
            this.atTop = false;
            this.atBottom = clampedY;
        }
        notifyScrollChanged();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Below API 9, the edges are worked out from the scroll offset instead of from
        // onOverScrolled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            if (getScrollY() == 0) {
                this.atTop = true;
                this.atBottom = false;
            } else if (getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() == getChildAt(0).getHeight()) {
                this.atBottom = true;
                this.atTop = false;
            } else {
                this.atTop = false;
                this.atBottom = false;
            }
            notifyScrollChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.scrollListener != null) {
            lastScrollY = getScrollY();
            this.scrollListener.onScroll(lastScrollY);
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // After the finger lifts, polling starts 20ms later so that any fling that follows is
            // tracked.
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1), 20);
        }
        return super.onTouchEvent(ev);
    }

    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int scrollY = SmartScrollView.this.getScrollY();
                // While the offset keeps changing, this polls again every 5ms. Once two polls
                // match, it sends one last onScroll and stops.
                if (lastScrollY != scrollY) {
                    lastScrollY = scrollY;
                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1), 5);
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(scrollY);
                }
            }
        }
    };

    public void setOnSmartScrollListener(OnSmartScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setSmartScrollChangedListener(ISmartScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    public interface ISmartScrollChangedListener {
        void onScrollToTop();

        void onScrollToBottom();
    }

    public interface OnSmartScrollListener {
        void onScroll(int scrollY);
    }

}
