package com.welnotix.android.widget.common.pinned;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a list made of sections: each section is a header row followed by its items.
 * Subclasses give the sections and their items; the flat list positions are worked out here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        int[] sp = locate(position);
        return sp[1] < 0 ? null : getItem(sp[0], sp[1]);
    }

    @Override
    public final long getItemId(int position) {
        int[] sp = locate(position);
        return sp[1] < 0 ? -1 : getItemId(sp[0], sp[1]);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int[] sp = locate(position);
        if (sp[1] < 0) {
            return getHeaderView(sp[0], convertView, parent);
        }
        return getItemView(sp[0], sp[1], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    /** Whether the flat position is a section header. */
    public boolean isSectionHeader(int position) {
        return locate(position)[1] < 0;
    }

    /** Section of a flat position. */
    public int getSectionForPosition(int position) {
        return locate(position)[0];
    }

    /** {section, position in section}; the position is -1 for the section's header. */
    private int[] locate(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int size = getCountForSection(section) + 1;
            if (position < start + size) {
                return new int[]{section, position - start - 1};
            }
            start += size;
        }
        return new int[]{Math.max(0, getSectionCount() - 1), -1};
    }
}
