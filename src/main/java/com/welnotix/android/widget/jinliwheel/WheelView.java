/*
 * Rows are placed purely from the fractional position. layoutRows binds visibleItems + 2 row views
 * around it and shifts each by translationY. scroll animates position with a ValueAnimator and
 * calls layoutRows on every update. The end of a spin rounds position to a whole item. Without an
 * adapter with items or a height, nothing is laid out.
 */
package com.welnotix.android.widget.jinliwheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.welnotix.android.widget.jinliwheel.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Slot-machine wheel: a column of {@code visibleItems} rows from the adapter, the current item in
 * the middle. {@link #scroll(int, int, boolean)} spins it by a number of items (down or up) with a
 * decelerating motion; a cyclic wheel wraps around. Scroll listeners hear when a spin starts and
 * ends.
 */
public class WheelView extends FrameLayout {

    private AbstractWheelAdapter adapter;
    private int visibleItems = 5;
    private boolean cyclic;
    private boolean drawShadows = true;
    /** Position of the middle row, in items (fractional while spinning). */
    private float position;
    /**
     * Row slots by index; a null slot has no view bound yet.
     */
    private final List<View> rowViews = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint shadowPaint = new Paint();
    private ValueAnimator spin;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(true);
        setWillNotDraw(false);
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        rowViews.clear();
        requestLayout();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        // Rounds to the nearest item and wraps it into range, e.g. with 10 items position -3 gives
        // 7.
        return normalize(Math.round(position));
    }

    /**
     * Spins the wheel.
     *
     * @param itemsToScroll number of items to move
     * @param time          duration in ms
     * @param isRight       true moves to the following items, false to the previous ones
     */
    public void scroll(int itemsToScroll, int time, boolean isRight) {
        // Cancelling a running spin also ends it, so its listeners hear onScrollingFinished and
        // position is rounded before the new target is taken from it.
        if (spin != null) {
            spin.cancel();
        }
        float target = position + (isRight ? itemsToScroll : -itemsToScroll);
        if (!cyclic && adapter != null) {
            // Clamped to the first and last item without cyclic. With 0 items the clamp gives 0.
            target = Math.max(0, Math.min(adapter.getItemsCount() - 1, target));
        }
        spin = ValueAnimator.ofFloat(position, target);
        spin.setDuration(time);
        spin.setInterpolator(new DecelerateInterpolator(2f));
        spin.addUpdateListener(a -> {
            position = (float) a.getAnimatedValue();
            layoutRows();
        });
        spin.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Listeners are called from a copy, so one may add listeners while being called.
                for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                    l.onScrollingStarted(WheelView.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                position = Math.round(position);
                layoutRows();
                for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                    l.onScrollingFinished(WheelView.this);
                }
            }
        });
        spin.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // layoutRows does nothing until the view has a height, so rows first appear here.
        layoutRows();
    }

    private int normalize(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return 0;
        }
        int count = adapter.getItemsCount();
        int i = index % count;
        // Java's % keeps the sign, so -13 with 10 items gives -3, corrected to 7.
        return i < 0 ? i + count : i;
    }

    /** Binds and places the rows around the current position. */
    private void layoutRows() {
        if (adapter == null || getHeight() == 0 || adapter.getItemsCount() == 0) {
            return;
        }
        // One spare row above and one below, so partly shown rows are filled while spinning.
        int rows = visibleItems + 2;
        while (rowViews.size() < rows) {
            rowViews.add(null);
        }
        // Slots beyond the current row count, left after visibleItems shrinks, are hidden rather
        // than removed.
        for (int r = rows; r < rowViews.size(); r++) {
            if (rowViews.get(r) != null) {
                rowViews.get(r).setVisibility(INVISIBLE);
            }
        }
        float rowHeight = getHeight() / (float) visibleItems;
        int base = (int) Math.floor(position);
        float fraction = position - base;
        int first = base - rows / 2;
        for (int r = 0; r < rows; r++) {
            int index = first + r;
            View old = rowViews.get(r);
            boolean inRange = cyclic || (index >= 0 && index < adapter.getItemsCount());
            if (!inRange) {
                if (old != null) {
                    old.setVisibility(INVISIBLE);
                }
                continue;
            }
            View view = adapter.getItem(normalize(index), old, this);
            // A view returned in place of the cached one replaces it as a child and in its slot.
            if (view != old) {
                if (old != null) {
                    removeView(old);
                }
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, (int) rowHeight));
                rowViews.set(r, view);
            }
            view.setVisibility(VISIBLE);
            float centerRow = visibleItems / 2f - 0.5f;
            // With 5 visible items (7 rows, centerRow 2), row 3 holds item floor(position) at 2
            // row heights, the middle. Row 0 sits one row above the top, and fraction 0.5 lifts
            // every row by half a row.
            view.setTranslationY((r - rows / 2 + centerRow - fraction) * rowHeight);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Shadows are drawn after the children so they cover the top and bottom row heights.
        super.dispatchDraw(canvas);
        if (drawShadows && getHeight() > 0) {
            float h = getHeight() / (float) visibleItems;
            shadowPaint.setShader(new LinearGradient(0, 0, 0, h, 0xAA000000, 0x00000000, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), h, shadowPaint);
            shadowPaint.setShader(new LinearGradient(0, getHeight() - h, 0, getHeight(), 0x00000000, 0xAA000000, Shader.TileMode.CLAMP));
            canvas.drawRect(0, getHeight() - h, getWidth(), getHeight(), shadowPaint);
        }
    }
}
