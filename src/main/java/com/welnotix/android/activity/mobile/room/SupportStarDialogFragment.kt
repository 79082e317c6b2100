/*
 * Shows a centered, transparent dialog with two horizontal lists that are both filled from one
 * recommendation request. In the upper preview row, the item that ends up settled plays a live
 * stream. The lower row shows static cards. Showing the dialog mutes StreamPlayerManager, reports
 * a screen view and fires the request. A success fills both adapters, scrolls both rows to the
 * start and picks a preview item 800 ms later. Picking records the old choice in lastPreViewInfo
 * and rebinds the preview row, where the chosen position stops the old stream and starts the new
 * one. Dismissing undoes the muting, the pending work and the playback state.
 */
package com.welnotix.android.activity.mobile.room

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.SupportRecomendResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.welnotix.android.widget.NiceImageView
import com.welnotix.android.widget.PreViewVideoPlayer
import com.welnotix.android.widget.common.DinNumTextView
import com.zallevan.android.R

class SupportStarDialogFragment : BaseDialogFragment() {
    val DialogTAG = "SupportStarDialogFragment"
    /**
     * preViewInfo is the preview position chosen now and the stream id its bind resolved.
     * lastPreViewInfo is the previous choice, kept so the next bind can stop that stream. Both are
     * only created in onActivityCreated.
     */
    lateinit var preViewInfo: PreviewData
    lateinit var lastPreViewInfo: PreviewData

    lateinit var mPreviewStarAdapter: PreviewStarAdapter
    lateinit var mStarAdapter: StarAdapter
    /**
     * Holds two lists: first feeds PreviewStarAdapter and second feeds StarAdapter. It stays null
     * until a request succeeds, so both adapters report zero items before then.
     */
    var mRecommendResult: SupportRecomendResult? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These are built here, before the show listener can call requestData or any bind reads
        // them.
        preViewInfo = PreviewData()
        lastPreViewInfo = PreviewData()
        dialog?.window?.apply {
            setGravity(Gravity.CENTER)
            setDimAmount(0f) //设置灰度  0为透明
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The window is fixed at 341 by 376 dp rather than sized to its content.
            setLayout(DisplayUtils.dpToPx(341), DisplayUtils.dpToPx(376))
        }
        dialog?.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface?) {
                // Muted only while the dialog is up; onDestory sets it back to false.
                StreamPlayerManager.setMuted(true)
                SensorsUtils.currentInstance.reportScreenViewWithTitle(
                    "Atc126",
                    SensorsConfig.cachedVideoChannelType
                )
                // The request is made on each show, not when the view is created, so reopening the
                // dialog loads fresh data.
                requestData()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_support_star, container, false)
    }

    /**
     * Called only from onDismiss. The handler cleanup stops the delayed checkoutPreViewItem posted
     * in requestData from running after dismissal. unregister drops requests tagged with
     * DialogTAG.
     */
    fun onDestory() {
        StreamPlayerManager.setMuted(false)
        requireView().findViewById<RecyclerView>(R.id.mPreviewRecyclerView)
            ?.handler?.removeCallbacksAndMessages(null)
        RetrofitManager.unregister(DialogTAG)
        // This must come before resetPreViewInfo, which blanks the stream id that this call needs.
        StreamPlayerManager.stopStreamOnly(preViewInfo.streamId)
        resetPreViewInfo()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDestory()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivDialogClose)
            .setOnClickListener {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc126b003")
                dismiss()
            }

        requireView().findViewById<TextView>(R.id.tvBack)
            .setOnClickListener {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc126b004")
                dismiss()
                // The leave-room notice is sent after dismiss, so the dialog is already closing
                // when observers react.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM)

            }



        requireView().findViewById<RecyclerView>(R.id.mPreviewRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@SupportStarDialogFragment.context, LinearLayoutManager.HORIZONTAL, false)
            mPreviewStarAdapter = PreviewStarAdapter()
            adapter = mPreviewStarAdapter
            // The preview row switches streams through this listener. The lower row's listener has
            // no overrides.
            addOnScrollListener(onScrollListener)

        }
        requireView().findViewById<RecyclerView>(R.id.mStarRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@SupportStarDialogFragment.context, LinearLayoutManager.HORIZONTAL, false)
            mStarAdapter = StarAdapter()
            adapter = mStarAdapter
            addOnScrollListener(secondScrollListener)
        }
    }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Acting only on IDLE means a fling in progress never switches streams; only the
            // position where scrolling stops is checked.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //view滚动停止的时候执行
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc126b001")
                checkoutPreViewItem()
            }
        }
    }

    fun requestData() {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV6Url(),
            ApiHostService::class.java
        ).liveRecommend()
            .retry(3)
            .setTag(DialogTAG)
            .enqueue(object : RequestCallback<SupportRecomendResult> {

                override fun onRequestSuccess(result: SupportRecomendResult?) {
                    result?.let {
                        mRecommendResult = it
                        // Both rows are rebound and moved to position 0, so the preview pick below
                        // starts from the first page.
                        mPreviewStarAdapter.notifyDataSetChanged()
                        mStarAdapter.notifyDataSetChanged()
                        requireView().findViewById<RecyclerView>(R.id.mPreviewRecyclerView)
                            ?.scrollToPosition(0)
                        requireView().findViewById<RecyclerView>(R.id.mStarRecyclerView)
                            ?.scrollToPosition(0)
                        requireView().findViewById<RecyclerView>(R.id.mPreviewRecyclerView)
                            ?.postDelayed(object : Runnable {
                                override fun run() {
                                    if (this@SupportStarDialogFragment.view != null
                                        && this@SupportStarDialogFragment.dialog?.isShowing == true
                                    )
                                        checkoutPreViewItem()
                                }
                            }, 800)
                    }
                }

                // On failure mRecommendResult is left as it was, so the lists keep their previous
                // contents, which are empty on a first show.
                override fun onRequestFailure(result: SupportRecomendResult?) {}
            })
    }

    inner class PreviewStarAdapter : BaseRecyclerViewAdapter() {
        override fun getAdapterItemCount(): Int {
            return mRecommendResult?.first?.size ?: 0
        }

        override fun isFullItem(type: Int): Boolean {
            return false
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(context ?: parent?.context)
            return PreViewStarViewHolder(
                inflater.inflate(
                    R.layout.item_preview_star,
                    parent,
                    false
                )
            )
        }

        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            val viewHolder = viewHolder as PreViewStarViewHolder
            val ldata = mRecommendResult?.first
            val data =
                if (mRecommendResult == null || ldata == null) null else ldata.get(
                    position
                )
            val itemView = viewHolder.itemView

            if (data == null) {
                return
            }
            val location = data.location
            if (location == null) {
                // This fixed text replaces the city when the entry has no location.
                itemView.findViewById<TextView>(R.id.tvCity).text = "蓝莓星球"
            } else {
                itemView.findViewById<TextView>(R.id.tvCity).text = location.city
            }
            itemView.findViewById<TextView>(R.id.tvNickName).text = data.nickName
            ImageUtils.loadUrlWithMaxSize(
                itemView.findViewById<NiceImageView>(R.id.ivBg),
                data.coverUrl,
                R.drawable.default_room_user
            )
            val heat = data.heat
            // Only values above 10000 take the ten-thousand format with "w" appended; for example
            // 25000 does, while exactly 10000 goes through formatCount.
            if (heat > 10000) {
                itemView.findViewById<DinNumTextView>(R.id.tvLiveNum).text =
                    (StringUtils.formatTenThousand(heat) + "w")
            } else {
                itemView.findViewById<DinNumTextView>(R.id.tvLiveNum).text = StringUtils.formatCount(heat)
            }

            // Only the position stored by checkoutPreViewItem gets a player; every other bound
            // position hides it.
            if (position == preViewInfo.position) {
                // The stream id is chosen in this order. A default-video entry with a positive
                // xyStarId uses that id. Otherwise a standard-mode entry uses stream_alias, or "0"
                // if it is null. Otherwise a positive id is used. Otherwise the result is empty,
                // and nothing plays. Example: xyStarId 0, not standard mode, id 57 gives "57".
                val titleId =
                    if ((data.liveType == LiveCommonData.defaultVideoType
                                && data.xyStarId > 0)
                    )
                        data.xyStarId.toString()
                    else if (data.extension_type == LiveCommonData.modeStandard) {
                        data.stream_alias ?: "0"
                    } else if (data.id > 0) {
                        data.id.toString()
                    } else {
                        ""
                    }
                preViewInfo.streamId = titleId
                // lastPreViewInfo is empty on the first pick after a reset, so nothing is stopped
                // then.
                if (lastPreViewInfo.streamId.isNotEmpty())
                    StreamPlayerManager.stopStreamOnly(lastPreViewInfo.streamId)
                // Playback starts only if the layout has the player view and an id was resolved;
                // an empty id leaves the player's visibility unchanged.
                if (itemView.findViewById<PreViewVideoPlayer>(R.id.id_player) != null
                    && preViewInfo.streamId.isNotEmpty()
                ) {
                    itemView.findViewById<PreViewVideoPlayer>(R.id.id_player).visibility =
                        View.VISIBLE
                    ZegoApiManager.getInstance().liveRoom.startPlayingStream(
                        preViewInfo.streamId,
                        itemView.findViewById<PreViewVideoPlayer>(R.id.id_player)
                    )
                }
            } else {
                // This branch hides the player without stopping any stream; stopping happens
                // through lastPreViewInfo on the next chosen bind.
                itemView.findViewById<PreViewVideoPlayer>(R.id.id_player).visibility = View.GONE
            }

            // Tapping a card only closes the dialog.
            itemView.setOnClickListener {
                dismiss()
            }
        }

        inner class PreViewStarViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)
    }

    /**
     * This adapter mirrors PreviewStarAdapter over the second list, but it shows no heat and no
     * player.
     */
    inner class StarAdapter : BaseRecyclerViewAdapter() {
        override fun getAdapterItemCount(): Int {
            return mRecommendResult?.second?.size ?: 0
        }

        override fun isFullItem(type: Int): Boolean {
            return false
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            // The inflater prefers the parent's context here and falls back to the fragment's, the
            // reverse of the preview adapter.
            val inflater = LayoutInflater.from(parent?.context ?: context)
            return StarViewHolder(
                inflater.inflate(
                    R.layout.item_under_support_star,
                    parent,
                    false
                )
            )
        }

        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            val viewHolder = viewHolder as StarViewHolder
            val ldata = mRecommendResult?.second
            val data =
                if (mRecommendResult == null || ldata == null) null else ldata.get(
                    position
                )
            val itemView = viewHolder.itemView
            if (data == null) {
                return
            }
            val location = data.location
            if (location == null) {
                itemView.findViewById<TextView>(R.id.tvStarCity).text = "蓝莓星球"
            } else {
                itemView.findViewById<TextView>(R.id.tvStarCity).text = location.city
            }
            itemView.findViewById<TextView>(R.id.tvStarNickName).text = data.nickName
            ImageUtils.loadUrlWithMaxSize(
                itemView.findViewById<NiceImageView>(R.id.ivStarBg),
                data.coverUrl,
                R.drawable.default_room_user
            )
            itemView.setOnClickListener {
                dismiss()
            }
        }


        inner class StarViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)
    }

    /**
     * Using -1 and empty strings means the next checkoutPreViewItem with a position of 0 or more
     * counts as a change. It also means no stale stream is stopped on the first bind.
     */
    private fun resetPreViewInfo() {
        preViewInfo.position = -1
        preViewInfo.streamId = ""
        lastPreViewInfo.position = -1
        lastPreViewInfo.streamId = ""
    }

    /**
     * Finds the preview position to play and rebinds the row only when it differs from the current
     * choice.
     */
    private fun checkoutPreViewItem() {
        if (requireView().findViewById<RecyclerView>(R.id.mPreviewRecyclerView) == null)
            return
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.mPreviewRecyclerView)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        var findFirstCompletelyVisibleItemPosition =
            layoutManager.findFirstCompletelyVisibleItemPosition() //当前显示页
        // When no item is fully visible, the first partly visible item is taken, and each page is
        // treated as 270 dp wide. If the scroll offset passes that page's end minus half of 264
        // dp, the last visible item is used instead. Example with one pixel per dp: last 0 gives a
        // threshold of 270 − 132 = 138. An offset of 150 picks the last visible item, while an
        // offset of 100 keeps 0.
        if (findFirstCompletelyVisibleItemPosition < 0) {
            findFirstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            val last = findFirstCompletelyVisibleItemPosition
            val lastPixesVisible = layoutManager.findLastVisibleItemPosition()
            val pageW = DisplayUtils.dpToPx(270) //页面宽度
            val page_last = DisplayUtils.dpToPx(264)
            val first =
                requireView().findViewById<RecyclerView>(R.id.mPreviewRecyclerView).computeHorizontalScrollOffset()
            if (first > pageW * (last + 1) - page_last / 2) {
                //切换第二个
                findFirstCompletelyVisibleItemPosition = lastPixesVisible
            }
        }
        LogUtils.info("previewItem", "showPosition：$findFirstCompletelyVisibleItemPosition")
        // A negative result, as with an empty list, changes nothing.
        if (findFirstCompletelyVisibleItemPosition >= 0) {
            // The same position leaves its stream playing without a rebind.
            if (preViewInfo.position != findFirstCompletelyVisibleItemPosition) {
                lastPreViewInfo.position = preViewInfo.position
                lastPreViewInfo.streamId = preViewInfo.streamId
                preViewInfo.position = findFirstCompletelyVisibleItemPosition
                // A full rebind lets the newly chosen position's bind stop the previous stream and
                // start its own.
                mPreViewStarAdapterNotify()
            }
        }
    }

    private fun mPreViewStarAdapterNotify() {
        mPreviewStarAdapter.notifyDataSetChanged()
    }

    /**
     * A position of -1 and an empty streamId mean that no item is chosen.
     */
    inner class PreviewData {
        var position: Int = -1
        var streamId = ""
    }

    private val secondScrollListener = object : RecyclerView.OnScrollListener() {}
}
