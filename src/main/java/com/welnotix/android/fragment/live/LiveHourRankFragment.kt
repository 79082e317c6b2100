/*
 * Shows an hourly ranking list for one ExpenseType tab, fetched for the current star id from the
 * V5 hourRank endpoint with "new" or "old" as the rank type. requestRank fills the adapter's mData
 * with ranked rows and an optional footer row, then calls notifyDataSetChanged. That call fires
 * mAdapterDataObserver, which shows or hides the bottom RankBottomView and fills it from the
 * stored mHourRankResult. Each successful fetch also restarts a countdown for the current stage,
 * and the countdown's finish runs the fetch again, so the list reloads whenever a rank or draw
 * stage ends.
 */
package com.welnotix.android.fragment.live

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.activity.mobile.room.view.RankBottomView
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.EnterFromValue
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.cloudapi.result.UserArchiveResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.request.HourRankResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.utils.NormalItem
import com.welnotix.android.utils.TypeViewData
import com.welnotix.android.utils.rankBg
import com.welnotix.android.utils.rankListIcon
import com.welnotix.android.utils.getEmptyRankNotice
import com.welnotix.android.utils.getRankNotice
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.noober.background.drawable.DrawableCreator
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

/**
 * Acts as its own refresh listener; besides onRefresh, the only caller of requestRank is the
 * countdown's onFinish.
 */
class LiveHourRankFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * The "type" key written here must match the key onCreate reads back.
         */
        @JvmStatic
        fun newInstance(type: ExpenseType): LiveHourRankFragment {
            return LiveHourRankFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("type", type)
                }
            }
        }
    }

    /**
     * Created in onViewCreated, so it is null before the view exists and every use goes through a
     * safe call.
     */
    private var adapter: LiveHourRankAdapter? = null
    /**
     * Created on the first startCountDown and reused by later calls; onDestroyView cancels it but
     * keeps the instance.
     */
    private var mCountDownWorker: CountDownWorker? = null
    /**
     * Latest non-null fetch result, stored before notifyDataSetChanged so the observer reads the
     * same data the list shows; null until the first success.
     */
    private var mHourRankResult: HourRankResult? = null
    /**
     * Stays LIVE when no arguments are given; LIVE matches neither tab branch, so it requests
     * "old", gets no top-3 styling or click event, and the star-level branch never changes the
     * bottom bar.
     */
    private var type: ExpenseType = ExpenseType.LIVE

    /**
     * Used as the request tag in requestRank, which lets RetrofitManager.unregister in
     * onDestroyView find calls made by this fragment.
     */
    val TAG: String = "LiveHourRankFragment"

    inner class LiveHourRankAdapter : BaseRecyclerViewAdapter() {
        /**
         * Rows in display order; bind derives the rank from the list index, so ranked entries come
         * first and the footer is appended last.
         */
        var mData: MutableList<TypeViewData> = ArrayList<TypeViewData>()

        /**
         * Copied from each result in requestRank; bind uses it only to decide whether the get-star
         * label shows.
         */
        var stage: String = HourRankResult.STAGE_RANK

        /**
         * Built once per adapter and shared by the get-star label of every row, as the default
         * chip look.
         */
        val goldBackground = DrawableCreator.Builder()
            .setSolidColor(Color.parseColor("#F2BE11"))
            .setCornersRadius(DisplayUtils.dpToPxFloat(10F))
            .build()


        /**
         * Replaces the gold chip only for the top three rows on the HOUR_RANK tab.
         */
        val whiteBackground = DrawableCreator.Builder()
            .setSolidColor(Color.parseColor("#FFFFFF"))
            .setCornersRadius(DisplayUtils.dpToPxFloat(10F))
            .build()

        override fun getAdapterItemCount(): Int {
            return mData.size
        }

        /**
         * The type comes from each row's TypeViewData, so a footer row reports 11 and gets the
         * footer layout in onExtendCreateView.
         */
        override fun getItemViewType(position: Int): Int {
            return mData[position].type.getItemType()
        }

        /**
         * Both layouts share one holder class, so bind tells rows apart by item type, not by
         * holder class.
         */
        protected override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view: View
            // 11 is the footer row type, every other type is a ranked entry
            if (viewType == 11) {
                view = LayoutInflater.from(parent?.getContext())
                    .inflate(R.layout.rank_footer_item, parent, false)
            } else {
                view = LayoutInflater.from(parent?.getContext())
                    .inflate(R.layout.item_live_rank_hour, parent, false)
            }
            return LiveHourViewHolder(view)
        }

        /**
         * Every row spans the full width, whatever its type.
         */
        protected override fun isFullItem(type: Int): Boolean {
            return true
        }

        /**
         * Binds a row by its item type; ranked rows also restyle for stage and tab, start or stop
         * the live animation, and install a click handler for this entry.
         */
        protected override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            val holder: LiveHourViewHolder = viewHolder as LiveHourViewHolder
            // One-based: position 0 is rank 1, position 9 is rank 10; footer rows get a rank too
            // but never read it.
            val rank: kotlin.Int = position + 1
            val itemType: kotlin.Int = mData[position].type.getItemType()
            val data: kotlin.Any? = mData[position].data
            val itemView: View = holder.itemView
            // Types other than 11 and 6 are inflated with the rank layout but nothing is bound to
            // them.
            when (itemType) {
                11 -> {
                    // If the payload is not a FooterItem, the recycled view keeps whatever text it
                    // had.
                    if (data is FooterItem) {
                        val tvRankFoot: TextView? = itemView.findViewById<TextView?>(R.id.tvRankFoot)
                        tvRankFoot?.setText(data.text)
                    }
                }

                6 -> {
                    if (data is HourRankResult.ItemsBean) {
                        val ivRank: ImageView = itemView.findViewById<ImageView>(R.id.ivRank)
                        // The rank number chooses the icon through the rankListIcon extension.
                        ImageUtils.loadCircleResource(ivRank, rank.rankListIcon())

                        val tvRank: DinNumTextView = itemView.findViewById<DinNumTextView>(R.id.tvRank)
                        (tvRank.setText(rank.toString()))

                        val rivHead: RoundImageView = itemView.findViewById<RoundImageView>(R.id.rivHead)
                        ImageUtils.loadUrlWithMaxSize(
                            rivHead,
                            data.getAvatar(),
                            R.drawable.default_room_user
                        )

                        val tvNickName: TextView = itemView.findViewById<TextView>(R.id.tvNickName)
                        (tvNickName.setText(StringUtils.truncate(data.getNickname(), 6)))

                        val tvLemonNum: DinNumTextView = itemView.findViewById<DinNumTextView>(R.id.tvLemonNum)
                        (tvLemonNum.setText(StringUtils.formatCount(data.getPoints())))

                        // The get-star label shows only in the draw stage and only for ranks 1 to
                        // 10; rank 11 in the draw stage, or any rank in the rank stage, hides it.
                        if (stage == HourRankResult.STAGE_DRAW) {
                            if (1 <= rank && 10 >= rank) {
                                val tvGetStar = itemView.findViewById<TextView>(R.id.tvGetStar)
                                tvGetStar.visibility = View.VISIBLE
                            } else {
                                itemView.findViewById<TextView>(R.id.tvGetStar).visibility = View.GONE
                            }
                        } else {
                            itemView.findViewById<TextView>(R.id.tvGetStar).visibility = View.GONE
                        }

                        // Every bind first resets to the default look because holders are
                        // recycled; a row that showed rank 2 on HOUR_RANK would otherwise keep its
                        // rank background and white text when reused for rank 5.
                        itemView.findViewById<ImageView>(R.id.ivBg).background = null
                        itemView.findViewById<TextView>(R.id.tvGetStar)
                            .setTextColor(itemView.resources.getColor(R.color.colorWhite))
                        itemView.findViewById<TextView>(R.id.tvGetStar).background = goldBackground
                        val colorBlack = Color.parseColor("#ff333333")
                        itemView.findViewById<DinNumTextView>(R.id.tvLemonNum)
                            .setTextColor(colorBlack)
                        itemView.findViewById<TextView>(R.id.tvNickName)
                            .setTextColor(colorBlack)

                        // Top-3 styling applies only on the HOUR_RANK tab: ranks 1 to 3 get their
                        // rankBg and white text, and the chip flips to gold text on white.
                        if (this@LiveHourRankFragment.type == ExpenseType.HOUR_RANK && 1 <= rank && 3 >= rank) {
                            itemView.findViewById<ImageView>(R.id.ivBg)
                                .setBackgroundResource(rank.rankBg())
                            itemView.findViewById<DinNumTextView>(R.id.tvLemonNum).setTextColor(
                                itemView.getContext().resources.getColor(R.color.colorWhite)
                            )
                            itemView.findViewById<TextView>(R.id.tvNickName).setTextColor(
                                itemView.getContext().resources.getColor(R.color.colorWhite)
                            )
                            itemView.findViewById<TextView>(R.id.tvGetStar)
                                .setTextColor(Color.parseColor("#F2BE11"))
                            itemView.findViewById<TextView>(R.id.tvGetStar).background = whiteBackground
                        }

                        // The bound entry is kept on the row so a late decode can tell whether
                        // the row still shows it.
                        itemView.setTag(R.id.sivLive, data)
                        // Neither live nor showing: hide the animation and its backdrop, drop the
                        // avatar border to 0 and stop any running animation.
                        if (!data.isLive() && !data.isShowing()) {
                            itemView.findViewById<SVGAImageView>(R.id.sivLive).visibility = View.GONE
                            itemView.findViewById<ImageView>(R.id.bgLive).visibility = View.GONE
                            itemView.findViewById<RoundImageView>(R.id.rivHead)
                                .setBorderWidth(DisplayUtils.dpToPx(0))
                            itemView.findViewById<SVGAImageView?>(R.id.sivLive)?.stopAnimation(true)
                        } else {
                            // Decoding is asynchronous, and until it completes the row keeps its
                            // previous animation state; onError changes nothing.
                            SVGAParser.shareParser()
                                .decodeFromAssets("svga/live_white.svga", object : SVGAParser.ParseCompletion {
                                    public override fun onComplete(videoItem: SVGAVideoEntity) {
                                        // The identity test (!==) compares the exact bound object,
                                        // so a row rebound to another entry, even one with equal
                                        // content, ignores this late result.
                                        if (itemView.getTag(R.id.sivLive) !== data) {
                                            return
                                        }
                                        val drawable = SVGADrawable(videoItem)
                                        itemView.findViewById<SVGAImageView?>(R.id.sivLive)
                                            ?.setImageDrawable(drawable)
                                        itemView.findViewById<SVGAImageView?>(R.id.sivLive)?.loops = 0
                                        itemView.findViewById<SVGAImageView?>(R.id.sivLive)?.startAnimation()
                                        itemView.findViewById<RoundImageView?>(R.id.rivHead)
                                            ?.setBorderWidth(DisplayUtils.dpToPx(2))
                                        itemView.findViewById<SVGAImageView?>(R.id.sivLive)
                                            ?.setVisibility(View.VISIBLE)
                                        itemView.findViewById<ImageView?>(R.id.bgLive)
                                            ?.setVisibility(View.VISIBLE)
                                    }

                                    public override fun onError() {
                                    }
                                })
                        }
                        // A new listener is built on every bind and captures this row's data, so a
                        // click always uses the entry the row last bound.
                        itemView.setOnClickListener(object : View.OnClickListener {
                            @SensorsDataInstrumented
                            override fun onClick(v: View?) {
                                // HOUR_RANK and HOUR_RANK_NEWSTAR each log their own event; other
                                // types log none.
                                if (this@LiveHourRankFragment.type == ExpenseType.HOUR_RANK) {
                                    SensorsAutoTrackUtils.getInstance()
                                        .trackEvent("A165b009")
                                } else if (this@LiveHourRankFragment.type == ExpenseType.HOUR_RANK_NEWSTAR) {
                                    SensorsAutoTrackUtils.getInstance()
                                        .trackEvent("A165b008")
                                }
                                // When the room owner is the user, the click fetches the entry's
                                // archive and shows the user panel instead of opening the room;
                                // the early return skips the room jump.
                                if (LiveCommonData.isOwnerMe()) {
                                    UserSystemAPI.getUserArchive(data.id)
                                        .execute(object :
                                            RequestCallback<UserArchiveResult> {
                                            override fun onRequestFailure(result: UserArchiveResult?) {
                                                // Shows a failure toast and nothing else.
                                                PromptUtils.showToast("信息加载失败！")
                                            }

                                            override fun onRequestSuccess(result: UserArchiveResult?) {
                                                // A null result or null data does nothing, so no
                                                // panel appears.
                                                val userValue = if (result != null) result.data else null
                                                if (userValue != null) {
                                                    // Archive fields are passed positionally; the 0 and
                                                    // false are fixed arguments, not values from the
                                                    // archive.
                                                    val item = ChatUserInfo(
                                                        userValue.getId(),
                                                        userValue.getCuteNum(),
                                                        userValue.getNickName(),
                                                        userValue.getPicUrl(),
                                                        userValue.getVipType(),
                                                        userValue.getType(),
                                                        0,
                                                        false,
                                                        userValue.getFamily()
                                                    )
                                                    UserInfoDialogNew(
                                                        itemView.getContext()
                                                    ).showOperatePanel(
                                                        item,
                                                        true
                                                    )
                                                }
                                            }
                                        })
                                    // Reports the click before the early return, so both click
                                    // paths are tracked.
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                                    return
                                }
                                // Set before goLiveRoom, so it already holds the LIVE_RANK value
                                // when the jump starts.
                                SensorsConfig.currentVideoChannel =
                                    SensorsConfig.VideoChannelType.LIVE_RANK.getValue()

                                // Marks the jump as coming from the hour rank, with the clicked
                                // entry's id as the origin room id.
                                val extraInfo = StarRoomInfo.RoomExtraInfo()
                                extraInfo.setEnter_from(EnterFromValue.hourRank)
                                extraInfo.setOrigin_room_id(data.id)

                                ImProviderManager.goLiveRoom(
                                    itemView.getContext(),
                                    data.id,
                                    object :
                                        ImProviderManager.GoLiveRoomListener {
                                        // Only a successful jump broadcasts the dismiss notice;
                                        // hasInRoom and jumpFailed do nothing.
                                        override fun jumpSuccess() {
                                            DataChangeNotification.getInstance()
                                                .notifyDataChanged(IssueKey.ISSUE_DISMISS_LIVE_RANK_DIALOG)
                                        }

                                        override fun hasInRoom() {
                                        }

                                        override fun jumpFailed() {
                                        }
                                    },
                                    extraInfo
                                )

                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        })
                    }
                }
            }
        }

        /**
         * Adds no fields, so bind looks up every view with findViewById each time.
         */
        inner class LiveHourViewHolder(itemView: View) : RecyclerView.ViewHolder(
            itemView
        )
    }

    /**
     * Updates the bottom bar from mHourRankResult whenever the adapter reports a full data change,
     * which requestRank does after each successful fetch.
     */
    private val mAdapterDataObserver: RecyclerView.AdapterDataObserver =
        object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                // No result yet: the bar stays hidden.
                if (mHourRankResult == null) {
                    requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                        .setVisibility(android.view.View.GONE)
                    return
                }
                // The draw stage hides the bar on every tab.
                if (mHourRankResult!!.getStage() == HourRankResult.STAGE_DRAW) {
                    requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                        .setVisibility(android.view.View.GONE)
                    return
                }
                // Star level 19 or lower shows the bar only on the new-star tab; 20 or higher only
                // on HOUR_RANK. Level 19 on HOUR_RANK is hidden, level 20 there is visible, and
                // other types keep the bar's current visibility.
                if (LiveCommonData.getStarLevel() <= 19) {
                    if (type == ExpenseType.HOUR_RANK) {
                        requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                            .setVisibility(android.view.View.GONE)
                    } else if (type == ExpenseType.HOUR_RANK_NEWSTAR) {
                        requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                            .setVisibility(android.view.View.VISIBLE)
                    }
                } else {
                    if (type == ExpenseType.HOUR_RANK) {
                        requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                            .setVisibility(android.view.View.VISIBLE)
                    } else if (type == ExpenseType.HOUR_RANK_NEWSTAR) {
                        requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                            .setVisibility(android.view.View.GONE)
                    }
                }

                if (mHourRankResult != null) {
                    // The user's own entry is written even when the bar is hidden; a null entry
                    // leaves its previous contents.
                    val me = mHourRankResult!!.getMe()
                    if (me != null) {
                        // Stays empty when the cache has no dress-up for the user's head svga id,
                        // or when that dress-up has no picture.
                        var head_svga = ""
                        Cache.findDressUpById(UserUtils.getUserInfoResult().getData().getDecorator()
                            .getHeadSvga())?.picture?.let {
                            head_svga = it
                        }

                        requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                            .setRank(me.getRank())
                        // The first argument is a fixed 0; the avatar comes from the rank result,
                        // while the svga and ornament come from the stored user info.
                        requireView().findViewById<RankBottomView>(R.id.layoutBottom).setGuardHead(
                            0,
                            me.getAvatar(),
                            head_svga,
                            UserUtils.getUserInfoResult()
                                .getData().getDecorator().getOrnaments_guard_first()
                        )
                        requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                            .setNickName(me.getNickname())
                        // The value shown is the user's gap to first place.
                        requireView().findViewById<RankBottomView>(R.id.layoutBottom)
                            .setNeedLemon(me.getTop1Gap())
                    }
                }
            }

            // Only calls super, so partial range updates do not refresh the bottom bar.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                super.onItemRangeChanged(positionStart, itemCount)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // The cast assumes "type" holds an ExpenseType; with no arguments, type keeps its LIVE
            // default.
            type = arguments.getSerializable("type") as ExpenseType
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_hour_rank, container, false)
    }

    /**
     * Cancels the countdown so its ticks and finish stop, drops tagged requests, and detaches the
     * observer from the adapter.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mCountDownWorker?.cancel()
        RetrofitManager.unregister(TAG)
        adapter?.unregisterAdapterDataObserver(mAdapterDataObserver)
    }

    override fun onRefresh() {
        // Any refresh reloads the whole list; nothing is paged or appended.
        requestRank()
    }

    /**
     * Wires the list before anything is fetched, because fetch results and ticks look up views
     * through requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setLayoutManager(LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false))
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setEmptyView(
                R.layout.empty_rank_text,
                UltimateRecyclerView.EMPTY_VIEW_POLICY,
                UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY
            )
        // The empty-state text depends on the tab type.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).getEmptyView()
            .findViewById<TextView>(R.id.tvEmptyText).setText(getEmptyRankNotice(type))

        // The bottom bar gets the same type as the list.
        requireView().findViewById<RankBottomView>(R.id.layoutBottom).type = type

        adapter = LiveHourRankAdapter()
        // Registered before the adapter is attached, so the first notifyDataSetChanged from a
        // fetch already reaches the bottom-bar logic.
        adapter?.registerAdapterDataObserver(mAdapterDataObserver)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setAdapter(adapter)
        // Pull-to-refresh and load-more are both turned off, yet this fragment is still set as the
        // refresh listener and startRefresh runs last, once adapter and listener are in place.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setEnableRefresh(false)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).disableLoadMore()
        //定义下拉事件的回调接口
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setDefaultOnRefreshListener(this)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).startRefresh()
    }

    private fun requestRank() {
        // Only the new-star tab sends "new"; every other type, LIVE included, sends "old".
        var rankType = "old"
        if (type == ExpenseType.HOUR_RANK_NEWSTAR) {
            rankType = "new"
        } else {
            rankType = "old"
        }
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        )
            .hourRank(
                LiveCommonData.getStarId()
                    .toString(), rankType
            )
            .setTag(TAG)
            .enqueue(object : RequestCallback<HourRankResult?> {
                override fun onRequestSuccess(result: HourRankResult?) {
                    // A null result is ignored, leaving the current list, stored result and
                    // countdown as they were.
                    if (result != null) {
                        adapter?.mData?.clear()
                        mHourRankResult = result
                        // Rank stage: shows the rank titles and counts down from
                        // rank_remain_seconds, e.g. 125 seconds becomes 125000 ms.
                        if (result.getStage() == HourRankResult.STAGE_RANK) {
                            requireView().findViewById<TextView>(R.id.tvDrawTitle).setVisibility(
                                android.view.View.GONE
                            )
                            requireView().findViewById<TextView>(R.id.tvTitle1).setVisibility(
                                android.view.View.VISIBLE
                            )
                            requireView().findViewById<TextView>(R.id.tvTitle1).setText("本场榜 ")
                            requireView().findViewById<TextView>(R.id.tvTitle3)
                                .setText(" 打榜结束，前10主播直播间发星星")
                            startCountDown(result.getRank_remain_seconds().toLong() * 1000)
                        } else {
                            requireView().findViewById<TextView>(R.id.tvDrawTitle).setVisibility(
                                android.view.View.VISIBLE
                            )
                            requireView().findViewById<TextView>(R.id.tvTitle1)
                                .setVisibility(android.view.View.GONE)
                            requireView().findViewById<TextView>(R.id.tvTitle1).setText("")
                            requireView().findViewById<TextView>(R.id.tvTitle3)
                                .setText(" 后星瓶消失  点击【领星星】进入直播间领取")
                            startCountDown(result.getDraw_remain_seconds().toLong() * 1000)
                        }
                        adapter?.mData?.clear()
                        adapter?.stage = result.getStage()
                        var items: MutableList<HourRankResult.ItemsBean> = result.getItems()
                        // In the draw stage the list shows the previous hour's items, not the
                        // current ones.
                        if (result.getStage() == HourRankResult.STAGE_DRAW) {
                            items = result.getLast_hour_items()
                        }
                        // An empty list adds no footer either, so mData stays empty.
                        if (items.size > 0) {
                            for (item in items) {
                                adapter?.mData?.add(TypeViewData(NormalItem(), item))
                            }
                            val footerText =
                                getRankNotice(type, items.size)
                            if (footerText.length > 0) {
                                val item = FooterItem()
                                item.text = footerText
                                adapter?.mData?.add(
                                    TypeViewData(
                                        FooterItem(),
                                        item
                                    )
                                )
                            }
                        }
                        // One full-change notification redraws the rows and fires the observer
                        // that updates the bottom bar.
                        adapter?.notifyDataSetChanged()
                    }
                }

                // Failure leaves the list, stored result and countdown untouched, so no new
                // countdown starts from this call.
                override fun onRequestFailure(result: HourRankResult?) {
                }
            })
    }

    /**
     * b is the remaining stage time in milliseconds, counted down in 1000 ms steps.
     */
    private fun startCountDown(b: Long) {
        if (mCountDownWorker != null) {
            mCountDownWorker?.cancel()
        }
        // Only the first call creates a worker, with the first b in its constructor; later calls
        // cancel it and restart that same instance with start(b) and the new duration.
        if (mCountDownWorker == null) {
            mCountDownWorker = object : CountDownWorker(b, 1000) {
                override fun onFinish() {
                    // Fetching again on finish restarts the countdown with the next stage's time.
                    requestRank()
                }

                override fun onTick(millisUntilFinished: kotlin.Long) {
                    // Whole seconds are kept, e.g. 59999 ms becomes 59.
                    var s = TimeUtils.formatSecondsCompact((millisUntilFinished / 1000).toInt());
                    // Short results are padded to a minutes:seconds shape: a two-character "45"
                    // becomes "00:45" and a one-character "7" becomes "00:07".
                    if (s.length == 2) {
                        s = "00:$s";
                    } else if (s.length == 1) {
                        s = "00:0$s";
                    }
                    // The lookup is nullable, so a layout without tvCountDown just skips the text.
                    requireView().findViewById<TextView?>(R.id.tvCountDown)?.setText(s)
                }
            }
        }
        if (mCountDownWorker != null) {
            mCountDownWorker!!.start(b)
        }
    }
}
