/*
 * Shows a right-side slide-in dialog listing the current star's GM plan items from the V4 API,
 * with each row showing a start time, a running countdown or an ended label. show() registers for
 * follow-success notifications and starts the fetch. The success callback fills the adapter and
 * picks the first item with status 2 and a positive keep_time. That item drives a one-second
 * countdown that writes back into it and refreshes its row, and the plan is fetched again when the
 * countdown ends. dismiss() undoes the observer registration, drops requests tagged with TAG and
 * cancels the countdown.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.result.GMPlanResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV4Service
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class RoomGmSlidePlanDialog(context: Context?) :
    BaseDialog(context, R.layout.room_gm_plan_slide_dialog, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT),
    OnDataChangeObserver {
    /**
     * Used as the request tag so that dismiss() can unregister any call still in flight for this
     * dialog.
     */
    val TAG = RoomGmSlidePlanDialog::class.java.simpleName

    /**
     * Adapter position of the counting item. It is only meaningful once mGmCountDownItem is set,
     * and it keeps its last value if a refetch finds no counting item.
     */
    var mStartingIndex = 0
    var mCountWorker: CountDownWorker? = null

    /**
     * The same object reference also sits in the adapter's list, because addAll copies references.
     * So onTick changing keep_time here is what the bound row displays.
     */
    var mGmCountDownItem: GMPlanResult.Items? = null

    var mAdapter: GmPlanAdapter

    init {
        // Zero dim amount leaves the screen behind the slide-in panel undimmed.
        window?.attributes?.dimAmount = 0f
        window?.setWindowAnimations(R.style.EnterRightAnimationDialog)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter = GmPlanAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Zero durations stop the once-per-second notifyItemChanged from animating the row.
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator?.apply {
            addDuration = 0
            changeDuration = 0
            moveDuration = 0
            removeDuration = 0
        }
        // Disabling change animations avoids a crossfade on the countdown row at every tick.
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator.let {
            if (it is SimpleItemAnimator) {
                it.supportsChangeAnimations = false
            }
        }
    }

    fun getGmPlan() {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV4Url(),
            ApiV4Service::class.java
        ).getGmRoomPlan(LiveCommonData.getStarId())
            .setTag(TAG)
            .enqueue(object : NetCallBack<GMPlanResult>() {
                override fun onRequestFailure(result: GMPlanResult?) {
                    // A toast appears only when a result exists, AppUtils.handleErrorCode reports
                    // the code as not handled, and the server sent a message.
                    if (result != null && !AppUtils.handleErrorCode(result.code) && !TextUtils.isEmpty(result.serverMsg)) {
                        PromptUtils.showToast(result.serverMsg)
                    }
                }

                override fun onRequestSuccess(result: GMPlanResult?) {
                    result?.let {
                        // An empty list returns early, so the previous rows and any running
                        // countdown stay as they were.
                        if (it.items.isEmpty()) return
                        mAdapter.mData = it.items
                        mAdapter.notifyDataSetChanged()
                        // Only the first qualifying item counts down. For example, statuses [3, 2,
                        // 1] with keep_time 90000 at index 1 give mStartingIndex = 1 and a
                        // countdown from 90000 ms.
                        for (i in result.items.indices) {
                            val item = result.items[i]
                            if (item.status == 2 && item.keep_time > 0) {
                                mStartingIndex = i
                                mGmCountDownItem = item
                                startCountTime()
                                break
                            }
                        }
                    }

                }

            })
    }

    /**
     * A single worker is created lazily and reused. It is cancelled first so two tickers never run
     * at once, and start(time) supplies the fresh duration on every call.
     */
    private fun startCountTime() {
        mCountWorker?.cancel()
        // This falls back to 0 when no counting item has been chosen.
        val time = mGmCountDownItem?.keep_time ?: 0L
        if (mCountWorker == null) {
            mCountWorker = object : CountDownWorker(time, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    // Writing the remaining milliseconds into the shared item lets
                    // onExtendBindView render the new value when the row is refreshed.
                    mGmCountDownItem?.keep_time = millisUntilFinished
                    mAdapter.notifyItemChanged(mStartingIndex)
                }

                // Refetching at the end picks up the server's new statuses and may start the next
                // item's countdown.
                override fun onFinish() {
                    getGmPlan()
                }

            }
        }
        mCountWorker?.start(time)
    }

    inner class GmPlanAdapter() : BaseRecyclerViewAdapter() {
        /**
         * This is the backing list the adapter owns. Assigning mData clears it and copies the
         * given items in, so later changes to the caller's list do not affect it.
         */
        private val mDataList = ArrayList<GMPlanResult.Items>()
        var mData: List<GMPlanResult.Items>
            get() {
                return mDataList
            }
            set(value) {
                mDataList.clear()
                mDataList.addAll(value)
            }

        override fun onExtendCreateView(
            parent: ViewGroup?,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent?.context).inflate(
                R.layout.item_gm_plan,
                parent, false
            )
            return GmPlanViewHolder(itemView)
        }

        override fun isFullItem(type: Int): Boolean {
            return true
        }

        override fun getAdapterItemCount(): Int {
            return mData.size
        }

        /**
         * The row content depends on item.status. A status other than 1, 2 or 3 leaves tvCountDown
         * with whatever a recycled view last showed.
         */
        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            val item = mData[position]
            val holder = viewHolder as GmPlanViewHolder
            val itemView = holder.itemView

            itemView.findViewById<TextView>(R.id.tvTitle)?.text = item.topic

            // The GM name is cut to 8 characters by StringUtils.truncate.
            itemView.findViewById<TextView>(R.id.tvGmName)?.text =
                StringUtils.truncate(item.nick_name, 8)
            val riv_head = itemView.findViewById<RoundImageView>(R.id.rivHead)
            ImageUtils.loadUrlWithMaxSize(riv_head, item.pic_url, R.drawable.default_room_user)

            // The follow button is hidden for stars already followed. The ADD_FOLLOWING_SUCCESS
            // rebind runs this check again after a follow succeeds.
            if(FollowedStarUtils.isFollowedStar(item.star_id)){
                itemView.findViewById<FrameLayout>(R.id.layoutFollow)?.visibility = View.GONE
            }else{
                itemView.findViewById<FrameLayout>(R.id.layoutFollow)?.visibility = View.VISIBLE
            }

            // Logged-out users get no response from this click. For logged-in users the button is
            // hidden at once, before the ADD_FAV_STAR command reports back.
            itemView.findViewById<FrameLayout>(R.id.layoutFollow)?.setOnClickListener {
                if (UserUtils.isLoggedIn()) {
                    PromptUtils.showToast(R.string.committing)
                    itemView.findViewById<FrameLayout>(R.id.layoutFollow)?.visibility = View.GONE
                    //关注明星
                    CommandCenter.getInstance().execute(
                        Command(
                            CommandID.ADD_FAV_STAR,
                            itemView.context,
                            item.star_id,
                            item.nick_name,
                            item.pic_url,
                            item.pic_url,
                            LiveCommonData.getVisitorCount(),
                            LiveCommonData.getFollowersCount(),
                            LiveCommonData.isRoomVisible(),
                            Finance()
                        )
                    )
                    //关注埋点
                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b053")
                }
            }

            when (item.status) {
                1 -> {
                    val pattern = "HH:mm"
                    val simpleDateFormat = SimpleDateFormat(pattern)
                    // Date reads start_time as epoch milliseconds. It is formatted as HH:mm in the
                    // device's default time zone.
                    val date = Date(item.start_time)
                    itemView.findViewById<DinNumTextView>(R.id.tvCountDown)?.text =
                        simpleDateFormat.format(date).toString()
                    itemView.findViewById<DinNumTextView>(R.id.tvCountDown)?.setTextColor(
                        Color.parseColor(
                            "#ff292929"
                        )
                    )
                }
                2 -> {
                    // keep_time is in milliseconds and integer division drops the remainder. For
                    // example, 90500 becomes 90 seconds before DateUtils.formatSeconds is applied.
                    itemView.findViewById<DinNumTextView>(R.id.tvCountDown)?.text =
                        DateUtils.formatSeconds((item.keep_time / 1000).toInt()).toString()

                    itemView.findViewById<DinNumTextView>(R.id.tvCountDown)?.setTextColor(
                        Color.parseColor(
                            "#fffe0034"
                        )
                    )
                }
                3 -> {
                    // Items in status 3 show a fixed text label in the same dark color as upcoming
                    // items.
                    itemView.findViewById<DinNumTextView>(R.id.tvCountDown)?.text = "已结束"
                    itemView.findViewById<DinNumTextView>(R.id.tvCountDown)?.setTextColor(
                        Color.parseColor(
                            "#ff292929"
                        )
                    )
                }
            }
        }

        inner class GmPlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * The order after super.dismiss() is observer removal, request cancellation by TAG, then
     * countdown cancel. This keeps callbacks and ticks from touching the adapter after the dialog
     * closes.
     */
    override fun dismiss() {
        super.dismiss()
        DataChangeNotification.getInstance().removeObserver(this)
        RetrofitManager.unregister(TAG)
        mCountWorker?.cancel()
        //关闭弹窗埋点
        SensorsAutoTrackUtils.getInstance().trackEvent("A087b052")
    }

    /**
     * On a follow success every row is rebound, so each follow button rechecks FollowedStarUtils.
     */
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            IssueKey.ADD_FOLLOWING_SUCCESS -> {
                mAdapter.notifyDataSetChanged()
            }
            else -> {}
        }
    }

    override fun show() {
        super.show()
        // The observer is registered before the fetch, and every show() fetches the plan again. A
        // reopened dialog therefore restarts from fresh server data.
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this)
        getGmPlan()
        findViewById<TextView>(R.id.tvBrokerName)?.text = LiveCommonData.getLiveTitle()
        //弹窗展示埋点
        SensorsAutoTrackUtils.getInstance().trackEvent("A087b051")
    }

}
