/*
 * Shows the user's recently viewed stars in a two-column staggered grid with pull-to-refresh. The
 * first load runs from onCreateView, or from loadData when needLazyLoad is set; either way
 * loadRecyclerView sets up the empty view, requests a delayed refresh and sets isRefresh, after
 * which onResume and visibility changes refresh again. onRefresh fills the adapter from the cached
 * history when it is empty, then syncStarListInfo fetches current room data by id, updates each
 * entry, puts live stars before offline ones, saves the list back to the cache and redraws. The
 * adapter's starListResult is the state that every path reads and replaces.
 */
package com.welnotix.android.widget.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.adapter.RecentlyStarListNewAdapter
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.data.PlazaData
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.umeng.UmengConfig
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.utils.Utils
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration
import com.umeng.analytics.MobclickAgent
import com.zallevan.android.R
import java.util.Random

class MyRecentlyStarsFragmentNew : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {


    companion object {
        private const val DELAY = 500L
        fun newInstance(): Fragment {
            return MyRecentlyStarsFragmentNew()
        }
    }

    /**
     * Must be set before the view is created: when true, the first load waits for loadData instead
     * of running in onCreateView.
     */
    var needLazyLoad: Boolean = false
    private var mUltimateRecyclerView: UltimateRecyclerView? = null
    private var mAdapter: RecentlyStarListNewAdapter? = null
    private var mLayoutManager: NoScrollStaggeredGridLayoutManager? = null

    private val columns = 2

    /**
     * Stays false until loadRecyclerView has run, so onResume and setUserVisibleHint cannot
     * refresh before the list is set up.
     */
    private var isRefresh = false

    /**
     * Limits the loading dialog to the first refresh that gets past the busy check in onRefresh.
     */
    private var isShowLoadedFirst = false

    /**
     * Needs mUltimateRecyclerView, which onCreateView assigns, so it must not run before the view
     * exists.
     */
    private fun loadRecyclerView() {
        mUltimateRecyclerView?.setEmptyView(
            R.layout.empty_view_met,
            UltimateRecyclerView.EMPTY_VIEW_POLICY,
            UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY
        )
        mUltimateRecyclerView?.hideEmptyView()
        val view = mUltimateRecyclerView!!.emptyView
        view.findViewById<TextView>(R.id.nodata_text).text =
            getString(R.string.history_record_empty)
        // With no history, the empty view's button jumps straight into a room
        view.findViewById<View>(R.id.nodata_click_tv)
            .setOnClickListener { v ->
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A075b002")
                // When enabled, one room is requested from the server and the first result is
                // entered; otherwise a room is picked from the cached plaza data. Nothing happens
                // if either source has no rooms.
                if (AppUtils.isDatagrandEnabled()) {
                    PublicAPI.getDatagrandRooms(UserUtils.getUserId(), 0, 0, 1, 0)
                        .execute(object : RequestCallback<RoomListResult> {
                            override fun onRequestSuccess(result: RoomListResult?) {
                                if (result != null && result.dataList.size > 0) {
                                    val room = result.dataList[0]
                                    ShowUtils.enterRoomFromList(
                                        activity,
                                        room,
                                        "关注邂逅"
                                    )
                                }
                            }

                            override fun onRequestFailure(result: RoomListResult) {
                                PromptUtils.showToast("获取数据失败")
                            }
                        })
                } else {
                    val plazaResult: PlazaData? = Cache.getPlazaData()
                    if (plazaResult != null && plazaResult.recommandRoomList.size > 0) {
                        // With 5 recommended rooms, nextInt(5) gives an index from 0 to 4, so any
                        // cached room can be chosen.
                        val random = Random().nextInt(plazaResult.recommandRoomList.size)
                        val room = plazaResult.recommandRoomList[random]
                        ShowUtils.enterRoomFromList(activity, room, "关注邂逅")
                    }
                }
            }
        // The refresh is requested 400 ms later. isRefresh is set only after this, so later
        // resumes and visibility changes also refresh.
        mUltimateRecyclerView!!.refreshDelayed(400)
        isRefresh = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the root view's layout params are not taken from a
        // container.
        val rootView = inflater.inflate(R.layout.refresh_recycler_view, null)

        mUltimateRecyclerView = rootView.findViewById(R.id.recycler_view)
        mUltimateRecyclerView!!.setHasFixedSize(false)

        mLayoutManager = NoScrollStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL)
        // With GAP_HANDLING_NONE, the staggered grid does not move items to fill gaps left by
        // uneven item heights.
        mLayoutManager!!.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE;

        mUltimateRecyclerView!!.mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            }
        })

        mUltimateRecyclerView!!.setLayoutManager(mLayoutManager)
        mUltimateRecyclerView!!.setRecylerViewBackgroundColor(
            resources.getColor(com.xiaoneng.xnchatui.R.color.white)
        )


        // Item spacing comes from integer resources in dp and is converted to pixels for
        // SpacesItemDecoration.
        val horizonSpace = DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_space))
        val verticalSpace = DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_interval))
        val divider = SpacesItemDecoration(horizonSpace, verticalSpace)
        mUltimateRecyclerView?.addItemDecoration(divider)

       mUltimateRecyclerView?.recyclerView?.setPadding(0, DisplayUtils.dpToPx(8), 0, 0);

        // Needs the fragment to be attached, because context is forced non-null here.
        mAdapter = RecentlyStarListNewAdapter(context!!);
        mAdapter!!.setNeedShowLocation(true)
        mUltimateRecyclerView!!.setAdapter(mAdapter)
        mUltimateRecyclerView!!.setDefaultOnRefreshListener(this)
        mUltimateRecyclerView!!.enableRefresh()

        if (!needLazyLoad) {
            loadRecyclerView()
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRefresh() {
        // A refresh is skipped while a load-more or a refresh is already running, so syncs do not
        // overlap.
        if (!mUltimateRecyclerView!!.isLoadingMore() && !mUltimateRecyclerView!!.isRefreshing()) {
            if (!isShowLoadedFirst) {
                PromptUtils.showProgressDialog(context, com.xiaoneng.xnchatui.R.string.doing_loading)
                isShowLoadedFirst = true
            }
            // If the adapter is empty, it is filled from the cached history first. If there is no
            // cache either, the refresh stops without a network request.
            if (mAdapter!!.starListResult == null) {
                val result = Cache.getRecentlyViewStarList()
                if (result != null) {
                    // Posting with a delay of 0 runs the fill and sync on a later pass of the
                    // view's message queue instead of inside this call.
                    mUltimateRecyclerView!!.postDelayed(object : Runnable {
                        override fun run() {
                            setListResult(result, 0)
                            syncStarListInfo()
                        }
                    }, 0)
                } else {
                    PromptUtils.dismissProgressDialog()
                    mUltimateRecyclerView!!.stopRefresh()
                    Utils.notifyAdapterChanged(mAdapter)
                }
            } else {
                syncStarListInfo()
            }
        }
    }

    /**
     * Replaces the whole result and redraws. Passing null empties the list.
     */
    private fun setListResult(roomList: RecentlyViewStarListResult?, positionStart: Int) {
        mAdapter!!.starListResult = roomList
        Utils.notifyAdapterChanged(mAdapter)
    }

    private fun syncStarListInfo() {
        // Room ids of the history, joined with "_"
        var ids = ""
        // Relies on starListResult being non-null; both callers in onRefresh set it first. For
        // example, room ids 11, 22 and 33 give "11_22_33".
        for (i in 0 until mAdapter!!.starListResult!!.users.size) {
            if (i == 0) {
                ids += mAdapter!!.starListResult!!.users[i].roomId
            } else {
                ids += "_" + mAdapter!!.starListResult!!.users[i].roomId
            }
        }
        PublicAPI.getRoomsByIds(ids).execute(object : RequestCallback<RoomListResult> {
            override fun onRequestSuccess(dataResult: RoomListResult) {
                PromptUtils.dismissProgressDialog()
                val newList = ArrayList<RecentlyViewStarListResult.User>()
                val offlineList = ArrayList<RecentlyViewStarListResult.User>()
                // If the history was cleared while the request was running, the response is
                // dropped. The dialog has already been dismissed above.
                if (mAdapter!!.starListResult == null) return

                for (user in mAdapter!!.starListResult!!.users) {
                    for (room in dataResult.dataList) {
                        // Entries are matched by starId against the room id. An entry with no
                        // matching room goes into neither list, so it drops out of the history. If
                        // a room id appears twice in the response, the entry is added twice.
                        if (room.id == user.starId) {
                            user.nickName = room.nickName
                            user.picUrl = room.picUrl
                            user.coverUrl = room.appCoverUrl
                            user.appPicUrl = room.picUrl
                            user.visitorCount = room.realVisitorCount
                            user.followers = room.followers
                            user.liveType = room.liveType
                            user.title = room.title
                            user.finance = room.finance
                            user.location = room.location
                            user.heat = room.heat

                            if (room.isLive) {
                                user.isLive = true
                                newList.add(user)
                            } else {
                                user.isLive = false
                                offlineList.add(user)
                            }
                        }
                    }
                }
                // The adapter's room list is rebuilt on each sync and holds only live rooms, in
                // the server's order.
                mAdapter!!.rooms.clear()

                for (room in dataResult.dataList) {
                    if (room.isLive) {
                        mAdapter!!.rooms.add(room)
                    }
                }
                // Live stars first, then the offline ones
                newList.addAll(offlineList)
                // The reordered list is written back to the cache, so the next cold load starts
                // with live stars first.
                mAdapter!!.starListResult!!.users = newList
                Cache.saveRecentlyViewStarList(mAdapter!!.starListResult)
                setListResult(mAdapter!!.starListResult, 0)
                mUltimateRecyclerView!!.stopRefresh()
                MobclickAgent.onEvent(
                    activity,
                    "直播广场各页面加载",
                    UmengConfig.LivePlazaPage.RECENT_ROOM.value
                )
            }

            // On failure the list shown before the request is kept and only the refresh state is
            // reset.
            override fun onRequestFailure(dataResult: RoomListResult) {
                PromptUtils.dismissProgressDialog()
                mUltimateRecyclerView!!.stopRefresh()
                Utils.notifyAdapterChanged(mAdapter)
            }
        })
    }

    /**
     * Clears both the cache and the adapter, so the next onRefresh finds neither and stops without
     * contacting the server.
     */
    fun clearHistoryData(){
        Cache.clearRecentlyViewStarList()
        setListResult(null, 0)
        mUltimateRecyclerView!!.stopRefresh()
        Utils.notifyAdapterChanged(mAdapter)
    }


    override fun loadData() {
        super.loadData()
        // Lazy first load for fragments created with needLazyLoad set; otherwise onCreateView has
        // already loaded.
        if (needLazyLoad) {
            loadRecyclerView()
        }
    }

    override fun onResume() {
        super.onResume()

        // Refreshes on every resume once the first load has run, picking up stars viewed while the
        // fragment was away.
        if (isRefresh) {
            onRefresh()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Refreshes when the fragment becomes visible to the user, but only after the first load
        // has set isRefresh.
        if (isVisibleToUser && isRefresh) {
            onRefresh()
        }
    }
}
