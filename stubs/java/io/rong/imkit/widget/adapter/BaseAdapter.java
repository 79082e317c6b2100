// Stand-in for RongCloud IMKit's io.rong.imkit.widget.adapter.BaseAdapter: a list adapter over mList whose
// subclasses make a row (newView) and fill it (bindView).
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected Context mContext;
    protected List<T> mList = new ArrayList<T>();

    public BaseAdapter() {
    }

    public BaseAdapter(Context context) {
        this.mContext = context;
    }

    protected <V extends View> V findViewById(View view, int id) {
        return view.findViewById(id);
    }

    public void add(T t) {
        mList.add(t);
    }

    public void add(T t, int position) {
        mList.add(position, t);
    }

    public void remove(int position) {
        mList.remove(position);
    }

    public void addCollection(Collection<T> collection) {
        if (collection != null) {
            mList.addAll(collection);
        }
    }

    public int findPosition(T message) {
        return mList.indexOf(message);
    }

    /** Position of the item whose getItemId is id, or -1. */
    public int findPosition(long id) {
        for (int i = 0; i < mList.size(); i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /** The item at a position, or null past the end. */
    @Override
    public T getItem(int position) {
        if (position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(mContext != null ? mContext : parent.getContext(), position, parent);
        }
        bindView(view, position, getItem(position));
        return view;
    }

    protected abstract View newView(Context context, int position, ViewGroup group);

    protected abstract void bindView(View v, int position, T data);
}
