package com.welnotix.android.widget.jinliwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Items of a WheelView: their number and the view of each (reusing a cached view when given).
 */
public abstract class AbstractWheelAdapter {

    public abstract int getItemsCount();

    public abstract View getItem(int index, View cachedView, ViewGroup parent);
}
