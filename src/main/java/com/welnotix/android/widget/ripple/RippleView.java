/*
 * A plain View that, on API 21 and later, places the hotspot of a RippleDrawable background where
 * a press begins and then lets View handle the touch as usual.
 */
package com.welnotix.android.widget.ripple;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RippleView extends View {

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }
    private void initAttributes(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final Drawable bg = getBackground();
        // Only the down event sets the hotspot, and the SDK test guards the reference to
        // RippleDrawable, which does not exist before API 21.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bg instanceof RippleDrawable) {
            bg.setHotspot(ev.getX(), ev.getY());
        }
        // The superclass still handles pressed state and clicks and decides the return value.
        return super.onTouchEvent(ev);
    }
}
