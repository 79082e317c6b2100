/*
 * Loads a weekly guild ranking from the server and shows it in a pull-to-refresh list.
 * onViewCreated builds the list and adapter, then schedules a refresh. onRefresh calls updateList,
 * which requests the period named in rankType. The success callback runs the result through
 * handleRankResult, which numbers the rows and places the user's own guild, and then hands the
 * rows to the adapter.
 */
package com.welnotix.android.fragment.live.mobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.adapter.SocietyRankRecyclerAdapter
import com.welnotix.android.cloudapi.PlayGameAPI
import com.welnotix.android.cloudapi.result.SocietyRoomRankResult
import com.welnotix.android.cloudapi.result.SocietyRoomRankResult.ItemsBean
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_live_society_rank_detail.*
import kotlinx.android.synthetic.main.live_rank_empty_view.view.*

/**
 * 公会排行详情Fragment
 */
class LiveSocietyRankDetailFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    // Period key sent with the ranking request; the parent sets "first-week" or "last-week" before
    // the fragment is shown, and updateList ignores any other value.
    var rankType = "first-week"
    lateinit var mAdapter: SocietyRankRecyclerAdapter
    lateinit var mActivityName: String

    // Numbers rows 1..n in server order, then places the user's guild. If my rank is 1..10 and a
    // row has the same guild id, that row moves to index 0 and keeps its number, so with my rank 3
    // the rows read 3, 1, 2, 4. Otherwise, when the guild id and my rank are both positive, a row
    // built from my is appended, so a guild ranked 25 shows after the listed rows.
    private fun handleRankResult(rankResult: SocietyRoomRankResult): MutableList<ItemsBean> {
        val societyData = Cache.getUserProfile().getmSocietyData()
        val items  = rankResult.getItems()
        val my = rankResult.getMy()
        // Only a top-ten rank makes the guild worth searching for among the returned rows.
        var rankState = my.getRank() in 1..10
        var findData : ItemsBean? = null
        var rankIndex = 0
        items.forEach { it ->
            rankIndex++
            it.setRank(rankIndex)

            if (rankState) {
                if (societyData.getId() == it.getGonghui_id()) {
                    findData = it
                }
            }
        }
        // If a top-ten guild is missing from the rows, the else branch still appends it from my.
        if (findData != null) {
            items.remove(findData)
            items.add(0, findData)
        } else {
            if (societyData.getId() > 0 && my.getRank() > 0) {
                val bean = ItemsBean()
                bean.setGonghui_id(societyData.getId())
                bean.setGonghui_name(societyData.getName())
                bean.setScore(my.getScore().toLong())
                bean.setRank(my.getRank())
                bean.setMaster(my.getMaster())
                items.add(bean)
            }
        }
        return items
    }

    /**
     * 请求公会周榜数据
     */
    private fun requestWeekList() {
        // The tag is mActivityName, which is set in onViewCreated, so a request needs the view to
        // have been created first.
        PlayGameAPI.getRoomRanks(LiveCommonData.getStarId(), rankType).setTag(mActivityName).execute(object :
            RequestCallback<SocietyRoomRankResult?> {
            override fun onRequestSuccess(result: SocietyRoomRankResult?) {
                result?.let {
                    var rankList = handleRankResult(it)
                    mAdapter.setData(rankList)
                    // The response can arrive after the view is destroyed, so the refresh
                    // indicator is only stopped while a view exists.
                    if (view != null) {
                        mUltimateRecyclerView?.stopRefresh()
                    }
                }
            }

            override fun onRequestFailure(result: SocietyRoomRankResult?) {
                if (view != null) {
                    mUltimateRecyclerView?.stopRefresh()
                }
            }
        })
    }


    companion object {
        fun create(): LiveSocietyRankDetailFragment {
            return LiveSocietyRankDetailFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_society_rank_detail, container, false)
    }

    override fun onRefresh() {
        // Skips the request while a refresh or load-more is already in progress.
        if (mUltimateRecyclerView != null && !mUltimateRecyclerView.isRefreshing() && !mUltimateRecyclerView.isLoadingMore()) {
            mUltimateRecyclerView.resetLoadMore()
            updateList()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Falls back to a fixed name when no activity is attached.
        mActivityName = activity?.javaClass?.simpleName ?: "LiveRankActivity"

        mUltimateRecyclerView.setRecylerViewBackgroundColor(resources.getColor(R.color.transparent))
        mUltimateRecyclerView.setHasFixedSize(false)
        mUltimateRecyclerView.setRefreshBackground(R.color.transparent)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mUltimateRecyclerView.setLayoutManager(layoutManager)
        mUltimateRecyclerView.setEmptyView(R.layout.live_rank_empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
        // no_data_view inside the empty layout is made visible so the empty state shows its
        // message.
        mUltimateRecyclerView.emptyView.run {
            no_data_view.setVisibility(View.VISIBLE)
        }
        mAdapter = SocietyRankRecyclerAdapter(view.context)
        mUltimateRecyclerView.adapter = mAdapter
        mUltimateRecyclerView.setDefaultOnRefreshListener(this)
        mUltimateRecyclerView.enableRefresh()
        mUltimateRecyclerView.refreshDelayed(400)
    }

    /**
     * 刷新列表
     */
    fun updateList() {
        // Both periods use the same request, because rankType itself selects the data.
        when (rankType) {
            "first-week" -> {
                requestWeekList()
            }
            "last-week" -> {
                requestWeekList()
            }
        }
    }
}
