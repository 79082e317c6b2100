/*
 * Shows a paged banner whose pages come from the subclass's createItemView and whose items sit in
 * one list owned by dataAdapter. setData refills that list, and rebuild installs a fresh
 * PagerAdapter, rebuilds the dots and marks page 0. Each later page change reaches onPageShown
 * through the pager listener, which dims the dots and rebinds the title. Automatic turning is one
 * Runnable posted on the main-thread Handler; startScroll, stopScroll, window attach and detach,
 * and touches remove or repost it, while the scrolling flag remembers whether turning should
 * resume.
 */
package com.welnotix.android.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welnotix.android.cloudapi.result.DataListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: pages of items made by {@link #createItemView(int)} in a looping pager, a row of
 * indicator dots and a title line (filled by {@link #bindTextView}). Once started it turns the
 * page every few seconds; touching it pauses the turning.
 *
 * @param <E> item type
 * @param <T> the concrete banner, returned by the chaining setters
 */
public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends RelativeLayout {

    /** Items of the banner. */
    public static class DataAdapter<E> {
        /**
         * Live list read by the pager adapter, the dots and turnPage; setData clears and refills
         * it in place rather than replacing it.
         */
        private final List<E> dataList = new ArrayList<>();

        public List<E> getDataList() {
            return dataList;
        }
    }

    /**
     * Delay in milliseconds between page turns, and also before the first turn and after a touch
     * ends.
     */
    private static final long DEFAULT_PERIOD = 4000L;

    protected final DataAdapter<E> dataAdapter = new DataAdapter<>();
    protected final LoopViewPager viewPager;
    private final LinearLayout indicatorContainer;
    private final TextView titleView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoScrollEnable = true;
    private boolean loopEnable = true;
    private boolean touchScrollEnable = true;
    /**
     * True from a startScroll that posted a turn until stopScroll; it survives detaching, so
     * attaching again resumes turning.
     */
    private boolean scrolling;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // Steps one page forward. With 3 items on page 2, next is 3, which becomes 0 when
            // looping and stays 2 otherwise. The runnable reposts itself each time, even when
            // there are fewer than two items.
            int count = dataAdapter.getDataList().size();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next >= count) {
                    next = loopEnable ? 0 : count - 1;
                }
                viewPager.setCurrentItem(next, true);
            }
            handler.postDelayed(this, DEFAULT_PERIOD);
        }
    };

    public BaseIndicatorBanner(Context context) {
        this(context, null);
    }

    public BaseIndicatorBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseIndicatorBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The title and the dot row are both pinned to the parent bottom over the full-size pager;
        // the dots are added last, so they draw above the title.
        float density = context.getResources().getDisplayMetrics().density;
        viewPager = new LoopViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(ALIGN_PARENT_BOTTOM);
        titleView.setPadding((int) (10 * density), 0, (int) (10 * density), (int) (6 * density));
        addView(titleView, titleParams);

        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.bottomMargin = (int) (6 * density);
        addView(indicatorContainer, indicatorParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
    }

    /** View of the item at this position. */
    public abstract View createItemView(int position);

    /** Fills the title line for the item at this position. */
    public abstract void bindTextView(TextView tv, int pos);

    /** Shows the items of the result. */
    @SuppressWarnings("unchecked")
    public T setData(DataListResult<E> result) {
        // Clears before refilling, so a null result leaves the banner empty; the adapter is
        // rebuilt either way.
        List<E> list = dataAdapter.getDataList();
        list.clear();
        if (result != null) {
            list.addAll(result.getDataList());
        }
        rebuild();
        return (T) this;
    }

    /** Whether the pages turn by themselves. */
    public void setAutoScroll(boolean enable) {
        autoScrollEnable = enable;
        // Turning off cancels any pending turn at once; turning on only takes effect at the next
        // startScroll.
        if (!enable) {
            stopScroll();
        }
    }

    /**
     * @param loop       turning past the last page goes back to the first
     * @param scrollable the pages can be swiped
     */
    public void setLoopEnable(boolean loop, boolean scrollable) {
        // Only stored here: turnPage reads loopEnable and dispatchTouchEvent reads
        // touchScrollEnable.
        loopEnable = loop;
        touchScrollEnable = scrollable;
    }

    /** Shows the banner and starts turning the pages (when enabled and there is more than one). */
    @SuppressWarnings("unchecked")
    public T startScroll() {
        setVisibility(VISIBLE);
        // Removing any pending turn first keeps a single posted runnable when startScroll is
        // called repeatedly.
        stopScroll();
        if (autoScrollEnable && dataAdapter.getDataList().size() > 1) {
            scrolling = true;
            handler.postDelayed(turnPage, DEFAULT_PERIOD);
        }
        return (T) this;
    }

    public void stopScroll() {
        scrolling = false;
        handler.removeCallbacks(turnPage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reposts only if scrolling was on; the removal keeps the runnable from being queued
        // twice. Detaching cancels the turn but leaves scrolling set for this.
        if (scrolling) {
            handler.removeCallbacks(turnPage);
            handler.postDelayed(turnPage, DEFAULT_PERIOD);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With swiping off, move events are swallowed before the pager sees them, while down and
        // up still pass, so taps on items keep working.
        if (!touchScrollEnable && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        // A finger down pauses turning; lifting or cancelling restarts the full delay, but only
        // while scrolling is on.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(turnPage);
        } else if ((ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
                && scrolling) {
            handler.postDelayed(turnPage, DEFAULT_PERIOD);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void rebuild() {
        // A new adapter on every rebuild makes the pager drop its pages and call createItemView
        // again for each position it shows.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return dataAdapter.getDataList().size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = createItemView(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Dots are made only for two or more items, each a 6dp white circle with 3dp margins on
        // both sides; at density 2 that is a 12px dot and 12px between neighbours.
        indicatorContainer.removeAllViews();
        int count = dataAdapter.getDataList().size();
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (6 * density);
        for (int i = 0; count > 1 && i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.WHITE);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            indicatorContainer.addView(dot, lp);
        }
        // Marks the first page directly, since installing an adapter need not report a page
        // selection.
        if (count > 0) {
            onPageShown(0);
        }
    }

    private void onPageShown(int position) {
        // The selected dot is opaque and the rest are at 40% alpha; with one item there are no
        // dots, and only the title is rebound.
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            indicatorContainer.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
        }
        bindTextView(titleView, position);
    }
}
