/*
 * Shows the signed-in user's sent-gift records as a paged list with pull-to-refresh and load-more.
 * onResume first restores the last saved result from Cache, and starts a refresh only when nothing
 * is cached. A refresh asks for page 1 with a time cursor of 0. A load-more asks for the next page
 * along with the timestamp of the last loaded item. Each response is merged into
 * mSendGiftRecordResult, saved back to Cache, and decides through mAllDataLoaded whether load-more
 * stays enabled, while CostLogAdapter reads its rows straight from that same field.
 */
package com.welnotix.android.activity.user.wealth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.cloudapi.result.ReceiveSendGiftRecordResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.utils.ResultUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.youngfeng.snake.annotations.EnableDragToClose
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Implements both listener interfaces itself, and initViews registers this instance for the
 * refresh and load-more callbacks.
 */
@EnableDragToClose
class SendGiftRecordFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {
    private var mUltimateRecyclerView: UltimateRecyclerView? = null
    private var mAdapter: CostLogAdapter? = null
    /**
     * Holds the records gathered across pages plus the page and size of the latest request; it is
     * null until the cache or a first response fills it, and while null the adapter shows no rows.
     */
    private var mSendGiftRecordResult: ReceiveSendGiftRecordResult? = null
    /**
     * Copied from the latest response or cached result; when true after a response, load-more is
     * disabled.
     */
    private var mAllDataLoaded = false

    /**
     * Formats row timestamps in the device's default time zone.
     */
    private val mSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    private fun checkIfAllDataLoaded(rets: ReceiveSendGiftRecordResult) {
        mAllDataLoaded = rets.isAllDataLoaded
    }

    /**
     * Returns 0 on refresh or when nothing is loaded, and otherwise the timeStamp of the last item
     * in dataList, so load-more continues from the last shown record.
     */
    private fun getLatestTime(isRefresh: Boolean): Long {
        var time: Long = 0
        if (!isRefresh && mSendGiftRecordResult != null && mSendGiftRecordResult!!.dataList.size != 0) {
            time =
                (mSendGiftRecordResult!!.dataList.get(mSendGiftRecordResult!!.dataList.size - 1) as ReceiveSendGiftRecordResult.Data).timeStamp
        }
        return time
    }

    // Next page number, counted in pages of SIZE items
    private fun getPage(): Int {
        var page = 1
        if (mSendGiftRecordResult != null) {
            // With stored page 2 and size 20 this gives 2*20/20+1 = 3; the integer division
            // converts a stored page into pages of SIZE, so page 1 with size 30 gives 30/20+1 = 2.
            page = (mSendGiftRecordResult!!.page * mSendGiftRecordResult!!.size / SIZE + 1).toInt()
        }
        return page
    }

    private fun initViews() {
        // Needs the fragment's view, which is why it is called only from onViewCreated.
        mUltimateRecyclerView = view!!.findViewById<View>(com.zallevan.android.R.id.refresh_load_list_view) as UltimateRecyclerView
        mUltimateRecyclerView!!.setHasFixedSize(true)
        mUltimateRecyclerView!!.setRecylerViewBackgroundColor(resources.getColor(com.xiaoneng.xnchatui.R.color.white))

        // A one-column vertical staggered grid, so rows stack like a plain list.
        val layoutManager: NoScrollStaggeredGridLayoutManager =
            NoScrollStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE)

        mUltimateRecyclerView!!.setLayoutManager(layoutManager)
        mUltimateRecyclerView!!.setEmptyView(
            com.zallevan.android.R.layout.empty_noting,
            UltimateRecyclerView.EMPTY_VIEW_POLICY,
            UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY
        )
        mUltimateRecyclerView!!.setLoadMoreView(
            LayoutInflater.from(view!!.context).inflate(
                com.zallevan.android.R.layout.layout_refresh_footer,
                null
            )
        )
        mUltimateRecyclerView!!.setDefaultOnRefreshListener(this)
        mUltimateRecyclerView!!.setOnLoadMoreListener(this)
        mUltimateRecyclerView!!.enableLoadMore()
        mAdapter =
            CostLogAdapter()
        mUltimateRecyclerView!!.setAdapter(mAdapter)
        mUltimateRecyclerView!!.setRefreshDelay(500)
    }

    private fun requestCostRecordList(page: Int, size: Int, isRefresh: Boolean) {
        // Guarded because this can run before the list view exists.
        if (mUltimateRecyclerView != null) {
            mUltimateRecyclerView!!.setLoadingData(true)
        }
        // Without a token no request is made, and both the load-more footer and the refresh
        // indicator are stopped so the list does not stay in a loading state.
        val token = UserUtils.getTokenKey() ?: run {
            mUltimateRecyclerView?.finishLoading()
            mUltimateRecyclerView?.stopRefresh()
            return
        }
        val latestTime = getLatestTime(isRefresh)

        UserSystemAPI.getCostLog(token, page, size, latestTime).execute(
            UserUtils.getTokenKey(),
            object : RequestCallback<ReceiveSendGiftRecordResult> {
                override fun onRequestSuccess(rets: ReceiveSendGiftRecordResult) {
                    // Stamps the request's page and size on the response so getPage can compute
                    // the following page from the stored result.
                    rets.page = page
                    rets.size = size

                    // Reads the all-loaded flag from this fresh response before it is merged.
                    checkIfAllDataLoaded(rets)

                    // On refresh, passing null discards the old list so page 1 replaces it; on
                    // load-more the new page is combined with the existing result.
                    val result: ReceiveSendGiftRecordResult = ResultUtils.merge(
                        if (isRefresh) null else mSendGiftRecordResult,
                        rets
                    ) as ReceiveSendGiftRecordResult
                    mSendGiftRecordResult = result
                    mAdapter!!.notifyDataSetChanged()

                    mUltimateRecyclerView!!.finishLoading()
                    // Persisting the merged result lets onResume show it without a network call.
                    Cache.saveCostLog(mSendGiftRecordResult)
                    // Order matters here: a refresh first re-enables load-more that an earlier
                    // last page had disabled, and then the all-loaded check can disable it again.
                    if (isRefresh) {
                        mUltimateRecyclerView!!.enableLoadMore()
                    }
                    if (mAllDataLoaded) {
                        mUltimateRecyclerView!!.disableLoadMore()
                    }
                }

                // Only the loading state is finished here; the stored result and the load-more
                // setting are left unchanged.
                override fun onRequestFailure(rets: ReceiveSendGiftRecordResult) {
                    mUltimateRecyclerView!!.finishLoading()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.zallevan.android.R.layout.refresh_load_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onRefresh() {
        // A refresh always restarts at page 1, and with isRefresh true the time cursor is 0.
        requestCostRecordList(1, SIZE, true)
    }

    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        // The page number comes from the stored result, and the time cursor is the last loaded
        // item's timestamp.
        requestCostRecordList(getPage(), SIZE, false)
    }

    override fun onResume() {
        super.onResume()
        // Each resume replaces the in-memory list with the cached copy, so a fresh fetch happens
        // only when nothing is cached.
        mSendGiftRecordResult = Cache.getCostLog()
        if (mSendGiftRecordResult != null) {
            checkIfAllDataLoaded(mSendGiftRecordResult!!)
        } else {
            // Relies on initViews having run in onViewCreated, which comes before onResume.
            mUltimateRecyclerView!!.startRefresh()
        }
    }

    private inner class CostLogAdapter : BaseRecyclerViewAdapter() {
        override fun getAdapterItemCount(): Int {
            return if (mSendGiftRecordResult != null) mSendGiftRecordResult!!.dataList.size else 0
        }

        override fun onExtendCreateView(
            parent: ViewGroup?,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val costLogItemView: View =
                layoutInflater.inflate(com.zallevan.android.R.layout.send_gift_record_item_view, parent, false)
            return ViewHolder(costLogItemView)
        }

        /**
         * Every row spans the full width of the grid.
         */
        override fun isFullItem(type: Int): Boolean {
            return true
        }

        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            val viewHolder: ViewHolder = holder as ViewHolder
            val data: ReceiveSendGiftRecordResult.Data =
                mSendGiftRecordResult!!.dataList.get(position) as ReceiveSendGiftRecordResult.Data

            // count is used both in the gift label and to multiply coinPrice for the total shown
            // in coins.
            val count: Int = data.session.giftData.count
            viewHolder.receiverName.text = data.session.giftData.starName
            viewHolder.giftInfo.text = data.session.giftData.giftName + " x " + count
            // The icon URL comes from a lookup of the gift by id; when no gift matches, url is
            // null, and icon_error is passed as the error image.
            val gift: GiftListResult.Gift? = GiftUtils.findGiftById(data.session.giftData.giftId)
            val url: String? = gift?.picUrl
            ImageUtils.loadUrlWithMaxSize(viewHolder.icon, url, com.zallevan.android.R.drawable.icon_error)
            viewHolder.time.text = mSimpleDateFormat.format(Date(data.timeStamp))
            // Shown as a negative amount: coinPrice 50 and count 3 give "-" followed by
            // formatCount(150) and the unit label.
            viewHolder.coins.text =
                "-" + StringUtils.formatCount(data.session.giftData.coinPrice * count) + " 柠檬"
        }
    }

    private inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(
        convertView
    ) {
        val receiverName: TextView
        val giftInfo: TextView
        val time: TextView
        val coins: TextView
        val icon: ImageView

        /**
         * Views are looked up once per inflated row and then reused on every bind.
         */
        init {
            receiverName = convertView.findViewById<View>(com.zallevan.android.R.id.txt_cost_log_receiver_name) as TextView
            giftInfo = convertView.findViewById<View>(com.zallevan.android.R.id.txt_cost_log_gift_info) as TextView
            time = convertView.findViewById<View>(com.zallevan.android.R.id.txt_cost_log_time) as TextView
            coins = convertView.findViewById<View>(com.zallevan.android.R.id.txt_cost_log_coins) as TextView
            icon = convertView.findViewById(com.zallevan.android.R.id.imgIcon)
        }
    }

    companion object {
        /**
         * The page size for both refresh and load-more, and also the unit getPage counts pages in.
         */
        private const val SIZE = 20
    }
}
