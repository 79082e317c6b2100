/*
 * A RelativeLayout that, on Android 5.0 (API 21) and later, moves the hotspot of a RippleDrawable
 * background to the point where a touch goes down. It does this while deciding whether to
 * intercept, so the ripple starts under the finger even when a child view ends up handling the
 * touch.
 */
package com.welnotix.android.widget.ripple;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RippleRelativeLayout extends RelativeLayout {

    public RippleRelativeLayout(Context context) {
        super(context);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }
    private void initAttributes(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final Drawable bg = getBackground();
        // Only the down event moves the hotspot, so the ripple starts at the first press and later
        // moves do not shift it; the SDK test comes before the RippleDrawable check because that
        // class exists only from API 21.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bg instanceof RippleDrawable) {
            bg.setHotspot(ev.getX(), ev.getY());
        }
        // Returning the superclass result leaves interception unchanged, so children still receive
        // the touch stream.
        return super.onInterceptTouchEvent(ev);
    }
}
