/*
 * Shows a live room's star rank list and a bottom bar with the current star's own standing, and
 * reloads both on a timer. requestRank fetches the list, refills the adapter and calls
 * notifyDataSetChanged, which reaches the registered AdapterDataObserver that redraws the bottom
 * bar. Each successful response also restarts a countdown whose onFinish calls requestRank again,
 * so loading repeats while the view lives. The ExpenseType passed through newInstance picks the
 * monthly or regular request, the empty-list text, the bottom bar type and the click tracking
 * event.
 */
package com.welnotix.android.fragment.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.activity.mobile.room.view.RankBottomView
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.result.HeadlineStarsResult
import com.welnotix.android.cloudapi.result.UserArchiveResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.utils.NormalItem
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.utils.TypeViewData
import com.welnotix.android.utils.getCrown
import com.welnotix.android.utils.getEmptyRankNotice
import com.welnotix.android.utils.getRankNotice
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R

/**
 * Live room star rank list, reloaded when its countdown runs out.
 */
class LiveTopRankFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    private var adapter: LiveTopRankAdapter? = null
    private var mCountDownWorker: CountDownWorker? = null
    private var mHeadlineStarsResult: HeadlineStarsResult? = null
    /**
     * Runs on every notifyDataSetChanged from requestRank and rebuilds the bottom bar from
     * mHeadlineStarsResult, hiding the bar until the first response has been stored.
     */
    private val mAdapterDataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            if (mHeadlineStarsResult == null) {
                val layout: RankBottomView = requireView().findViewById(R.id.layoutBottom)
                requireNotNull(layout).visibility = View.GONE
                return
            }
            requireView().findViewById<RankBottomView>(R.id.layoutBottom).visibility = View.VISIBLE
            val datas = mHeadlineStarsResult!!.getDataList()
            val starRank = mHeadlineStarsResult!!.getStarRank()
            // A missing starRank is treated as rank 0, which falls into the else branch of the gap
            // calculation below.
            val rank = if (starRank != null) starRank.getRanking().toInt() else 0
            // First place: lead over second; places 2-5: gap to first; otherwise gap to the last listed
            val crownNeedLemon = when (rank) {
                1 -> if (datas.size >= 2) {
                    starRank.getGiftNum() - datas[1].getGiftNum()
                } else {
                    starRank.getGiftNum()
                }
                // Reads datas[0], so the list must have at least one entry when the star ranks 2
                // to 5.
                2, 3, 4, 5 -> datas[0].getGiftNum() - starRank.getGiftNum()
                else -> if (!CheckUtils.isEmpty(datas) && datas.size >= 5) {
                    datas[datas.size - 1].getGiftNum() - (starRank?.getGiftNum() ?: 0L)
                } else {
                    0L
                }
            }
            requireView().findViewById<RankBottomView>(R.id.layoutBottom).setRank(rank)
            val userInfo = UserUtils.getUserInfoResult().getData()
            // Looks up the user's head decoration in the dress-up cache and falls back to an empty
            // picture when the id is not found.
            val headSvga = Cache.findDressUpById(userInfo.getDecorator().getHeadSvga())?.picture ?: ""
            requireView().findViewById<RankBottomView>(R.id.layoutBottom).setGuardHead(0, LiveCommonData.getStarPicUrl(),
                    headSvga, UserUtils.getUserInfoResult().getData().getDecorator().getOrnaments_guard_first())
            requireView().findViewById<RankBottomView>(R.id.layoutBottom).setNickName(LiveCommonData.getStarNickName())
            requireView().findViewById<RankBottomView>(R.id.layoutBottom).setNeedLemon(crownNeedLemon)
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
        }
    }
    /**
     * Defaults to LIVE when the fragment has no arguments; onCreate replaces it with the value
     * from newInstance.
     */
    private var type: ExpenseType = ExpenseType.LIVE

    /**
     * ALLROOM_RANK requests the monthly list; every other type requests the regular one. The
     * request is tagged with the activity name.
     */
    private fun requestRank() {
        val isMonth = type == ExpenseType.ALLROOM_RANK
        PublicAPI.getHeadlineStars(LiveCommonData.getOwnerId(), isMonth).setTag(activityName)
                .execute(object : RequestCallback<HeadlineStarsResult?> {
                    override fun onRequestSuccess(result: HeadlineStarsResult?) {
                        // A null result, or a response that arrives after the view is gone, is
                        // dropped so that nothing below calls requireView on a destroyed view.
                        if (result == null || this@LiveTopRankFragment.view == null) return
                        // Clearing first makes each reload replace the rows instead of appending
                        // to them.
                        adapter?.mData?.clear()
                        mHeadlineStarsResult = result
                        val cd = result!!.getDuration()
                        // Monthly lists count the rest of a 15 minute window, others use the
                        // returned duration directly, both in milliseconds. With cd = 300, monthly
                        // gives (900 - 300) * 1000 = 600000 ms and regular gives 300000 ms. The
                        // multiplication is done in Int before toLong.
                        startCountDown(((if (isMonth) 15 * 60 - cd else cd) * 1000).toLong())
                        val count: Int = result!!.getDataList().size
                        if (count > 0) {
                            // Star rows are added first, in response order, so row position + 1 is
                            // the rank shown by the adapter.
                            for (d in result!!.getDataList()) {
                                adapter?.let {
                                    it.mData?.add(TypeViewData(NormalItem(), d))
                                }
                            }
                            // A footer notice is appended only when the list has rows and
                            // getRankNotice returns non-empty text.
                            val text = getRankNotice(type, count)
                            if (text.length > 0) {
                                val item = FooterItem()
                                item.text = text
                                adapter?.let {
                                    it.mData?.add(TypeViewData(FooterItem(), item))
                                }
                            }
                        }
                        adapter?.notifyDataSetChanged()
                    }

                    // Failures are ignored, so the previous rows and countdown stay as they were.
                    override fun onRequestFailure(result: HeadlineStarsResult?) {}
                })
    }

    /**
     * The worker is created on the first call only. Later calls cancel it and start it again with
     * the new duration. When it finishes it calls requestRank, whose success calls back here,
     * which keeps reloading in a loop.
     */
    private fun startCountDown(duration: Long) {
        mCountDownWorker?.cancel()
        if (mCountDownWorker == null) mCountDownWorker = object : CountDownWorker(duration, 1000) {
            override fun onFinish() {
                requestRank()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Ticks every second and writes the remaining time, with a leading space, into
                // tvCountDown.
                val tv: TextView? = requireView().findViewById(R.id.tvCountDown)
                if (tv != null) {
                    tv.text = " " + TimeUtils.formatDurationFull(millisUntilFinished)
                }
            }
        }
        mCountDownWorker?.start(duration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments, when present, must hold an ExpenseType under "type", the key newInstance
        // writes.
        val bundle = arguments
        bundle?.let {
            type = it.getSerializable("type") as ExpenseType
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_top_rank, container, false)
    }

    /**
     * Cancelling the countdown stops onTick and onFinish from reaching requireView after the view
     * is destroyed. Unregistering the observer detaches it from the adapter created for this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mCountDownWorker?.cancel()
        adapter?.let {
            it.unregisterAdapterDataObserver(mAdapterDataObserver)
        }
    }

    /**
     * Refresh callback registered in onViewCreated; it reloads the rank the same way the countdown
     * does.
     */
    override fun onRefresh() {
        requestRank()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setLayoutManager(LinearLayoutManager(view.context, RecyclerView.VERTICAL, false))
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setEmptyView(R.layout.empty_rank_text, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_POLICY)
        // The empty view's text depends on the rank type and is set once for this view.
        val emptyView: TextView = requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).getEmptyView().findViewById(R.id.tvEmptyText)
        emptyView.text = (getEmptyRankNotice(type))
        requireView().findViewById<RankBottomView>(R.id.layoutBottom).type = type
        // A new adapter is created for every view and the observer is registered before data
        // arrives, so the first notifyDataSetChanged already updates the bottom bar.
        adapter = LiveTopRankAdapter()
        adapter?.registerAdapterDataObserver(mAdapterDataObserver)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setAdapter(adapter)
        // User pull-to-refresh and load-more are turned off; this fragment is set as the refresh
        // listener and startRefresh begins the refresh.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setEnableRefresh(false)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).disableLoadMore()
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setDefaultOnRefreshListener(this)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).startRefresh()
    }

    /**
     * Holds TypeViewData rows whose item type picks the layout: 11 is the footer notice and 6 is a
     * star row.
     */
    inner class LiveTopRankAdapter : BaseRecyclerViewAdapter() {
        var mData: MutableList<TypeViewData> = ArrayList<TypeViewData>()
        override fun getAdapterItemCount(): Int {
            return mData.size
        }

        override fun getItemViewType(position: Int): Int {
            return mData[position].type.itemType
        }

        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            val viewHolder: LiveTopViewHolder = holder as LiveTopViewHolder
            // Star rows come before the footer, so the position converts straight to a 1-based
            // rank for the crown and rank text.
            val rank: Int = position + 1
            val itemType: Int = mData[position].type.itemType
            val data: Any? = mData[position].data
            val view: View = viewHolder.itemView
            when (itemType) {
                6 -> {
                    if (data is HeadlineStarsResult.Data) {
                        val d = data
                        ImageUtils.loadCircleResource(view.findViewById<ImageView>(R.id.top_ivCrown),
                                rank.getCrown()
                        )
                        val tvRank: DinNumTextView? = view.findViewById(R.id.top_tvRank)
                        tvRank?.text = (StringUtils.formatRank(rank))
                        val rivHead: RoundImageView? = view.findViewById(R.id.top_rivHead)
                        ImageUtils.loadUrlWithMaxSize(rivHead, d.avatar, R.drawable.default_room_user)
                        val tvName: TextView? = view.findViewById(R.id.top_tvNickName)
                        // Nicknames are cut to six characters by StringUtils.truncate before
                        // display.
                        tvName?.text = (StringUtils.truncate(d.nickname, 6))
                        val tvLemon: DinNumTextView? = view.findViewById(R.id.top_tvLemonNum)
                        tvLemon?.text = (StringUtils.formatCount(d.giftNum))
                        // Each click sends a tracking event only for HOUR_RANK or ALLROOM_RANK,
                        // with the row position formatted into the event name.
                        view.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                if (this@LiveTopRankFragment.type == ExpenseType.HOUR_RANK) {
                                    SensorsAutoTrackUtils.getInstance().trackEvent("A165t01l" + StringUtils.formatIndex(position))
                                } else if (this@LiveTopRankFragment.type == ExpenseType.ALLROOM_RANK) {
                                    SensorsAutoTrackUtils.getInstance().trackEvent("A165t02l" + StringUtils.formatIndex(position))
                                }
                                // When the current user owns the room, clicking loads the clicked
                                // user's archive and opens an operation panel; otherwise it enters
                                // that user's room with a preview and notifies that the live rank
                                // dialog should close.
                                if (LiveCommonData.isOwnerMe()) {
                                    UserSystemAPI.getUserArchive(d.id).execute(object : RequestCallback<UserArchiveResult?>{
                                        // Shows a load failure toast and opens no panel.
                                        override fun onRequestFailure(result: UserArchiveResult?) {
                                            PromptUtils.showToast("信息加载失败！")
                                        }

                                        override fun onRequestSuccess(result: UserArchiveResult?) {
                                            result?.data?.apply {
                                                    // Builds the chat user info from the archive fields,
                                                    // passing 0 and false for the two fixed arguments.
                                                    val data: ChatUserInfo = ChatUserInfo(id, cuteNum, nickName, picUrl,
                                                            vipType, type, 0, false, family)
                                                    UserInfoDialogNew(view.context).showOperatePanel(data, true)
                                            }
                                        }
                                    })
                                } else {
                                    SensorsConfig.videoChannel = SensorsConfig.VideoChannelType.LIVE_RANK.value
                                    ShowUtils.enterRoomByIdWithPreview(d.id, view.context, null, true)
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_DISMISS_LIVE_RANK_DIALOG)
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                            }
                        })
                    }
                }
                11 -> {
                    if (data is FooterItem) {
                        val item: TextView? =
                            view.findViewById(R.id.tvRankFoot)
                        item?.text = (data.text)
                    }
                }
            }
        }

        /**
         * Any type other than 11 gets the star row layout; both layouts share the same plain
         * holder.
         */
        override fun onExtendCreateView(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
            val view: View = if (type == 11) {
                LayoutInflater.from(parent?.context).inflate(R.layout.rank_footer_item, parent, false)
            } else {
                LayoutInflater.from(parent?.context).inflate(R.layout.item_live_rank_headtop, parent, false)
            }
            return LiveTopViewHolder(view)
        }

        /**
         * Every item type spans the full row.
         */
        override fun isFullItem(type: Int): Boolean {
            return true
        }

        inner class LiveTopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    companion object {
        @JvmStatic
        fun newInstance(type: ExpenseType): LiveTopRankFragment {
            val fragment = LiveTopRankFragment()
            val args = Bundle()
            args.putSerializable("type", type)
            fragment.arguments = args
            return fragment
        }
    }
}
