package com.welnotix.android.widget.image_selector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider line between list rows, drawn from a drawable (or colour) resource and indented on
 * both sides.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private final int startInset;
    private final int endInset;
    private final Drawable divider;

    /**
     * @param orientation {@link #VERTICAL} for a vertical list (lines between rows) or
     *                    {@link #HORIZONTAL}
     * @param startInset  left (or top) indent of the line, px
     * @param endInset    right (or bottom) indent of the line, px
     * @param dividerRes  drawable or colour resource of the line
     */
    public DividerItemDecoration(Context context, int orientation, int startInset, int endInset, int dividerRes) {
        this.orientation = orientation;
        this.startInset = startInset;
        this.endInset = endInset;
        this.divider = ContextCompat.getDrawable(context, dividerRes);
    }

    private int thickness() {
        if (divider == null) {
            return 0;
        }
        int size = orientation == VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return size > 0 ? size : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, thickness());
        } else {
            outRect.set(0, 0, thickness(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int size = thickness();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                int left = parent.getPaddingLeft() + startInset;
                int right = parent.getWidth() - parent.getPaddingRight() - endInset;
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(left, top, right, top + size);
            } else {
                int top = parent.getPaddingTop() + startInset;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - endInset;
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, top, left + size, bottom);
            }
            divider.draw(c);
        }
    }
}
