/*
 * Shows a two-column staggered grid of live rooms for one list type. Rooms load in pages of 30
 * from a request chosen by that type, and the pages are merged into one RoomListResult that the
 * adapter draws. The host must call setRoomType, setLableId and setPageId before the view is
 * built, because initView reads them to choose the header, badges, banner and video channel.
 * Swipe, slidingUp, becoming visible and update all lead to onRefresh; reaching the list end leads
 * to loadMore. Both go through requestStarList, and every success reaches updateItem while every
 * failure calls finishLoading. Scroll position is reported to the home button through
 * DataChangeNotification.
 */
package com.welnotix.android.fragment.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welnotix.android.adapter.RoomListNewAdapter
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.BannerType
import com.welnotix.android.cloudapi.result.BannerResult
import com.welnotix.android.cloudapi.result.CategorieContentResult
import com.welnotix.android.cloudapi.result.LableListResult
import com.welnotix.android.cloudapi.result.RoomItemListResult
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.TrendStarListResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.rank.RoomListType
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.helper.OnSlidingUpListener
import com.welnotix.android.helper.Updatable
import com.welnotix.android.helper.UpdateHomeIcon
import com.welnotix.android.helper.UpdatePreView
import com.welnotix.android.sdk.lib.request.Request
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.HomeActEntryHelper
import com.welnotix.android.utils.ResultUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.HomeSpacesItemDecoration
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R

/**
 * Implements the refresh, load-more, sliding and home-screen callback interfaces so the recycler
 * widget, swipe layout and host screen can call into it directly.
 */
class RoomListFragment : BaseFragment(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, Updatable, UltimateRecyclerView.OnLoadMoreListener, OnSlidingUpListener, UpdateHomeIcon, UpdatePreView {
    // 2列
    private val columns = 2
    /**
     * Pages merged so far and handed to the adapter; null means nothing is loaded yet, which
     * update treats as a reason to refresh, and onDestroyView sets it back to null.
     */
    private var mResult: RoomListResult? = null
    /**
     * Used only by the hot-room branch, which merges pages here and then copies the list, page and
     * size into mResult so the rest of the class reads only mResult.
     */
    private var mItemResult: RoomItemListResult? = null
    private var mAdapter: RoomListNewAdapter? = null
    private var mDecoration: HomeSpacesItemDecoration? = null
    private var rootView: View? = null
    private var mRoomListType: RoomListType? = null
    private var mUltimateRecyclerView: UltimateRecyclerView? = null
    private var mLayoutManager: NoScrollStaggeredGridLayoutManager? = null
    /**
     * True once the last visible position reaches 30; checkoutHomeButton posts a notification only
     * when this value flips.
     */
    private var isRefreshState = false
    /**
     * Last visible adapter position, recorded each time scrolling stops; NO_POSITION until the
     * first stop, and it counts as below the threshold of 30.
     */
    internal var lastPosition = RecyclerView.NO_POSITION
    private var isViewVisible = false
    /**
     * Set in updateItem once data has reached the adapter while the page is visible; updatePreView
     * will not start previews before then.
     */
    private var mAdapaterIsLoaded: Boolean = false
    /**
     * Copied from every successful response; while true, updateItem does not re-enable load-more.
     * onRefresh clears it.
     */
    private var mIsAllDataLoaded:Boolean = false
    private var mPageId: String? = null
    private var mCustomTitle: RelativeLayout? = null
    private var mBigSubTitle:TextView? = null
    /**
     * Label or category id; it goes into the label, category, trend and banner requests and also
     * selects the video channel.
     */
    private var mId = 0L
    private var mLableName: String? = null
    /**
     * When true, initView does not start loading, and loadData starts it instead.
     */
    var needLazyLoad: Boolean = false
    /**
     * Time in milliseconds when the last request started; update refreshes once more than ten
     * minutes have passed since then.
     */
    private var lastUpdateTime = 0L
    /**
     * Both listeners are kept in fields so onDestroyView can remove exactly these instances.
     */
    private var mSpanScrollListener: RecyclerView.OnScrollListener? = null
    private var mPositionScrollListener: RecyclerView.OnScrollListener? = null
    companion object {
        fun newInstance(): RoomListFragment {
            return RoomListFragment()
        }
    }

    /**
     * Stores the id, except that 27 is stored as 28, so the requests, the banner and the channel
     * choice all see 28.
     */
    fun setLableId(id: Long) {
        mId = id
        if (id == 27L) {
            mId = 28L
        }
    }

    fun setLableName(name: String) {
        mLableName = name
    }


    fun setPageId(id: String) {
        this.mPageId = id
    }

    fun getRoomType(): RoomListType? {
        return mRoomListType
    }

    fun setRoomType(type: RoomListType) {
        this.mRoomListType = type
    }

    /**
     * Records visibility, which loadMore, updateItem and updatePreView check. On becoming visible
     * it may refresh and restart previews; onRefresh returns early when no view exists, so a call
     * made before onCreateView starts no request.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isViewVisible = isVisibleToUser
        if (isVisibleToUser) {
            update()
            updatePreView()
        }
    }

    /**
     * The root is inflated once per fragment and kept across view recreations, but initView runs
     * on every call, building a new adapter and layout manager on the kept view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.room_list_with_big_sub_title, null)
        }
        saveTagName(container)
        rootView?.let { initView(it, inflater) }
        return rootView
    }

    /**
     * Finishes the host activity when the close button is tapped; any exception from finish is
     * ignored.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.close_btn) {
            try {
                activity?.finish()
            } catch (ignored: Exception) {
            }

        }
    }

    /**
     * List types whose items show the location.
     */
    private fun needShowLocation(): Boolean {
        return mRoomListType == RoomListType.MOBILE_STAR || mRoomListType == RoomListType.LATEST
                || mRoomListType == RoomListType.NEW_STAR_RECOMMEND || mRoomListType == RoomListType.HOME_CATEGORY
    }

    /**
     * Builds the adapter and sets its options, then wires the header, spacing, layout manager and
     * scroll listeners, attaches the adapter and, unless loading is lazy, starts the first
     * refresh.
     */
    private fun initView(view: View, inflater: LayoutInflater) {

        mAdapter = RoomListNewAdapter(this.context!!)
        mAdapter?.setHasStableIds(false)
        if (needShowLocation()) {
            mAdapter?.setNeedShowLocation(true)
        }
        mAdapter?.setListType(6)
        view.findViewById<View>(R.id.close_btn).setOnClickListener(this)
        mCustomTitle = view.findViewById<View>(R.id.top_layout) as RelativeLayout
        mBigSubTitle = view.findViewById<View>(R.id.big_title) as TextView
        if (needShowBigSubTitle()) {
            mCustomTitle?.visibility = View.VISIBLE
            mBigSubTitle?.visibility = View.VISIBLE
            mBigSubTitle?.setText(getSubTitle())
        }

        // Created once per fragment; the remove-then-add below stops a second initView on the kept
        // rootView from adding the spacing twice.
        if (mDecoration == null) {
            val horizontalMarginSpace = DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_space))
            val verticalMarginInterval = DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_interval))
            mDecoration = HomeSpacesItemDecoration(horizontalMarginSpace, verticalMarginInterval)
        }
        mUltimateRecyclerView = view.findViewById<View>(R.id.recycler_view) as UltimateRecyclerView
        mUltimateRecyclerView?.recyclerView?.setHasFixedSize(true)
        mUltimateRecyclerView?.setNormalHeader(LayoutInflater.from(context).inflate(R.layout.layout_header_room, null))
        mUltimateRecyclerView?.setRecylerViewBackgroundColor(resources.getColor(com.xiaoneng.xnchatui.R.color.white))
        // SwipeRefreshLayout
        mUltimateRecyclerView?.setDefaultOnRefreshListener(this)
        // LoadMore
        mUltimateRecyclerView?.setOnLoadMoreListener(this)
        // 划到底部自动加载
        mUltimateRecyclerView?.enableLoadMore()
        // 瀑布流

        mLayoutManager = NoScrollStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL)
        // With gap handling turned off, the listener below calls invalidateSpanAssignments on
        // every scroll-state change, so the manager assigns spans again and can close gaps left by
        // items of uneven height.
        mLayoutManager?.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        mSpanScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                mLayoutManager?.invalidateSpanAssignments()
            }
        }
        mUltimateRecyclerView?.mRecyclerView!!.addOnScrollListener(mSpanScrollListener!!)
        // A negative top padding shifts the content up by 8dp.
        mUltimateRecyclerView?.recyclerView?.setPadding(0, -DisplayUtils.dpToPx(8), 0, 0)
        mUltimateRecyclerView?.setLayoutManager(mLayoutManager)
        mUltimateRecyclerView?.removeItemDecoration(mDecoration)
        mUltimateRecyclerView?.addItemDecoration(mDecoration)

        mUltimateRecyclerView?.addOnScrollListener(HomeActEntryHelper)

        // Only the ALL type shows the adapter's banner this way; the category banner arrives
        // separately through requestBanner.
        if (mRoomListType === RoomListType.ALL) {
            mAdapter?.setShowBanner(true)
        }

        if (!StringUtils.isEmpty(mPageId)) {
            mAdapter?.setPageId(mPageId!!)
        }
        // When scrolling stops, this records the last visible position and updates the home
        // button. For the staggered manager it takes the highest value across columns; columns
        // ending at 41 and 43 give 43. GridLayoutManager is tested before LinearLayoutManager
        // because it is a subclass of it.
        mPositionScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager is GridLayoutManager) {
                        lastPosition = layoutManager.findLastVisibleItemPosition()
                    } else if (layoutManager is LinearLayoutManager) {
                        lastPosition = layoutManager.findLastVisibleItemPosition()
                    } else if (layoutManager is StaggeredGridLayoutManager) {
                        val lastPositions = IntArray(layoutManager.spanCount)
                        layoutManager.findLastVisibleItemPositions(lastPositions)
                        lastPosition = findMax(lastPositions)
                    }
                    checkoutHomeButton()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        }
        mUltimateRecyclerView?.mRecyclerView!!.addOnScrollListener(mPositionScrollListener!!)
        mUltimateRecyclerView?.adapter = mAdapter
        // The adapter is attached before the preview binding is given the inner RecyclerView.
        mAdapter?.bindPreViewVideo(mUltimateRecyclerView?.mRecyclerView)
        when (mRoomListType) {
            RoomListType.HOME_LABLE, RoomListType.MOBILE_STAR, RoomListType.LATEST, RoomListType.NEW_STAR_RECOMMEND, RoomListType.TREND_LABLE -> {
                mAdapter?.setShowCorner(true)
            }
            else -> {}
        }
        // setUserVisibleHint may have run before the view existed, so visibility is read again
        // here.
        isViewVisible = userVisibleHint
        if (!needLazyLoad) {
            mUltimateRecyclerView?.showLoading()
            mUltimateRecyclerView?.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
            mUltimateRecyclerView?.startRefresh()
        }

        // Must run after the adapter exists, because setVideoChannel does nothing while mAdapter
        // is null.
        setVideoChannel()
    }

    /**
     * Returns a fixed title for MOBILE_STAR, LATEST and NEW_STAR_RECOMMEND, and the last string
     * for any other type. It is only called when needShowBigSubTitle is true, and that holds for
     * exactly those three types.
     */
    private fun getSubTitle():String {
        if (mRoomListType == RoomListType.MOBILE_STAR) {
            return "手机开播"
        } else if (mRoomListType == RoomListType.LATEST) {
            return "刚刚开播"
        } else if (mRoomListType == RoomListType.NEW_STAR_RECOMMEND) {
            return "最新入驻"
        } else {
            return "热门开播"
        }

    }

    private fun needShowBigSubTitle(): Boolean {
        return mRoomListType == RoomListType.MOBILE_STAR || mRoomListType == RoomListType.LATEST
                || mRoomListType == RoomListType.NEW_STAR_RECOMMEND
    }

    /**
     * Removes the scroll listeners added in initView so a recreated view does not stack them.
     * Clearing mResult makes the next visible update refresh.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mUltimateRecyclerView?.removeOnScrollListener(HomeActEntryHelper)
        mSpanScrollListener?.let { mUltimateRecyclerView?.mRecyclerView?.removeOnScrollListener(it) }
        mPositionScrollListener?.let { mUltimateRecyclerView?.mRecyclerView?.removeOnScrollListener(it) }
        // Requests are tagged with activityName; this unregisters that tag from RetrofitManager
        // when the view goes. A load cut off here never finishes, so the refresh ends now and the
        // list loads again when the page shows next (update).
        RetrofitManager.unregister(activityName)
        mUltimateRecyclerView?.finishLoading()
        mResult = null
    }

    /**
     * Stops video preview playback when the fragment pauses.
     */
    override fun onPause() {
        mAdapter?.stopPreview()
        super.onPause()
    }

    /**
     * Lazy path for the first load, which initView skipped when needLazyLoad is true.
     */
    override fun loadData() {
        if (needLazyLoad) {
            mUltimateRecyclerView?.startRefresh()
            mUltimateRecyclerView?.showLoading()
            mUltimateRecyclerView?.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Because && binds tighter than ||, this refreshes when the page is visible, the view exists
     * and nothing is loaded, or when more than 600,000 ms (10 × 60 × 1000) have passed since the
     * last request, whatever the visibility. onRefresh still returns early if there is no view or
     * a refresh is already running.
     */
    override fun update() {
        if (isViewVisible && mUltimateRecyclerView != null && mResult == null || System.currentTimeMillis() - lastUpdateTime > 10 * 60 * 1000) {
            onRefresh()
        }
    }

    /**
     * Loads the next page only while visible and with no load or refresh running. Otherwise
     * finishLoading clears the load-more state so the footer does not stay busy.
     */
    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        if (isViewVisible && !mUltimateRecyclerView!!.isLoadingMore() && !mUltimateRecyclerView!!.isRefreshing()) {
            requestStarList(false)
        } else {
            mUltimateRecyclerView?.finishLoading()
        }
    }

    /**
     * Skips the call if a refresh is already running, so two first-page requests never overlap. It
     * clears the home-button and all-loaded flags, scrolls to the top, re-enables load-more and
     * requests again from the first page.
     */
    override fun onRefresh() {
        if (mUltimateRecyclerView == null || mUltimateRecyclerView!!.isRefreshing()) {
            return
        }
        isRefreshState = false
        mIsAllDataLoaded = false
        mUltimateRecyclerView?.scrollToPosition(0)
        mUltimateRecyclerView?.enableLoadMore()
        requestStarList(true)
    }

    /**
     * 最大值
     */
    private fun findMax(visibleStaggeredItemFirstPositions: IntArray): Int {
        var max = Integer.MIN_VALUE
        for (value in visibleStaggeredItemFirstPositions) {
            max = if (value > max) {
                value
            } else {
                max
            }
        }
        return max
    }

    /**
     * Posts the home-button state only when it crosses the threshold of 30. For example,
     * lastPosition 45 sends true once; scrolling back to 10 sends false once; staying at 50 sends
     * nothing.
     */
    private fun checkoutHomeButton() {
        if (lastPosition < 30) {
            if (isRefreshState) {
                isRefreshState = false
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_UPDATE_HOME_BUTTON, isRefreshState)
            }
        } else {
            if (!isRefreshState) {
                isRefreshState = true
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_UPDATE_HOME_BUTTON, isRefreshState)
            }
        }
    }

    /**
     * Stamps the request time and dispatches on mRoomListType. Types without their own branch use
     * ShowUtils.buildRoomListRequest, and a null type or a null request ends loading at once. On
     * refresh, mResult is not passed to getNextPage or to the merge, so paging and content start
     * over.
     */
    private fun requestStarList(isRefresh: Boolean) {
        if (!isShowLoadFirst) {
            isShowLoadFirst = true
        }
        lastUpdateTime = System.currentTimeMillis()
        if (mRoomListType === RoomListType.XGL_HOTTAB) {
            requestXglHotTabList(isRefresh)
        } else if (mRoomListType == RoomListType.HOME_LABLE) {
            requestLableStarList(isRefresh)
        } else if (mRoomListType == RoomListType.HOME_CATEGORY) {
            requestCategoriesStarList(isRefresh)
        } else if (mRoomListType == RoomListType.TREND_LABLE) {
            requestTrendStarList(isRefresh)
        } else if (mRoomListType == RoomListType.MOBILE_STAR || mRoomListType == RoomListType.LATEST
                || (mRoomListType == RoomListType.NEW_STAR_RECOMMEND)) {
            requestHotRoomList(isRefresh)
        } else {
            var request: Request<RoomListResult>? = null
            val page = ResultUtils.getNextPage(if (isRefresh) null else mResult, 30)
            if (mRoomListType != null) {
                request = ShowUtils.buildRoomListRequest(mRoomListType!!, page, 30)
            }
            if (mResult == null) {
                mResult = RoomListResult()
            }
            if (request == null) {
                mUltimateRecyclerView?.finishLoading()
                return
            }
            request.setTag(activityName).execute(object : RequestCallback<RoomListResult> {
                override fun onRequestFailure(result: RoomListResult) {
                    mUltimateRecyclerView?.finishLoading()
                }

                // The page number and size of 30 are written onto the response before the merge,
                // so the merged mResult holds the page this call asked for, and the next
                // getNextPage call reads that.
                override fun onRequestSuccess(result: RoomListResult) {
                    result.page = page
                    result.size = 30
                    mIsAllDataLoaded = result.isAllDataLoaded
                    mResult = ResultUtils.merge(if (isRefresh) null else mResult, result) as RoomListResult
                    updateItem(isRefresh)
                }
            })
        }
    }

    /**
     * Hot-room lists page by offset: page 3 gives offset (3 − 1) × 30 = 60 and a count of 30.
     * MOBILE_STAR, LATEST and NEW_STAR_RECOMMEND each replace the default request with their own
     * first two arguments.
     */
    private fun requestHotRoomList(isRefresh: Boolean) {
        if (mItemResult == null) {
            mItemResult = RoomItemListResult()
        }
        if (mResult == null) {
            mResult = RoomListResult()
        }
        val page = ResultUtils.getNextItemPage(if (isRefresh) null else mItemResult, 30)
        var request: Request<RoomItemListResult> = PublicAPI.getHotRooms(0, 0, (page - 1) * 30, 30)
        if (mRoomListType == RoomListType.MOBILE_STAR) {
            request = PublicAPI.getHotRooms(2, 0, (page - 1) * 30, 30)
        } else if (mRoomListType == RoomListType.LATEST) {
            request = PublicAPI.getHotRooms(0, 2, (page - 1) * 30, 30)
        } else if (mRoomListType == RoomListType.NEW_STAR_RECOMMEND) {
            request = PublicAPI.getHotRooms(0, 3, (page - 1) * 30, 30)
        }

        request.setTag(activityName).execute(object : RequestCallback<RoomItemListResult> {
            override fun onRequestFailure(result: RoomItemListResult) {
                mUltimateRecyclerView?.finishLoading()
            }

            override fun onRequestSuccess(result: RoomItemListResult) {
                result.page = page
                result.size = 30
                mIsAllDataLoaded = result.isAllDataLoaded
                // The merged item list, page and size are copied into mResult because updateItem
                // and updatePreView read only mResult.
                mItemResult = ResultUtils.mergeItemResult(if (isRefresh) null else mItemResult, result) as RoomItemListResult
                mResult?.dataList = mItemResult?.dataList
                mResult?.page = mItemResult!!.page
                mResult?.size = mItemResult!!.size
                updateItem(isRefresh)
            }
        })
    }

    /**
     * Fetched with the Retrofit service and enqueue instead of execute. xglHotlist takes no page
     * argument, so page only labels the result; on load-more, combineLableResult drops items whose
     * ids are already present.
     */
    private fun requestXglHotTabList(isRefresh: Boolean) {
        val page = ResultUtils.getNextPage(if (isRefresh) null else mResult, 30)
        if (mResult == null) {
            mResult = RoomListResult()
        }
        val request = RetrofitManager.getApiService(APIConfig.getCryoliteApiBase(), ApiV5Service::class.java).xglHotlist()

        request.setTag(activityName).setClass(CategorieContentResult::class.java).enqueue(object : RequestCallback<CategorieContentResult> {
            override fun onRequestFailure(result: CategorieContentResult) {
                PromptUtils.dismissProgressDialog()
                mUltimateRecyclerView?.finishLoading()
            }

            override fun onRequestSuccess(result: CategorieContentResult) {
                // The raw response is cached before it is modified and merged.
                Cache.saveXglHotTabList(result)
                result.page = page
                result.size = 30
                mIsAllDataLoaded = result.isAllDataLoaded

                mResult = combineLableResult(if (isRefresh) null else mResult, result)
                updateItem(isRefresh)
            }
        })
    }

    /**
     * Label stars are paged by offset, so page 2 requests items 30 to 59 for mId.
     */
    private fun requestLableStarList(isRefresh: Boolean) {
        lastUpdateTime = System.currentTimeMillis()
        val page = ResultUtils.getNextPage(if (isRefresh) null else mResult, 30)
        val request = PublicAPI.getLabelStars(mId, (page - 1) * 30, 30)
        if (mResult == null) {
            mResult = RoomListResult()
        }

        request.setTag(activityName).execute(object : RequestCallback<LableListResult> {
            override fun onRequestFailure(result: LableListResult) {
                PromptUtils.dismissProgressDialog()
                mUltimateRecyclerView?.finishLoading()
            }

            override fun onRequestSuccess(result: LableListResult) {
                result.page = page
                result.size = 30
                mIsAllDataLoaded = result.isAllDataLoaded
                mResult = combineLableResult(if (isRefresh) null else mResult, result)
                updateItem(isRefresh)
            }
        })
    }

    /**
     * Category stars are paged by offset like labels; a refresh also fetches the category banner
     * in parallel with the list.
     */
    private fun requestCategoriesStarList(isRefresh: Boolean) {
        lastUpdateTime = System.currentTimeMillis()

        val page = ResultUtils.getNextPage(if (isRefresh) null else mResult, 30)
        val request = PublicAPI.getAllCategoryStars(mId, (page - 1) * 30, 30)
        if (mResult == null) {
            mResult = RoomListResult()
        }

        if (isRefresh) {
            requestBanner()
        }

        request.setTag(activityName).execute(object : RequestCallback<CategorieContentResult> {
            override fun onRequestFailure(result: CategorieContentResult) {
                PromptUtils.dismissProgressDialog()
                mUltimateRecyclerView?.finishLoading()
            }

            override fun onRequestSuccess(result: CategorieContentResult) {
                result.page = page
                result.size = 30
                mIsAllDataLoaded = result.isAllDataLoaded

                mResult = combineLableResult(if (isRefresh) null else mResult, result)
                updateItem(isRefresh)
            }
        })
    }

    /**
     * The trend request is given the page number itself, not an offset, and the rooms are read
     * from the response's list field.
     */
    private fun requestTrendStarList(isRefresh: Boolean) {
        lastUpdateTime = System.currentTimeMillis()

        val page = ResultUtils.getNextPage(if (isRefresh) null else mResult, 30)
        val request = PublicAPI.searchTrendStars(mId, page, 30)
        if (mResult == null) {
            mResult = RoomListResult()
        }

        request.setTag(activityName).execute(object : RequestCallback<TrendStarListResult> {
            override fun onRequestFailure(result: TrendStarListResult) {
                PromptUtils.dismissProgressDialog()
                mUltimateRecyclerView?.finishLoading()
            }

            override fun onRequestSuccess(result: TrendStarListResult) {
                val result1 = result.list
                result1.page = page
                result1.size = 30
                mIsAllDataLoaded = result1.isAllDataLoaded

                mResult = combineLableResult(if (isRefresh) null else mResult, result1)
                updateItem(isRefresh)
            }
        })
    }

    /**
     * A failed banner request leaves the adapter's current banner unchanged. On success the result
     * is tagged with mId and the whole list is redrawn.
     */
    private fun requestBanner() {
        PublicAPI.getBannerByCategory(BannerType.HOME_CATEGOR, mId.toString()).setTag(activityName).execute(object : RequestCallback<BannerResult> {

            override fun onRequestFailure(result: BannerResult?) {
            }

            override fun onRequestSuccess(result: BannerResult?) {
                result?.categoryId = mId
                mAdapter?.bannerResult = result
                mAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Appends to result every incoming item whose id is not already there, in place on result's
     * own list, and takes the incoming page and size. For example, existing ids 1, 2, 3 and
     * incoming 3, 4 give 1, 2, 3, 4. Duplicates inside the incoming page are not removed. If both
     * are null it returns a new empty result; if only result is null it returns the incoming
     * object itself, which the assignment shows is a RoomListResult; if only lableResult is null,
     * result is returned unchanged.
     */
    private fun combineLableResult(result: RoomListResult?, lableResult: LableListResult?): RoomListResult {
        var result = result
        if (result == null && lableResult == null) {
            return RoomListResult()
        }

        if (lableResult != null && result != null) {
            val resutList = result.dataList
            val divList = ArrayList<RoomListResult.Data>()
            val iterator = lableResult.dataList.iterator()

            while (iterator.hasNext()) {
                val data = iterator.next()
                var needDiv = false
                for (resData in resutList) {
                    if ((data as RoomListResult.Data).id == (resData as RoomListResult.Data).id) {
                        needDiv = true
                    }
                }

                if (!needDiv) {
                    divList.add(data as RoomListResult.Data)
                }
            }

            resutList.addAll(divList)
            result.page = lableResult.page
            result.size = lableResult.size
            result.dataList = resutList
        } else if (lableResult != null) {
            result = lableResult
        }

        return result!!
    }


    /**
     * A sliding-up gesture from the host reloads from the first page.
     */
    override fun slidingUp() {
        onRefresh()
    }

    private var isShowLoadFirst = false

    /**
     * Hands mResult to the adapter and redraws it, restarts previews when visible, ends the
     * loading state and re-enables load-more unless the server reported everything loaded.
     */
    private fun updateItem(isRefresh: Boolean) {
        var records = 0
        if (mResult != null) {
            records = mResult?.dataList!!.size
            // An empty list is handed to the adapter only on refresh; otherwise it keeps whatever
            // it showed before. A null dataList throws here.
            if (records > 0 || isRefresh) {
                mAdapter?.setResult(mResult)
            }
        }
        // notifyDataSetChanged is skipped while the list is scrolling or computing a layout, since
        // RecyclerView throws if it is called during layout. In that case the adapter gets the new
        // result but is not told to redraw here.
        if (mUltimateRecyclerView?.mRecyclerView!!.scrollState == RecyclerView.SCROLL_STATE_IDLE && !mUltimateRecyclerView?.mRecyclerView!!.isComputingLayout()) {
            mAdapter?.notifyDataSetChanged()
        }
        if (isViewVisible) {
            if (isRefresh) {
                // On refresh, running previews stop before updatePreView starts them again on the
                // new data.
                mAdapter?.stopPreview()
            }
            mAdapaterIsLoaded = true
            updatePreView()
        }
        mUltimateRecyclerView?.finishLoading()
        mUltimateRecyclerView?.finishLoading()
        PromptUtils.dismissProgressDialog()
        if (!mIsAllDataLoaded) {
            mUltimateRecyclerView?.enableLoadMore()
        }
    }

    /**
     * Sends the current home-button state again on request, so the host can update the button when
     * this page becomes current.
     */
    override fun updateHomeIcon() {
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_UPDATE_HOME_BUTTON, isRefreshState)
    }

    /**
     * Starts previews only when visible, when updateItem has marked the adapter loaded, and when
     * mResult's size field is positive. Each successful response sets that field to 30.
     */
    override fun updatePreView() {
        if (isViewVisible) {
            if (mResult != null && mResult!!.size > 0 && mAdapaterIsLoaded) {
                mAdapter?.startPreView()
            }
        }
    }

    /**
     * Picks the adapter's video channel from the type and mId. HOME_LABLE and any type other than
     * TREND_LABLE and HOME_CATEGORY get no channel. Ids not listed leave the channel unset.
     * HOME_CATEGORY also overrides the page id with the prefix plus mId, so id 4 gives "A012b4".
     */
    fun setVideoChannel(){
        if (mAdapter != null) {
            if (mRoomListType != RoomListType.HOME_LABLE) {
                if (mRoomListType == RoomListType.TREND_LABLE) {
                    if (mId == 5L) {
                        mAdapter?.setVideoChannelType(SensorsConfig.VideoChannelType.SEARCH_RECOMMEND_WORD)
                    } else if (mId == 6L) {
                        mAdapter?.setVideoChannelType(SensorsConfig.VideoChannelType.SEARCH_RECOMMEND_MALA)
                    } else if (mId == 1L) {
                        mAdapter?.setVideoChannelType(SensorsConfig.VideoChannelType.SEARCH_RECOMMEND_GUIBING)
                    } else if (mId == 2L) {
                        mAdapter?.setVideoChannelType(SensorsConfig.VideoChannelType.SEARCH_RECOMMEND_ZHOUXING)
                    }
                } else if (mRoomListType == RoomListType.HOME_CATEGORY) {
                    mAdapter?.setPageId("A012b" + mId)
                    if (mId == 3L) {
                        mAdapter?.setVideoChannelType(SensorsConfig.VideoChannelType.PICK_HAOSHENGYIN)
                    } else if (mId == 4L) {
                        mAdapter?.setVideoChannelType(SensorsConfig.VideoChannelType.PICK_NVSHEN)
                    } else if (mId == 5L) {
                        mAdapter?.setVideoChannelType(SensorsConfig.VideoChannelType.PICK_REWU)
                    } else if (mId == 7L) {
                        mAdapter?.setVideoChannelType(SensorsConfig.VideoChannelType.CATEGORY_TALKSHOW)
                    } else if (mId == 9L) {
                        mAdapter?.setVideoChannelType(SensorsConfig.VideoChannelType.CATEGORY_NEWPEOPLE)
                    }
                }
            }
        }
    }
}
