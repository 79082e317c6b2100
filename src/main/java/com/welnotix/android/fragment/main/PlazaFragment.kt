/*
 * Hosts the plaza home screen: a ViewPager of tab pages with a scrollable tab strip above it. The
 * first page comes from onCreate. onCreateView loads tab titles and ids from resources, decides
 * whether the hot tab shows, then builds category pages from cached or fetched categories. Four
 * lists (titles, ids, fragmentIds, mFragmentList) stay aligned by index, so index i in each
 * describes the same page. Each rebuild makes a new adapter over those lists. onResume re-requests
 * the hot-tab switch and rebuilds when it flips, while selection, visibility, refresh and update
 * signals are passed on to whichever page is current.
 */
package com.welnotix.android.fragment.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.welnotix.android.activity.HomeSearchActivity
import com.welnotix.android.activity.MmFollowActivity
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PlazaData
import com.welnotix.android.cloudapi.result.CategorieResult
import com.welnotix.android.cloudapi.result.XglHotTabShowResult
import com.welnotix.android.fragment.ParentVisibleCallback
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.rank.RoomListType
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.FlintService
import com.welnotix.android.helper.OnSlidingUpListener
import com.welnotix.android.helper.RefreshDelayWithoutData
import com.welnotix.android.helper.Updatable
import com.welnotix.android.helper.UpdateHomeIcon
import com.welnotix.android.helper.UpdatePreView
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.welnotix.android.widget.live.HomeSupportVideoView
import com.elvedor.android.helper.HotPushHelper
import com.zallevan.android.R
import java.lang.reflect.Method
import org.json.JSONException
import org.json.JSONObject

class PlazaFragment : BaseFragment(), ViewPager.OnPageChangeListener, Updatable,
        RefreshDelayWithoutData, OnDataChangeObserver, OnSlidingUpListener, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set by checkHotTabShow and by a failed requestXglHotTab. addNewTab reads it to insert the
     * hot tab at position 0 or remove it.
     */
    var showHotTab = false
    /**
     * True when the latest checkHotTabShow flipped showHotTab. The request callback in
     * requestXglHotTab rebuilds the tabs only when this is set.
     */
    var isHotTabShowChanged = false
    var preShowHotTab = false


    val TAG = "PlazaFragment"
    /**
     * Tracking id per tab, parallel to titles. Entries added here are the prefix "A012b" followed
     * by the tab's label id.
     */
    private var ids: ArrayList<String>? = null
    val HOTTAB = "热门"
    val HASWATCHED = "我关注的"
    private var selectDrawableArray: List<Int>? = null
    var currentFragment: Fragment? = null
    /**
     * Pages in pager order. The PlazaListFragment added in onCreate is present before any view is
     * built.
     */
    private val mFragmentList = ArrayList<Fragment>()
    /**
     * 对应的ViewPager的adapter
     */
    private var mAdapter: FragmentViewPagerAdapter? = null
    private var mPlazaData: PlazaData? = null
    /**
     * 顶部自定义滚动栏
     */
    private var mPlazaNavigation: ScrollableTabGroup? = null
    private var mViewPager: ViewPager? = null
    /**
     * The field is only read when rebuilding, never assigned, so every rebuild reopens page 0.
     * onDataChanged uses a local of the same name.
     */
    private var selectIndex = 0
    private var mView: View? = null
    /**
     * Category names that may get a tab. It is assigned in onCreateView, so addNewTab must not run
     * before that.
     */
    private lateinit var needShowList: MutableList<String>
    /**
     * Label id per page, handed to the adapter as item ids. It starts with -100 for the page
     * created in onCreate.
     */
    lateinit var fragmentIds: ArrayList<Long>
    private var titles: ArrayList<String>? = null
    val favFragment = MyFavFragment()
    var xglHotFragment: Fragment? = null

    override fun immersionBarEnabled(): Boolean {
        return false
    }


    override fun onPageScrollStateChanged(state: Int) {


    }

    override fun onPageScrolled(position: Int, positionOffset: Float,
                                positionOffsetPixels: Int) {

    }

    /**
     * Appends any new pages, then builds a fresh adapter over the shared lists. It re-binds the
     * tab strip and jumps to selectIndex. offscreenPageLimit equals the page count, so every page
     * stays alive; for example, hot tab, base page and three categories keep five pages retained.
     */
    private fun addNewFragmentInTab() {
        addNewTab()
        // childFragmentManager throws when the fragment is not attached, so with no context the
        // parent manager is used instead.
        var managet = if (context == null) fragmentManager else childFragmentManager
        mAdapter = FragmentViewPagerAdapter(managet, titles?.toTypedArray(), mFragmentList)
        mAdapter?.setData(titles?.toTypedArray(), mFragmentList)
        mAdapter?.setItemIds(fragmentIds)


        initMagicIndicator()
        mViewPager?.adapter = mAdapter
        mViewPager?.offscreenPageLimit = mFragmentList.size
        mViewPager?.currentItem = selectIndex
        currentFragment = mFragmentList[selectIndex]


    }

    private fun addNewTab() {

        // While UserUtils.isFeatureEnabled() is true, no tab is added or removed, and the pager
        // gets only the pages already listed.
        if (UserUtils.isFeatureEnabled()) return

        // Categories are looked up in this order: cached plaza data, then stored categories, then
        // the network.
        val plazaData = Cache.getPlazaData()
        var result = plazaData?.categorieResult

        if (result == null) {
            result = Cache.getPlazaCategories()
            LogUtils.info("addNewTab", "没有缓存重新本地获取")
        }


        // With no categories stored, the network request's success saves them and calls
        // addNewFragmentInTab again. This pass therefore returns without touching the hot tab or
        // adding category pages.
        if (result == null) {
            LogUtils.info("addNewTab", "没有缓存重新网络获取")
            requestCategoriesData()
            return
        } else {
            LogUtils.debug("addNewTab", "缓存获取成功")
        }


        // The hot tab uses label 270 and type XGL_HOTTAB and is inserted ahead of all other pages.
        // Removal finds it by the same title, id and type.
        if (showHotTab) {
            createFragmentAndBind(HOTTAB, 270, RoomListType.XGL_HOTTAB, 0)
        } else {
            removeRoomListFragment(HOTTAB, 270, RoomListType.XGL_HOTTAB)
        }

        // "PK" and "二次元" are dropped from the allowed names, so those categories never get a tab
        // even when listed.
        needShowList.remove("PK")
        needShowList.remove("二次元")
        // Allowed categories are appended in the order they arrive. A name already present as a
        // title is skipped inside createFragmentAndBind.
        result.data?.let {
            val size = it.size
            for (i in 0 until size) {

                val name = it[i].name
                if (needShowList.contains(name)) {

                    createFragmentAndBind(name, it[i].id)
                }
            }

        }

    }

    /**
     * With addPos -1 the page is appended; with addPos >= 0 it is inserted at that index in all
     * four lists so they stay aligned. Example: titles [A] and fragmentIds [-100], with the hot
     * tab at 0, become [热门, A] and [270, -100].
     */
    private fun createFragmentAndBind(tabName: String, labelId: Long, roomListType: RoomListType = RoomListType.HOME_CATEGORY, addPos: Int = -1) {
        // The lists outlive rebuilds, so this title check is what stops a repeated rebuild from
        // adding the same tab twice.
        if (titles?.contains(tabName) == true) return
        if (addPos >= 0) {
            titles?.add(addPos, tabName)
            ids?.add(addPos, "A012b$labelId")
            fragmentIds.add(addPos, labelId)
        } else {
            titles?.add(tabName)
            ids?.add("A012b$labelId")
            fragmentIds.add(labelId)
        }
        var fragment = RoomListFragment.newInstance()
        fragment.needLazyLoad = true
        fragment.setRoomType(roomListType)
        fragment.setLableId(labelId)
        fragment.setLableName(tabName)
        fragment.let {
            if (addPos >= 0) {
                mFragmentList.add(addPos, it)
            } else {
                mFragmentList.add(it)
            }
        }
    }

    /**
     * Does nothing until the strip view has been found. Otherwise it restyles the strip, replaces
     * its titles and ids with the current lists and links it to the pager.
     */
    private fun initMagicIndicator() {
        if (mPlazaNavigation != null) {
            mPlazaNavigation!!.setBackgroundColor(Color.WHITE)
            mPlazaNavigation!!.setTabTextBg(R.drawable.bg_xgl_scroll_tab_unselect)
            mPlazaNavigation!!.setSelectedTabTextBg(R.drawable.bg_xgl_scroll_tab_select)
            mPlazaNavigation!!.resetTitlesAndSubtitles(titles?.toTypedArray(), ids?.toTypedArray())
            mPlazaNavigation!!.setupWithViewPager(this.mViewPager)
        }

    }

    /**
     * Removes by value from each list. Of the pages, only the last RoomListFragment whose room
     * type has the same name is removed. For the hot tab that is title 热门, id "A012b270", label
     * 270 and the XGL_HOTTAB page.
     */
    private fun removeRoomListFragment(tabName: String, labelId: Long, roomListType: RoomListType) {

        titles?.remove(tabName)
        ids?.remove("A012b$labelId")
        fragmentIds?.remove(labelId)

        val fragment = mFragmentList.filter { frag ->
            return@filter frag is RoomListFragment && frag.getRoomType()?.name == roomListType.name
        }.lastOrNull()

        fragment?.let {
            mFragmentList.remove(it)
        }
    }

    private fun reportCatgesSelected(index: Int) {
        // A page change within 300 ms of lastClickScrollableTabTime is not reported as a swipe.
        // The stamp is cleared, so only that one change is suppressed.
        if (System.currentTimeMillis() - lastClickScrollableTabTime < 300) {
            lastClickScrollableTabTime = 0
            return
        }
        var json = JSONObject()
        // The bounds check guards the report when the index is beyond the title or id lists.
        if (ids != null && titles != null && titles!!.size > index && ids!!.size > index) {
            try {
                json.put("\$element_content", "滑动")
                json.put("display_contents_concretely", titles!![index])
                SensorsAutoTrackUtils.getInstance().trackViewClick(ids!![index], json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * The call is held in requestList while in flight. Both outcomes broadcast
     * ISSUE_REQUEST_MAIN_TAGS_SUCCESS, with true after the categories are saved and the tabs
     * rebuilt, or false on failure.
     */
    private fun requestCategoriesData() {
        val call = PublicAPI.getCategories()
        requestList.add(call)
        call.execute(object : RequestCallback<CategorieResult> {
            override fun onRequestFailure(result: CategorieResult) {
                requestList.remove(call)
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REQUEST_MAIN_TAGS_SUCCESS, false)
            }

            override fun onRequestSuccess(result: CategorieResult) {
                requestList.remove(call)
                Cache.savePlazaCategories(result)
                addNewFragmentInTab()
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REQUEST_MAIN_TAGS_SUCCESS, true)
            }

        })


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // This page is created before any view exists, so mFragmentList is never empty when
        // addNewFragmentInTab reads mFragmentList[selectIndex]. Registering this fragment as its
        // refresh listener lets onRefresh rebuild tabs later.
        val currentFragment = PlazaListFragment.newInstance()
        currentFragment.addOnRefreshListener(this)
        this.currentFragment = currentFragment

        mFragmentList.add(currentFragment)
        // Observers stay registered until onDestroy removes them.
        DataChangeNotification.getInstance()
                .addObserver(IssueKey.ISSUE_MOBILE_LIVE_DOT_NOTICE, this)
                .addObserver(IssueKey.ISSUE_PREVIEW_SWITCH, this)
                .addObserver(IssueKey.ISSUE_PLAZA_ALL, this)
                .addObserver(IssueKey.ISSUE_REQUEST_MAIN_TAGS, this)
                .addObserver(IssueKey.ISSUE_SELECT_TAGS, this)

        try {
            val jsonObject = JSONObject()
            jsonObject.put("type", SensorsConfig.HomePageType.HOT.value)
            SensorsUtils.track2("home_page", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The lists are created before checkHotTabShow and addNewFragmentInTab, which both read them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_meme, null)
        saveTagName(container)
        needShowList = PropertiesUtils.getMainPlazzTabShow()

        titles = ArrayList(listOf(*resources.getStringArray(R.array.plaza_tab_text)))
        ids = ArrayList(listOf(*resources.getStringArray(R.array.plaza_tab_id)))
        fragmentIds = java.util.ArrayList()
        // Item id -100 pairs with the PlazaListFragment already at index 0 of mFragmentList.
        fragmentIds.add(-100)
        mPlazaData = Cache.getPlazaData()
        mViewPager = mView?.findViewById<ViewPager>(R.id.plaza_view_pager) as ViewPager
        mViewPager = mView?.findViewById<ViewPager>(R.id.plaza_view_pager) as ViewPager
        mViewPager!!.addOnPageChangeListener(this)
        mPlazaNavigation = mView?.findViewById<ScrollableTabGroup>(R.id.action_bar_plaza_navigation) as ScrollableTabGroup
        mAdapter = FragmentViewPagerAdapter(childFragmentManager, this.titles?.toTypedArray(), this.mFragmentList)
        // The first build uses the last stored hot-tab switch; onResume checks again over the
        // network.
        checkHotTabShow(PropertiesUtils.getXglHotTabShowResult())
        addNewFragmentInTab()
        initMagicIndicator()
        return mView

    }


    /**
     * ISSUE_PREVIEW_SWITCH with true refreshes the current page's preview, and with false stops
     * playback if the SDK is ready. ISSUE_PLAZA_ALL opens page 1 and ISSUE_REQUEST_MAIN_TAGS
     * refetches categories. ISSUE_SELECT_TAGS moves to a given page.
     */
    override fun onDataChanged(issueKey: IssueKey?, data: Any?) {
        if (issueKey === IssueKey.ISSUE_PREVIEW_SWITCH) {
            val preview = data as Boolean
            if (preview) {
                val currFragment = currentFragment
                if (currFragment is UpdatePreView) {
                    (currFragment as UpdatePreView).updatePreView()
                }
            } else {
                if (ZegoApiManager.getInstance().sdkReady) {
                    StreamPlayerManager.stopStreamOnly()
                }
            }

        } else if (issueKey == IssueKey.ISSUE_PLAZA_ALL) {
            selectTabItem(1)
        } else if (issueKey == IssueKey.ISSUE_REQUEST_MAIN_TAGS) {
            requestCategoriesData()
        } else if (issueKey == IssueKey.ISSUE_SELECT_TAGS) {
            // Data that is not an Int becomes null and is ignored, and an index at or beyond the
            // page count is also ignored.
            var selectIndex = data as? Int
            if (selectIndex != null && selectIndex < mFragmentList.size) {
                mViewPager?.setCurrentItem(selectIndex!!)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView()?.findViewById<HomeSupportVideoView>(R.id.homeSupportView)?.release2()
    }

    /**
     * The handler is named by a string, so renaming onRequestFavStarListSuccess without changing
     * this entry breaks the mapping.
     */
    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>) {
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.REQUEST_FAV_STAR_LIST_SUCCESS, "onRequestFavStarListSuccess")
    }

    /**
     * Runs after the command sent by refreshfollowLiving succeeds. It shows how many followed
     * hosts are live, or a placeholder when the count is zero or less, and it needs the view to
     * exist.
     */
    fun onRequestFavStarListSuccess() {
        val count = LiveUtils.getLiveFavStarCount()
        if (count > 0) {

            requireView().findViewById<TextView>(R.id.tvFollowStarLiving).text = "$count 人正在直播"
        } else {
            requireView().findViewById<TextView>(R.id.tvFollowStarLiving).text = "主播还没睡醒~"
        }
    }

    override fun onPageSelected(position: Int) {


        // pageIndex sits in the companion object, so all instances share it. Moving to another
        // page stops playback unless the front activity is a broadcast room.
        if (position != pageIndex) {
            val currentActivity = ActivityManager.getInstance().currentActivity
            if (currentActivity != null && currentActivity !is BroadCastRoomActivity) {
                StreamPlayerManager.stopStreamOnly()
            }
        }

        pageIndex = position
        currentFragment = mFragmentList!![position]
        // The newly shown page is told to refresh and to update its icon, and the change is then
        // reported unless it followed a tab click.
        refreshDelayWithoutData()
        //更新泡泡图标
        if (currentFragment is UpdateHomeIcon) {
            (currentFragment as UpdateHomeIcon).updateHomeIcon()
        }

        reportCatgesSelected(position)
    }

    override fun refreshDelayWithoutData() {
        if (currentFragment is RefreshDelayWithoutData) {
            (currentFragment as? RefreshDelayWithoutData)?.refreshDelayWithoutData()
        }
    }

    /**
     * Each resume refreshes the followed-live count, hides the support video while visible, and
     * re-checks whether the hot tab should show.
     */
    override fun onResume() {
        super.onResume()
        refreshfollowLiving()
        handleHomeSupport()
        requestXglHotTab()
    }

    override fun onPause() {
        super.onPause()
        requireView()?.findViewById<HomeSupportVideoView>(R.id.homeSupportView)?.cancel()
    }

    fun refreshfollowLiving() {
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_FAV_STAR_LIST))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RelativeLayout>(R.id.rlFollowLive)
                .setOnClickListener {
                    startActivity(Intent(activity, MmFollowActivity::class.java))
                }
    }


    fun selectTabItem(index: Int) {
        mViewPager?.setCurrentItem(index)
    }

    /**
     * Every child's hint is cleared first, then only the current page takes the parent's hint. This way
     * no other tab page acts as visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // super has already stored the new hint, so handleHomeSupport hides the support video only
        // when becoming visible.
        handleHomeSupport()

        if (isVisibleToUser) {
            refreshfollowLiving()
        }

        if (currentFragment is ParentVisibleCallback) {
            (currentFragment as ParentVisibleCallback).onParentVisible(isVisibleToUser)
        }

        mFragmentList.forEach { fragment -> fragment.setUserVisibleHint(false) }
        currentFragment?.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * The slide-up is passed on and reported only when the current page supports it. Tracking
     * errors are ignored.
     */
    override fun slidingUp() {
        if (currentFragment is OnSlidingUpListener) {
            (currentFragment as OnSlidingUpListener).slidingUp()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("\$element_id", "A012b005")
                jsonObject.put("display_contents_concretely", "刷新")
                jsonObject.put("\$element_content", "首页")
                SensorsAutoTrackUtils.getInstance().trackViewClick(null, jsonObject)
            } catch (e: Exception) {

            }

        }
    }

    override fun onClick(v: View) {

        // Clicks do nothing while the user is not logged in.
        if (!UserUtils.isLoggedIn()) return
        when (v.id) {
            com.xiaoneng.xnchatui.R.id.llSearch -> {
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A012b003")
                startActivity(Intent(activity, HomeSearchActivity::class.java))

            }

            R.id.tv_city -> (currentFragment as LBSCategoryRoomListFragment).onClickSwitchCity()

            else -> {
            }
        }

    }

    /**
     * Besides passing on the update, it tells the current page its parent is visible.
     */
    override fun update() {
        if (currentFragment is Updatable) {
            (currentFragment as Updatable).update()
        }
        if (currentFragment is ParentVisibleCallback) {
            (currentFragment as ParentVisibleCallback).onParentVisible(true)
        }
    }

    var lastClickScrollableTabTime = 0L

    /**
     * No result, or a closed switch, hides the tab. Otherwise the tab shows when HotPushHelper
     * accepts the time window and, if isCheckUser is set, the user passes
     * UserUtils.isWithinTwoDayWindow(). Example: open, no user check, inside the window gives
     * true, and if the last value was false isHotTabShowChanged becomes true. The new value is
     * returned.
     */
    fun checkHotTabShow(result: XglHotTabShowResult?): Boolean {

        preShowHotTab = showHotTab

        if (result == null) {
            showHotTab = false
        } else if (!result.isOpen) {
            showHotTab = false
        } else {
            val userAllowed = if (result.isCheckUser) UserUtils.isWithinTwoDayWindow() else true
            showHotTab = HotPushHelper.isInTimeWindow(result) && userAllowed
        }

        isHotTabShowChanged = preShowHotTab != showHotTab

        preShowHotTab = showHotTab
        return showHotTab
    }

    /**
     * The support video is hidden only while this fragment's hint says it is visible.
     */
    fun handleHomeSupport() {
        if (userVisibleHint) {
            requireView().findViewById<HomeSupportVideoView>(R.id.homeSupportView)?.hide()
        }
    }

    /**
     * The request is tagged with TAG. Success re-runs checkHotTabShow, failure just clears
     * showHotTab, and completion rebuilds the tabs when isHotTabShowChanged is set.
     */
    fun requestXglHotTab() {
        RetrofitManager.getApiService(APIConfig.getFlintAppsUrl(),
                FlintService::class.java)
                .getXglHotListTabShow()
                .setTag(TAG)
                .enqueue(object : NetCallBack<XglHotTabShowResult>() {
                    override fun onRequestFailure(result: XglHotTabShowResult?) {
                        showHotTab = false
                    }

                    override fun onRequestSuccess(result: XglHotTabShowResult?) {
                        checkHotTabShow(result)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        if (isHotTabShowChanged) {
                            addNewFragmentInTab()
                        }
                    }

                })
    }

    /**
     * Acts only while the base page is the only page, meaning categories were not available at
     * build time. It then rebuilds, which picks up categories stored since then.
     */
    override fun onRefresh() {
        if (mFragmentList.size > 1) return
        LogUtils.info("addNewTab", "品类信息延迟获取到，重新设置品类页")
        addNewFragmentInTab()
    }

    companion object {

        private val OFF_SCREEN_PAGE = 6
        /**
         * Last selected page, shared across instances and compared in onPageSelected to detect a
         * real page change.
         */
        var pageIndex = 0
    }
}
