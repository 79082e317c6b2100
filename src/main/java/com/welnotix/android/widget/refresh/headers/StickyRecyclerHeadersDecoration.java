/*
 * Reserves room above the first row of each section and draws that section's header over the list,
 * holding the topmost one at the top. getItemOffsets and onDrawOver both go through getHeaderView,
 * which builds, binds, measures and lays out one header per header id and caches it, so the offset
 * and the drawing use the same measured height. onDrawOver walks the visible children in layout
 * order, pins the first section it finds and draws each later section start above its own row,
 * with nextSectionTop letting the pinned header be pushed up.
 */
package com.welnotix.android.widget.refresh.headers;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.adapter.BaseRecyclerViewAdapter;

/**
 * Draws section headers above the rows of a {@link BaseRecyclerViewAdapter}: rows with the same
 * {@link BaseRecyclerViewAdapter#getHeaderId(int)} (not -1) form a section, the first row of a
 * section gets room for the header above it, and the header of the topmost section stays pinned
 * to the top until the next section pushes it out.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final BaseRecyclerViewAdapter adapter;
    /**
     * Built header views keyed by header id; one entry serves every row of that section.
     */
    private final LongSparseArray<View> headerViews = new LongSparseArray<>();

    public StickyRecyclerHeadersDecoration(BaseRecyclerViewAdapter adapter) {
        this.adapter = adapter;
    }

    /** Forgets the built header views so that the next draw binds them again. */
    public void invalidateHeaders() {
        // Without this a cached header keeps the content it was first bound with.
        headerViews.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only the first row of a section gets room; a row without an adapter position gets none.
        if (position == RecyclerView.NO_POSITION || !isFirstInSection(position)) {
            return;
        }
        View header = getHeaderView(parent, position);
        if (header != null) {
            // The gap equals the header height, so a header drawn at child top minus height fills
            // it exactly.
            outRect.top = header.getMeasuredHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // Stays -1 while no header has been drawn; rows with id -1 are skipped above, so the first
        // row with an id takes the pinned branch even when it is not child 0.
        long pinnedId = -1;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long headerId = adapter.getHeaderId(position);
            if (headerId == -1) {
                continue;
            }
            View header = getHeaderView(parent, position);
            if (header == null) {
                continue;
            }
            int height = header.getMeasuredHeight();
            int top;
            if (i == 0 || pinnedId == -1) {
                // Topmost section: pinned, pushed up by the first row of the next section.
                top = Math.max(0, child.getTop() - height);
                int next = nextSectionTop(parent, i, headerId);
                // The next section's header starts at next - height; if the pinned one would
                // overlap it, it moves up until its bottom meets that header. E.g. height 40, top
                // 0, next 60: 20 < 40, so top becomes min(0, 60 - 80) = -20.
                if (next != Integer.MAX_VALUE && next - height < top + height) {
                    top = Math.min(top, next - 2 * height);
                }
                pinnedId = headerId;
            } else if (isFirstInSection(position) && headerId != pinnedId) {
                top = child.getTop() - height;
                pinnedId = headerId;
            } else {
                // Later rows of a section already drawn need no header.
                continue;
            }
            canvas.save();
            // The header was laid out at the origin, so this shift places it inside the left
            // padding.
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private int nextSectionTop(RecyclerView parent, int fromIndex, long headerId) {
        for (int i = fromIndex + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && adapter.getHeaderId(position) != -1
                    && adapter.getHeaderId(position) != headerId) {
                return child.getTop();
            }
        }
        // No later section on screen, which tells onDrawOver to skip the push-up.
        return Integer.MAX_VALUE;
    }

    private boolean isFirstInSection(int position) {
        long headerId = adapter.getHeaderId(position);
        if (headerId == -1) {
            return false;
        }
        return position == 0 || adapter.getHeaderId(position - 1) != headerId;
    }

    private View getHeaderView(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        View header = headerViews.get(headerId);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            if (holder == null) {
                return null;
            }
            // Bound with the position of the first row that asks; later rows of the same id reuse
            // that binding.
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            // Clamped at 0 for when the list has no width yet, such as before its first layout.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, heightSpec);
            // The header is not attached to any parent, so it must be measured and laid out here
            // before draw can use its size.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headerViews.put(headerId, header);
        }
        return header;
    }
}
