/*
 * Shows the signed-in user's cash records as a pull-to-refresh list that loads more pages on
 * demand. onRefresh asks for page 1 and loadMore asks for the page after mCurrentPage. Both go
 * through requestCashRecord, which picks one of two endpoints by UserUtils.isStar(). On success,
 * each record's year is formatted in a calculation task, and the list is then cleared or appended
 * on the handler's thread. Message 0 then refreshes the adapter, ends the loading state and turns
 * off load-more once mCurrentPage reaches mPageCount. The adapter reads mRecordList directly and
 * also branches on isStar() to choose its labels.
 */
package com.welnotix.android.activity.mobile.show

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.data.CashRecordData
import com.welnotix.android.cloudapi.result.CashRecordResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

@EnableDragToClose
class CashRecordFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    UltimateRecyclerView.OnLoadMoreListener {
    /**
     * Holds every loaded page in order. It is only changed inside mHandler.post, so the adapter
     * never sees a half-applied page. It stays null until onViewCreated runs.
     */
    private var mRecordList: ArrayList<CashRecordData>? = null
    private var mAdapter: RecordListAdapter? = null
    private var mUltimateRecyclerView: UltimateRecyclerView? = null


    /**
     * A Handler built with no Looper binds to the thread that creates the fragment, so both the
     * posted list update and message 0 run there, in that order.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                mAdapter!!.notifyDataSetChanged()
                mUltimateRecyclerView!!.finishLoading()
                // For example, after page 3 arrives with allPage 3, 3 >= 3 is true and load-more
                // is switched off until the next refresh.
                if (isAllDataLoaded()) {
                    mUltimateRecyclerView!!.disableLoadMore()
                }
            }
        }
    }
    /**
     * Advances only when a page arrives, so a failed page keeps its old number and loadMore asks
     * for it again.
     */
    private var mCurrentPage: Int = 0
    /**
     * Total page count from the latest response. Both fields start at 0, so isAllDataLoaded is
     * true until a response arrives.
     */
    private var mPageCount: Int = 0

    companion object {
        private const val SIZE_PER_PAGE = 20
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_cash_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecordList = ArrayList()
        mUltimateRecyclerView = view.findViewById<View>(R.id.record_list_view) as UltimateRecyclerView
        mUltimateRecyclerView!!.setHasFixedSize(true)
        mUltimateRecyclerView!!.setRecylerViewBackgroundColor(resources.getColor(com.xiaoneng.xnchatui.R.color.white))
        // A staggered grid with one vertical span lays the items out as a plain vertical list.
        val layoutManager = NoScrollStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        mUltimateRecyclerView!!.setLayoutManager(layoutManager)
        mUltimateRecyclerView!!.setEmptyView(
            R.layout.empty_noting,
            UltimateRecyclerView.EMPTY_VIEW_POLICY,
            UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY
        )
        mUltimateRecyclerView!!.setLoadMoreView(
            LayoutInflater.from(view.context).inflate(R.layout.layout_refresh_footer, null)
        )
        mUltimateRecyclerView!!.setDefaultOnRefreshListener(this)
        mUltimateRecyclerView!!.setOnLoadMoreListener(this)
        // Load-more is enabled up front and after each refresh, because it may have been disabled
        // when the last page loaded.
        mUltimateRecyclerView!!.enableLoadMore()
        this.mAdapter = RecordListAdapter()
        mUltimateRecyclerView!!.setAdapter(mAdapter)
        mUltimateRecyclerView!!.refreshDelayed(500L)
    }

    /**
     * Starts over from page 1. requestSuccess clears the old rows only when that page arrives, so
     * they stay visible if the request fails.
     */
    override fun onRefresh() {
        mUltimateRecyclerView!!.enableLoadMore()
        mUltimateRecyclerView!!.setLoadingData(true)
        this.requestCashRecord(1)
    }

    fun isAllDataLoaded(): Boolean {
        return this.mCurrentPage >= this.mPageCount
    }

    /**
     * Asks for the page after the last one that arrived. For example, mCurrentPage 2 requests page
     * 3.
     */
    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        mUltimateRecyclerView?.setLoadingData(true)
        this.requestCashRecord(this.mCurrentPage + 1)
    }

    /**
     * Both branches send the same page and size and hand results to the same two handlers. Only
     * the endpoint differs by user type.
     */
    private fun requestCashRecord(page: Int) {
        if (UserUtils.isStar()) {
            UserSystemAPI.getCashRecords(UserUtils.getTokenKey(), page, SIZE_PER_PAGE).execute(UserUtils.getTokenKey(), object : RequestCallback<CashRecordResult> {
                override fun onRequestFailure(result: CashRecordResult) {
                    requestFailure(page)
                }

                override fun onRequestSuccess(result: CashRecordResult) {
                    requestSuccess(page, result)
                }
            })
            // Returning here makes sure only one request goes out per call.
            return
        }

        UserSystemAPI.getExchangeLog(UserUtils.getTokenKey(), page, SIZE_PER_PAGE).execute(UserUtils.getTokenKey(), object : RequestCallback<CashRecordResult> {
            override fun onRequestFailure(result: CashRecordResult) {
                requestFailure(page)
            }

            override fun onRequestSuccess(result: CashRecordResult) {
                requestSuccess(page, result)
            }
        })
    }

    /**
     * The list and page counters stay as they were. Only the loading indicator is stopped and the
     * adapter redrawn.
     */
    private fun requestFailure(page: Int) {
        mAdapter!!.notifyDataSetChanged()
        mUltimateRecyclerView!!.finishLoading()
    }

    private fun requestSuccess(page: Int, result: CashRecordResult) {
        // The counters are set before the list update posted below is applied. isAllDataLoaded
        // reads them once message 0 arrives.
        mCurrentPage = page
        mPageCount = result.allPage

        // Year formatting for the new page runs through executeOnCalculation; the list is then
        // updated on the main thread and the adapter refreshed via message 0 to mHandler.
        Manager.getInstance().executeOnCalculation {
            val newData = result.dataList
            // A null or empty page skips the year formatting, and the post below then adds
            // nothing.
            if (newData != null && newData.size > 0) {
                for (i in 0 until newData.size) {
                    newData[i].year = TimeUtils.formatTime(
                            newData[i].timeStamp,
                            TimeUtils.DateFormat.YYYY)
                }
            }
            mHandler.post {
                // Page 1 replaces the whole list, while any later page is appended. This keeps
                // refresh and load-more on one path.
                if (page == 1) {
                    mRecordList!!.clear()
                }
                if (newData != null && newData.size > 0) {
                    mRecordList!!.addAll(newData)
                }
                // This message is sent after the clear and add, so the adapter is notified of the
                // list it will actually show.
                mHandler.sendEmptyMessage(0)
            }
        }

    }

    private inner class RecordListAdapter : BaseRecyclerViewAdapter() {

        /**
         * Returns true for every view type, so each row takes the full width.
         */
        override fun isFullItem(type: Int): Boolean {
            return true
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val convertView = layoutInflater.inflate(R.layout.cash_record_list_item, parent, false)
            return ViewHolder(convertView)
        }

        override fun onExtendBindView(
            holder: RecyclerView.ViewHolder?,
            position: Int
        ) {
            val viewHolder = holder as ViewHolder
            val records = mRecordList
            // Skips binding when the list is missing or the position is outside it, leaving the
            // row's previous contents in place.
            if (records == null || position < 0) {
                return
            }
            if (position >= records.size) {
                return
            }
            val data: CashRecordData? = records.get(position)

            // The formatted amount is shared by both branches. A null record shows an empty
            // string.
            val strexchange = if (data == null) "" else StringUtils.formatCount(data.exchange)
            if (UserUtils.isStar()) {
                viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).setText("维C提现")
                viewHolder.itemView.findViewById<TextView>(R.id.tvAddNum)?.setText(strexchange+" 元")
                // Shows the amount times 100. For example, an exchange of 2 is shown as 200.
                var str= if(data==null) "0" else StringUtils.formatCount(data.getExchange()*100)
                viewHolder.itemView.findViewById<TextView>(R.id.tvNum)?.setText("("+str+"维C)")

                // A missing record or status counts as 0. A status at or beyond the array length
                // also falls back to 0, so, for example, status 5 with a 3-entry array shows entry
                // 0.
                var status=  data?.status?:0
                val strs = resources.getStringArray(R.array.cash_record_status)
                if(status<strs.size){

                }else{
                    status=0
                }
                // Status 0 and status 1 each get their own color, and any other status gets a
                // third.
                if(status == 0){
                    viewHolder.itemView.findViewById<TextView>(R.id.status_tv).setTextColor(Color.parseColor("#ff54dc59"))
                }else if( status == 1){
                    viewHolder.itemView.findViewById<TextView>(R.id.status_tv).setTextColor(Color.parseColor("#ffa3a3a3"))
                }else{
                    viewHolder.itemView.findViewById<TextView>(R.id.status_tv).setTextColor(Color.parseColor("#fffe0034"))
                }
                viewHolder.itemView.findViewById<TextView>(R.id.status_tv).setText(strs[status])

            } else {
                // For users who are not stars, the same formatted amount fills both the added line
                // and the status line, with opposite signs.
                viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).setText("维C换柠檬币")
                viewHolder.itemView.findViewById<TextView>(R.id.tvAddNum)?.setText("+" + strexchange + " 柠檬币")
                viewHolder.itemView.findViewById<TextView>(R.id.status_tv).setText("-" + strexchange + " 维C")
                viewHolder.itemView.findViewById<TextView>(R.id.status_tv).setTextColor(Color.parseColor("#ffa3a3a3"))

            }

            /**
             * 更新时间
             */
            val time = if (data == null)  "" else TimeUtils.formatTime(
                data.timeStamp,
                TimeUtils.DateFormat.YYYYMMDDHHMM
            )
            viewHolder.itemView.findViewById<TextView>(R.id.time_tv).setText(time)

        }

        /**
         * Relies on onViewCreated having created mRecordList before this adapter is attached.
         */
        override fun getAdapterItemCount(): Int {

            return mRecordList!!.size
        }


        /**
         * Holds only the row view. The bind step looks up each TextView by id on every call.
         */
        private inner class ViewHolder(convertView: View) :
            RecyclerView.ViewHolder(convertView)

    }
}
