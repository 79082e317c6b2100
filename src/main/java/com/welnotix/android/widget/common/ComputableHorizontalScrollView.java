package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView whose scroll range and extent can be read from outside, e.g. to centre a
 * child or to tell whether the content is wider than the view.
 */
public class ComputableHorizontalScrollView extends HorizontalScrollView {

    public ComputableHorizontalScrollView(Context context) {
        super(context);
    }

    public ComputableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComputableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int computeHorizontalScrollRange() {
        return super.computeHorizontalScrollRange();
    }

    @Override
    public int computeHorizontalScrollExtent() {
        return super.computeHorizontalScrollExtent();
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return super.computeHorizontalScrollOffset();
    }
}
