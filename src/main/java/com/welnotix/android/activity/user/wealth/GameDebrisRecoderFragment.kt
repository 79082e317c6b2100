/*
 * Shows the signed-in user's debris (碎片) log as a paged single-column list with pull-to-refresh
 * and load-more. Both gestures go through requestFragmentLog, which sends page and size from a
 * shared PageBean with the user's token to the fragment-logs endpoint. The callback stores rows in
 * that PageBean, stops the loading indicator and turns load-more off on the last page. The inner
 * adapter reads straight from the same PageBean, so list contents and paging state live in one
 * object. initViews, run from onViewCreated, must come before onResume or any request, because
 * pageBean and the view are set there.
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
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.FragmentLogsResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.base.PageBean
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.GetMethodRequest
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R

class GameDebrisRecoderFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {
    private var mUltimateRecyclerView: UltimateRecyclerView? = null
    /**
     * Holds the accumulated rows and paging position; it is created in initViews and read by both
     * the request callback and the adapter.
     */
    lateinit var pageBean: PageBean<FragmentLogsResult.LogsEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_game_debris_recoder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen reloads the list from the first
        // page.
        mUltimateRecyclerView!!.startRefresh()
    }

    private fun initViews() {
        pageBean = PageBean()
        // Sent as the size query parameter on every request.
        pageBean.setPageSize(20)
        mUltimateRecyclerView = view!!.findViewById(R.id.refresh_load_list_view)
        mUltimateRecyclerView!!.setHasFixedSize(true)
        mUltimateRecyclerView!!.setRecylerViewBackgroundColor(resources.getColor(R.color.white))
        // With a single span the staggered grid behaves as a plain vertical list.
        val layoutManager: StaggeredGridLayoutManager = NoScrollStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        mUltimateRecyclerView!!.layoutManager = layoutManager
        mUltimateRecyclerView!!.setEmptyView(R.layout.empty_noting, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
        val footerView = LayoutInflater.from(view!!.context).inflate(R.layout.layout_refresh_footer, null)
        mUltimateRecyclerView!!.setLoadMoreView(footerView)
        mUltimateRecyclerView!!.setDefaultOnRefreshListener(this)
        mUltimateRecyclerView!!.setOnLoadMoreListener(this)
        mUltimateRecyclerView!!.enableLoadMore()
        mAdapter = CostLogAdapter()
        mUltimateRecyclerView!!.adapter = mAdapter
        // Schedules a refresh 500 ms later; this is in addition to the startRefresh call made in
        // onResume.
        mUltimateRecyclerView!!.refreshDelayed(500)
    }

    override fun onRefresh() {
        requestFragmentLog(true)
    }

    private fun requestFragmentLog(isRefresh: Boolean) {
        mUltimateRecyclerView?.setLoadingData(true)
        // The refresh flag is stored on PageBean before its page number is read for the query
        // below.
        pageBean.setRefresh(isRefresh)
        if (isRefresh) {
            // A refresh turns load-more back on after the last-page check in an earlier callback
            // may have disabled it.
            mUltimateRecyclerView!!.enableLoadMore()
        }
        GetMethodRequest(FragmentLogsResult::class.java, APIConfig.getFragmentLogsUrl())
            .addQueryParam("access_token", UserUtils.getTokenKey())
            .addQueryParam("page", pageBean.getPage())
            .addQueryParam("size", pageBean.getPageSize())
            .execute(object : RequestCallback<FragmentLogsResult> {
                override fun onRequestSuccess(result: FragmentLogsResult?) {
                    // isRefresh is captured from the enclosing call, so each response replaces or
                    // appends according to the request that produced it. A null result passes null
                    // items.
                    pageBean.addData(isRefresh, result?.items)
                    mUltimateRecyclerView?.finishLoading()
                    // After the last page, loadMore stops firing until the next refresh re-enables
                    // it.
                    if (pageBean.isLastPage()) {
                        mUltimateRecyclerView?.disableLoadMore()
                    }
                    mAdapter.notifyDataSetChanged()
                }

                override fun onRequestFailure(result: FragmentLogsResult?) {
                    // On failure the stored rows are left unchanged and only the indicator is
                    // stopped.
                    mUltimateRecyclerView?.finishLoading()
                }
            })
    }

    /**
     * Both parameters are ignored, because the next page number comes from pageBean.
     */
    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        requestFragmentLog(false)
    }

    private inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var convertView: View

        init {
            this.convertView = convertView
        }
    }

    private lateinit var mAdapter: CostLogAdapter

    /**
     * 是否已经加载完毕
     *
     * @return true, 已经加载完毕，false，还有更多数据可以加载
     */
    fun isAllDataLoaded(): Boolean {
        return pageBean.isLastPage()
    }

    private inner class CostLogAdapter : BaseRecyclerViewAdapter() {

        /**
         * Every row spans the full width.
         */
        override fun isFullItem(type: Int): Boolean {
            return true
        }

        override fun getAdapterItemCount(): Int {
            // Reports zero rows while the list is null.
            return pageBean.getDataList()?.size ?: 0
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val convertView = layoutInflater.inflate(R.layout.adapter_debris_recoder, parent, false)
            return ViewHolder(convertView)
        }

        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            val view: View = (viewHolder as ViewHolder).convertView
            val beansBean: FragmentLogsResult.LogsEntity? = pageBean.getDataList()[position]
            beansBean?.let {
                // A send_gift row shows the gift name and quantity and prefixes the count with a
                // plus. For example, gift_name Rose, gift_qty 3 and fragment 5 give 送出Rose x3 and
                // +5 碎片. Any other type shows its type_title and the fragment value unsigned.
                if (it.type == "send_gift") {
                    view.findViewById<TextView>(R.id.tvGift).text = "送出${it.gift_name} x${it.gift_qty}"
                    view.findViewById<TextView>(R.id.tvFragment).text = "+${it.fragment} 碎片"
                } else {
                    view.findViewById<TextView>(R.id.tvGift).text = it.type_title.toString()
                    view.findViewById<TextView>(R.id.tvFragment).text = "${it.fragment} 碎片"
                }
                // The timestamp is shown with date and time down to seconds.
                view.findViewById<TextView>(R.id.tvDate).text = TimeUtils.formatTime(it.timestamp, TimeUtils.DateFormat.YYYYMMDDHHMMSS)
            }
        }
    }
}
