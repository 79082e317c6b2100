/*
 * Shows live-room rankings as swipeable pages under a scrollable tab strip, and closes itself when
 * the back view is tapped or when a gift-send or public-message notification arrives. onCreate
 * builds the page list and then wires up the adapter, titles and listeners. The tab strip and the
 * pager keep each other in step: a tab tap moves the pager, and the pager's page-selected callback
 * highlights the tab. The observers registered in onCreate are removed in onDestroy, so the
 * activity gets no notifications after it is gone.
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
import com.welnotix.android.fragment.live.mobile.LiveGuardRankFragment;
import com.welnotix.android.fragment.live.mobile.LiveManagerRankFragment;
import com.welnotix.android.fragment.live.mobile.LiveOnlineRankFragment;
import com.welnotix.android.fragment.live.mobile.LiveSocietyRankFragment;
import com.welnotix.android.fragment.live.mobile.MobileLiveLovegGroupRankFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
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

@SensorsDataIgnoreTrackAppViewScreen
@EnableDragToClose
public class LiveRankActivity extends ActionBarActivity implements View.OnClickListener, ScrollableTabGroup.OnTabChangeListener, ViewPager.OnPageChangeListener, OnDataChangeObserver {
    /**
     * Keeps one page on each side of the current one alive, so neighbouring rank lists are not
     * rebuilt on every swipe.
     */
    private static final int OFF_SCREEN_PAGE = 1;
    /**
     * Intent extra naming the page to open first; a missing extra or 0 leaves the first page
     * shown.
     */
    public static String PAGE_NUMBER_INTENT = "PAGE_NUMBER_INTENT";
    /**
     * Page fragments in tab order, so index i in this list is both page i and tab i.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    @BindView(R.id.action_bar_fav_navigation)
    ScrollableTabGroup mFavNavigation;
    @BindView(R.id.content_viewpager)
    CompatibleViewPager mViewPager;
    private Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_rank_layout);
        ButterKnife.bind(this);
        hideActionBar();
        mCurrentFragment = LiveOnlineRankFragment.newInstance();
        mFragmentList.add(((LiveOnlineRankFragment) mCurrentFragment));
        // Mobile rooms get only the online ranking page and the alternate title array, while other
        // rooms get five pages and the full title array. The same test picks the titles passed to
        // the adapter below, so tabs and pages come from one choice.
        if (!LiveCommonData.isMobileRoom()) {
            mFragmentList.add(LiveManagerRankFragment.newInstance());
            mFragmentList.add(LiveGuardRankFragment.newInstance());
            mFragmentList.add(MobileLiveLovegGroupRankFragment.newInstance());
            mFragmentList.add(LiveSocietyRankFragment.newInstance());
            mFavNavigation.resetTitles(getResources().getStringArray(R.array.live_rank_text));
        }else{
            mFavNavigation.resetTitles(getResources().getStringArray(R.array.live_rank_text_gm));
        }

        mViewPager.setScrollEnabled(true);
        mViewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), LiveCommonData.isMobileRoom() ? getResources().getStringArray(R.array.live_rank_text_gm) : getResources().getStringArray(R.array.live_rank_text), mFragmentList));
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE);
        findViewById(R.id.A089b001).setOnClickListener(this);
        initColor();
        mFavNavigation.setOnTabChangeListener(this);
        // Example: an extra of 2 in a non-mobile room opens the page at index 2, while a missing
        // extra or any value of 0 or below keeps page 0.
        int pageNumber = getIntent().getIntExtra(PAGE_NUMBER_INTENT, 0);
        if (pageNumber > 0){
            selectTabItem(pageNumber);
        }
        // Both keys lead to finish() in onDataChanged, and both registrations are removed together
        // in onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.SELECT_SEND_GIFT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.PUBLIC_MESSAGE, this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Any other key that reaches this observer is ignored.
        if (IssueKey.SELECT_SEND_GIFT.equals(key) || IssueKey.PUBLIC_MESSAGE.equals(key)){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Paints the back button, the title bar and the pager in one shared colour. It looks the views
     * up by id, so it must run after the layout is set.
     */
    private void initColor(){
        findViewById(R.id.back_btn).setBackgroundColor(Color.parseColor("#2d2741"));
        findViewById(R.id.title_layout).setBackgroundColor(Color.parseColor("#2d2741"));
        findViewById(R.id.content_viewpager).setBackgroundColor(Color.parseColor("#2d2741"));
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.A089b001){
            finish();
        }
        // The click is reported whether or not it closed the screen.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int id) {
        // Runs after a swipe and after selectTabItem, so the tracked fragment and the highlighted
        // tab follow the pager in both cases.
        mCurrentFragment = mFragmentList.get(id);
        mFavNavigation.selectTab(id);
    }

    @Override
    public void onTabChanged(ScrollableTabGroup iTabGroup, View view, int id) {
        // Moving the pager triggers onPageSelected, which then selects this tab in the strip.
        selectTabItem(id);
        if (id==0) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(view, "A089b002");
        }else if (id==1) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(view, "A089b003");
        }else if (id==2) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(view, "A089b004");
        }else{
            SensorsAutoTrackUtils.getInstance().trackViewClick(view, "A089b005");
        }
    }

    /**
     * Does nothing when the pager is not bound yet. Otherwise a change of page calls back into
     * onPageSelected.
     */
    public void selectTabItem(int id ){
        if (mViewPager != null) {
            mViewPager.setCurrentItem(id);
        }
    }
}
