/*
 * Shows the plaza room list as a two-column staggered grid with pull-to-refresh and paged loading.
 * Once the view exists, loadData builds the list and shows a skeleton placeholder. A refresh then
 * either requests plaza data (banner, categories, new-user recommendations) followed by the first
 * hot-room page, or, when UserUtils.isFeatureEnabled() is true, loads rooms through getAuditStars
 * directly. Each result is merged into the shared mPlazaData and pageBean, deduplicated, trimmed
 * to an even count, handed to the RoomPlazaAdapter and cached, and the skeleton is hidden.
 * Visibility flags gate refreshes and video previews, and scroll position drives the home-button
 * notification.
 */
package com.welnotix.android.fragment.main

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.adapter.RoomPlazaAdapter
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.config.BannerType
import com.welnotix.android.cloudapi.data.PlazaData
import com.welnotix.android.cloudapi.result.BannerResult
import com.welnotix.android.cloudapi.result.CategorieResult
import com.welnotix.android.cloudapi.result.HeatRoomData
import com.welnotix.android.cloudapi.result.NewUserEnterInfo
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.component.plaza.RecyclerViewComponent
import com.welnotix.android.fragment.ParentVisibleCallback
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.base.PageBean
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.fetchNewUserEnterInfo
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.OnSlidingUpListener
import com.welnotix.android.helper.RefreshDelayWithoutData
import com.welnotix.android.helper.Updatable
import com.welnotix.android.helper.UpdateHomeIcon
import com.welnotix.android.helper.UpdatePreView
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.HomeActEntryHelper
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.utils.ViewShowFindUtils
import com.welnotix.android.widget.HomeRecommendMarqueeView
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.HomeSpacesItemDecoration
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager

import com.zallevan.android.R

import kotlin.random.Random

class PlazaListFragment : BaseFragment(), RefreshDelayWithoutData, Updatable, View.OnClickListener, OnDataChangeObserver,
    OnSlidingUpListener, SwipeRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener, UpdateHomeIcon,
    UpdatePreView, ParentVisibleCallback {
    /**
     * Inflated once and kept across view re-creations, so the list and its adapter survive while
     * the fragment instance lives.
     */
    private var rootView: View? = null
    private var mUltimateRecyclerView: UltimateRecyclerView? = null
    private var mHomeRecommendLayout: RelativeLayout? = null
    private var mHomeRecommendView: HomeRecommendMarqueeView? = null

    private var mLayoutManager: NoScrollStaggeredGridLayoutManager? = null
    private var mAdapter: RoomPlazaAdapter? = null

    /**
     * Null until initView assigns an empty PlazaData; both later assignments are non-null, so the
     * null checks below only matter before initView runs.
     */
    private var mPlazaData: PlazaData? = null

    /**
     * Banner and category results arrive asynchronously and are kept here so the next
     * notifyDataSetChanged can copy them onto the fresh PlazaData.
     */
    private var bannerResult: BannerResult? = null
    private var categorieResult: CategorieResult? = null

    /**
     * Set when a plaza request starts; update and refreshDelayWithoutData compare against it to
     * force a refresh after ten minutes (1000 * 60 * 10 = 600000 ms).
     */
    private var lastUpdateTime = 0L
    /**
     * Mirrors setUserVisibleHint; requests, refreshes and previews are skipped while this is
     * false.
     */
    private var isViewVisible = false

    private val mHandler = Handler()

    /**
     * Used both as the span count of the grid and, implicitly, by the even-count trim in
     * handleLoadMoreData.
     */
    private val columns = 2

    private var mHomeRecommendInterval = 0

    /**
     * Holds the accumulated hot-room pages and the current page number; recreated in initView, so
     * it must not be touched before loadData.
     */
    private lateinit var pageBean: PageBean<RoomListResult.Data>

    /**
     * 记录屏幕中最后可见的视图索引位置
     */
    internal var lastPosition = -1

    /**
     * True while the last visible position is 30 or more; checkoutHomeButton only broadcasts when
     * this flips.
     */
    private var isRefreshState = false

    /**
     * Receives onRefresh each time the category request succeeds, letting an outside component
     * react; cleared in onDestroyView.
     */
    var mListener: SwipeRefreshLayout.OnRefreshListener? = null

    var start: Long = System.currentTimeMillis()

    /**
     * 回到最顶部
     */
    override fun slidingUp() {
        // performRefresh repeats the visibility and null checks, so this guard mainly skips the
        // call early.
        if (mUltimateRecyclerView != null && isViewVisible) {
            performRefresh()
        }
    }

    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        if (mUltimateRecyclerView != null) {
            // Skips the page request if either a page or the main data is already loading, which
            // prevents duplicate pages being appended.
            if (!mUltimateRecyclerView!!.isLoadingMore() && !mUltimateRecyclerView!!.isLoadingData()) {
                loadMoreHotList()
            }
        }
    }

    override fun onRefresh() {
        if (mUltimateRecyclerView == null) {
            return
        }
        // While a plaza request is in flight, the whole refresh is ignored rather than queued.
        if (!mUltimateRecyclerView!!.isLoadingData()) {
            mUltimateRecyclerView!!.scrollToPosition(0)
            // Other listeners are told about the tab refresh before the data request starts.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PLAZA_TAB_REFRESH)
            if (UserUtils.isFeatureEnabled()) {
                loadMoreHotList()
            } else {
                requestPlazaData()
            }
        }
    }

    private fun checkoutHomeButton() {
        // Threshold of 30 items: scrolling from position 12 to 40 sets the flag and broadcasts
        // true once; scrolling back below 30 broadcasts false once, and positions in between send
        // nothing.
        if (lastPosition < 30) {
            if (isRefreshState) {
                isRefreshState = false
                //返回顶部发出事件
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_UPDATE_HOME_BUTTON, isRefreshState)
            }
        } else {
            if (!isRefreshState) {
                isRefreshState = true
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_UPDATE_HOME_BUTTON, isRefreshState)
            }
        }
    }

    override fun update() {
        if (mUltimateRecyclerView?.swipeRefreshLayout == null) {
            return
        }
        // Because && binds tighter than ||, this refreshes when the view is visible with no data,
        // or whenever more than ten minutes passed since the last request, even if the view is
        // hidden.
        if (isViewVisible && mPlazaData == null || System.currentTimeMillis() - lastUpdateTime > 1000 * 60 * 10) {
            onRefresh()
        }
    }

    override fun refreshDelayWithoutData() {
        if (mUltimateRecyclerView == null) {
            return
        }
        // Same condition as update, but only the recycler view itself must exist here, not its
        // swipe refresh layout.
        if (isViewVisible && mPlazaData == null || System.currentTimeMillis() - lastUpdateTime > 1000 * 60 * 10) {
            onRefresh()
        }
    }

    override fun updateHomeIcon() {
        // Re-sends the current state without changing it, so a listener can resync the home
        // button.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_UPDATE_HOME_BUTTON, isRefreshState)
    }

    override fun updatePreView() {
        if (isViewVisible && mPlazaData != null) {
            mAdapter?.startPreView()
        }
    }

    /**
     * Takes the largest last-visible index across the spans, e.g. [12, 15] gives 15; an empty
     * array would return Int.MIN_VALUE.
     */
    private fun findMax(lastPositions: IntArray): Int {
        var max = Integer.MIN_VALUE
        for (value in lastPositions) {
            if (value > max) {
                max = value
            }
        }
        return max
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setAutoTrack()
        if (rootView == null) {
            // Inflated without a parent, so layout params from a container are not applied to the
            // root.
            rootView = inflater.inflate(R.layout.plaza_list_view, null)
        } else {
            // When the cached root is reused, a new layout manager with the same span count and
            // gap strategy as initView is attached and the recycler state is reset.
            mLayoutManager = NoScrollStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL)
            mLayoutManager?.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE)
            mUltimateRecyclerView?.setLayoutManager(mLayoutManager)
            mUltimateRecyclerView?.resetState()
        }

        return rootView
    }

    override fun loadData() {
        super.loadData()
        // Requires onCreateView to have set rootView first; initView also creates pageBean and
        // mPlazaData, which every later request relies on.
        initView(rootView!!, LayoutInflater.from(context))
        // Must run after initView, because initView is what sets showLoding to true.
        showSkeleton()  //显示皮肤
    }

    private fun initView(mView: View, inflater: LayoutInflater) {
        pageBean = PageBean()
        mHomeRecommendLayout = mView.findViewById<View>(R.id.home_recommend_layout) as RelativeLayout
        mHomeRecommendView = mView.findViewById<View>(R.id.home_recommend_marquee_view) as HomeRecommendMarqueeView
        mUltimateRecyclerView = mView.findViewById<View>(R.id.recycler_view) as UltimateRecyclerView
        mUltimateRecyclerView!!.setHasFixedSize(true)
        mUltimateRecyclerView!!.setRecylerViewBackgroundColor(resources.getColor(R.color.white))
        mLayoutManager = NoScrollStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL)
        mLayoutManager!!.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE)

        mUltimateRecyclerView!!.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Position is read only when scrolling stops, so checkoutHomeButton runs once per
                // gesture rather than on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager
                    // GridLayoutManager extends LinearLayoutManager, so both branches call the
                    // same method; the staggered branch needs one slot per span.
                    if (layoutManager is GridLayoutManager) {
                        lastPosition = layoutManager.findLastVisibleItemPosition()
                    } else if (layoutManager is LinearLayoutManager) {
                        lastPosition = layoutManager.findLastVisibleItemPosition()
                    } else if (layoutManager is StaggeredGridLayoutManager) {
                        val staggeredGridLayoutManager = layoutManager
                        val lastPositions = IntArray(layoutManager.getSpanCount())
                        staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions)
                        lastPosition = findMax(lastPositions)
                    }

                    checkoutHomeButton()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        mUltimateRecyclerView!!.setLayoutManager(mLayoutManager)
        val decoration = HomeSpacesItemDecoration(DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_space)),
                DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_interval)))
        mUltimateRecyclerView!!.addItemDecoration(decoration)
        // The adapter is attached to the recycler so it can drive video previews for visible
        // items.
        mAdapter = RecyclerViewComponent.getInstance().createAdapter(context)
        mAdapter?.bindPreViewVideo(mUltimateRecyclerView!!.recyclerView)
        mAdapter?.setNeedShowLocation(true)
        mUltimateRecyclerView!!.setAdapter(mAdapter)

        // This fragment handles both pull-to-refresh and load-more events through onRefresh and
        // loadMore.
        mUltimateRecyclerView!!.setDefaultOnRefreshListener(this)
        mUltimateRecyclerView!!.setOnLoadMoreListener(this)
        mUltimateRecyclerView!!.enableLoadMore()

        // Cached categories let the first render include them before the category request returns.
        categorieResult = Cache.getPlazaCategories()

        mPlazaData = PlazaData()

        // The refresh is started before showLoding is set and before the skeleton is shown by
        // loadData.
        mUltimateRecyclerView!!.autoRefresh()
        showLoding = true

        if (UserUtils.isFeatureEnabled()) {
            // In the feature-enabled path the recommended list starts empty, so getFilterIds
            // returns no ids for the first request.
            mPlazaData!!.recommandRoomList?.clear()
        }

        val backToTop = mUltimateRecyclerView!!.findViewById<View>(R.id.back_to_top)
        backToTop?.setOnClickListener(this)
        mHomeRecommendInterval = PropertiesUtils.getHomeRecommendInterval()

        trackViewScreen()

        mUltimateRecyclerView!!.addOnScrollListener(HomeActEntryHelper)
        ViewShowFindUtils.attachScrollListener(mUltimateRecyclerView!!.recyclerView)

        // Runs on every initView, but checkChannelJump itself stops once its preference flag is
        // set.
        checkChannelJump()
    }

    fun addOnRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener) {
        mListener = listener
    }

    private fun notifyDataSetChanged(dataResult: PlazaData) {
        // Attaches the latest stored banner and categories; results that arrive after this call
        // only appear on the next refresh.
        dataResult.categorieResult = categorieResult
        dataResult.bannerResult = bannerResult

        mPlazaData = dataResult
        if (isViewVisible) {
            // Preview is stopped before the adapter data is replaced and restarted later by
            // startPreView calls.
            mAdapter?.stopPreview()
        }
        mUltimateRecyclerView?.stopRefresh()
        notifyPlazzData()
        // Re-enables scrolling that requestPlazaData turned off while loading.
        mLayoutManager?.setScrollEnabled(true)
        // After the plaza sections are shown, the first hot-room page is requested with ids of the
        // recommended rooms as filters.
        loadMoreHotList()
        Cache.savePlazaData(dataResult)
        PromptUtils.dismissProgressDialog()
        ViewShowFindUtils.reportVisibleItems(mUltimateRecyclerView!!.recyclerView, true)
    }

    private fun notifyPlazzData() {
        // Rendering waits for new-user info when none is cached; success and failure both render
        // the same way, so a failed fetch only delays the list.
        if (Cache.getNewUserEnterInfo() == null) {
            fetchNewUserEnterInfo("", 0, object : RequestCallback<NewUserEnterInfo> {
                override fun onRequestFailure(result: NewUserEnterInfo?) {
                    mAdapter?.refreshData(mPlazaData)
                    mAdapter?.notifyDataSetChanged()
                    hide()
                }

                override fun onRequestSuccess(result: NewUserEnterInfo?) {
                    mAdapter?.refreshData(mPlazaData)
                    mAdapter?.notifyDataSetChanged()
                    hide()
                }

            })
        } else {
            mAdapter?.refreshData(mPlazaData)
            mAdapter?.notifyDataSetChanged()
            hide()
        }
    }

    private fun performRefresh() {
        if (isViewVisible && mUltimateRecyclerView != null) {
            // Scrolling to the top also resets isRefreshState locally without broadcasting it.
            mUltimateRecyclerView!!.scrollToPosition(0)
            isRefreshState = false
            mUltimateRecyclerView?.autoRefresh()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isViewVisible = isVisibleToUser
        // Previews start only once data exists; mPlazaData is non-null after initView, so this
        // mainly guards calls made before loadData.
        if (isVisibleToUser && mPlazaData != null) {
            mAdapter?.startPreView()
        }
    }

    override fun onParentVisible(isVisibile: Boolean) {
        // Only a true value is forwarded; a parent becoming hidden leaves isViewVisible unchanged.
        if (isVisibile)
            setUserVisibleHint(isVisibile)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.back_to_top) {
            mUltimateRecyclerView?.scrollToTop()
        }
    }

    private fun requestBanner() {
        PublicAPI.getBanner(BannerType.STAR).execute(object : RequestCallback<BannerResult> {
            // Failure keeps the previous banner, which stays null if no request has succeeded yet.
            override fun onRequestFailure(result: BannerResult?) {
            }

            override fun onRequestSuccess(result: BannerResult?) {
                bannerResult = result
            }
        })
    }

    private fun requestCategoriesData() {
        PublicAPI.getCategories().execute(object : RequestCallback<CategorieResult> {
            override fun onRequestFailure(result: CategorieResult) {

            }

            override fun onRequestSuccess(result: CategorieResult) {
                categorieResult = result
                // Fresh categories are cached for the next initView and then the outside listener
                // is notified.
                Cache.savePlazaCategories(result)
                mListener?.onRefresh()
            }
        })
    }

    private fun requestPlazaData() {
        start = System.currentTimeMillis()
        // Banner and categories are fired without waiting; their results are picked up only if
        // they return before the recommendation response.
        requestBanner()
        requestCategoriesData()

        // When hidden or already loading, no request is made and only the skeleton is hidden.
        if (isViewVisible && !mUltimateRecyclerView!!.isLoadingData()) {
            lastUpdateTime = System.currentTimeMillis()
            // Marks loading before the request so onRefresh and loadMore ignore further triggers,
            // and scrolling is frozen until notifyDataSetChanged runs.
            mUltimateRecyclerView!!.setLoadingData(true)
            mLayoutManager?.setScrollEnabled(false)
            // Marks the next page load as a refresh for pageBean, and load-more is re-enabled in
            // case the last page had disabled it.
            pageBean.setRefresh(true)
            mUltimateRecyclerView?.enableLoadMore()
            // Logged-out users are requested with user id 0.
            var userId = 0L
            if (UserUtils.isLoggedIn()) {
                userId = UserUtils.getUserId()
            }
            RecyclerViewComponent.getInstance().requestNewUserRecom(userId, object : RequestCallback<PlazaData> {
                override fun onRequestFailure(dataResult: PlazaData) {
                    PromptUtils.dismissProgressDialog()
                    // Failure still passes its PlazaData through the full render path, so the
                    // list, cache and hot-room load proceed as on success.
                    notifyDataSetChanged(dataResult)
                    hide()
                }

                override fun onRequestSuccess(dataResult: PlazaData) {
                    notifyDataSetChanged(dataResult)
                    hide()
                }
            })
        } else {
            hide()
        }
    }

    /**
     * 动画是否显示标志
     */
    private var showLoding = false


    private var skeletonScreen: ViewSkeletonScreen? = null
    private fun showSkeleton() {
        if (showLoding) {
            // Needs the fragment view to exist, which holds since loadData runs after
            // onCreateView.
            val skeletonView = requireView().findViewById<RelativeLayout>(R.id.skeletonView)
            skeletonView?.visibility = View.VISIBLE

            //显示皮肤
            skeletonScreen = Skeleton.bind(requireView().findViewById<RelativeLayout>(R.id.skeletonView))
                    .load(R.layout.activity_main_skeleton) //加载骨架布局
                    .shimmer(false)
                    .angle(0)
                    .color(R.color.color_FFEBEBEB)    //皮肤覆盖的颜色
                    .duration(0)
                    .show()  //显示骨架屏
        }
    }

    /**
     * 隐藏皮肤
     */
    private fun hide() {
        skeletonScreen?.hide()
        // Uses the nullable view, so calling after the view is destroyed does nothing instead of
        // throwing.
        val skeletonView = view?.findViewById<RelativeLayout>(R.id.skeletonView)
        skeletonView?.visibility = View.GONE
    }

    fun getFilterIds(): String {
        var filterIds = ""
        // Returns an empty string when there is no data or no recommended rooms; otherwise joins
        // ids, e.g. ids 3, 7, 9 give "3,7,9".
        if (mPlazaData == null) return filterIds
        val list = mPlazaData!!.recommandRoomList
        if (list != null && !list.isEmpty()) {
            val sb = StringBuilder()
            for (i in list.indices) {
                sb.append(list[i].id)
                if (i != list.size - 1) sb.append(",")
            }
            filterIds = sb.toString()
        }
        return filterIds
    }

    private fun loadMoreHotList(callback: RequestCallback<HeatRoomData>? = null) {
        if (UserUtils.isFeatureEnabled()) {
            // Filter ids are read before the success handler clears the recommended list, so this
            // request still excludes those rooms.
            PublicAPI.getAuditStars(pageBean.getPage(), pageBean.getPageSize(), getFilterIds())
                .execute(object : RequestCallback<HeatRoomData.ItemsBeanX> {
                    override fun onRequestFailure(result: HeatRoomData.ItemsBeanX) {
                        mUltimateRecyclerView?.stopRefresh()
                        hide()
                    }

                    override fun onRequestSuccess(dataResult: HeatRoomData.ItemsBeanX) {
                        // In this path the recommended section is emptied on every successful
                        // page, leaving only hot rooms.
                        mPlazaData?.recommandRoomList?.clear()
                        handleLoadMoreData(dataResult.items)
                        hide()
                    }
                })
        } else {
            RecyclerViewComponent.getInstance().requestHeatRooms(pageBean.getPage(), pageBean.getPageSize(), getFilterIds())
                .execute(object : RequestCallback<HeatRoomData> {
                    override fun onRequestFailure(result: HeatRoomData) {
                        // The optional callback is invoked only in this branch; the
                        // feature-enabled branch ignores it.
                        callback?.onRequestFailure(result)
                        mUltimateRecyclerView?.stopRefresh()
                    }

                    override fun onRequestSuccess(dataResult: HeatRoomData) {
                        callback?.onRequestSuccess(dataResult)
                        handleLoadMoreData(dataResult.items.items)
                    }
                })
        }
    }

    fun handleLoadMoreData(list: List<RoomListResult.Data>) {
        // No-op before initView creates mPlazaData, so pages arriving earlier are dropped.
        if (mPlazaData == null) return
        pageBean.setLoadMore(true)
        // Appends the page to pageBean; the full accumulated list then replaces hotRoomList.
        pageBean.addData(false, list)
        if (pageBean.isLastPage()) {
            mUltimateRecyclerView?.disableLoadMore()
        }
        mPlazaData?.hotRoomList = pageBean.getDataList()
        // 按房间 id 去重
        mPlazaData?.hotRoomList?.let {
            // Keeps the first room with each id and drops later repeats, preserving order.
            val hashSet = HashSet<Any>()
            val distinctList = ArrayList<RoomListResult.Data>()
            it.forEach {
                val isAdd = hashSet.add(it.id)
                if (isAdd) {
                    distinctList.add(it)
                }
            }
            mPlazaData?.hotRoomList = distinctList
        }

        var size = mPlazaData?.hotRoomList?.size ?: 0
        // Drops the last room when the count is odd, e.g. 7 rooms become 6, so both grid columns
        // end on the same row.
        if (size % 2 != 0) {
            mPlazaData?.hotRoomList?.removeAt(size - 1)
        }

        mUltimateRecyclerView?.stopRefresh()
        mAdapter?.refreshData(mPlazaData)
        mAdapter?.notifyDataSetChanged()
        Cache.savePlazaData(mPlazaData)
    }

    override fun onPause() {
        // Stops the refresh indicator and video preview whenever the fragment pauses.
        mUltimateRecyclerView?.stopRefresh()
        mAdapter?.stopPreview()
        super.onPause()
    }

    override fun onResume() {
        if (mUltimateRecyclerView != null) {
            if (mLayoutManager != null) {
                // Scrolling stays frozen on resume if a plaza request is still loading.
                mLayoutManager!!.setScrollEnabled(!mUltimateRecyclerView!!.isLoadingData())
            }
        }
        super.onResume()
        val currentActivity = ActivityManager.getInstance().getCurrentActivity()
        // Previews restart only when MainActivity is current with page 0 selected and the adapter
        // reports it cannot preview yet.
        if (currentActivity is MainActivity && MainActivity.PageSelected == 0) {
            if (null != mAdapter && !mAdapter!!.canPreview) {
                mAdapter?.startPreView()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        mHomeRecommendView?.stopMarquee()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mListener = null
        mUltimateRecyclerView?.removeOnScrollListener(HomeActEntryHelper)
        // Drops any pending posts on mHandler so nothing runs against the destroyed view.
        mHandler.removeCallbacksAndMessages(null)
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Three keys are registered, but onDataChanged acts only on LOAD_IMAGE and
        // ISSUE_NEWUSER_ROLE_REFRESHMAIN; CLEAR_IMAGE reaches it and is ignored.
        DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_IMAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_IMAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NEWUSER_ROLE_REFRESHMAIN, this)
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        if (IssueKey.LOAD_IMAGE == issue) {
            if (mAdapter != null && isViewVisible) {
                // Image reloads redraw the list only while visible; a hidden list keeps its old
                // rows until the next refresh.
                mAdapter!!.notifyDataSetChanged()
            }
        } else if (IssueKey.ISSUE_NEWUSER_ROLE_REFRESHMAIN == issue) {
            // Goes through requestPlazaData directly, so it skips onRefresh's scroll-to-top and
            // broadcast and is still ignored while hidden or loading.
            requestPlazaData()
        }
    }

    companion object {
        fun newInstance(): PlazaListFragment {
            return PlazaListFragment()
        }
    }

    /**
     * 按当前渠道的配置，首次进入时随机跳转到一个直播间
     */
    fun checkChannelJump() {
        val userId = UserUtils.getUserId()
        // Runs only if this user's flag is unset and UserUtils.isLoggedInWithinDay() is true; the
        // flag key includes the user id, so each user gets one jump.
        if (Preferences.getBoolean("HAS_CHANNEL_TOROOM$userId", false) == false && UserUtils.isLoggedInWithinDay()) {
            var channelJumpMap = PropertiesUtils.getChannelJumpMap()
            val currentChannel = EnvironmentUtils.getBusinessChannel()
            val channelBean = channelJumpMap.map.get(currentChannel)
            // Channels without an entry in the jump map never trigger a jump.
            if (null != channelBean) {
                RecyclerViewComponent.getInstance().requestNewUserRecom(userId, object : RequestCallback<PlazaData> {
                    override fun onRequestFailure(dataResult: PlazaData) {
                    }

                    override fun onRequestSuccess(dataResult: PlazaData) {
                        // Fetches the first 30 hot rooms with no filter, independent of pageBean.
                        RecyclerViewComponent.getInstance().requestHeatRooms(1, 30, "")
                            .execute(object : RequestCallback<HeatRoomData?> {
                                override fun onRequestFailure(result: HeatRoomData?) {
                                }

                                override fun onRequestSuccess(result: HeatRoomData?) {
                                    dataResult.hotRoomList = result?.items?.items
                                    val totalList = ArrayList<RoomListResult.Data>()
                                    // Sections are combined in the order stage, recommended, hot,
                                    // which matters for toTop20 picking among the first 20.
                                    totalList.addAll(dataResult.roomStageList)
                                    totalList.addAll(dataResult.recommandRoomList)
                                    totalList.addAll(dataResult.hotRoomList)
                                    // Config 1 prefers a random standard-mode room and falls back
                                    // to any of the first 20 rooms; config 2 jumps only if a
                                    // standard-mode room exists; other values do nothing.
                                    if (channelBean.config == 1) {
                                        var findStageRoom = findStageRoom(totalList)
                                        if (findStageRoom.isNotEmpty()) {
                                            var index = Random.nextInt(findStageRoom.size)
                                            toRoom(findStageRoom[index])
                                        } else {
                                            if (totalList.isNotEmpty()) {
                                                toTop20(totalList)
                                            }
                                        }
                                    } else if (channelBean.config == 2) {
                                        var data = findStageRoom(totalList)
                                        if (data.isNotEmpty()) {
                                            toRoom(data[Random.nextInt(data.size)])
                                        }
                                    }
                                }
                            })
                    }
                })
            }
        }
    }


    /*
     * 筛选 extension_type 为标准模式的房间
     * */
    private fun findStageRoom(roomlist: List<RoomListResult.Data>): ArrayList<RoomListResult.Data> {
        val satgeRoomList = ArrayList<RoomListResult.Data>()
        roomlist?.forEach {
            // Keeps the input order; the result is empty when no room matches.
            if (it.extension_type == LiveCommonData.modeStandard) {
                satgeRoomList.add(it)
            }
        }
        return satgeRoomList
    }

    /*
    * 随机跳到前20个房间之一
    * */
    private fun toTop20(roomlist: List<RoomListResult.Data>) {
        // Caps the pick range at 20, e.g. 35 rooms give an index in 0..19 and 5 rooms give 0..4;
        // callers must pass a non-empty list or nextInt fails.
        val size =
            if (roomlist.size > 20) {
                20
            } else {
                roomlist.size
            }
        var index = Random.nextInt(0, size)
        LogUtils.info("channel", "随机：" + index)
        toRoom(roomlist[index])
    }

    /*
    * 跳转房间入口
    * */
    private fun toRoom(room: RoomListResult.Data) {
        // Passes the room id in both id positions together with the cover URL and extension type;
        // the remaining arguments are zero, null or empty.
        val starRoomInfo = StarRoomInfo(
            true, room.id, room.id,
            null, room.coverUrl, null,
            0, 0, "",
            0, 0, 0,
            0, 0, null, room.extension_type
        )
        ShowUtils.startLiveActivity(context, starRoomInfo, BroadCastRoomActivity::class.java)
        // Writing the flag after starting the activity is what keeps checkChannelJump from jumping
        // again for this user.
        Preferences.currentEditor().putBoolean("HAS_CHANNEL_TOROOM${UserUtils.getUserId()}", true).commit()
    }

}
