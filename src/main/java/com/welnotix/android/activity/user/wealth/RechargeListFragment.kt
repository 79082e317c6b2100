/*
 * Lists the user's recharge records in a pull-to-refresh list. Once the view exists, initViews
 * sets up the UltimateRecyclerView, its layout manager, empty and footer views and adapter, then
 * asks for a delayed refresh. Each refresh fetches page 0 through UserSystemAPI. The callback
 * turns each record into a string array in mRechargeRecordList, the one piece of state shared with
 * RechargeAdapter, then notifies the adapter and stops the refresh indicator. The adapter binds
 * the time, the coin count and the via text from those arrays.
 */
package com.welnotix.android.activity.user.wealth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.result.RechargeRecordListResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

import java.text.SimpleDateFormat
import java.util.Date

@EnableDragToClose
class RechargeListFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    UltimateRecyclerView.OnLoadMoreListener {

    // Each entry: time, via, coin count, via
    private val mRechargeRecordList = arrayListOf<Array<String>>()
    /**
     * Stays null until initViews runs, so the request callback's `!!` uses depend on the view
     * having been set up first.
     */
    private var mAdapter: RechargeAdapter? = null
    private var mUltimateRecyclerView: UltimateRecyclerView? = null

    /**
     * The token key goes to both getRechargeRecords and execute. The page id and size are passed
     * on unchanged.
     */
    private fun requestRechargeRecordList(pageId: Int, pageSize: Int) {
        // Without a token this only stops the refresh indicator and returns.
        if (!UserUtils.hasAccessToken()) {
            mUltimateRecyclerView?.stopRefresh()
            return
        }
        // Every branch of the callback below stops the refresh, so the loading state set here is
        // always ended.
        mUltimateRecyclerView?.setLoadingData(true)
        UserSystemAPI.getRechargeRecords(UserUtils.getTokenKey(), pageId, pageSize).execute(UserUtils.getTokenKey(),
            object : RequestCallback<RechargeRecordListResult> {
                override fun onRequestSuccess(rechargeRecordListResult: RechargeRecordListResult) {
                    if (rechargeRecordListResult.isSuccess) {
                        val array = rechargeRecordListResult.dataList
                        // Each successful response replaces the whole list instead of appending,
                        // so only the page just fetched is shown.
                        mRechargeRecordList.clear()
                        for (data in array) {
                            if (data.timestamp != null) {
                                // Reads the timestamp as epoch milliseconds and formats it in the
                                // device's default time zone. For example, "60000" becomes
                                // "1970-01-01 00:01" when the zone is UTC.
                                val simpleDataTime = SimpleDateFormat("yyyy-MM-dd HH:mm")
                                data.timestamp = simpleDataTime.format(Date(data.timestamp.toLong()))
                            }
                            data.via = data.via
                            // Index 3 is the only via copy the adapter reads. It uses indexes 0, 2
                            // and 3, and index 1 goes unread. A null timestamp or via becomes an
                            // empty string.
                            val item = arrayOf(
                                if (data.timestamp == null) "" else data.timestamp,
                                if (data.via == null) "" else data.via,
                                "" + data.coin,
                                if (data.via == null) "" else data.via)
                            mRechargeRecordList.add(item)
                        }
                        // The full rebuild above means only a whole-set change notification
                        // matches the new contents.
                        mAdapter!!.notifyDataSetChanged()
                        // Load-more stays off after each load, so no further page is ever asked
                        // for.
                        mUltimateRecyclerView!!.disableLoadMore()
                        mUltimateRecyclerView!!.stopRefresh()
                    } else {
                        // An unsuccessful result keeps the previous rows on screen and only ends
                        // the refresh.
                        mUltimateRecyclerView!!.stopRefresh()
                    }
                }

                override fun onRequestFailure(rechargeRecordListResult: RechargeRecordListResult) {
                    mUltimateRecyclerView!!.stopRefresh()
                }
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_recharge_record_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews reads the fragment's view through `view!!`, so it can only run once
        // onCreateView has returned a view.
        initViews()
    }

    override fun onRefresh() {
        // Every refresh asks for the first page with PAGE_SIZE (50) records.
        requestRechargeRecordList(0, PAGE_SIZE)
    }

    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
    }

    private fun initViews() {
        mUltimateRecyclerView = view!!.findViewById<View>(R.id.refresh_load_list_view) as UltimateRecyclerView
        mUltimateRecyclerView!!.setHasFixedSize(true)
        mUltimateRecyclerView!!.setRecylerViewBackgroundColor(resources.getColor(com.xiaoneng.xnchatui.R.color.white))
        val staggeredGridLayoutManager: StaggeredGridLayoutManager =
            NoScrollStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        // 0 is GAP_HANDLING_NONE, so the layout manager does not move items to fill gaps.
        staggeredGridLayoutManager.gapStrategy = 0
        mUltimateRecyclerView!!.setLayoutManager(staggeredGridLayoutManager)
        mUltimateRecyclerView!!.setEmptyView(
            R.layout.empty_noting,
            UltimateRecyclerView.EMPTY_VIEW_POLICY,
            UltimateRecyclerView.EMPTY_VIEW_POLICY)
        mUltimateRecyclerView!!.setLoadMoreView(LayoutInflater.from(view!!.context).inflate(R.layout.layout_refresh_footer, null))
        mUltimateRecyclerView!!.setDefaultOnRefreshListener(this)
        mUltimateRecyclerView!!.setOnLoadMoreListener(this)
        mUltimateRecyclerView!!.disableLoadMore()
        mAdapter = RechargeAdapter()
        mUltimateRecyclerView!!.adapter = mAdapter
        // This delayed refresh is the only place in the fragment that starts the first load.
        mUltimateRecyclerView!!.refreshDelayed(500)
    }

    private inner class ViewHolder(convertView: View) :
        RecyclerView.ViewHolder(convertView) {
        val timeView: TextView?
        val starCoinView: TextView?
        val typeView: TextView?

        init {
            timeView = convertView.findViewById<View>(R.id.recharge_time) as TextView
            starCoinView = convertView.findViewById<View>(R.id.recharge_star_coin) as TextView
            typeView = convertView.findViewById<View>(R.id.recharge_type) as TextView
        }
    }

    private inner class RechargeAdapter : BaseRecyclerViewAdapter() {
        /**
         * The parent is passed only for layout params, with attachToRoot false, because
         * RecyclerView attaches the row itself.
         */
        override fun onExtendCreateView(parentView: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val v: View = layoutInflater.inflate(R.layout.layout_recharge_list_item, parentView, false)
            return ViewHolder(v)
        }

        /**
         * Returns true for every view type.
         */
        override fun isFullItem(type: Int): Boolean {
            return true
        }

        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            // The cast holds because onExtendCreateView only ever creates this ViewHolder type.
            val viewHolder = holder as ViewHolder
            if (null != viewHolder.timeView) {
                viewHolder.timeView.text = mRechargeRecordList[position][0]
            }
            // If the coin text doesn't parse, or parses to 0, the raw text is shown unformatted.
            // Only non-zero numbers go through StringUtils.formatCount.
            var coinCount = 0
            try {
                coinCount = mRechargeRecordList[position][2].toInt()
            } catch (e: Exception) {
            }
            if (null != viewHolder.starCoinView) {
                viewHolder.starCoinView.text = "+" + getString(
                    R.string.star_coin_count,
                    if (coinCount == 0) mRechargeRecordList[position][2] else StringUtils.formatCount(coinCount))
            }
            if (null != viewHolder.typeView) {
                viewHolder.typeView.text = mRechargeRecordList[position][3]
            }
        }

        /**
         * The count comes from the same list the rows are bound from, so positions passed to
         * onExtendBindView are always in range.
         */
        override fun getAdapterItemCount(): Int {
            return mRechargeRecordList.size
        }
    }

    companion object {
        private const val PAGE_SIZE = 50
    }
}
