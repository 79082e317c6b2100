/*
 * Tabbed rank screen that pages between a weekly and a monthly rank fragment, plus a total rank
 * fragment when LiveCommonData.isAutoScroll() is true. ButterKnife binds the tab group and the
 * pager in onCreate, and from then on the two are kept in step. A tab change moves the pager
 * through selectTabItem, and a page selection highlights the matching tab and records the shown
 * fragment in mCurrentFragment. Each tab change is also reported to SensorsAutoTrackUtils with an
 * id chosen by tab index, and the close button finishes the activity.
 */
package com.welnotix.android.activity.mobile.show;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.adapter.FragmentViewPagerAdapter;
import com.welnotix.android.fragment.live.mobile.SupportMonthlyRankFragment;
import com.welnotix.android.fragment.live.mobile.SupportTotalRankFragment;
import com.welnotix.android.fragment.live.mobile.SupportWeeklyRankFragment;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.widget.common.CompatibleViewPager;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.ArrayList;
import java.util.List;

/**
 * 送礼榜
 */
@SensorsDataIgnoreTrackAppViewScreen
@EnableDragToClose()
public class HistorySupportRankActivity extends ActionBarActivity implements View.OnClickListener, ScrollableTabGroup.OnTabChangeListener,ViewPager.OnPageChangeListener {

    /**
     * Keeps one page on each side of the current one alive in the pager.
     */
    private static final int OFF_SCREEN_PAGE = 1;
    /**
     * The order here fixes the page positions, and it must match the order of the titles passed to
     * the adapter and the tab group.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    @BindView(R.id.action_bar_fav_navigation)
    ScrollableTabGroup mFavNavigation;

    @BindView(R.id.content_viewpager)
    CompatibleViewPager mViewPager;

    private Fragment mCurrentFragment;

    private void initColor() {
        this.findViewById(R.id.back_btn).setBackgroundColor(Color.parseColor("#2d2741"));
        this.findViewById(R.id.title_layout).setBackgroundColor(Color.parseColor("#2d2741"));
        this.findViewById(R.id.content_viewpager).setBackgroundColor(Color.parseColor("#2d2741"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_support_rank_layout);
        // Binding must follow setContentView and come before the bound fields are used below.
        ButterKnife.bind(this);

        hideActionBar();

        mCurrentFragment = SupportWeeklyRankFragment.newInstance();
        mFragmentList.add(mCurrentFragment);
        mFragmentList.add(SupportMonthlyRankFragment.newInstance());
        String[] titles = getResources().getStringArray(R.array.live_support_tab_text);
        // The total rank fragment is added only in this branch. Otherwise the titles are cut to
        // their first two entries, so the number of tab titles always equals the number of pages.
        if (LiveCommonData.isAutoScroll()) {

            mFragmentList.add(SupportTotalRankFragment.newInstance());
        } else {
            // This assumes the title array has at least two entries.
            titles = new String[]{titles[0], titles[1]};
        }
        mViewPager.setScrollEnabled(true);
        mViewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), titles, mFragmentList));
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE);
        findViewById(R.id.A090t01b001).setOnClickListener(this);
        initColor();

        mFavNavigation.setOnTabChangeListener(this);
        mFavNavigation.resetTitles(titles);
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.A090t01b001) {
            this.finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onTabChanged(ScrollableTabGroup tabGroup, View view, int index) {
        this.selectTabItem(index);
        // Index 0 and index 1 each have their own tracking id, and any other index, which is the
        // total tab when it is present, uses the third.
        if (index == 0) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(view, "A090t01b002");
        } else if (index == 1) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(view, "A090t01b003");
        } else {
            SensorsAutoTrackUtils.getInstance().trackViewClick(view, "A090t01b004");
        }
    }

    public void selectTabItem(int index) {
        // Guards against a call made before ButterKnife has bound the pager.
        if (mViewPager != null) {
            this.mViewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes mFragmentList directly, so this relies on the adapter showing the
        // same list in the same order.
        mCurrentFragment = mFragmentList.get(position);
        mFavNavigation.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
