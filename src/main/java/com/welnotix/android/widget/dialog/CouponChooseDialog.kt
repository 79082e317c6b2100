/*
 * Shows a bottom-anchored dialog that lists the user's coupons page by page and lets the user pick
 * one that the set pay amount qualifies for. Showing the dialog, a pull-to-refresh and a load-more
 * scroll all go through requestCouponList. That method keeps the page counter and calls
 * PayAPI.getUserCoupons. On success it merges the page into mResult, marks each new coupon against
 * mPayMoney and calls updateItem. updateItem pushes the merged result to the inner adapter, whose
 * binder reads the dialog's mResult directly to style each row. Picking an enabled coupon reports
 * it through onSelectedListener and then dismisses the dialog.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener

import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.PayAPI
import com.welnotix.android.cloudapi.result.CouponListResult
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.utils.ResultUtils
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.UltimateRecyclerView.OnLoadMoreListener
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R

/**
 * A full-width, wrap-height dialog at the bottom of the screen. It is its own click, refresh and
 * load-more listener, so the close button and the list both route back into this class.
 */
class CouponChooseDialog(context: Context?) : BaseDialog(context, R.layout.coupon_choose_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM), OnClickListener, OnRefreshListener, OnLoadMoreListener{
    /**
     * The amount to pay, compared with each coupon's pay_cny as pages arrive. Set it before
     * show(), because coupons already loaded are not re-marked when it changes.
     */
    var mPayMoney: Double = 0.0
    /**
     * All pages merged so far. It stays null until the first successful response, and the adapter
     * reads it when binding.
     */
    private var mResult: CouponListResult? = null
    /**
     * The last page asked for. It is 1 after a refresh, goes up by one per load-more and is put
     * back on failure.
     */
    private var mCurPageNo = 0
    /**
     * Becomes true once the server reports that the current page equals the page total. It turns
     * load-more off in updateItem, and onRefresh resets it.
     */
    private var mIsAllDataLoaded = false

    /**
     * Told which coupon was picked. It may be null, in which case a pick only closes the dialog.
     */
    var onSelectedListener : OnCouponSelectedListener? = null

    lateinit var mAdapter: CouponChooseAdapter

    init {
        window?.setWindowAnimations(R.style.mobileGiftDialogWindowAnim)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)

        // Pull-to-refresh and the load-more footer both call back into this dialog through
        // onRefresh and loadMore.
        findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).apply {
            setHasFixedSize(false)
            setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
            setLoadMoreView(LayoutInflater.from(context).inflate(R.layout.layout_refresh_footer, null))
            setDefaultOnRefreshListener(this@CouponChooseDialog)
            setOnLoadMoreListener(this@CouponChooseDialog)
            enableLoadMore()
        }

        // A single vertical column, so each coupon row takes the full width.
        val layoutManager = NoScrollStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE

        findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).mRecyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Reassign spans so the staggered layout does not leave gaps after scrolling
                layoutManager.invalidateSpanAssignments()
            }
        })
        findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setLayoutManager(layoutManager)
        mAdapter = CouponChooseAdapter(context)
        findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setAdapter(mAdapter)
    }



    /**
     * Fetches one page: a refresh restarts at page 1, otherwise the next page is asked for. For
     * example, after pages 1 and 2 have loaded, a load-more asks for page 3. If that fails, the
     * counter drops back to 2 so the next load-more retries page 3 rather than skipping it.
     */
    private fun requestCouponList(isRefresh: Boolean){
        if(isRefresh){
            mCurPageNo = 1
        }else{
            mCurPageNo++
        }
        PayAPI.getUserCoupons(mCurPageNo, UserUtils.getTokenKey()).execute(object :
            RequestCallback<CouponListResult> {
            override fun onRequestFailure(result: CouponListResult?) {
                if (!isRefresh) {
                    mCurPageNo--
                }
                // Stops the refresh on failure so the list can be pulled again.
                findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).stopRefresh()
            }

            override fun onRequestSuccess(dataResult: CouponListResult?) {
                // A null result is ignored and nothing below runs.
                if (dataResult == null) {
                    return
                }

                // With curr_page_no 3 and total_page_num 3 this becomes true, and no further pages
                // are asked for.
                mIsAllDataLoaded = dataResult.curr_page_no == dataResult.total_page_num
                // On refresh, null is passed so earlier pages are dropped and the list starts
                // again from this page. On load-more, the result so far is handed to merge
                // together with the new page.
                mResult = ResultUtils.merge(if (isRefresh) null else mResult, dataResult)

                // Only the coupons of the page just fetched are marked. For example, with
                // mPayMoney 50.0, a coupon needing 60 is marked false and one needing 50 is marked
                // true, since an equal amount qualifies.
                for(data in dataResult.dataList){
                    if(data.pay_cny > mPayMoney){
                        data.isReachPayCn = false
                    }else{
                        data.isReachPayCn = true
                    }
                }

                updateItem()
            }
        })
    }

    /**
     * Syncs the adapter and the list widget with the merged result and ends any running refresh.
     */
    private fun updateItem(){
        // A missing or empty result is not passed to the adapter, which keeps whatever it held
        // before.
        if (mResult != null && !mResult!!.dataList.isEmpty()) {
            mAdapter.setResult(mResult)
            mAdapter.enableLoadMore(!mIsAllDataLoaded)
        }

        // Once the last page has arrived, the list's load-more trigger is switched off as well;
        // onRefresh turns it back on.
        if (mIsAllDataLoaded){
            findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).disableLoadMore()
        }

        findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).stopRefresh()

        val rv = findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).mRecyclerView
        // The full redraw is skipped while the list is scrolling or computing a layout, because
        // RecyclerView rejects change notifications during layout.
        if (rv.scrollState == RecyclerView.SCROLL_STATE_IDLE && !rv.isComputingLayout) {
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Called by the list near its end. It is skipped while another load-more or a refresh is
     * running, so two requests cannot both move the page counter.
     */
    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        if (!findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).isLoadingMore() && !findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).isRefreshing()) {
            requestCouponList(false)
        }
    }

    override fun onClick(v: View?) {
        // Only the close icon is handled; other clicks are ignored.
        if(v == findViewById<ImageView>(R.id.ivClose)){
            dismiss()
        }
    }

    /**
     * Ignored while a load-more or refresh is in progress. Otherwise it clears the all-loaded
     * flag, jumps to the top, shows the refresh indicator and re-enables load-more before asking
     * for page 1 again.
     */
    override fun onRefresh() {
        if (findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView) != null && !findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).isLoadingMore() && !findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).isRefreshing()) {

            mIsAllDataLoaded = false

            findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).scrollToPosition(0)
            findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setRefreshing(true)
            findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).enableLoadMore()

            requestCouponList(true)
        }
    }

    /**
     * Each time the dialog is shown, it reloads from page 1 and replaces any list kept from an
     * earlier showing.
     */
    override fun show() {
        super.show()
        requestCouponList(true)
    }

    /**
     * An inner class, so the binder can read the dialog's mResult and onSelectedListener and call
     * dismiss() directly.
     */
    inner class CouponChooseAdapter(private val context: Context?) : BaseRecyclerViewAdapter() {

        inner class CouponChooseHolder(itemView: View): RecyclerView.ViewHolder(itemView)

        /**
         * Binds one coupon row. A position outside the merged list, or a bind before any data has
         * arrived, leaves the row as it is.
         */
        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            if (mResult == null) {
                return
            }

            if (position >= mResult!!.dataList.size) {
                return
            }

            val data = mResult!!.dataList[position] as CouponListResult.Data

            viewHolder?.itemView?.run {
                findViewById<TextView>(R.id.tvCouponNum).setText("${data.coupon_cny}")

                if(data.is_new){
                    findViewById<ImageView>(R.id.ivNewCoupon).visibility = View.VISIBLE
                }else{
                    findViewById<ImageView>(R.id.ivNewCoupon).visibility = View.GONE
                }

                // Only one path enables the button: the coupon is not expired, its state is
                // neither 2 nor 1, and isReachPayCn is true. Every other case shows a disabled
                // button.
                if(data.has_expired || data.state == 2){
                    findViewById<RoundTextView>(R.id.tvClickBut).isEnabled = false
                    findViewById<TextView>(R.id.tvNotEnoughHint).visibility = View.GONE
                    findViewById<RoundTextView>(R.id.tvClickBut).setTextColor(Color.parseColor("#ffa3a3a3"))
                    findViewById<RoundTextView>(R.id.tvClickBut).setText(if(data.state == 2) "已使用" else "已失效")
                    findViewById<RoundTextView>(R.id.tvClickBut).delegate.setBackgroundColor(Color.parseColor("#ffebebeb"))
                }else{
                    // State 1 shows a countdown in whole minutes to lock_time_expire. The value is
                    // computed at bind time and is not updated while the row stays on screen.
                    if(data.state == 1){
                        findViewById<RoundTextView>(R.id.tvClickBut).isEnabled = false
                        findViewById<TextView>(R.id.tvNotEnoughHint).visibility = View.VISIBLE
                        // Whole minutes left from now until the lock's millisecond expiry stamp, e.g.
                        // 1,800,000 ms gives 30; integer division drops any remainder.
                        findViewById<TextView>(R.id.tvNotEnoughHint).text = "${(data.lock_time_expire - System.currentTimeMillis())/1000/60}分钟后解锁"
                        findViewById<RoundTextView>(R.id.tvClickBut).delegate.setBackgroundColor(Color.parseColor("#CCCCCC"))
                        findViewById<RoundTextView>(R.id.tvClickBut).setTextColor(Color.parseColor("#ffa3a3a3"))
                        findViewById<RoundTextView>(R.id.tvClickBut).setText("不可用")
                        findViewById<RoundTextView>(R.id.tvClickBut).delegate.setBackgroundColor(Color.parseColor("#ffebebeb"))
                    }else{
                        if(data.isReachPayCn){
                            findViewById<RoundTextView>(R.id.tvClickBut).isEnabled = true
                            findViewById<TextView>(R.id.tvNotEnoughHint).visibility = View.GONE
                            findViewById<RoundTextView>(R.id.tvClickBut).delegate.setBackgroundColor(Color.parseColor("#fffe0034"))
                            findViewById<RoundTextView>(R.id.tvClickBut).setTextColor(Color.parseColor("#ffffffff"))
                            findViewById<RoundTextView>(R.id.tvClickBut).setText("使用")
                            // The listener is attached on each bind and captures this row's data,
                            // so the callback receives the coupon shown in that row. The dialog
                            // closes right after reporting it.
                            findViewById<RoundTextView>(R.id.tvClickBut).setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    onSelectedListener?.onCouponSelected(data)
                                    dismiss()
                                }
                            })
                        }else{
                            findViewById<RoundTextView>(R.id.tvClickBut).isEnabled = false
                            findViewById<TextView>(R.id.tvNotEnoughHint).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvNotEnoughHint).text = "未达金额要求"
                            findViewById<RoundTextView>(R.id.tvClickBut).delegate.setBackgroundColor(Color.parseColor("#CCCCCC"))
                            findViewById<RoundTextView>(R.id.tvClickBut).setTextColor(Color.parseColor("#ffa3a3a3"))
                            findViewById<RoundTextView>(R.id.tvClickBut).setText("不可用")
                            findViewById<RoundTextView>(R.id.tvClickBut).delegate.setBackgroundColor(Color.parseColor("#ffebebeb"))
                        }
                    }
                }

                // The validity range runs from valid_time to expire_time, and both are formatted
                // with a dot separator.
                findViewById<TextView>(R.id.tvDataHint).text = "有效期:${
                    DateUtils.formatTimeWithSeparator(
                        data.valid_time,
                        0,
                        "."
                    )
                } 至 ${DateUtils.formatTimeWithSeparator(data.expire_time, 0, ".")}"
                // The threshold shown is pay_cny, the same value that was compared with mPayMoney.
                findViewById<TextView>(R.id.tvNumHint).text = "满${data.pay_cny}元可用"
            }
        }

        /**
         * Every row uses the same item layout, whatever its view type.
         */
        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.coupon_choose_item, parent, false)

            return CouponChooseHolder(view)
        }

        /**
         * Returns true for every view type.
         */
        override fun isFullItem(type: Int): Boolean {
            return true
        }
    }

    /**
     * Implemented by the caller to receive the picked coupon. It is called before the dialog is
     * dismissed.
     */
    interface OnCouponSelectedListener{
        fun onCouponSelected(couponData: CouponListResult.Data)
    }
}
