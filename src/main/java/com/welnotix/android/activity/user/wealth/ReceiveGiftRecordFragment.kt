/*
 * Shows the user's received-gift history as a single-column list, with pull-to-refresh and
 * load-more pages of SIZE items. A refresh or load-more call goes to requestReceiveGiftRecordList.
 * That method picks an API call by the user's star status, then merges each successful response
 * into mReceiveGiftRecordResult and saves it to Cache. The adapter reads that shared result
 * directly for its item count and rows, and the page getter reads it to work out the next page to
 * request. mAllDataLoaded, taken from the latest response, decides whether load-more stays
 * enabled.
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
import com.welnotix.android.cloudapi.result.ReceiveSendGiftRecordResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.Request
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.utils.ResultUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Owns the list view, the accumulated result and the adapter; all of them are set up in initViews
 * before any data is requested.
 */
@EnableDragToClose()
class ReceiveGiftRecordFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    UltimateRecyclerView.OnLoadMoreListener {
    private var mUltimateRecyclerView: UltimateRecyclerView? = null
    /**
     * Holds every row loaded since the last refresh; stays null until the first successful
     * response, and the adapter shows zero rows while it is null.
     */
    private var mReceiveGiftRecordResult: ReceiveSendGiftRecordResult? = null
    private val mSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private var mAdapter: CostLogAdapter? = null
    /**
     * Mirrors the latest response's isAllDataLoaded flag and is read after each success to turn
     * load-more off.
     */
    private var mAllDataLoaded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView =
            inflater.inflate(R.layout.refresh_load_recyclerview, container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The recycler view is found here, so mUltimateRecyclerView is set before onResume and the
        // request callbacks dereference it.
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Lets the list reload its data each time the fragment comes back to the foreground, in
        // addition to the delayed first refresh from initViews.
        mUltimateRecyclerView!!.refreshOnResume()
    }

    private fun initViews() {
        mUltimateRecyclerView = view!!.findViewById<View>(R.id.refresh_load_list_view) as UltimateRecyclerView
        mUltimateRecyclerView!!.setHasFixedSize(true)
        mUltimateRecyclerView!!.setRecylerViewBackgroundColor(
            resources
                .getColor(com.xiaoneng.xnchatui.R.color.white)
        )
        val layoutManager: StaggeredGridLayoutManager =
            NoScrollStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        mUltimateRecyclerView!!.setLayoutManager(layoutManager)
        mUltimateRecyclerView!!.setEmptyView(
            R.layout.empty_noting,
            UltimateRecyclerView.EMPTY_VIEW_POLICY,
            UltimateRecyclerView.EMPTY_VIEW_POLICY
        )
        mUltimateRecyclerView!!.setLoadMoreView(
            LayoutInflater.from(view!!.context).inflate(R.layout.layout_refresh_footer, null)
        )
        mUltimateRecyclerView!!.setDefaultOnRefreshListener(this)
        mUltimateRecyclerView!!.setOnLoadMoreListener(this)
        // Load-more starts enabled and is switched off only when a response reports that all data
        // is loaded.
        mUltimateRecyclerView!!.enableLoadMore()
        mAdapter = CostLogAdapter()
        mUltimateRecyclerView!!.setAdapter(mAdapter)
        // Triggers the first load through onRefresh after a 500 ms delay.
        mUltimateRecyclerView!!.refreshDelayed(500L)
    }

    override fun onRefresh() {
        // A refresh always restarts at page 1 and discards the rows already held.
        requestReceiveGiftRecordList(1, SIZE, true)
    }

    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        // The next page comes from the rows already held rather than from the itemsCount the list
        // reports.
        val page: Int = this.page
        requestReceiveGiftRecordList(page, SIZE, false)
    }

    private fun checkIfAllDataLoad(result: ReceiveSendGiftRecordResult) {
        mAllDataLoaded = result.isAllDataLoaded
    }

    // Next page to request, counted in pages of SIZE items from what has been loaded so far
    private val page: Int
        get() {
            if (mReceiveGiftRecordResult != null) {
                // Example: if the held result reports page 2 and size 20, currentIndex is 40, so
                // the next page is 40 / 20 + 1 = 3; with no result yet, it is page 1.
                val currentIndex =
                    mReceiveGiftRecordResult!!.page * mReceiveGiftRecordResult!!.size
                return currentIndex / SIZE + 1
            }
            return 1
        }

    private fun requestReceiveGiftRecordList(page: Int, size: Int, isRefresh: Boolean) {
        val signL: String? = UserUtils.getTokenKey()
        // With no token nothing is requested, and the loading and refresh indicators are stopped.
        if (signL != null) {
            mUltimateRecyclerView?.setLoadingData(true)
            // Star accounts read the gift log, everyone else the gift records
            val request: Request<ReceiveSendGiftRecordResult>?
            if (UserUtils.isStar()) {
                request = UserSystemAPI.getGiftLog(signL, page, size)
            } else {
                request = UserSystemAPI.getGiftRecords(signL, page, size)
            }
            request!!.execute(UserUtils.getTokenKey(), object : RequestCallback<ReceiveSendGiftRecordResult> {
                public override fun onRequestFailure(result: ReceiveSendGiftRecordResult) {
                    // On failure only the loading indicator stops; the rows already held and the
                    // load-more state stay as they were.
                    mUltimateRecyclerView!!.finishLoading()
                }

                public override fun onRequestSuccess(result: ReceiveSendGiftRecordResult) {
                    // The requested page and size are stamped onto the response so the page getter
                    // can compute the following page from it.
                    result.page = page
                    result.size = size
                    checkIfAllDataLoad(result)
                    // Passing null on refresh makes the merge start over from this response alone;
                    // on load-more, the new rows are merged onto the ones already held.
                    mReceiveGiftRecordResult = ResultUtils.merge(
                        if (isRefresh) null else mReceiveGiftRecordResult,
                        result
                    ) as ReceiveSendGiftRecordResult
                    mAdapter!!.notifyDataSetChanged()
                    mUltimateRecyclerView!!.finishLoading()
                    // The whole merged list is cached after every success, not just the newly
                    // fetched page.
                    Cache.saveReceiveGiftLog(mReceiveGiftRecordResult)
                    if (isRefresh) {
                        // Load-more is re-enabled before the all-loaded check, so a refresh that
                        // returns everything still ends with load-more disabled.
                        mUltimateRecyclerView!!.enableLoadMore()
                    }
                    if (mAllDataLoaded) {
                        mUltimateRecyclerView!!.disableLoadMore()
                    }
                }
            })
        } else {
            // Without a token, both indicators stop so the list does not stay in a loading or
            // refreshing state.
            mUltimateRecyclerView?.finishLoading()
            mUltimateRecyclerView?.stopRefresh()
        }
    }

    /**
     * Builds rows straight from the fragment's merged result, so notifyDataSetChanged after each
     * merge is enough to show new pages.
     */
    private inner class CostLogAdapter : BaseRecyclerViewAdapter() {
        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.cost_record_item, parent, false)
            return ViewHolder(view)
        }

        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            val viewHolder = holder as ViewHolder
            // The position indexes dataList directly; getAdapterItemCount returns that list's
            // size, which keeps the position in range.
            val mValue = mReceiveGiftRecordResult!!.dataList[position]
            val giftCount = mValue.session!!.giftData!!.count
            viewHolder.getReceiverName().text = mValue.session!!.nickName
            viewHolder.getGiftInfo().text =
                "" + mValue.session!!.giftData!!.giftName + " x " + StringUtils.formatCount(giftCount)
            // The icon URL comes from the local gift lookup by id; when no gift matches, a null
            // URL is passed and the error drawable is used.
            val gift = GiftUtils.findGiftById(mValue.session!!.giftData!!.giftId)
            val s = gift?.picUrl
            ImageUtils.loadUrlWithMaxSize(viewHolder.icon, s, R.drawable.icon_error)
            // Date takes milliseconds, so timeStamp is treated as epoch milliseconds and formatted
            // with the fragment's single shared formatter.
            viewHolder.getTime().text = mSimpleDateFormat.format(Date(mValue.timeStamp))
            val coins = mValue.session!!.giftData!!.earned
            // Shows the earned amount with a plus sign and a fixed unit suffix.
            viewHolder.getCoins().text = "+" + StringUtils.formatCount(coins) + " 维C"
        }

        public override fun getAdapterItemCount(): Int {
            return if (mReceiveGiftRecordResult != null) mReceiveGiftRecordResult!!.dataList
                .size else 0
        }

        override fun isFullItem(type: Int): Boolean {
            // Every row spans the full width, whatever its view type.
            return true
        }
    }

    /**
     * Looks up the four text views and the icon once per inflated row, so binding does not search
     * the view tree again.
     */
    private inner class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        private val receiverName: TextView
        private val giftInfo: TextView
        private val time: TextView
        private val coins: TextView
        val icon: ImageView

        init {
            receiverName = convertView.findViewById<View>(R.id.txt_cost_log_receiver_name) as TextView
            giftInfo = convertView.findViewById<View>(R.id.txt_cost_log_gift_info) as TextView
            time = convertView.findViewById<View>(R.id.txt_cost_log_time) as TextView
            coins = convertView.findViewById<View>(R.id.txt_cost_log_coins) as TextView
            icon = convertView.findViewById(R.id.imgIcon)
        }

        fun getReceiverName(): TextView {
            return receiverName
        }

        fun getGiftInfo(): TextView {
            return giftInfo
        }

        fun getTime(): TextView {
            return time
        }

        fun getCoins(): TextView {
            return coins
        }
    }

    companion object {
        /**
         * Page size sent with every request; the page getter also divides by it when it works out
         * the next page number.
         */
        private const val SIZE = 20
    }
}
