/*
 * Gives a RelativeLayout the rounded, state-dependent background that RoundViewDelegate builds
 * from the same AttributeSet. The delegate is exposed so other code can restyle the background
 * later, and every delegate setter redraws it at once.
 */
package com.welnotix.android.widget.common.RoundView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout with a rounded, stateful background that {@link RoundViewDelegate} draws.
 */
public class RoundRelativeLayout extends RelativeLayout {
    private final RoundViewDelegate delegate;

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate = new RoundViewDelegate(this, context, attrs);
        // Runs after the super constructor, so the round background replaces any background set by
        // layout attributes. It is rebuilt in onLayout only when the radius follows half the
        // height.
        delegate.setBgSelector();
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && delegate.isRadiusHalfHeight()) {
            delegate.setBgSelector();
        }
    }
}
