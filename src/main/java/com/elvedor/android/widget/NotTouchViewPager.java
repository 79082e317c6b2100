/*
 * A ViewPager whose swiping can be switched off. While scrollEnabled is false, both touch hooks
 * return false without calling ViewPager's handling, so the pager neither intercepts touches from
 * its children nor pages on drag.
 */
package com.elvedor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * 禁用 viewpager 滑动
 */
public class NotTouchViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public NotTouchViewPager(@NonNull Context context) {
        super(context);
    }

    public NotTouchViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Because of the short-circuit, super is never called while swiping is disabled, so
        // ViewPager's drag tracking sees none of those events.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
