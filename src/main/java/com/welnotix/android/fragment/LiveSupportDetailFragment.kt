/*
 * Shows a live room's spending ranking for one ExpenseType, with a toggle between the current and
 * previous week or month. onCreate reads the type from the arguments that createFragment sets, and
 * onViewCreated builds the list, adapter, sticky-header decoration and adapter observer before
 * calling initWithType. initWithType restyles the screen for the type, asks for server time for
 * week and month types, and starts a list refresh; onRefresh then picks one of two ranking
 * requests. Each successful result goes into adapter.rebuildItems and notifyDataSetChanged, which
 * makes mAdapterDataObserver redraw the bottom bar with the current user's own rank. Server-time
 * notifications start a per-second countdown that keeps re-notifying one adapter position.
 */
package com.welnotix.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welnotix.android.activity.mobile.room.view.RankBottomView
import com.welnotix.android.adapter.LiveSupportDetailAdapter
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.cloudapi.data.Audience
import com.welnotix.android.cloudapi.result.RankSpendResult
import com.welnotix.android.cloudapi.result.RoomRankResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.getEmptyRankNotice
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.headers.StickyRecyclerHeadersDecoration
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

/**
 * Listens for the list's refresh callback and for server-time broadcasts from
 * DataChangeNotification.
 */
class LiveSupportDetailFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    OnDataChangeObserver {

    /**
     * Assigned in onViewCreated, so the methods that use it assume the view already exists.
     */
    private lateinit var adapter: LiveSupportDetailAdapter
    /**
     * Wraps the adapter; initWithType removes it and then adds it again, so it stays attached once
     * across type switches.
     */
    private var headersDecoration: StickyRecyclerHeadersDecoration? = null
    /**
     * At most one countdown is kept: it is cancelled before being replaced, on every type switch,
     * and in onDestroyView.
     */
    private var mCountDownWorker: CountDownWorker? = null
    /**
     * Decides which request runs, what the toggle shows and whether the bottom bar is visible; it
     * is overwritten from the arguments and by each toggle.
     */
    private var type = ExpenseType.LIVE

    /**
     * The arguments built by createFragment carry the ExpenseType, which replaces the LIVE
     * default.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            type = bundle.getSerializable(ARG_TYPE_KEY) as ExpenseType
        }
    }

    /**
     * Both server-time outcomes are observed here, and removeObserver(this) in onDestroyView drops
     * them again.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SERVER_TIME_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SERVER_TIME_FAILED, this)
        return inflater.inflate(R.layout.fragment_live_support_detail, container, false)
    }

    /**
     * Success and failure are handled the same way; only a Long payload starts the countdown, and
     * any other key or payload is ignored.
     */
    override fun onDataChanged(key: IssueKey?, `object`: Any?) {
        when (key) {
            IssueKey.ISSUE_SERVER_TIME_SUCCESS, IssueKey.ISSUE_SERVER_TIME_FAILED -> {
                if (`object` is Long) {
                    createCountTime(`object`)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Hands the server time to the adapter and replaces any running countdown with one that lasts
     * until TimeUtils.getWeekEndMillis(currentTime); for example, if that returns currentTime +
     * 86_400_000, remain is 86_400_000 and the worker ticks about 86,400 times at
     * COUNT_DOWN_INTERVAL.
     */
    private fun createCountTime(currentTime: Long) {
        adapter.currentTime = currentTime
        mCountDownWorker?.cancel()
        val remain = TimeUtils.getWeekEndMillis(currentTime) - currentTime
        mCountDownWorker = object : CountDownWorker(remain, COUNT_DOWN_INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
                try {
                    // Re-notifies the position equal to getAdapterItemCount() on every tick, which
                    // also reaches onItemRangeChanged; any exception thrown here is swallowed.
                    adapter.notifyItemChanged(adapter.getAdapterItemCount())
                } catch (e: Exception) {
                }

            }

            override fun onFinish() {

            }
        }.start()
    }

    /**
     * Stops the server-time callbacks and the countdown, and detaches the adapter observer, so
     * nothing keeps writing to the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        DataChangeNotification.getInstance().removeObserver(this)
        mCountDownWorker?.cancel()
        adapter.unregisterAdapterDataObserver(mAdapterDataObserver)
    }

    /**
     * Registered through setDefaultOnRefreshListener, so every refresh of the list re-requests the
     * ranking for the current type.
     */
    override fun onRefresh() {
        requestRankList()
    }

    /**
     * Load-more is disabled because each request fetches a single page, and the pull gesture is
     * disabled while the refresh listener stays set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setLayoutManager(LinearLayoutManager(view.context, RecyclerView.VERTICAL, false))
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setEmptyView(
                R.layout.empty_rank_text,
                UltimateRecyclerView.EMPTY_VIEW_POLICY,
                UltimateRecyclerView.EMPTY_VIEW_POLICY
            )
        adapter = LiveSupportDetailAdapter()
        headersDecoration = StickyRecyclerHeadersDecoration(adapter)
        adapter.registerAdapterDataObserver(mAdapterDataObserver)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).disableLoadMore()
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setAdapter(adapter)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setEnableRefresh(false)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setDefaultOnRefreshListener(this)
        // 上周 上月 本周 本月 四个榜单切换
        requireView().findViewById<LinearLayout>(R.id.layoutLastRank)
            .setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    // Week and month switch to their previous period and back again; for any other
                    // type the click changes nothing but is still tracked.
                    if (type == ExpenseType.WEEK) {
                        SensorsAutoTrackUtils.getInstance().trackEvent("A149t02b002")
                        initWithType(ExpenseType.HISTORY_LASTWEEK)
                    } else if (type == ExpenseType.MONTH) {
                        SensorsAutoTrackUtils.getInstance().trackEvent("A149t03b002")
                        initWithType(ExpenseType.HISTORY_LASTMONTH)
                    } else if (type == ExpenseType.HISTORY_LASTWEEK) {
                        initWithType(ExpenseType.WEEK)
                    } else if (type == ExpenseType.HISTORY_LASTMONTH) {
                        initWithType(ExpenseType.MONTH)
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        // 初始化数据
        initWithType(type)
    }

    /**
     * Every type switch passes through here, both from onViewCreated and from the toggle.
     */
    private fun initWithType(type: ExpenseType) {
        this.type = type
        adapter.expenseType = type
        requireView().findViewById<RankBottomView>(R.id.layoutBottom).type = type
        mCountDownWorker?.cancel()
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .removeItemDecoration(headersDecoration)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .addItemDecoration(headersDecoration)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .emptyView
            .findViewById<TextView>(R.id.tvEmptyText).text = getEmptyRankNotice(type)
        // Only the four period types show the toggle and need server time for the countdown.
        if (type == ExpenseType.WEEK || type == ExpenseType.MONTH || type == ExpenseType.HISTORY_LASTWEEK || type == ExpenseType.HISTORY_LASTMONTH) {
            if (type == ExpenseType.WEEK) {
                requireView().findViewById<TextView>(R.id.tvLastRank).text = "查看上周"
                requireView().findViewById<LinearLayout>(R.id.layoutLastRank).visibility = View.VISIBLE
            } else if (type == ExpenseType.MONTH) {
                requireView().findViewById<TextView>(R.id.tvLastRank).text = "查看上月"
                requireView().findViewById<LinearLayout>(R.id.layoutLastRank).visibility = View.VISIBLE
            } else if (type == ExpenseType.HISTORY_LASTWEEK) {
                requireView().findViewById<TextView>(R.id.tvLastRank).text = "查看本周"
            } else if (type == ExpenseType.HISTORY_LASTMONTH) {
                requireView().findViewById<TextView>(R.id.tvLastRank).text = "查看本月"
            }
            // The reply arrives through onDataChanged and feeds createCountTime.
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_SERVER_TIME))
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutLastRank).visibility = View.GONE
        }
        // Starts a refresh for the new type and brings the list back to the top.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).autoRefresh()
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .scrollToPosition(0)
        // The bottom bar with the user's own rank is hidden for the last-week and last-month
        // history types.
        if (CanShowBottomLayout()) {
            requireView().findViewById<RankBottomView>(R.id.layoutBottom).isVisible = true
        } else {
            requireView().findViewById<RankBottomView>(R.id.layoutBottom).isVisible = false
        }
    }

    /**
     * TOTAL uses the older spend endpoint, whose result has to be converted; every other type uses
     * the rankings endpoint.
     */
    private fun requestRankList() {
        if (type == ExpenseType.TOTAL) {
            requestRank()
        } else {
            requestRankV2()
        }
    }

    /**
     * Converts RankSpendResult into a RoomRankResult; rank comes from list order, so the third
     * entry gets rank 3.
     */
    private fun requestRank() {
        // Asks for PAGE_SIZE entries, which is 10.
        val request = LiveAPI.getRoomUserRank(type, LiveCommonData.getStarId(), PAGE_SIZE)
        // Tracked in requestList while in flight and removed in both callbacks.
        requestList.add(request)
        request.execute(object : RequestCallback<RankSpendResult> {
            override fun onRequestFailure(result: RankSpendResult?) {
                requestList.remove(request)
                requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                    ?.stopRefresh()
            }

            override fun onRequestSuccess(result: RankSpendResult?) {
                requestList.remove(request)
                if (result == null) {
                    return
                }
                val roomRankResult = RoomRankResult()
                result.dataList.forEachIndexed { index, data ->
                    val itemsBean = RoomRankResult.ItemsBean()
                    itemsBean.avatar = data.picUrl
                    itemsBean.nickname = data.nickName
                    itemsBean.rank = (index + 1)
                    itemsBean.family = data.family
                    itemsBean.finance = data.finance
                    itemsBean.lemon = data.coinSpend
                    itemsBean.uid = data.id
                    roomRankResult.items.add(itemsBean)
                    // If the current user is not in the returned page, me keeps the defaults of a
                    // new RoomRankResult.
                    if (data.id == UserUtils.getUserId()) {
                        roomRankResult.me.lemon = data.coinSpend
                        roomRankResult.me.rank = (index + 1)
                    }
                }
                adapter.rebuildItems(roomRankResult)
                adapter.notifyDataSetChanged()
                requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                    ?.stopRefresh()
            }

        })
    }

    /**
     * The server supplies each item's rank, and only the me fields are filled in from the entry
     * whose uid matches the current user.
     */
    private fun requestRankV2() {
        val request = LiveAPI.getRoomRankings(type, LiveCommonData.getStarId())
        requestList.add(request)
        request.setTag(activityName).execute(object :
            RequestCallback<RoomRankResult?> {
            override fun onRequestFailure(result: RoomRankResult?) {
                requestList.remove(request)
                requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                    ?.stopRefresh()
            }

            override fun onRequestSuccess(result: RoomRankResult?) {
                requestList.remove(request)
                if (result == null) {
                    return
                }
                result.getItems().forEach { data ->
                    if (data.uid == UserUtils.getUserId()) {
                        result.me.rank = data.rank
                        result.me.lemon = data.lemon
                        // guard_type falls back to 0 when the matching entry has no group_info.
                        result.me.guard_type =
                            if (data.group_info != null) data.group_info.guard_type else 0
                    }
                }
                adapter.rebuildItems(result)
                adapter.notifyDataSetChanged()
                requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                    ?.stopRefresh()
            }
        })
    }

    /**
     * onChanged fires after each notifyDataSetChanged and fills the bottom bar from
     * adapter.rankResult.me.
     */
    private var mAdapterDataObserver: RecyclerView.AdapterDataObserver =
        object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                val myLemonInfo = adapter.rankResult.me
                requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                    .setRank(myLemonInfo.rank)
                val dressBean =
                    Cache.findDressUpById(UserUtils.getUserInfoResult().data.decorator.headSvga)
                // The head decoration becomes an empty string when no dress-up matches headSvga or
                // its picture is null.
                val headSvga = if (dressBean == null) {
                    ""
                } else {
                    dressBean.picture ?: ""
                }
                requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                    .setGuardHead(
                        myLemonInfo.guard_type,
                        UserUtils.getUserInfoResult().data.picUrl,
                        headSvga,
                        UserUtils.getUserInfoResult().data.decorator.ornaments_guard_first
                    )
                requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                    .setSpendLemon(myLemonInfo.lemon)
                requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                    .setNeedLemon(myLemonInfo.last_diff_lemon)
            }

            // Reached on each countdown tick through notifyItemChanged, so the sticky headers are
            // rebuilt every second.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                super.onItemRangeChanged(positionStart, itemCount)
                headersDecoration?.invalidateHeaders()
            }
        }

    /**
     * True for every type except HISTORY_LASTWEEK and HISTORY_LASTMONTH.
     */
    fun CanShowBottomLayout(): Boolean {
        return !(type == ExpenseType.HISTORY_LASTWEEK || type == ExpenseType.HISTORY_LASTMONTH)
    }

    /**
     * newInstance just delegates to createFragment, so both factories produce the same fragment.
     */
    companion object {

        @JvmStatic
        fun createFragment(type: ExpenseType): LiveSupportDetailFragment {
            val fragment = LiveSupportDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_TYPE_KEY, type)
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun newInstance(type: ExpenseType): LiveSupportDetailFragment {
            return createFragment(type)
        }
    }
}
