/*
 * A RecyclerView that, inside a parent which intercepts swipes, keeps the gesture unless it turns
 * out to be a rightward horizontal swipe. It adds up finger movement from ACTION_DOWN and, once
 * either total reaches the system touch slop, sets the parent's disallow-intercept flag from the
 * dominant direction. The totals are reset on down, up and cancel, so each gesture starts from
 * zero.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewAtViewPager2 extends RecyclerView {

    /**
     * System touch slop in pixels, read once in the constructor; movement below it does not change
     * the parent flag.
     */
    int touchSlop = 0;

    public RecyclerViewAtViewPager2(@NonNull Context context) {
        this(context,null);

    }

    public RecyclerViewAtViewPager2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewAtViewPager2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();


    }

    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Blocks the parent on every event first; the move branch below may release it again for
        // this event.
        getParent().requestDisallowInterceptTouchEvent(true);
        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDx = 0;
                totalDy = 0;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left: from x 100 to x 90, dx is 10.
                float dx = lastX - x;
                float dy = lastY - y;

                totalDx += dx;
                totalDy += dy;
                // Example with slop 8: a leftward move of 10 px gives totalDx 10 and keeps the
                // parent blocked. A rightward move of 10 px gives -10 and releases it, so the
                // parent can intercept on a later event, since it checks the flag before passing
                // an event down.
                if (Math.abs(totalDx) >= touchSlop || Math.abs(totalDy) >= touchSlop) {
                    if (Math.abs(totalDx) > Math.abs(totalDy)) {//左右滑动
                        if (totalDx > 0) {//左滑
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else  {//右滑
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else {//上下滑动
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
                totalDx = 0;
                totalDy = 0;
                break;
            case MotionEvent.ACTION_UP:
                totalDx = 0;
                totalDy = 0;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
