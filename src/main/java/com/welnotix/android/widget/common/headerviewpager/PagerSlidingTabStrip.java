/*
 * Builds one equal-width TextView tab per adapter page inside a single horizontal LinearLayout,
 * and keeps two kinds of pager state. currentPosition and currentPositionOffset are updated while
 * scrolling and place the indicator in onDraw. selectedPosition is updated when a page is selected
 * and picks the highlighted text colour. A private page listener registered on the pager feeds
 * both and then forwards each event to the optional delegate. Nothing appears until setViewPager
 * is called, since notifyDataSetChanged returns early without a pager.
 */
package com.welnotix.android.widget.common.headerviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs for a ViewPager, one per page, titled with the adapter's page titles. The tabs
 * share the width equally; the selected tab's text is highlighted and an indicator line under
 * the tabs follows the pager while it scrolls. Tapping a tab selects its page. Page changes are
 * passed on to the listener given to {@link #setOnPageChangeListener}. After the titles change,
 * {@link #notifyDataSetChanged()} rebuilds the tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Unselected and selected tab text colours; the selected colour is also used for the
     * indicator.
     */
    private static final int TEXT_COLOR = Color.parseColor("#FF666666");
    private static final int SELECTED_TEXT_COLOR = Color.parseColor("#FFFF5A7D");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 2 dp converted and truncated to pixels, for example 2 px at density 1 or 6 px at density 3.
     */
    private final int indicatorHeight;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Page whose tab the indicator starts from, and how far, from 0 to 1, the pager has moved
     * toward the next page.
     */
    private int currentPosition;
    private float currentPositionOffset;
    /**
     * Tab drawn in the selected colour; it changes only when a page is selected, not while
     * dragging.
     */
    private int selectedPosition;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill viewport lets the container stretch to the strip's width, which the zero-width
        // weighted tabs then share equally.
        setFillViewport(true);
        // Needed for onDraw to run and draw the indicator, because view groups skip their own
        // drawing by default.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        indicatorPaint.setColor(SELECTED_TEXT_COLOR);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Each call registers the internal listener on the pager; the delegate is reached only
        // through it.
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void notifyDataSetChanged() {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        // Tabs are rebuilt from scratch, so the old tabs' click listeners and colours are
        // discarded.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty tab label instead of failing.
            addTab(i, title == null ? "" : title);
        }
        // Both positions restart at the pager's current page; currentPositionOffset keeps its last
        // value until the next scroll event.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        updateTabStyles();
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per tab, so each tab selects its own page; the tab's colour
                // changes later, through onPageSelected.
                pager.setCurrentItem(position);
            }
        });
        // Width 0 with weight 1 splits the width evenly: four tabs on a 400 px strip get 100 px
        // each.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(i == selectedPosition ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        // Puts the tab's left edge, moved by offset pixels, at the strip's left edge. position
        // must be a valid index, because only the empty case is checked.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Blends toward the next tab only when there is one; on the last page the line stays under
        // the current tab.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend: with offset 0.25, the current tab spanning 0 to 100 and the next tab
            // spanning 100 to 200, the line runs from 25 to 125.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        // Drawn along the bottom edge, indicatorHeight pixels tall.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Guards against scroll events that arrive before the tabs exist or after their number
            // has shrunk.
            if (tabsContainer.getChildCount() > position) {
                // The scroll follows the pager by the same fraction of the current tab's width:
                // half of a 120 px tab gives 60 px past its left edge.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            // The delegate receives each event after the strip has updated itself.
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the strip snaps to the current page's tab with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };
}
