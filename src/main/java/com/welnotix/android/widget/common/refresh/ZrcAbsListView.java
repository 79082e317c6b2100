package com.welnotix.android.widget.common.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Base of the pull-to-refresh lists: a ListView whose row layout parameters are
 * {@link ZrcAbsListView.LayoutParams}.
 */
public class ZrcAbsListView extends ListView {

    /** Layout parameters of a row or header of the list. */
    public static class LayoutParams extends AbsListView.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int viewType) {
            super(width, height, viewType);
        }
    }

    public ZrcAbsListView(Context context) {
        super(context);
    }

    public ZrcAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZrcAbsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
