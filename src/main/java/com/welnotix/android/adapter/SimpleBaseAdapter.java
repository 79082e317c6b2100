package com.welnotix.android.adapter;

import android.widget.BaseAdapter;

/**
 * BaseAdapter for lists that only need {@link #getCount()} and {@link #getView}: items are not
 * handed out ({@link #getItem(int)} is null unless overridden) and ids are the positions.
 */
public abstract class SimpleBaseAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
