/*
 * Shows a society ranking list inside a dialog and switches between this week's and last week's
 * ranking. Once the view exists, onViewCreated wires the adapter, the sticky-header decoration and
 * a data observer to the recycler view, then calls initWithType to set up the chosen week and
 * request the server time. When the server time arrives, onDataChanged either starts a per-second
 * countdown for the current week or stamps a fixed time for last week. requestList fetches the
 * ranking and hands it to the adapter, whose change observer then fills the bottom bar. The type
 * field is shared state read by the toggle click, the time handler and the request.
 */
package com.welnotix.android.fragment.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welnotix.android.activity.mobile.room.view.RankBottomView
import com.welnotix.android.adapter.LiveSociatyDetailAdapter
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.cloudapi.data.UserInfo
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

import com.zallevan.android.R

class LiveSociatyDialogDetailFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    OnDataChangeObserver {

    /**
     * Defaults to last week; onCreate replaces it from the "type" argument, and initWithType
     * changes it whenever the user toggles.
     */
    private var type = ExpenseType.SOCIETY_LAST
    /**
     * Assigned in onViewCreated before initWithType first reads it, so it must stay ahead of that
     * call.
     */
    lateinit var headersDecoration: StickyRecyclerHeadersDecoration
    private lateinit var adapter: LiveSociatyDetailAdapter


    companion object {
        @JvmStatic
        fun newInstance(type: ExpenseType): LiveSociatyDialogDetailFragment {
            val fragment = LiveSociatyDialogDetailFragment()
            val bundle = Bundle()
            // The key must match the one onCreate reads back.
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Kept so the running countdown can be cancelled before a new one starts, when the week is
     * switched, and in onDestroyView.
     */
    private var mCountDownWorker: CountDownWorker? = null

    private val mAdapterDataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        // Fills the bottom bar with the current user's own rank entry
        override fun onChanged() {
            super.onChanged()
            // Reads the "me" entry that requestList has patched with the rank and lemon of the
            // user's society when that society appears among the items.
            val result = adapter.rankResult.me
            requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                .setRank(result.rank)
            var resultUser = UserUtils.getUserInfoResult().data
            val decorator: UserInfo.DressUpInfo = resultUser.getDecorator()
            // Falls back to an empty string when no cached dress-up matches the head id.
            var headSvga = Cache.findDressUpById(decorator.getHeadSvga())?.picture ?: ""
            requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                .setGuardHead(
                    result.guard_type,
                    UserUtils.getUserInfoResult().data.picUrl,
                    headSvga,
                    UserUtils.getUserInfoResult().data.decorator.ornaments_guard_first
                )
            requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                .setSpendLemon(result.lemon)
            requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                .setNeedLemon(result.last_diff_lemon)
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            // Sticky headers are cached, so they are rebuilt whenever items change in place,
            // including the per-second notifyItemChanged from the countdown.
            headersDecoration.invalidateHeaders()
        }
    }

    // Counts down to the end of the week, refreshing the last item every second
    private fun createCountTime(currentTime: Long) {
        // Cancelling first keeps only one worker ticking at a time.
        mCountDownWorker?.cancel()
        adapter.setCurrentTime(currentTime)
        // The worker's duration, e.g. a current time two hours before the week end gives 7,200,000
        // ms, about 7,200 one-second ticks.
        val countDown = TimeUtils.getWeekEndMillis(currentTime) - currentTime
        mCountDownWorker = object : CountDownWorker(countDown, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Notifies position adapterItemCount on each tick so that row rebinds against the
                // time set above.
                adapter.notifyItemChanged(adapter.adapterItemCount)
            }

            override fun onFinish() {}
        }.start()
    }

    private fun initWithType(type: ExpenseType) {
        // Stops any ticking when switching weeks, since only SOCIETY_CURRENT starts a new
        // countdown.
        mCountDownWorker?.cancel()
        // Removing and re-adding keeps a single instance of the decoration across repeated calls;
        // on the first call there is nothing to remove, and RecyclerView ignores that.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .removeItemDecoration(headersDecoration)
        this.type = type
        adapter.setExpenseType(type)
        requireView().findViewById<RankBottomView>(R.id.layoutBottom)
            .type = type
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .addItemDecoration(headersDecoration)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .resetState()
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .scrollToPosition(0)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).getEmptyView()
            .findViewById<TextView>(R.id.tvEmptyText)
            .setText(getEmptyRankNotice(type))
        // The label names the other week, the one a click on layoutLastRank switches to.
        if (type == ExpenseType.SOCIETY_CURRENT) {
            requireView().findViewById<TextView>(R.id.tvLastRank).text = "查看上周"
            // The bottom bar shows only for the current week and only when the user's society id
            // is nonzero; a missing profile or society counts as 0.
            if ((Cache.getUserProfile()?.mSocietyData?.id ?: 0L) != 0L) {
                requireView().findViewById<RankBottomView>(R.id.layoutBottom).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RankBottomView>(R.id.layoutBottom).visibility = View.GONE
            }
        } else if (type == ExpenseType.SOCIETY_LAST) {
            requireView().findViewById<TextView>(R.id.tvLastRank).text = "查看本周"
            requireView().findViewById<RankBottomView>(R.id.layoutBottom).visibility = View.GONE
        }
        // The time arrives later through onDataChanged, which acts on whatever type is set by
        // then.
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_SERVER_TIME))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // With no arguments, the default type stays.
            type = it.getSerializable("type") as ExpenseType
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered here and removed in onDestroyView, so time events reach the fragment only
        // while its view exists.
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_SERVER_TIME_SUCCESS, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_SERVER_TIME_FAILED, this)
        return inflater.inflate(R.layout.fragment_live_sociaty_dialog_detail, container, false)
    }

    override fun onDataChanged(
        issue: IssueKey?,
        data: Any?
    ) {
        when (issue) {
            IssueKey.ISSUE_SERVER_TIME_SUCCESS,
            IssueKey.ISSUE_SERVER_TIME_FAILED -> {
                // The success and failure keys are handled alike; data that is not a Long is
                // ignored.
                if (data is Long) {
                    if (type == ExpenseType.SOCIETY_CURRENT) {
                        createCountTime(data)
                    } else {
                        adapter.setCurrentTime(data)
                        adapter.notifyItemChanged(adapter.adapterItemCount)
                    }
                }
            }
            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes this fragment from every key at once.
        DataChangeNotification.getInstance().removeObserver(this)
        // Undoes the registration from onViewCreated so the observer no longer touches this view.
        adapter.unregisterAdapterDataObserver(mAdapterDataObserver)
        if (mCountDownWorker != null) {
            mCountDownWorker!!.cancel()
        }
    }

    override fun onRefresh() {
        // Also reached through the listener registered in onViewCreated.
        requestList()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setEmptyView(
                R.layout.empty_rank_text,
                UltimateRecyclerView.EMPTY_VIEW_POLICY,
                UltimateRecyclerView.EMPTY_VIEW_POLICY
            )
        // The adapter is created before the decoration because the decoration is built from it,
        // and both exist before initWithType runs.
        adapter = LiveSociatyDetailAdapter()
        headersDecoration = StickyRecyclerHeadersDecoration(adapter)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .adapter = adapter
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setEnableRefresh(false)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setDefaultOnRefreshListener(this)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .autoRefresh()
        // Registered after the adapter is attached; onChanged fires on the notifyDataSetChanged in
        // requestList.
        adapter.registerAdapterDataObserver(mAdapterDataObserver)
        requireView().findViewById<LinearLayout>(R.id.layoutLastRank).setOnClickListener {
            // initWithType updates type before the requestList below reads it, so the fetch uses
            // the newly chosen week.
            if (type == ExpenseType.SOCIETY_CURRENT) {
                SensorsAutoTrackUtils.getInstance().trackEvent("A149t06b001")
                initWithType(ExpenseType.SOCIETY_LAST)
            } else if (type == ExpenseType.SOCIETY_LAST) {
                SensorsAutoTrackUtils.getInstance().trackEvent("A149t06b002")
                initWithType(ExpenseType.SOCIETY_CURRENT)
            }
            requestList()
        }
        // Sets up the week passed in through the arguments.
        initWithType(type)
    }

    fun requestList() {
        val societyData = Cache.getUserProfile()?.mSocietyData
        // 0 is sent when the user has no society.
        val userId = societyData?.id ?: 0L
        val request = LiveAPI.getGonghuiRankings(type, LiveCommonData.getStarId(), userId)
        // The request stays in requestList while in flight and is removed in both callbacks.
        requestList.add(request)
        request.setTag(activityName).execute(object : RequestCallback<RoomRankResult?> {
            override fun onRequestSuccess(result: RoomRankResult?) {
                requestList.remove(request)
                if (result != null) {
                    // Copy the user's own society rank and lemon into the "me" entry
                    for (item in result.items) {
                        // If no item matches, "me" keeps the values sent by the server; if several
                        // match, the last one wins.
                        if (item.getGonghui_id() == (societyData?.id ?: 0L)) {
                            result.me.rank = item.rank
                            result.me.lemon = item.lemon
                        }
                    }
                    adapter.updateRankData(result)
                    adapter.notifyDataSetChanged()
                }
                // The refresh indicator is finished on both success and failure, including a null
                // result on success.
                requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                    ?.stopRefresh()
            }

            override fun onRequestFailure(result: RoomRankResult?) {
                requestList.remove(request)
                // Finishing the refresh here as well keeps the indicator from spinning after a
                // failed request.
                requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                    ?.stopRefresh()
            }
        })
    }
}
