/*
 * Shows a tab strip over a pager of child fragments, and the set of children depends on login
 * state. It sends refresh, update, visibility and sliding-up calls to the current child.
 * initFragment rebuilds matching title and fragment lists, then onCreateView and the login
 * notifications attach a new adapter and reset the tab strip from them. A tab tap moves the pager,
 * and a page change marks the current child, highlights its tab, auto-refreshes it and sends a
 * tracking event. Observers added in onCreateView are removed in onDestroyView.
 */
package com.welnotix.android.fragment.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.fragment.ParentVisibleCallback
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.OnSlidingUpListener
import com.welnotix.android.helper.RefreshDelayWithoutData
import com.welnotix.android.helper.Updatable
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.widget.common.CompatibleViewPager
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.welnotix.android.widget.webView.WebViewFragment
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import com.zallevan.android.R
import org.json.JSONObject

@SensorsDataIgnoreTrackAppViewScreen
class FavFragment : BaseFragment(), ViewPager.OnPageChangeListener, Updatable, RefreshDelayWithoutData,
    OnSlidingUpListener, ScrollableTabGroup.OnTabChangeListener, View.OnClickListener, OnDataChangeObserver {

    private var mFavNavigation: ScrollableTabGroup? = null
    private var mViewPager: CompatibleViewPager? = null

    private var mView: View? = null
    /**
     * titles and mFragmentList match by index, so entry i of one names entry i of the other. Only
     * initFragment fills them, and every adapter and tab reset reads both.
     */
    private val mFragmentList: MutableList<Fragment> = ArrayList()
    private val titles: MutableList<String> = ArrayList()

    /**
     * Gets refresh, update, visibility and sliding-up calls; each check below uses `is`, so while
     * this is null nothing is passed on.
     */
    private var mCurrentFragment: Fragment? = null
    /**
     * These four are set only in initFragment; reading one before it runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mMyManageFragment: MyManageFragment
    lateinit var mMyGuardFragment: MyGuardFragment
    lateinit var mMyFavFragment: MyFavFragment
    lateinit var mLoveGroupFragment: WebViewFragment

    private var title_layout: View? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun immersionBarEnabled(): Boolean {
        return true
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        // Sets title_layout as the title bar under the status bar and uses dark status-bar icons.
        ImmersionBar.with(this)
                .titleBar(title_layout)
                .statusBarDarkFont(true)
                .init()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs on every view creation, so each new view gets new child instances and tabs that
        // match the current login state.
        initFragment()

        // The inflated view is kept across calls and reused. In the else branch it is detached
        // from its old parent by clearing that parent, and a new adapter is still set because
        // initFragment just rebuilt the lists.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_fav, null)
            title_layout = mView!!.findViewById(R.id.title_layout)
            mViewPager = mView!!.findViewById<View>(R.id.content_viewpager) as CompatibleViewPager
            mViewPager!!.setScrollEnabled(true)
            mViewPager!!.setAdapter(FragmentViewPagerAdapter(childFragmentManager, titles.toTypedArray(), mFragmentList))
            mViewPager!!.addOnPageChangeListener(this)
        } else {
            (mView!!.parent as? ViewGroup)?.removeAllViews()
            mViewPager!!.setAdapter(FragmentViewPagerAdapter(childFragmentManager, titles.toTypedArray(), mFragmentList))
        }

        mFavNavigation = mView!!.findViewById<View>(R.id.action_bar_fav_navigation) as ScrollableTabGroup
        // Resetting here makes the tab count follow titles, which holds one or four entries.
        mFavNavigation!!.resetTitlesAndSubtitles(titles.toTypedArray(), resources.getStringArray(R.array.fav_tab_id))
        mFavNavigation!!.setOnTabChangeListener(this)
        // Tapping the tab strip itself refreshes the current child again.
        mFavNavigation!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                autoRefresh()
            }

        })

        // One notification reloads the love-group web child, and the other three rebuild the tabs;
        // they are added again each time a view is created.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFRESH_LOVEGROUP_JOIN, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOGIN_FINISH_TO_MAIN, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOGIN_VISITOR, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOGINDFAILED_DIALOG_CLOSE, this)
        return mView
    }

    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        issue?.let {
            when (it) {
                IssueKey.ISSUE_REFRESH_LOVEGROUP_JOIN -> mLoveGroupFragment.refresh()
                // After login changes, the lists are rebuilt and the old adapter is notified, then
                // a new adapter and tab set replace it. For example, a valid login grows the tabs
                // from one to four.
                IssueKey.ISSUE_LOGIN_FINISH_TO_MAIN,IssueKey.ISSUE_LOGIN_VISITOR,IssueKey.ISSUE_LOGINDFAILED_DIALOG_CLOSE -> {
                    initFragment()
                    mViewPager?.adapter?.notifyDataSetChanged()
                    mViewPager?.setAdapter(FragmentViewPagerAdapter(childFragmentManager, titles.toTypedArray(), mFragmentList))
                    mFavNavigation?.resetTitlesAndSubtitles(titles.toTypedArray(), resources.getStringArray(R.array.fav_tab_id))
                }
                else -> {
                }
            }

        }

    }

    fun selectTabItem(index: Int) {
        mViewPager?.currentItem = index

    }

    /**
     * Stops notifications for this fragment once its view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * position indexes mFragmentList, so it must be below that list's size. The tracking event is
     * sent only while the current page name equals this class's simple name.
     */
    override fun onPageSelected(position: Int) {
        mCurrentFragment = mFragmentList[position]
        mFavNavigation!!.selectTab(position)
        autoRefresh()
        try {
            if (SensorsConfig.currentPageName == FavFragment::class.java.simpleName) {
                val propertys = JSONObject()
                // Positions 0 to 4 each map to one module type; any other position sends the event
                // with no type.
                if (position == 0) {
                    propertys.put("type", SensorsConfig.FollowModuleType.STAR.value)
                } else if (position == 1) {
                    propertys.put("type", SensorsConfig.FollowModuleType.GUARD.value)
                } else if (position == 2) {
                    propertys.put("type", SensorsConfig.FollowModuleType.LOVEGROUP.value)
                } else if (position == 3) {
                    propertys.put("type", SensorsConfig.FollowModuleType.MANAGE.value)
                } else if (position == 4) {
                    propertys.put("type", SensorsConfig.FollowModuleType.FAMILY.value)
                }
                SensorsUtils.track2("follow_module", propertys)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * All four children are built on every call, even when only the first is shown.
     * mCurrentFragment is reset to the first child, which always fills tab 0.
     */
    fun initFragment() {
        mFragmentList.clear()
        titles.clear()

        mMyFavFragment = MyFavFragment.newInstance()
        mCurrentFragment = mMyFavFragment

        mMyGuardFragment = MyGuardFragment.newInstance()

        val h5_2339Flint = PropertiesUtils.getH5_2339Flint()
        // The query parameter is added straight onto the configured love-group URL.
        val loveGroupUrl = h5_2339Flint.loveGroupUrl + "?hideHeader=1"
        mLoveGroupFragment = WebViewFragment.newInstance(loveGroupUrl)


        mMyManageFragment = MyManageFragment.newInstance()


        titles.add("关注")
        mFragmentList.add(mMyFavFragment)
        // The other three tabs appear only when the user is logged in and the access token is
        // valid, so the lists hold either one entry or four.
        if (UserUtils.isLoggedIn() && UserUtils.isAccessTokenValid()) {
            titles.add("守护")
            mFragmentList.add(mMyGuardFragment)
            titles.add("真爱团")
            mFragmentList.add(mLoveGroupFragment)
            titles.add("管理")
            mFragmentList.add(mMyManageFragment)
        }
    }

    /**
     * Passed on only when the current child implements the interface; otherwise nothing happens.
     */
    override fun refreshDelayWithoutData() {
        if (mCurrentFragment is RefreshDelayWithoutData) {
            (mCurrentFragment as RefreshDelayWithoutData).refreshDelayWithoutData()
        }
    }


    /**
     * Moving the pager lets onPageSelected do the tab highlight, refresh and tracking.
     */
    override fun onTabChanged(tabGroup: ScrollableTabGroup, selectedTab: View, index: Int) {
        selectTabItem(index)
    }

    override fun onClick(v: View) {
    }

    /**
     * Both the forwarded call and the click tracking happen only when the current child supports
     * sliding up; errors from building the tracking data are ignored.
     */
    override fun slidingUp() {
        if (mCurrentFragment is OnSlidingUpListener) {
            (mCurrentFragment as OnSlidingUpListener).slidingUp()
            val property = JSONObject()
            try {
                property.put("\$element_id", "A012b006")
                property.put("display_contents_concretely", "刷新")
                property.put("\$element_content", "关注")
                SensorsAutoTrackUtils.getInstance().trackViewClick(null, property)
            } catch (e: Exception) {
            }
        }

    }

    /**
     * An update also tells the current child that its parent is visible.
     */
    override fun update() {
        if (mCurrentFragment is Updatable) {
            (mCurrentFragment as Updatable).update()
        }
        if (mCurrentFragment is ParentVisibleCallback) {
            (mCurrentFragment as ParentVisibleCallback).onParentVisible(true)
        }
    }

    /**
     * Only children that are BaseFavFragment get an auto-refresh; the others are skipped.
     */
    private fun autoRefresh() {
        if (mCurrentFragment is BaseFavFragment) {
            (mCurrentFragment as BaseFavFragment).autoRefresh()
        }

    }

    /**
     * Visibility is passed to the current child each time, but a refresh runs only when the
     * fragment becomes visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (mCurrentFragment is ParentVisibleCallback) {
            (mCurrentFragment as ParentVisibleCallback).onParentVisible(isVisibleToUser)
        }
        if (isVisibleToUser) {
            autoRefresh()
        }
    }

    companion object {

        private val OFF_SCREEN_PAGE = 1
    }
}
