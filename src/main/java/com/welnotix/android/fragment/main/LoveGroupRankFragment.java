/*
 * Shows a group ranking split into day, week, month and total pages, each a RankListFragment built
 * with the same sort value taken from the fragment arguments. Four tab layouts act as the page
 * selector: onClick maps a tab id to an index, and switchTab restyles all four tabs through
 * selectTab and then moves the pager. mCurrentIndex holds the selected index and is reset to 0
 * whenever the view is rebuilt. The page-change callbacks are empty, so tab styling follows tab
 * clicks and not pager moves.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welnotix.android.adapter.FragmentViewPagerAdapter;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.widget.common.IndexViewPager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

public class LoveGroupRankFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private LinearLayout mDayRankTab;
    private LinearLayout mWeekRankTab;
    private LinearLayout mMonthRankTab;
    private LinearLayout mTotalRankTab;
    private IndexViewPager mViewPager;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private int mCurrentIndex;
    /**
     * Sort value from the arguments; it stays 0 when no arguments were set.
     */
    private int mRankSort;
    public static final String RANK_SORT = "rank_type";

    /**
     * Selected backgrounds indexed by tab position: outer tabs 0 and 3 use the left and right
     * shape drawables, middle tabs 1 and 2 use a plain color resource.
     */
    private final int[] mSelectedTabBg = new int[] {R.drawable.shape_fav_star_tab_bg_left,
            R.color.color_fav_second_tab_text,
            R.color.color_fav_second_tab_text,
            R.drawable.shape_fav_star_tab_bg_right};

    /**
     * These indexes must match the order in which pages are added to mFragmentList and the order
     * of titles in the tab text array.
     */
    private static final int TAB_DAY_RANK_INDEX = 0;
    private static final int TAB_WEEK_RANK_INDEX = 1;
    private static final int TAB_MONTH_RANK_INDEX = 2;
    private static final int TAB_TOTAL_RANK_INDEX = 3;

    public LoveGroupRankFragment() {
        super();
    }

    public static LoveGroupRankFragment newInstance(int sort) {
        LoveGroupRankFragment fragment = new LoveGroupRankFragment();
        Bundle args = new Bundle();
        args.putInt(RANK_SORT, sort);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mRankSort = getArguments().getInt(RANK_SORT);
        }
    }

    /**
     * Every child of the tab is cast to TextView, so a tab layout may hold only TextViews. A
     * selected tab gets white text on its background; an unselected one gets
     * color_rank_tab_item_selected text on a transparent background.
     */
    private void selectTab(int index, ViewGroup vg, boolean select) {
        vg.setBackgroundResource(select ? mSelectedTabBg[index]: com.faceunity.R.color.transparent);

        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView textView = (TextView) vg.getChildAt(i);
            textView.setTextColor(getResources().getColor(select ? com.xiaoneng.xnchatui.R.color.white : R.color.color_rank_tab_item_selected));
        }
    }

    /**
     * Does nothing before onCreateView or when the tab is already current, so tapping the selected
     * tab has no effect. Any index above 2, out-of-range values included, falls to the total
     * branch. Example: index 2 paints the month tab with mSelectedTabBg[2] and white text, resets
     * the other three, and shows pager page 2.
     */
    private void switchTab(int index) {
        if (mViewPager == null)
            return;
        if (mCurrentIndex == index)
            return;

        mCurrentIndex = index;

        switch(index){
            case TAB_DAY_RANK_INDEX:
                selectTab(0, mDayRankTab, true);
                selectTab(1, mWeekRankTab, false);
                selectTab(2, mMonthRankTab, false);
                selectTab(3, mTotalRankTab, false);
                break;
            case TAB_WEEK_RANK_INDEX:
                selectTab(0, mDayRankTab, false);
                selectTab(1, mWeekRankTab, true);
                selectTab(2, mMonthRankTab, false);
                selectTab(3, mTotalRankTab, false);
                break;
            case TAB_MONTH_RANK_INDEX:
                selectTab(0, mDayRankTab, false);
                selectTab(1, mWeekRankTab, false);
                selectTab(2, mMonthRankTab, true);
                selectTab(3, mTotalRankTab, false);
                break;
            case TAB_TOTAL_RANK_INDEX:
            default:
                selectTab(0, mDayRankTab, false);
                selectTab(1, mWeekRankTab, false);
                selectTab(2, mMonthRankTab, false);
                selectTab(3, mTotalRankTab, true);
                break;
        }

        mViewPager.setCurrentItem(mCurrentIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_love_group_rank, null);
        mViewPager = (IndexViewPager) view.findViewById(R.id.rank_view_pager);

        mDayRankTab = (LinearLayout) view.findViewById(R.id.id_day_rank_tab);
        mTotalRankTab = (LinearLayout) view.findViewById(R.id.id_total_rank_tab);
        mWeekRankTab = (LinearLayout) view.findViewById(R.id.id_tab_rank_week_layout);
        mMonthRankTab = (LinearLayout) view.findViewById(R.id.id_tab_rank_month_layout);

        mDayRankTab.setOnClickListener(this);
        mTotalRankTab.setOnClickListener(this);
        mWeekRankTab.setOnClickListener(this);
        mMonthRankTab.setOnClickListener(this);

        String[] loveGroupArray = getResources().getStringArray(R.array.love_group_rank_tab_text);
        // The list is a field that outlives view recreation, so it is cleared before refilling;
        // otherwise a rebuild would leave eight pages.
        mFragmentList.clear();
        mFragmentList.add(RankListFragment.newInstance(mRankSort, "day"));
        mFragmentList.add(RankListFragment.newInstance(mRankSort, "week"));
        mFragmentList.add(RankListFragment.newInstance(mRankSort, "month"));
        mFragmentList.add(RankListFragment.newInstance(mRankSort, "total"));
        // Titles come from the string array and pages from the list; the child fragment manager
        // makes the pages children of this fragment.
        FragmentViewPagerAdapter fragmentViewPagerAdapter = new FragmentViewPagerAdapter(getChildFragmentManager(), loveGroupArray, mFragmentList);
        mViewPager.setAdapter(fragmentViewPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        // Scrolling is switched off on the pager, so pages change through switchTab on tab clicks.
        mViewPager.setCanScroll(false);
        mViewPager.setCurrentItem(0, true);
        // Matches the pager's start page so switchTab's same-index check holds; the tab styles are
        // not set here.
        mCurrentIndex = 0;
        return view;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.id_day_rank_tab) {
            switchTab(TAB_DAY_RANK_INDEX);
        } else if (viewId == R.id.id_tab_rank_week_layout) {
            switchTab(TAB_WEEK_RANK_INDEX);
        } else if (viewId == R.id.id_tab_rank_month_layout) {
            switchTab(TAB_MONTH_RANK_INDEX);
        } else if (viewId == R.id.id_total_rank_tab) {
            switchTab(TAB_TOTAL_RANK_INDEX);
        }
        // Records every click, including ids not handled above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Left empty, so a pager selection change updates neither the tab styles nor mCurrentIndex.
     */
    @Override
    public void onPageSelected(int position) {

    }

}
