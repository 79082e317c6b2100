/*
 * Builds an emoji picker panel: a ViewPager holding 13 ExpressionGridView pages cut from one
 * string array, a ScrollableTabGroup, a row of image tabs and one row of page dots per group.
 * Pages are laid out group by group (common, meme, pri, vip), and the page-count constants are the
 * shared map between a pager position, its tab index and its dot index. Swiping runs
 * onPageSelected, which moves the tab, the dots and the image-tab highlight together, while the
 * tab group and the image tabs send the pager to a group's first page. Image tabs 1 to 3 and the
 * level badges depend on the user's level read through UserUtils.
 */
package com.welnotix.android.widget.expression;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExpressionPanel extends RelativeLayout implements ViewPager.OnPageChangeListener, ScrollableTabGroup.OnTabChangeListener, View.OnClickListener {
    /**
     * Each grid is built with page size plus one cells, which fills exactly three rows in every
     * group: 21 cells in 7 columns, 15 in 5, 15 in 5 and 18 in 6.
     */
    private static final int COMMON_PAGE_SIZE = 20;
    private static final int COMMON_COLUMNS = 7;
    private static final int MEME_PAGE_SIZE = 14;
    private static final int VIP_PAGE_SIZE = 14;
    private static final int PRI_PAGE_SIZE = 17;
    private static final int MEME_COLUMNS = 5;
    private static final int VIP_COLUMNS = 5;
    private static final int PRI_COLUMNS = 6;

    // number of pages per expression group: item count divided by page size, rounded up
    private static final int COMMON_PAGES = (int) (Math.ceil(80.0 / COMMON_PAGE_SIZE));
    /**
     * Worked out: 80/20 = 4, 36/14 rounds up to 3, 37/14 to 3 and 38/17 to 3, so 13 pages in all.
     * The item counts used here must agree with the slice bounds in initViewPager, or the page
     * counts and the slices no longer match.
     */
    private static final int MEME_PAGES = (int) (Math.ceil(36.0 / MEME_PAGE_SIZE));
    private static final int VIP_PAGES = (int) (Math.ceil(37.0 / VIP_PAGE_SIZE));
    private static final int PRI_PAGES = (int) (Math.ceil(38.0 / PRI_PAGE_SIZE));

    /**
     * One row of dots per group, filled in initIndicators with one dot per page of that group;
     * onPageSelected shows one row at a time.
     */
    private LinearLayout commonIndicator;
    private LinearLayout memeIndicator;
    private LinearLayout vipIndicator;
    private LinearLayout priIndicator;
    /**
     * Gets no dots in initIndicators, and only the last branch of onPageSelected makes it visible.
     */
    private LinearLayout mPriIndicator;

    private ViewPager viewPager;
    private ScrollableTabGroup tabGroup;
    /**
     * Clickable image tabs; onPageSelected highlights child i whenever it selects tab i, and
     * onClick compares the clicked view against children 0 to 3.
     */
    private LinearLayout imageTab;


    /**
     * Every pager page in adapter order; bindEditText and setMaxLength fan out to each page, so
     * they rely on init having filled this list in the constructor.
     */
    private List<ExpressionGridView> gridViews;

    public ExpressionPanel(Context context) {
        super(context);
        init(context);
    }

    public ExpressionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Gives the dot at selectPage the selected drawable and every other child the normal one; an
     * index outside the row leaves all dots normal.
     */
    private void updatePointIndicator(LinearLayout indicator, int selectPage) {
        for (int i = 0, count = indicator.getChildCount(); i < count; i++) {
            indicator.getChildAt(i).setBackgroundResource(selectPage == i ? R.drawable.img_expression_point_selected : R.drawable.img_expression_point_normal);
        }
    }

    /**
     * The layout must be inflated before any findViewById call below, and the pager is built
     * before the tabs and dots.
     */
    private void init(Context context) {
        inflate(context, R.layout.layout_expression, this);

        initViewPager();
        tabGroup = (ScrollableTabGroup) findViewById(R.id.expression_title_tab);
        tabGroup.setOnTabChangeListener(this);
        tabGroup.setTabTexts(getResources().getStringArray(R.array.expression_bottom_classify_title));
        imageTab = (LinearLayout) findViewById(R.id.expression_image_tab);
        for (int i = 0; i < imageTab.getChildCount(); i++) {
            imageTab.getChildAt(i).setOnClickListener(this);
        }
        // Image tab 0 starts highlighted to match the pager opening on page 0, just as the first
        // common dot is selected at the end of initIndicators.
        imageTab.getChildAt(0).setBackgroundResource(com.xiaoneng.xnchatui.R.color.main_bg);
        initIndicators();
    }

    private void initIndicators() {
        commonIndicator = (LinearLayout) findViewById(R.id.layout_common_expression_indicator);
        memeIndicator = (LinearLayout) findViewById(R.id.layout_meme_expression_indicator);
        vipIndicator = (LinearLayout) findViewById(R.id.layout_vip_expression_indicator);
        priIndicator = (LinearLayout) findViewById(R.id.layout_pri_expression_indicator);
        mPriIndicator = (LinearLayout) findViewById(R.id.layout_m_pri_expression_indicator);

        // Dots are added in the same group order as the pages (common, meme, pri, vip), each with
        // 4 dp of margin on both sides.
        for (int i = 0; i < COMMON_PAGES; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.drawable.img_expression_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DisplayUtils.dpToPx(4);
            layoutParams.rightMargin = DisplayUtils.dpToPx(4);
            commonIndicator.addView(imageView, layoutParams);
        }

        for (int i = 0; i < MEME_PAGES; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.drawable.img_expression_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DisplayUtils.dpToPx(4);
            layoutParams.rightMargin = DisplayUtils.dpToPx(4);
            memeIndicator.addView(imageView, layoutParams);
        }

        for (int i = 0; i < PRI_PAGES; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.drawable.img_expression_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DisplayUtils.dpToPx(4);
            layoutParams.rightMargin = DisplayUtils.dpToPx(4);
            priIndicator.addView(imageView, layoutParams);
        }

        for (int i = 0; i < VIP_PAGES; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.drawable.img_expression_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DisplayUtils.dpToPx(4);
            layoutParams.rightMargin = DisplayUtils.dpToPx(4);
            vipIndicator.addView(imageView, layoutParams);
        }

        // Only the common row is primed; the other rows show all normal dots until onPageSelected
        // marks one.
        updatePointIndicator(commonIndicator, 0);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_expression);
        viewPager.setOnPageChangeListener(this);

        // The array needs at least 191 entries, because the last pri slice ends at index 191; a
        // shorter array makes subList throw IndexOutOfBoundsException.
        List<String> strings = Arrays.asList(getResources().getStringArray(R.array.expression_codes));
        gridViews = new ArrayList<ExpressionGridView>();

        for (int i = 0; i < COMMON_PAGES; i++) {
            // Common slices run 0-20, 20-40, 40-60 and 60-80, and the absolute start is passed as
            // the offset.
            int start = i * COMMON_PAGE_SIZE;
            int end = Math.min(start + COMMON_PAGE_SIZE, 80);
            List<String> subList = strings.subList(start, end);

            ExpressionGridView gridView = new ExpressionGridView(getContext(), COMMON_PAGE_SIZE + 1, COMMON_COLUMNS);
            gridView.setData(strings, subList, false, false, false, start);
            gridViews.add(gridView);
        }

        for (int i = 0; i < MEME_PAGES; i++) {
            // Meme items sit at indices 80 to 116: slices 80-94, 94-108 and 108-116 (8 items on
            // the last page). Unlike common, the offset passed is relative to the group: 0, 14,
            // 28.
            int start = 80 + i * MEME_PAGE_SIZE;
            int end = Math.min(start + MEME_PAGE_SIZE, 116);
            List<String> subList = strings.subList(start, end);

            ExpressionGridView gridView = new ExpressionGridView(getContext(), MEME_PAGE_SIZE + 1, MEME_COLUMNS);
            gridView.setData(strings, subList, true, false, false, i * MEME_PAGE_SIZE);
            gridViews.add(gridView);
        }

        for (int i = 0; i < PRI_PAGES; i++) {
            // Pri items start at 80 + 73 = 153, after the 36 meme and 37 vip entries, although pri
            // pages come before vip pages in the pager. Slices are 153-170, 170-187 and 187-191,
            // with offsets 0, 17, 34.
            int start = 80 + 73 + i * PRI_PAGE_SIZE;
            int end = Math.min(start + PRI_PAGE_SIZE, 191);
            List<String> subList = strings.subList(start, end);

            ExpressionGridView gridView = new ExpressionGridView(getContext(), PRI_PAGE_SIZE + 1, PRI_COLUMNS);
            gridView.setData(strings, subList, false, false, true, i * PRI_PAGE_SIZE);
            gridViews.add(gridView);
        }

        for (int i = 0; i < VIP_PAGES; i++) {
            // Vip items sit at indices 116 to 153: slices 116-130, 130-144 and 144-153, with
            // offsets 0, 14, 28. These pages fill pager positions 10 to 12.
            int start = 116 + i * VIP_PAGE_SIZE;
            int end = Math.min(start + VIP_PAGE_SIZE, 153);
            List<String> subList = strings.subList(start, end);

            ExpressionGridView gridView = new ExpressionGridView(getContext(), VIP_PAGE_SIZE + 1, VIP_COLUMNS);
            gridView.setData(strings, subList, false, true, false, i * VIP_PAGE_SIZE);
            gridViews.add(gridView);
        }

        // The order of gridViews fixes the position ranges that onPageSelected and onTabChanged
        // assume: 0-3 common, 4-6 meme, 7-9 pri, 10-12 vip.
        ViewPagerAdapter<ExpressionGridView> adapter = new ViewPagerAdapter<ExpressionGridView>(gridViews);
        viewPager.setAdapter(adapter);
    }

    /**
     * Sets every image tab to the given background resource; callers then re-highlight the tab
     * they want.
     */
    private void setDefultBg(int color) {
        for (int i = 0; i < imageTab.getChildCount(); i++) {
            imageTab.getChildAt(i).setBackgroundResource(color);
        }
    }

    /**
     * Hands the same EditText and autoClear flag to every page.
     */
    public void bindEditText(EditText editText, boolean autoClear) {
        for (ExpressionGridView gridView : gridViews) {
            gridView.bindEditText(editText, autoClear);
        }
    }

    public void setTabTextColor(ColorStateList colorStateList) {
        tabGroup.setTabTextColor(colorStateList);
    }

    public void setTabTextSize(int textSize) {
        tabGroup.setTabTextSize(textSize);
    }

    /**
     * Each time the panel becomes visible, the user's level is read again, and the badges for
     * levels 4, 5 and 11 are hidden once the level reaches them. For example, level 6 hides the
     * first two and keeps the level 11 badge. Badges are only ever hidden here, and the same
     * thresholds gate image tabs 1 to 3 in onClick.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            final long userLevel = LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance()).getLevel();
            if (userLevel >= 4) {
                findViewById(R.id.imgLeve4).setVisibility(GONE);
            }
            if (userLevel >= 5) {
                findViewById(R.id.imgLeve5).setVisibility(GONE);
            }
            if (userLevel >= 11) {
                findViewById(R.id.imgLeve11).setVisibility(GONE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setDefultBg(com.xiaoneng.xnchatui.R.color.white);
        if (position < COMMON_PAGES) {
            tabGroup.selectTab(0);
            updatePointIndicator(commonIndicator, position);
            commonIndicator.setVisibility(View.VISIBLE);
            memeIndicator.setVisibility(View.INVISIBLE);
            vipIndicator.setVisibility(View.INVISIBLE);
            priIndicator.setVisibility(View.INVISIBLE);
            mPriIndicator.setVisibility(View.INVISIBLE);
            imageTab.getChildAt(0).setBackgroundResource(com.xiaoneng.xnchatui.R.color.main_bg);
        } else if (position >= COMMON_PAGES && position < COMMON_PAGES + MEME_PAGES) {
            tabGroup.selectTab(1);
            updatePointIndicator(memeIndicator, position - COMMON_PAGES);
            commonIndicator.setVisibility(View.INVISIBLE);
            memeIndicator.setVisibility(View.VISIBLE);
            priIndicator.setVisibility(View.INVISIBLE);
            vipIndicator.setVisibility(View.INVISIBLE);
            mPriIndicator.setVisibility(View.INVISIBLE);
            imageTab.getChildAt(1).setBackgroundResource(com.xiaoneng.xnchatui.R.color.main_bg);
        } else if (position >= COMMON_PAGES + MEME_PAGES && position < COMMON_PAGES + MEME_PAGES + PRI_PAGES) {
            tabGroup.selectTab(2);
            updatePointIndicator(priIndicator, position - COMMON_PAGES - MEME_PAGES);
            commonIndicator.setVisibility(View.INVISIBLE);
            memeIndicator.setVisibility(View.INVISIBLE);
            priIndicator.setVisibility(View.VISIBLE);
            vipIndicator.setVisibility(View.INVISIBLE);
            mPriIndicator.setVisibility(View.INVISIBLE);
            imageTab.getChildAt(2).setBackgroundResource(com.xiaoneng.xnchatui.R.color.main_bg);
        } else if (position >= COMMON_PAGES + MEME_PAGES + PRI_PAGES && position < COMMON_PAGES + MEME_PAGES + PRI_PAGES + VIP_PAGES) {
            tabGroup.selectTab(3);
            updatePointIndicator(vipIndicator, position - COMMON_PAGES - MEME_PAGES - PRI_PAGES);
            commonIndicator.setVisibility(View.INVISIBLE);
            memeIndicator.setVisibility(View.INVISIBLE);
            vipIndicator.setVisibility(View.VISIBLE);
            priIndicator.setVisibility(View.INVISIBLE);
            mPriIndicator.setVisibility(View.INVISIBLE);
            imageTab.getChildAt(3).setBackgroundResource(com.xiaoneng.xnchatui.R.color.main_bg);
        } else {
            tabGroup.selectTab(4);
            updatePointIndicator(mPriIndicator, position - COMMON_PAGES - MEME_PAGES - PRI_PAGES - VIP_PAGES);
            commonIndicator.setVisibility(View.INVISIBLE);
            memeIndicator.setVisibility(View.INVISIBLE);
            vipIndicator.setVisibility(View.INVISIBLE);
            priIndicator.setVisibility(View.INVISIBLE);
            mPriIndicator.setVisibility(View.VISIBLE);
            imageTab.getChildAt(4).setBackgroundResource(com.xiaoneng.xnchatui.R.color.main_bg);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Compares oldIndex and moves the pager to the first page of that group: 0 to page 0, 1 to 4,
     * 2 to 7 and 3 to 10. Any other value asks for position 13, the sum of all four page counts.
     */
    @Override
    public void onTabChanged(ScrollableTabGroup parent, View tab, int oldIndex) {
        if (oldIndex == 0) {
            viewPager.setCurrentItem(0);
        } else if (oldIndex == 1) {
            viewPager.setCurrentItem(COMMON_PAGES);
        } else if (oldIndex == 2) {
            viewPager.setCurrentItem(COMMON_PAGES + MEME_PAGES);
        } else if (oldIndex == 3) {
            viewPager.setCurrentItem(COMMON_PAGES + MEME_PAGES + PRI_PAGES);
        } else {
            viewPager.setCurrentItem(COMMON_PAGES + MEME_PAGES + PRI_PAGES + VIP_PAGES);
        }

    }

    /**
     * Forwards the length limit to every page.
     */
    public void setMaxLength(int length) {
        for (ExpressionGridView gridView : gridViews) {
            gridView.setMaxLength(length);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        setDefultBg(com.xiaoneng.xnchatui.R.color.white);
        v.setBackgroundResource(com.xiaoneng.xnchatui.R.color.main_bg);
        long userLevel = LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance()).getLevel();
        if (v == imageTab.getChildAt(0)) {
            viewPager.setCurrentItem(0);
        } else if (v == imageTab.getChildAt(1) && userLevel >= 4) {
            viewPager.setCurrentItem(COMMON_PAGES);
        } else if (v == imageTab.getChildAt(2) && userLevel >= 5) {
            viewPager.setCurrentItem(COMMON_PAGES + MEME_PAGES);
        } else if (v == imageTab.getChildAt(3) && userLevel >= 11) {
            viewPager.setCurrentItem(COMMON_PAGES + MEME_PAGES + PRI_PAGES);
        } else {
            v.setBackgroundResource(com.xiaoneng.xnchatui.R.color.white);
        }
        // Runs for every click, whether or not the pager moved.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
