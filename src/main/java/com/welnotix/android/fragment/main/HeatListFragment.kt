/*
 * Shows hot rooms from PublicAPI.getReduRooms in a two-column grid, paging through a PageBean.
 * Pull-to-refresh reloads from the first page and load-more requests the next one, both skipped
 * while either is already running. After each successful load, the adapter's list is copied from
 * the PageBean and trimmed to an even length. When scrolling stops, the last visible position is
 * recorded and a home-button state is broadcast through DataChangeNotification whenever it crosses
 * 30. Room previews start when the fragment is user-visible and has items, and stop on pause.
 */
package com.welnotix.android.fragment.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.adapter.BaseRoomAdapter
import com.welnotix.android.adapter.multiple_view.RoomViewAction
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.result.HeatRoomData
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.base.PageBean
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.helper.OnSlidingUpListener
import com.welnotix.android.helper.Updatable
import com.welnotix.android.helper.UpdateHomeIcon
import com.welnotix.android.helper.UpdatePreView
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration
import com.zallevan.android.R
import java.util.ArrayList

/**
 * 描述：热播列表
 */
class HeatListFragment : BaseFragment(),
    SwipeRefreshLayout.OnRefreshListener,
    UltimateRecyclerView.OnLoadMoreListener,
    OnSlidingUpListener,
    UpdateHomeIcon, UpdatePreView, Updatable {

    /**
     * True once the last visible position has reached 30 or more; it lets checkoutHomeButton
     * broadcast only when the state flips.
     */
    private var isRefreshState = false

    /**
     * Created in onViewCreated; null before that, which is why later code goes through safe calls.
     */
    private var mAdapter: HeatAdapter? = null
    /**
     * Initialised in onViewCreated, so loadHotList must not run before the view exists or this
     * property throws.
     */
    private lateinit var pageBean: PageBean<RoomListResult.Data>
    /**
     * Stays -1 until the first time scrolling comes to rest.
     */
    internal var lastPosition = -1

    companion object {
        fun newInstance(): HeatListFragment {
            return HeatListFragment()
        }
    }

    /**
     * 判断首页按钮状态
     */
    private fun checkoutHomeButton() {
        // The threshold is 30: position 29 gives false and 30 gives true. A notification goes out
        // only when the stored state changes, so repeated idle scrolls on the same side send
        // nothing.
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
     * Staggered grids report one last position per span; the largest wins, e.g. [11, 12] gives 12.
     * An empty array would return Int.MIN_VALUE.
     */
    private fun findMax(lastPositions: IntArray): Int {
        var max = Int.MIN_VALUE
        for (value in lastPositions) {
            if (value > max) {
                max = value
            }
        }
        return max
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_heat_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setAutoTrack()

        // 绑定控件
        pageBean = PageBean()
        mAdapter = HeatAdapter()
        mAdapter!!.setNeedShowLocation(true)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.apply {
            // Two columns, which is why results are trimmed to an even count later.
            val layoutManager = NoScrollStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            setLayoutManager(layoutManager)
            setDefaultOnRefreshListener(this@HeatListFragment)
            setOnLoadMoreListener(this@HeatListFragment)
            showLoading()
            // The network error layout is the empty view; tapping its text calls startRefresh.
            setEmptyView(R.layout.network_error_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_POLICY)
            findViewById<View>(R.id.mNetworkErrorText)?.setOnClickListener { startRefresh() }
            // Both spacings are read as dp integers from resources and converted to pixels.
            val itemDecoration = SpacesItemDecoration(
                DisplayUtils.dpToPx(context.resources.getInteger(R.integer.recycle_view_margin_space)),
                DisplayUtils.dpToPx(context.resources.getInteger(R.integer.recycle_view_margin_interval))//上下间距
            )
            addItemDecoration(itemDecoration)
            adapter = mAdapter
            resetState()
        }
        // The scroll listener goes on the inner RecyclerView, so it receives the raw scroll state
        // changes.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.recyclerView?.addOnScrollListener(
            object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
                // dx x轴滑动距离， dy Y轴滑动距离
                override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }

                override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                    when (newState) {
                        androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE//停止滑动

                        -> {
                            val callLayoutManager = recyclerView.layoutManager
                            // GridLayoutManager is a subclass of LinearLayoutManager, so both
                            // branches call the same method; only the staggered case needs a
                            // per-span array.
                            if (callLayoutManager is androidx.recyclerview.widget.GridLayoutManager) {
                                lastPosition = callLayoutManager.findLastVisibleItemPosition()
                            } else if (callLayoutManager is androidx.recyclerview.widget.LinearLayoutManager) {
                                lastPosition = callLayoutManager.findLastVisibleItemPosition()
                            } else if (callLayoutManager is StaggeredGridLayoutManager) {
                                // One slot per span, two for this grid.
                                val into = IntArray(callLayoutManager.spanCount)
                                callLayoutManager.findLastVisibleItemPositions(into)
                                lastPosition = findMax(into)
                            }
                            // Runs only when scrolling stops; dragging and settling leave
                            // lastPosition and the home button untouched.
                            checkoutHomeButton()
                        }
                        androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_DRAGGING,//拖动


                        androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_SETTLING//惯性滑动
                        -> {
                        }
                    }
                }
            }
        )
    }

    /**
     * Becoming visible starts previews, subject to the same checks as updatePreView.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser) {
            updatePreView()
        }
    }


    /**
     * Skipped while a refresh or load-more is in progress, so requests never overlap. Otherwise it
     * jumps to the top before fetching page one.
     */
    override fun onRefresh() {
        if (requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView) != null) {
            if (!requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)!!.isRefreshing && !requireView().findViewById<UltimateRecyclerView>(
                    R.id.mUltimateRecyclerView
                )!!.isLoadingMore
            ) {
                requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)!!.scrollToPosition(0)
                loadHotList(true)
            }
        }
    }

    /**
     * Uses the same guard as onRefresh, then fetches the next page without scrolling.
     */
    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        if (requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView) != null) {
            if (!requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)!!.isRefreshing && !requireView().findViewById<UltimateRecyclerView>(
                    R.id.mUltimateRecyclerView
                )!!.isLoadingMore
            ) {
                loadHotList(false)
            }
        }
    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * Marks the list as loading and records on the PageBean whether this is a refresh. Only a
     * refresh shows the full loading view. The page and page size come from the PageBean.
     */
    private fun loadHotList(isRefresh: Boolean) {
        //开始加载数据
        if (requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView) != null) {
            requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.setLoadingData(true)
        }

        pageBean.setRefresh(isRefresh)
        if (isRefresh) {
            requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.showLoading()
        }
        PublicAPI.getReduRooms(pageBean.page, pageBean.pageSize, "")
            .execute(object : RequestCallback<HeatRoomData> {

                // On failure, only the loading indicator is finished, so the data and page stay as
                // they were. The view is looked up through the nullable view because the
                // fragment's view may be gone by the time the callback arrives.
                override fun onRequestFailure(result: HeatRoomData) {
                    if (view?.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView) != null) {
                        view?.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.finishLoading()
                    }
                }

                override fun onRequestSuccess(dataResult: HeatRoomData) {
                    // The new items are passed to the PageBean together with the refresh flag,
                    // which governs how they join the existing data.
                    pageBean.addData(isRefresh, dataResult.getItems().items)

                    // Tells the list that nothing more can be loaded, once the PageBean reports
                    // the last page.
                    if (pageBean.isLastPage()) {
                        if (view?.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView) != null) {
                            view?.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.setAllDataLoaded()
                        }
                    }
                    if (mAdapter != null) {
                        // Replaces the adapter's list with a copy of everything the PageBean
                        // holds.
                        mAdapter?.setData(pageBean.dataList)
                    }

                    val size = if (mAdapter == null || mAdapter!!.dataList == null) 0 else mAdapter!!.dataList?.size ?: 0

                    //剔除最后单行数据
                    if (size % 2 != 0 && mAdapter != null) {
                        mAdapter?.dataList?.removeAt(size - 1)
                    }
                    if (view?.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView) != null) {
                        view?.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.finishLoading()
                    }
                    if (mAdapter != null) {
                        // A full rebind follows the trim, so positions match the shortened list.
                        mAdapter?.notifyDataSetChanged()
                    }
                }

            })

    }


    /**
     * Inner class so click handling can reach the fragment's context. It keeps its own list,
     * separate from the PageBean's.
     */
    inner class HeatAdapter : BaseRoomAdapter() {
        var dataList: MutableList<RoomListResult.Data> = ArrayList()

        /**
         * Maps the adapter position with getDataPosition, then bounds-checks it; out-of-range
         * positions give null.
         */
        override fun onGetRoomData(position: Int): RoomListResult.Data? {

            var position = position
            position = getDataPosition(position)
            if (position >= 0 && position < dataList.size) {
                val data = dataList[position]
                if (data is RoomListResult.Data) {
                    return data
                }
            }

            return null
        }

        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, viewType: Int, position: Int) {
            // The cast assumes the base adapter creates a RoomViewHolderStyle1 for type 6; any
            // other holder throws ClassCastException.
            val viewStyle1 = holder as BaseRoomAdapter.RoomViewHolderStyle1
            val roomView = viewStyle1.roomView
            val dataPosition = getDataPosition(position)
            bindRoomView(roomView, dataPosition)
        }

        override fun onGetItemType(position: Int): Int {
            // Every row reports the same view type, 6.
            return 6
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
            // Returning null leaves view creation to BaseRoomAdapter.
            return null
        }

        override fun getAdapterItemCount(): Int {
            return dataList.size
        }

        fun setData(newList: List<RoomListResult.Data>) {
            dataList.clear()
            dataList.addAll(newList)
        }

        override fun isFullItem(type: Int): Boolean {
            // No item spans both columns.
            return  false
        }

        /**
         * The click listener captures the position and data at bind time; unlike onGetRoomData,
         * indexing here is not bounds-checked.
         */
        protected fun bindRoomView(subView: RoomViewAction, position: Int) {
            val list = dataList ?: return

            val data = list[position]

            subView.rootLayout.setOnClickListener {
                SensorsConfig.currentVideoChannel = SensorsConfig.VideoChannelType.STAR_LIST.value
                // The position, formatted with the pattern 000, is appended to the click-tracking
                // id.
                val s = StringUtils.formatNumber("000", position)
                SensorsAutoTrackUtils.getInstance().trackViewClick(it,"A013t01l+$s")
                if(data != null) {
                    // Passes the room's live flag and id along with the whole current list before
                    // entering the room.
                    LiveUtils.updateHotRoomList(data!!.isLive, data!!.id, dataList)
                }
                // The room is read from dataList again at click time, under the position captured
                // when the row was bound.
                ShowUtils.enterRoomFromList(this@HeatListFragment.context, dataList[position], "正在热播")

            }
        }


    }

    /**
     * Resets the list and clears the flag without broadcasting, so the next idle scroll past 30
     * notifies again.
     */
    override fun slidingUp() {
        if (requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView) != null) {
            requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.resetState()
        }
        isRefreshState = false
    }

    override fun onPause() {
        super.onPause()
        // Previews stop whenever the fragment pauses.
        mAdapter?.stopPreview()
    }

    override fun update() {
        // Starts previews only when the fragment is user-visible and the adapter has at least one
        // item.
        if (userVisibleHint) {
            if ((mAdapter?.itemCount ?: 0) > 0) {
                mAdapter?.startPreView()
            }
        }
    }

    override fun updatePreView() {
        // Same checks as update.
        if (userVisibleHint) {
            if ((mAdapter?.itemCount ?: 0) > 0) {
                mAdapter?.startPreView()
            }
        }
    }

    /**
     * 通知首页按钮更新
     */
    override fun updateHomeIcon() {
        // Rebroadcasts the current state unconditionally, unlike checkoutHomeButton, which sends
        // only on a change.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_UPDATE_HOME_BUTTON, isRefreshState)
    }
}
