/*
 * Gives an AppCompatTextView the rounded, state-dependent background and the pressed text colour
 * that RoundViewDelegate builds. Both short constructors chain to the three-argument one, so each
 * instance gets a delegate.
 */
package com.welnotix.android.widget.common.RoundView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView with a rounded, stateful background that {@link RoundViewDelegate} draws.
 */
public class RoundTextView extends AppCompatTextView {
    private final RoundViewDelegate delegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate = new RoundViewDelegate(this, context, attrs);
        // Runs after the super constructor, so it replaces any background set by layout
        // attributes. When a pressed text colour is set, it wraps the current text colour in a
        // pressed/normal ColorStateList.
        delegate.setBgSelector();
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A half-height radius depends on the measured height.
        if (changed && delegate.isRadiusHalfHeight()) {
            delegate.setBgSelector();
        }
    }
}
