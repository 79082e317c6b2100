/*
 * Hosts the ranking screen: a tab strip and a pager of four child ranking fragments, each tab
 * bound to the fragment at the same index. Choosing a tab moves the pager through onTabChanged,
 * and a page selection moves the tab strip back through onPageSelected, so the two stay in step.
 * Tab titles come from a string array resource and are paired with mFragmentList by position in
 * the pager adapter. The close button finishes the host activity.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welnotix.android.adapter.FragmentViewPagerAdapter;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.common.IndexViewPager;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

public class RankPageFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener,ScrollableTabGroup.OnTabChangeListener {

    private IndexViewPager mPager;
    private ScrollableTabGroup mTab;
    private IFontTextView mBackBtn;

    /**
     * Order matters: index i here is the page for tab i, and onTabChanged reads this list by tab
     * position.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    /**
     * Holds the fragment of the most recently chosen tab; it starts as the first page when the
     * view is built.
     */
    private Fragment mCurFragment;

    /**
     * These values are passed to the child fragments' newInstance to pick which ranking each page
     * shows; they are public, static and not final.
     */
    public static int STAR_RANK_TAB_SORT = 0;
    public static int RICH_USER_RANK_TAB_SORT = 1;
    public static int LOVE_GROUP_RANK_TAB_SORT = 2;
    public static int GIFT_WEEK_STAR_RANK_TAB_SORT = 3;
    public static int WONDER_DAY_RANK_TAB_SORT = 4;

    /**
     * 创建RankPageFragment
     * @return 返回RankPageFragment对象
     */
    public static RankPageFragment newInstance() {
        return new RankPageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView =  inflater.inflate(R.layout.rank_page_fragment, null);
        mBackBtn = (IFontTextView) contentView.findViewById(R.id.img_abc_close);
        mPager = (IndexViewPager) contentView.findViewById(R.id.rank_pager);
        mPager.setCanScroll(true);//允许滑动翻页
        mTab = (ScrollableTabGroup) contentView.findViewById(R.id.action_bar_fav_navigation);

        String []tabs = getResources().getStringArray(R.array.rank_tab_text);
        // onCreateView can run again on the same instance when the view is rebuilt; clearing first
        // stops the list growing past four pages.
        mFragmentList.clear();
        mCurFragment = StarWealthRankFragment.newInstance(STAR_RANK_TAB_SORT);
        mFragmentList.add(mCurFragment);
        mFragmentList.add(StarWealthRankFragment.newInstance(RICH_USER_RANK_TAB_SORT));
        mFragmentList.add(LoveGroupRankFragment.newInstance(LOVE_GROUP_RANK_TAB_SORT));
        mFragmentList.add(WeekGiftRankFragment.newInstance());

        // The adapter pairs each title in tabs with the fragment at the same index and uses the
        // child fragment manager, so the pages live inside this fragment.
        mPager.setAdapter(new FragmentViewPagerAdapter(getChildFragmentManager(),tabs,mFragmentList));
        mPager.setOnPageChangeListener(this);
        // Keeps one page on each side of the current one alive, so neighbouring tabs are not
        // rebuilt on every switch.
        mPager.setOffscreenPageLimit(1);

        mTab.setOnTabChangeListener(this);
        // Applied after setup, this leaves the pager changed only by tab clicks going through
        // onTabChanged.
        mPager.setCanScroll(false);//不允许滑动翻页

        mBackBtn.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors a pager page change back onto the tab strip.
        mTab.selectTab(position);
    }

    @Override
    public void onTabChanged(ScrollableTabGroup tabGroup, View v, int position) {
        // The null check covers a tab event before onCreateView has set mPager; position must be
        // below the list size (four) or get throws.
        if (mPager != null){
            mCurFragment = mFragmentList.get(position);
            mPager.setCurrentItem(position,true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in options menu callbacks of its host.
        this.setHasOptionsMenu(true);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the close button finishes the activity, but the click is reported for every view
        // routed here.
        if (v == mBackBtn){
            getActivity().finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
