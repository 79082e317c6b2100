/*
 * Shows the users currently connected on mic for the live star, each row with a running mic time
 * and a control to disconnect that user. onViewCreated sets up the list, wires its refresh
 * listener to onRefresh (which calls requestMicList) and calls startRefresh. A successful response
 * becomes the adapter's data and restarts a Timer whose MicTimeTask adds one second to every entry
 * and posts a "time" payload, so only the time label rebinds. Five observed IssueKey notifications
 * and a successful disconnect call startRefresh again. onDestroyView unregisters tagged requests,
 * stops the timer and removes the observer.
 */
package com.welnotix.android.fragment.live

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.LianmaiV3UserInfo
import com.welnotix.android.cloudapi.result.MicRequestResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.breakMic
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R
import java.util.Timer
import java.util.TimerTask

class MicingFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, OnDataChangeObserver {

    /**
     * Tag set on every request made here and passed to RetrofitManager.unregister in
     * onDestroyView.
     */
    val TAG = MicingFragment::class.java.simpleName
    /**
     * At most one timer is held: startTimer cancels the previous one first, so repeated refreshes
     * never stack second-by-second tasks.
     */
    var mTimer: Timer? = null
    /**
     * Created with the looper of the thread that builds the fragment; MicTimeTask posts adapter
     * updates through it, and stopTimer drops any still queued.
     */
    var mHandler: Handler = Handler()
    /**
     * Assigned in onViewCreated; the request callback and MicTimeTask both use it, so they must
     * only run after that.
     */
    lateinit var adapter: MicingAdapter

    companion object {
        fun newInstance(): MicingFragment {
            return MicingFragment()
        }
    }

    /**
     * Stopping the timer here also clears posted notifyItemChanged runnables that would otherwise
     * reach the adapter after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RetrofitManager.unregister(TAG)
        stopTimer()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
        key?.let {
            when (it) {
                // These five keys are the ones registered in onViewCreated; the notification value
                // is ignored and any other key falls to the empty branch.
                IssueKey.ISSUE_LIANMAI_BROKE_V3,
                IssueKey.ISSUE_LIANMAI_MIXFlow_V3,
                IssueKey.ISSUE_LIANMAI_MICING_REFRESH,
                IssueKey.ISSUE_LIANMAI_END_V3,
                IssueKey.ISSUE_LIANMAI_MIC_MUTE_V3 -> requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.startRefresh()
                else -> {
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_micing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).apply {
            layoutManager = LinearLayoutManager(view.context)
        }
        // The empty layout appears while the adapter count is 0, that is while mData is null or
        // the server list is empty.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setEmptyView(R.layout.empty_mic_request, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setRecylerViewBackgroundColor(resources.getColor(com.faceunity.R.color.transparent))
        // Replaces the empty layout's generic text with the on-mic message.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).emptyView.run {
            findViewById<TextView>(R.id.tvMicEmptyText).apply {
                this.text = getString(R.string.empty_mic_ing)
            }
        }
        adapter = MicingAdapter()
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).adapter = adapter
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setEnableRefresh(false)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setDefaultOnRefreshListener(this)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).resetLoadMore()
        // First load; onDataChanged and a successful disconnect make the same call.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).startRefresh()

        // Registered after the adapter exists, since each notification ends in a reload that
        // writes into it; onDestroyView removes this observer.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_BROKE_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_MIC_MUTE_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_MICING_REFRESH, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_MIXFlow_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_END_V3, this)
    }

    override fun onRefresh() {
        requestMicList()
    }

    /**
     * Fetches the connected list for the current star id, tagged with TAG and retried up to 3
     * times.
     */
    private fun requestMicList() {
        val api = RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(),
            ApiHostService::class.java
        ).getMicingList(LiveCommonData.getStarId().toString())

        api.setTag(TAG)
            .setClass(MicRequestResult::class.java)
            .retry(3)
            .enqueue(object : RequestCallback<MicRequestResult> {
                override fun onRequestSuccess(result: MicRequestResult?) {
                    result?.apply {
                        connected_list.forEach {
                            // Durations are in milliseconds against the server's clock:
                            // current_timestamp 90000 and connected_timestamp 25000 give 65000,
                            // which the row shows as 65 seconds.
                            it.micingDuration = current_timestamp - it.connected_timestamp
                        }
                        // The whole list is replaced and fully rebound, so removed users disappear
                        // and new ones appear in one step.
                        adapter.mData = connected_list
                        adapter.notifyDataSetChanged()
                        // The timer is given this same result, so its increments change the very
                        // objects the adapter shows.
                        startTimer(this)
                    }
                }

                // On failure the previous list and its timer stay as they were.
                override fun onRequestFailure(result: MicRequestResult?) {
                }

            })
    }

    /**
     * First tick after 1000 ms, then every 1000 ms, matching the 1000 ms MicTimeTask adds each
     * time.
     */
    private fun startTimer(result: MicRequestResult) {
        stopTimer()
        mTimer = Timer()
        val timerTask = MicTimeTask(result)
        mTimer?.schedule(timerTask, 1000, 1000)
    }

    /**
     * Safe to call with no timer running; removeCallbacksAndMessages(null) removes every pending
     * post on mHandler.
     */
    private fun stopTimer() {
        mTimer?.cancel()
        mTimer = null
        mHandler?.removeCallbacksAndMessages(null)
    }

    inner class MicingAdapter() : BaseRecyclerViewAdapter() {

        /**
         * Null until the first successful response; getAdapterItemCount then reports 0.
         */
        var mData: List<LianmaiV3UserInfo>? = null
        /**
         * One parser shared by all rows for decoding the asset animations.
         */
        var parser: SVGAParser = SVGAParser(context)

        override fun getAdapterItemCount(): Int {
            return mData?.size ?: 0
        }

        override fun isFullItem(type: Int): Boolean {
            return true
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return MicRequestViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_mic_ing, parent, false))
        }

        /**
         * Without payloads this falls back to a full bind; with the "time" payload only tvTime is
         * rewritten, so the avatar, animations and click listener are not redone every second.
         * Example: micingDuration 125000 becomes 125 seconds for formatSecondsClock.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isNullOrEmpty()) {
                onBindViewHolder(holder, position)
                return
            }
            when (payloads[0]) {
                is String -> {
                    val info = mData?.get(position)
                    when (payloads[0]) {
                        "time" -> {
                            holder.itemView?.run {
                                val time = info?.micingDuration ?: 0
                                findViewById<TextView>(R.id.tvTime).apply {
                                    text = TimeUtils.formatSecondsClock((time / 1000).toInt())
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Full bind: avatar, nickname, state views for status, time label and the disconnect
         * button.
         */
        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            val info = mData?.get(position)
            viewHolder?.itemView?.run {
                ImageUtils.loadUrlWithMaxSize(findViewById<RoundImageView>(R.id.rivHead), info?.pic_url, R.drawable.default_room_user)
                findViewById<TextView>(R.id.tvNickName).apply {
                    text = info?.nickname
                }

                val time = info?.micingDuration ?: 0
                info?.run {
                    // Status 0 shows the small-circle layout with either the mic-closed icon
                    // (mic_mute 1) or a looping mic_online animation; status 1 shows the
                    // connecting layout with a looping wait_loading animation; any other status
                    // leaves these views as they were.
                    when (status) {
                        0 -> {
                            findViewById<RoundRelativeLayout>(R.id.layoutSmallCircle).visibility = View.VISIBLE
                            findViewById<RoundRelativeLayout>(R.id.layoutConnecting).visibility = View.GONE
                            if (mic_mute == 1) {
                                findViewById<ImageView>(R.id.ivMicClose).visibility = View.VISIBLE
                                findViewById<SVGAImageView>(R.id.sivConnected).visibility = View.GONE
                            } else {
                                findViewById<ImageView>(R.id.ivMicClose).visibility = View.GONE
                                findViewById<SVGAImageView>(R.id.sivConnected).visibility = View.VISIBLE
                                // Skips decoding when the animation is already playing, so a
                                // rebind of the same row does not restart it.
                                if (!findViewById<SVGAImageView>(R.id.sivConnected).isAnimating) {
                                    parser.decodeFromAssets(
                                        "svga/mic_online.svga",
                                        object : SVGAParser.ParseCompletion {
                                            override fun onComplete(videoItem: SVGAVideoEntity) {
                                                val drawable = SVGADrawable(videoItem)
                                                findViewById<SVGAImageView>(R.id.sivConnected).setImageDrawable(drawable)
                                                // SVGAImageView treats 0 loops as looping without
                                                // end.
                                                findViewById<SVGAImageView>(R.id.sivConnected).setLoops(0)
                                                findViewById<SVGAImageView>(R.id.sivConnected).startAnimation()
                                            }

                                            // On a decode error the view simply has no animation.
                                            override fun onError() {
                                            }
                                        })
                                }
                            }
                        }
                        1 -> {
                            findViewById<RoundRelativeLayout>(R.id.layoutSmallCircle).visibility = View.GONE
                            findViewById<RoundRelativeLayout>(R.id.layoutConnecting).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.ivMicClose).visibility = View.GONE
                            findViewById<SVGAImageView>(R.id.sivConnected).visibility = View.GONE
                            // Same guard as for the status 0 animation, applied to sivConnecting.
                            if (!findViewById<SVGAImageView>(R.id.sivConnecting).isAnimating) {
                                parser.decodeFromAssets(
                                    "svga/wait_loading.svga",
                                    object : SVGAParser.ParseCompletion {
                                        override fun onComplete(videoItem: SVGAVideoEntity) {
                                            val drawable = SVGADrawable(videoItem)
                                            findViewById<SVGAImageView>(R.id.sivConnecting).setImageDrawable(drawable)
                                            findViewById<SVGAImageView>(R.id.sivConnecting).setLoops(0)
                                            findViewById<SVGAImageView>(R.id.sivConnecting).startAnimation()
                                        }

                                        override fun onError() {
                                        }
                                    })
                            }
                        }
                        else -> {
                        }
                    }
                }

                // Runs for every status; a missing entry shows 0.
                findViewById<TextView>(R.id.tvTime).apply {
                    text = TimeUtils.formatSecondsClock((time / 1000).toInt())
                }

                // Asks for confirmation naming the user; the positive button dismisses the dialog
                // and sends breakMic with true, the star id and the row's user_id.
                findViewById<TextView>(R.id.tvClose).setOnClickListener {
                    UiAlertDialog(context).run {
                        setMessage("正在和${info?.nickname}连麦，真的要挂断吗？")
                        setPositiveButton("断开") { dialog, _ ->
                            dialog?.dismiss()
                            val starId = LiveCommonData.getStarId()
                            // If breakMic returns null nothing is sent and the list is not
                            // reloaded.
                            breakMic(true, starId, info!!.user_id)?.let {
                                it?.apply {
                                    setTag(TAG)
                                    retry(3)
                                    enqueue(object : RequestCallback<BaseResult> {
                                        override fun onRequestSuccess(result: BaseResult?) {
                                            PromptUtils.showToast("已经挂断与${info?.nickname}的连麦")
                                            // Reload fetches the new list and restarts the timer
                                            // with it.
                                            requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).startRefresh()
                                        }

                                        override fun onRequestFailure(result: BaseResult?) {
                                        }

                                    })
                                }
                            }
                        }
                        show()
                    }
                }
            }
        }

        /**
         * Stops and clears both animations so a reused row does not keep playing and the
         * isAnimating checks at bind see it stopped.
         */
        override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
            super.onViewRecycled(viewHolder)
            viewHolder.itemView?.run {
                findViewById<SVGAImageView>(R.id.sivConnected)?.stopAnimation(true)
                findViewById<SVGAImageView>(R.id.sivConnected)?.clearAnimation()
                findViewById<SVGAImageView>(R.id.sivConnecting)?.stopAnimation(true)
                findViewById<SVGAImageView>(R.id.sivConnecting)?.clearAnimation()
            }
        }

        /**
         * Plain holder; binds look up each view on itemView.
         */
        inner class MicRequestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    }


    // Adds one second to each connected user's mic time and refreshes its time label.
    inner class MicTimeTask(var result: MicRequestResult) : TimerTask() {
        /**
         * Runs on the Timer's thread; each increment is made there, and only the adapter
         * notification is posted to mHandler. Because adapter.mData is this same connected_list,
         * each index is the adapter position, and the "time" payload routes to the partial bind.
         */
        override fun run() {
            result.connected_list.forEachIndexed { index, it ->
                it.micingDuration += 1000
                mHandler.post {
                    adapter.notifyItemChanged(index, "time")
                }
            }
        }
    }
}
