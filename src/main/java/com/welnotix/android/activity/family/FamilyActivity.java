/*
 * Hosts four family list pages in a ViewPager whose tabs sit in a custom action bar view, and
 * keeps tab and page selection in step through onTabChanged and onPageSelected. On each page
 * change and on each resume, the visible fragment is asked to refresh if it implements
 * RefreshDelayWithoutData or Updatable. For logged-in users, each resume reloads the user's family
 * from Cache. It then shows one action icon that opens either family creation or that family's
 * details.
 */
package com.welnotix.android.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.adapter.FragmentViewPagerAdapter;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.fragment.family.FamilyListFragment;
import com.welnotix.android.fragment.family.FamilyRankListFragment;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.welnotix.android.widget.main.ActionBarCustomTabView;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.ArrayList;
import java.util.List;

@EnableDragToClose()
public class FamilyActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener, FamilyListFragment.DataProvider, ScrollableTabGroup.OnTabChangeListener {
    /**
     * With four pages, an off-screen limit of 4 lets the ViewPager keep every page's fragment
     * attached instead of recreating pages as the user swipes.
     */
    private static final int OFF_SCREEN_PAGE = 4;

    private ViewPager mViewPager;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private Fragment mCurrentFragment;
    private ActionBarCustomTabView mCustomTabView;

    private long mFamilyId;
    private FamilyInfoResult mResult;

    private String mFamilyName;

    @Override
    public int getCurPage() {
        // Fragments call this through DataProvider; before initViews has bound the pager it
        // reports page 0.
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    private void initActionBar() {
        mCustomTabView = new ActionBarCustomTabView(this);
        this.getActionBarController().setCustomView(mCustomTabView);
        this.getActionBarController().showAlternate();
        this.getActionBarController().setHeight(getResources().getDimensionPixelSize(R.dimen.action_bar_second_page_max_height));
        mCustomTabView.setActionBarTitle(this.getTitle().toString());
        // The tab labels and the pager titles in initViews come from the same string array, so a
        // tab index and a page index refer to the same page.
        mCustomTabView.setTabsFromResource(R.array.family_main_page_tab_array);
        mCustomTabView.setOnTabChangeListener(this);
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.content_viewpager);

        String[] tabsTitle = getResources().getStringArray(R.array.family_main_page_tab_array);
        final FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), tabsTitle, mFragmentList);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_viewpager);

        initActionBar();

        initViews();

        // The list is filled after initViews has handed it to the adapter. Its order must follow
        // the tab array: index 0 is the rank list, and 1 to 3 are the hot, new and member-count
        // lists. Each fragment gets its own index as the second argument.
        mCurrentFragment = FamilyRankListFragment.newInstance(0).setDataProvider(this);
        mFragmentList.add(mCurrentFragment);

        mFragmentList.add(FamilyListFragment.newInstance(Enums.FamilyListType.HOT.ordinal(), 1).setDataProvider(this));
        mFragmentList.add(FamilyListFragment.newInstance(Enums.FamilyListType.NEW.ordinal(), 2).setDataProvider(this));
        mFragmentList.add(FamilyListFragment.newInstance(Enums.FamilyListType.MEMBER_COUNT.ordinal(), 3).setDataProvider(this));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mCustomTabView.selectTab(position);
        mCurrentFragment = mFragmentList.get(position);
        refreshWithoutData();
    }

    private void refreshWithoutData() {
        // Reads the index back from the pager, which by now equals the position passed to
        // onPageSelected; pages that do not implement the interface are left alone.
        Fragment fragment = mFragmentList.get(mViewPager.getCurrentItem());
        if (fragment instanceof RefreshDelayWithoutData) {
            ((RefreshDelayWithoutData) fragment).refreshDelayWithoutData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment fragment = mFragmentList.get(mViewPager.getCurrentItem());
        if (fragment instanceof Updatable) {
            ((Updatable) fragment).update();
        }

        if (UserUtils.isLoggedIn()) {
            showFamilyActiveView();
        }
    }

    private void showFamilyActiveView() {
        // Only the last flag is set; mResult is read from Cache right after this call, so it
        // reflects the cache as it stands at this point.
        RequestUtils.refreshUserInfoFlags(this, false, false, false, false, false, true);

        mResult = Cache.getMyFamily();
        if (mResult != null && mResult.getData() != null) {
            mFamilyId = mResult.getData().getId();
            mFamilyName = mResult.getData().getFamilyName();
        } else {
            mFamilyId = 0;
            mFamilyName = null;
        }

        if (mCustomTabView != null) {
            // The old icon is removed before a new one is added, so each resume leaves one family
            // action instead of adding another.
            mCustomTabView.removeLastAction();
            // For example, no cached family gives id 0 and name null, so the create icon is shown;
            // id 12 with a non-empty name gives the enter icon.
            int imageResId = (mFamilyId == 0 || StringUtils.isEmpty(mFamilyName)) ? R.drawable.icon_create_family : R.drawable.icon_enter_family;
            mCustomTabView.addImageActionWithResId(imageResId).setClickListener(new OnActionClickListener() {
                @Override
                public void onActionClick(Action action) {
                    // Login is checked again at click time, since the user may log out after the
                    // icon was added. The create-or-details choice repeats the icon's test, using
                    // the fields as they are when clicked.
                    if (UserUtils.isLoggedIn()) {
                        if (mFamilyId == 0 || StringUtils.isEmpty(mFamilyName)) {
                            startActivity(new Intent(FamilyActivity.this, FamilyCreateActivity.class));
                        } else {
                            Intent intent = new Intent(FamilyActivity.this, FamilyDetailsActivity.class);
                            intent.putExtra("family_id", mFamilyId);
                            intent.putExtra("family_name", mFamilyName);
                            intent.putExtra("applying_family_id", mApplyFamilyId);
                            startActivity(intent);
                        }
                    } else {
                        AppUtils.showLogin(FamilyActivity.this);
                    }
                }
            });
        }
    }

    private String mApplyFamilyId;

    @Override
    public void onTabChanged(ScrollableTabGroup tab, View selectedView, int selectedIndex) {
        // The check stops the pager from being set again when tab and page already agree, such as
        // after onPageSelected has moved the tab.
        if (mViewPager.getCurrentItem() != selectedIndex) {
            mViewPager.setCurrentItem(selectedIndex);
        }
    }
}
