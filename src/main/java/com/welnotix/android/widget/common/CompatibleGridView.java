package com.welnotix.android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that lays out all its rows at full height, for grids placed inside a scrolling
 * parent (which would otherwise give it the height of one row).
 */
public class CompatibleGridView extends GridView {

    public CompatibleGridView(Context context) {
        super(context);
    }

    public CompatibleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatibleGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
