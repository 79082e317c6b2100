/*
 * Draws a copy of the current section's header over the rows after they are drawn, taking the
 * header view from the SectionedBaseAdapter. setAdapter keeps the adapter only when it is
 * sectioned and drops the cached header. dispatchDraw maps the first visible row to a section,
 * rebuilds and measures the header only when that section changes, and shifts the header up as the
 * next one arrives.
 */
package com.welnotix.android.widget.common.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.welnotix.android.widget.common.refresh.ZrcListView;

/**
 * Refresh list of a {@link SectionedBaseAdapter} whose current section header stays pinned to
 * the top while its items scroll under it. A placeholder header (e.g. the space under a shared
 * page header) can be put above the sections.
 */
public class PinnedHeaderZrcListView extends ZrcListView {

    private SectionedBaseAdapter sectionedAdapter;
    private View pinnedHeader;
    /**
     * -1 means nothing is pinned yet, so the first draw with rows always builds the header.
     */
    private int pinnedSection = -1;

    public PinnedHeaderZrcListView(Context context) {
        super(context);
    }

    public PinnedHeaderZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderZrcListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sectionedAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        pinnedHeader = null;
        pinnedSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sectionedAdapter == null || sectionedAdapter.getCount() == 0) {
            return;
        }
        // Positions of the sectioned adapter exclude list headers. While the placeholder header is
        // the first visible child, this value is negative and nothing is pinned.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0 || first >= sectionedAdapter.getCount()) {
            return;
        }
        int section = sectionedAdapter.getSectionForPosition(first);
        if (section != pinnedSection || pinnedHeader == null) {
            // The old header is passed as convertView so the adapter can reuse it for the new
            // section.
            pinnedHeader = sectionedAdapter.getHeaderView(section, pinnedHeader, this);
            pinnedSection = section;
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedHeader.measure(widthSpec, heightSpec);
            pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
        }
        // The next section's header pushes the pinned one up.
        int offset = 0;
        if (first + 1 < sectionedAdapter.getCount() && sectionedAdapter.isSectionHeader(first + 1) && getChildCount() > 1) {
            View next = getChildAt(1);
            // Child 1 is the row after the first visible one. Example: a 40px header with the next
            // header's top at 25 gives an offset of -15, so the pinned header is drawn 15px
            // higher. With the top at 60, the offset stays 0.
            offset = Math.min(0, next.getTop() - pinnedHeader.getMeasuredHeight());
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        pinnedHeader.draw(canvas);
        canvas.restore();
    }
}
