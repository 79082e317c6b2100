/*
 * Shows a live room's guardian ranking in one of two modes chosen by the ExpenseType argument.
 * GUARDIAN_FOUR lists last week's champions under that week's date range, and GUARDIAN_JYW lists
 * the current guards under a countdown to the end of the week that updates every second.
 * onViewCreated requests server time, the ISSUE_SERVER_TIME_* notifications hand the timestamp to
 * onDataChanged, and the room-guard command result, routed by name through onLoadCommandMap,
 * fetches the guard price and rebuilds the adapter from LiveCommonData. The buy button compares
 * the coin balance with mNeedPrice and either opens a recharge dialog or buys directly, and a
 * purchase re-fires the guard commands. Observers and the countdown worker are released in
 * onDestroyView.
 */
package com.welnotix.android.fragment.live

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welnotix.android.activity.mobile.show.LiveGuardPrivilegeActivity
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.ShopAPI
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.cloudapi.config.GuardType
import com.welnotix.android.cloudapi.data.Guard
import com.welnotix.android.cloudapi.result.GuardListResult
import com.welnotix.android.cloudapi.result.GuardPriceResult
import com.welnotix.android.cloudapi.result.MountListResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.EmptyItem
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.utils.ItemType
import com.welnotix.android.utils.RequestUtils
import com.welnotix.android.utils.applyColorSpan
import com.welnotix.android.utils.getRankNumberColor
import com.welnotix.android.utils.getCrown
import com.welnotix.android.utils.getEmptyRankNotice
import com.welnotix.android.utils.getRankNotice
import com.welnotix.android.widget.BottomRelativeLayout
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.dialog.PayLiveDialog
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.live.LevelSpanUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.zallevan.android.R

import java.lang.reflect.Method
import java.util.ArrayList

class GuardianRankDetailFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, OnDataChangeObserver {
    /**
     * Replaced in onCreate by the "type" argument, and onViewCreated dereferences it with !!, so
     * it must be non-null by then; every mode-specific branch below compares against it.
     */
    var type: ExpenseType? = ExpenseType.GUARDIAN_FOUR
    /**
     * Coin price of a guard, used until getGuardPrice succeeds and overwrites it; buyGuardian
     * compares the balance against it.
     */
    private var mNeedPrice = 33300L
    /**
     * Duration passed to buyGuard; its days value also goes into the success toast.
     */
    private var mGuardType = GuardType.DAY_30
    /**
     * Created in onViewCreated, so buyGuardian must not run before the view exists.
     */
    private lateinit var mPayLiveDialog: PayLiveDialog
    /**
     * Week-end timestamp, first computed from construction time and recomputed by the currentTime
     * setter.
     */
    private var lastDayOfWeekTime = TimeUtils.getWeekEndMillis(System.currentTimeMillis())
    /**
     * Each assignment, including the 1000 ms increments in setDataByType, recomputes
     * lastDayOfWeekTime from the new value.
     */
    var currentTime = System.currentTimeMillis()
        set(currentTime) {
            field = currentTime
            lastDayOfWeekTime = TimeUtils.getWeekEndMillis(currentTime)
        }
    /**
     * Created at most once per view, by createCountTime, and cancelled and cleared in
     * onDestroyView.
     */
    var mCountDownWorker: CountDownWorker? = null
    /**
     * Overrides no callbacks; it is registered in onViewCreated and unregistered in onDestroyView.
     */
    private val mAdapterDataObserver = object : RecyclerView.AdapterDataObserver() {}
    /**
     * Stores the server time first, so lastDayOfWeekTime is recomputed before the duration is
     * taken. Later server-time updates only move currentTime and never restart an existing worker.
     * Example: a timestamp 10,000 ms before week end gives a 10,000 ms worker ticking every
     * second.
     */
    private fun createCountTime(currentTime: Long) {
        this.currentTime = currentTime
        if (mCountDownWorker == null) {
            val worker = lastDayOfWeekTime - currentTime
            mCountDownWorker = object : CountDownWorker(worker, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // The countdown advances currentTime itself, since setDataByType adds 1000 per
                    // tick, instead of rereading the clock.
                    setDataByType()
                }

                override fun onFinish() {}
            }
            mCountDownWorker?.start()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Registered here, before onViewCreated sends REQUEST_SERVER_TIME, so the reply cannot
        // arrive unobserved; removed in onDestroyView.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SERVER_TIME_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SERVER_TIME_FAILED, this)
        return inflater.inflate(R.layout.fragment_guardian_rank_detail, container, false)
    }

    override fun onDataChanged(issue: IssueKey?, value: Any?) {
        when (issue) {
            // Success and failure are handled alike, and only Long payloads are used; any other
            // value is ignored.
            IssueKey.ISSUE_SERVER_TIME_SUCCESS, IssueKey.ISSUE_SERVER_TIME_FAILED -> if (value is Long) {
                when (type) {
                    ExpenseType.GUARDIAN_JYW -> createCountTime(value)
                    ExpenseType.GUARDIAN_FOUR -> {
                        currentTime = value
                        setDataByType()
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    /**
     * Does nothing when logged out. The request stays in the inherited requestList only while in
     * flight and is removed on either outcome, and a failure keeps the previous mNeedPrice.
     */
    private fun getGuardPrice() {
        if (UserUtils.isLoggedIn()) {
            val request = PublicAPI.getGuardPrice(UserUtils.getTokenKey())
            requestList.add(request)
            request.execute(
                UserUtils.getTokenKey(),
                object : RequestCallback<GuardPriceResult?> {
                    override fun onRequestFailure(result: GuardPriceResult?) {
                        requestList.remove(request)
                    }

                    override fun onRequestSuccess(result: GuardPriceResult?) {
                        requestList.remove(request)
                        result?.let {
                            // The price is stored before any view work, so buyGuardian uses it
                            // even if the view is already gone and the ?. text updates below are
                            // skipped.
                            mNeedPrice = it.price.toLong()
                            if (UserUtils.isGuardStarActive(LiveCommonData.getOwnerId())) {
                                val guardStar =
                                    UserUtils.getGuardStar(LiveCommonData.getOwnerId())
                                if (guardStar != null) {
                                    view?.findViewById<TextView>(R.id.tvTxt)?.text =
                                        "守护有效期至：" + TimeUtils.formatTime(
                                            guardStar.expireTime,
                                            TimeUtils.DateFormat.MMDD
                                        )
                                }
                            } else {
                                //未开通
                                val spannableStringBuilder = SpannableStringBuilder()
                                // The price from formatCount is the orange segment between the
                                // grey phrases.
                                spannableStringBuilder.append(applyColorSpan("只需", "#ff333333"))
                                    .append(
                                        applyColorSpan(
                                            StringUtils.formatCount(mNeedPrice).toString(),
                                            "#FF6B00"
                                        )
                                    ).append(applyColorSpan("柠檬币，即可获得", "#ff333333"))
                                    .append(applyColorSpan(" 30 ", "#FF6B00"))
                                    .append(applyColorSpan("天守护", "#ff333333"))
                                view?.findViewById<TextView>(R.id.tvTxt)?.text =
                                    spannableStringBuilder
                            }
                        }
                    }
                })
        }
    }

    /**
     * Returns without feedback when the owner id is not positive or no access token exists.
     */
    private fun payGuardPrice() {
        val userId = LiveCommonData.getOwnerId()
        val nickName = LiveCommonData.getStarNickName()
        if (userId <= 0 || !UserUtils.hasAccessToken()) {
            return
        }
        // The progress dialog is dismissed in both callbacks.
        PromptUtils.showProgressDialog(context, R.string.committing)
        val request = ShopAPI.buyGuard(UserUtils.getTokenKey(), userId, mGuardType)
        request.execute(UserUtils.getTokenKey(), object : RequestCallback<MountListResult?> {
            override fun onRequestFailure(result: MountListResult?) {
                PromptUtils.dismissProgressDialog()
                // A failure with a null result, or with a success code, closes the dialog without
                // a toast.
                if (result != null && !AppUtils.isSuccessCode(result.code)) {
                    PromptUtils.showToast("开通守护失败，请重试！")
                }
            }

            override fun onRequestSuccess(result: MountListResult?) {
                PromptUtils.dismissProgressDialog()
                // Reads the guard state UserUtils holds when the response arrives to choose
                // between the renewal and first-purchase wording.
                if (UserUtils.isGuardStarActive(userId)) {
                    PromptUtils.showToast("您已成功续费" + mGuardType.days + "守护特权")
                } else {
                    PromptUtils.showToast("您已成功获得" + nickName + "的" + mGuardType.days + "守护特权")
                }
                // Their completion commands are mapped in onLoadCommandMap, so the list, price
                // text and button text refresh after a purchase.
                CommandCenter.getInstance()
                    .execute(Command(CommandID.REQUEST_ROOM_GUARDS, LiveCommonData.getStarId()))
                CommandCenter.getInstance().execute(Command(CommandID.REQUEST_MY_GUARD_STAR_LIST))
                // User info flags are refreshed only while the host activity is present and not
                // finishing.
                if (activity != null && !requireActivity().isFinishing) {
                    RequestUtils.refreshUserInfoFlags(
                        this@GuardianRankDetailFragment.activity, false, false,
                        false, false, false, false
                    )
                }
            }
        })
    }

    /**
     * Missing finance data counts as a balance of 0. Example: a balance of 10,000 against a price
     * of 33,300 opens the pay dialog with the amount from getRechargeNeeded, and a balance of
     * 33,300 or more buys directly. Logged-out users get the login screen.
     */
    fun buyGuardian() {
        if (UserUtils.isLoggedIn()) {
            val starId = LiveCommonData.getOwnerId()
            val starName = LiveCommonData.getStarNickName()
            val result = UserUtils.getUserInfoResult()
            val coinCount =
                if (result.data.finance != null) result.data.finance.coinCount else 0L
            if (coinCount < mNeedPrice) {
                val needNum = UserUtils.toInt("" + UserUtils.getRechargeNeeded(mNeedPrice).toString())
                // Stops a second show while the dialog is already open; the rank-dialog dismissal
                // below is still sent.
                if (!mPayLiveDialog.isShowing) {
                    mPayLiveDialog.setNeedMoney(needNum)
                    mPayLiveDialog.show()
                }
                DataChangeNotification.getInstance()
                    .notifyDataChanged(IssueKey.ISSUE_DISMISS_LIVE_RANK_DIALOG)
            } else {
                payGuardPrice()
            }
        } else {
            AppUtils.showLogin(context)
        }
    }

    /**
     * Configures the list, adapter and pay dialog before requesting server time as the last step,
     * so the time callbacks find the views and adapter ready.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setEmptyView(
                R.layout.empty_rank_text,
                UltimateRecyclerView.EMPTY_VIEW_POLICY,
                UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY
            )
        val emptyView = requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).emptyView
        val tvEmptyText = emptyView.findViewById<TextView>(R.id.tvEmptyText)
        // Requires type to be set, either by default or from the arguments.
        tvEmptyText.text = getEmptyRankNotice(type!!)
        adapter = GuardianAdapter()
        mPayLiveDialog = PayLiveDialog(activity)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setAdapter(adapter)
        // Pull-to-refresh is off, although onRefresh is still set as its listener.
        requireView().findViewById<UltimateRecyclerView?>(R.id.mUltimateRecyclerView)!!
            .setEnableRefresh(false)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setDefaultOnRefreshListener(this)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .enableLoadMore()
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setNeedShowEmpty(true)
        // With clipToPadding off, the 16dp top gap scrolls with the rows instead of clipping them.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .recyclerView.setPadding(0, DisplayUtils.dpToPx(16), 0, 0)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .recyclerView.clipToPadding = false
        // Sets the button label from the currently held guard state before any list request
        // returns.
        roomGuardaction()
        requireView().findViewById<TextView>(R.id.tvUnit).text = "守护值"
        requireView().findViewById<LinearLayout>(R.id.layoutFuli)
            .setOnClickListener(this@GuardianRankDetailFragment::layoutFuli_onClick)
        requireView().findViewById<RoundTextView>(R.id.tvGuardianBut)
            .setOnClickListener {
                SensorsAutoTrackUtils.getInstance().trackEvent("A148t02b004")
                buyGuardian()
            }
        requireView().findViewById<BottomRelativeLayout>(R.id.layoutBottom)
            .setUpWithRecyclerView(requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).mRecyclerView)
        // Starts the chain that fills the countdown or date range through onDataChanged.
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_SERVER_TIME))
        adapter!!.registerAdapterDataObserver(mAdapterDataObserver)
    }

    private fun layoutFuli_onClick(view: View) {
        startActivity(Intent(context, LiveGuardPrivilegeActivity::class.java))
        SensorsAutoTrackUtils.getInstance().trackEvent("A148t02b003")
    }

    /**
     * The result returns through onRequestRoomGuardsSuccess, which rebuilds the list.
     */
    override fun onRefresh() {
        CommandCenter.getInstance()
            .execute(Command(CommandID.REQUEST_ROOM_GUARDS, LiveCommonData.getStarId()))
    }

    /**
     * Looked up as a Method by the name given in onLoadCommandMap, so renaming it breaks dispatch;
     * it refetches the price and rebuilds the list from LiveCommonData.
     */
    fun onRequestRoomGuardsSuccess(result: CommonResult<*, *>?) {
        getGuardPrice()
        updateList()
    }

    /**
     * Also dispatched by name, after the user's guard list reloads.
     */
    fun onRequestMyGuardListSuccess(result: CommonResult<*, *>?) {
        roomGuardaction()
    }

    /**
     * 根据是否已开通守护设置按钮文字
     */
    fun roomGuardaction() {
        // view?. makes this a no-op when the fragment has no view.
        if (UserUtils.isGuardStarActive(LiveCommonData.getOwnerId())) {
            // 已开通
            view?.findViewById<RoundTextView>(R.id.tvGuardianBut)?.text = "续费守护"
        } else {
            // 未开通
            view?.findViewById<RoundTextView>(R.id.tvGuardianBut)?.text = "开通守护"
        }
    }

    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method?>?) {
        // Handlers are bound by method name strings, which must match the public methods above.
        CommandMapBuilder.create(this, commandMap)
            .add(
                CommandID.REQUEST_ROOM_GUARDS_SUCCESS,
                "onRequestRoomGuardsSuccess"
            )
            .add(
                CommandID.REQUEST_MY_GUARD_STAR_LIST_FINISH,
                "onRequestMyGuardListSuccess"
            )
    }


    /**
     * mData mixes Guard rows with FooterItem and EmptyItem entries. View type 10 inflates the
     * empty row, 11 the footer, and any other type the normal rank row, all wrapped in the same
     * holder.
     */
    inner class GuardianAdapter : BaseRecyclerViewAdapter() {
        var mData: MutableList<Any?> = ArrayList()
        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {

            var layoutResId: Int = R.layout.rank_normal_item
            when (viewType) {
                10 -> layoutResId = R.layout.rank_empty_item
                11 -> layoutResId = R.layout.bottom_footer_item
            }
            val view = LayoutInflater.from(parent?.context).inflate(layoutResId, parent, false)
            return GuardianViewHolder(view)
        }

        override fun onExtendBindView(hodler: RecyclerView.ViewHolder?, position: Int) {
            val data = mData[position]
            val viewHolder = hodler as GuardianViewHolder
            if (data is FooterItem) {
                viewHolder.itemView.findViewById<TextView?>(R.id.tvBottomTxt)?.text = data.text
            } else if (data is EmptyItem) {
                val rootView = viewHolder.itemView
                // Empty rows at positions 0 to 3 show an icon from getRankIconRes; later ones show
                // the position number, so position 5 shows "5".
                if (position < 4) {
                    rootView.findViewById<DinNumTextView?>(R.id.tvRankEmpty)?.visibility =
                        View.GONE
                    rootView.findViewById<ImageView?>(R.id.ivRankEmpty)?.visibility =
                        View.VISIBLE
                    rootView.findViewById<ImageView?>(R.id.ivRankEmpty)
                        ?.setImageResource(getRankIconRes(position))
                } else {
                    rootView.findViewById<DinNumTextView?>(R.id.tvRankEmpty)?.visibility =
                        View.VISIBLE
                    rootView.findViewById<ImageView?>(R.id.ivRankEmpty)?.visibility = View.GONE
                    rootView.findViewById<DinNumTextView?>(R.id.tvRankEmpty)?.text =
                        position.toString()
                }
            } else if (data is Guard) {
                val rootView = viewHolder.itemView
                // Guard rows show position + 1, so position 0 is formatted as rank 1, and the rank
                // colour and crown are chosen for rank 1.
                rootView.findViewById<DinNumTextView?>(R.id.tvRank)?.text =
                    StringUtils.formatRankNumber(position + 1)
                rootView.findViewById<DinNumTextView?>(R.id.tvRank)
                    ?.setTextColor((position + 1).getRankNumberColor())
                rootView.findViewById<ImageView?>(R.id.ivCrown)?.let {
                    ImageUtils.loadCircleResource(
                        it,
                        (position + 1).getCrown()
                    )
                }
                rootView.findViewById<RoundImageView?>(R.id.rivHead)?.let {
                    ImageUtils.loadUrlWithMaxSize(
                        it,
                        data.pic,
                        R.drawable.default_user_bg
                    )
                }
                // Nicknames are cut to 6 characters.
                rootView.findViewById<TextView?>(R.id.tvNickName)?.text =
                    StringUtils.truncate(data.nickName, 6)
                rootView.findViewById<DinNumTextView?>(R.id.tvLemonNum)?.text =
                    StringUtils.formatCount(data.currentCost)

                // The level badge comes from the guard's total coin spend and is drawn only when
                // both context and view exist.
                val levelInfo = LevelUtils.getLevelInfo(data.finance.coinSpendTotal)
                val context = rootView.context
                val tvLevelIcon = rootView.findViewById<TextView>(R.id.tvLevelIcon)
                if (context != null && tvLevelIcon != null) {
                    LevelSpanUtils.setLevelSpan(context,
                        tvLevelIcon, levelInfo.level.toInt(), DisplayUtils.dpToPx(14), 10)
                }
                rootView.let {
                    // Opens the user panel and records the clicked index under a different event
                    // prefix for each mode.
                    it.setOnClickListener {
                        UserInfoDialogNew(it.context).showOperatePanel(data)
                        if (type == ExpenseType.GUARDIAN_FOUR) {
                            SensorsAutoTrackUtils.getInstance().trackEvent("A148t021l" + StringUtils.formatIndex(position))
                        } else if (type == ExpenseType.GUARDIAN_JYW) {
                            SensorsAutoTrackUtils.getInstance().trackEvent("A148t022l" + StringUtils.formatIndex(position))
                        }
                    }
                }
            }
        }

        override fun getAdapterItemCount(): Int {
            return mData.size
        }

        override fun getItemViewType(position: Int): Int {
            val data = mData[position]
            // Items implementing ItemType pick their own layout; Guard rows fall back to the base
            // type.
            return if (data is ItemType) {
                data.itemType
            } else super.getItemViewType(position)
        }

        /**
         * Every view type spans the full row width.
         */
        override fun isFullItem(type: Int): Boolean {
            return true
        }

        /**
         * Positions 0 to 3 map to the four top icons, and anything else falls back to the
         * first-place icon.
         */
        fun getRankIconRes(position: Int): Int {
            when (position) {
                0 -> return R.drawable.new_rank_top1
                1 -> return R.drawable.new_rank_top2
                2 -> return R.drawable.new_rank_top3
                3 -> return R.drawable.new_rank_top4
            }
            return R.drawable.new_rank_top1
        }

        inner class GuardianViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Assigned in onViewCreated; updateList and onDestroyView need it set.
     */
    lateinit var adapter: GuardianAdapter
    /**
     * GUARDIAN_FOUR shows the begin-end range of the week before currentTime in MD format.
     * GUARDIAN_JYW advances currentTime by one second and shows the remaining time, so 3,600,000
     * ms left becomes 3,599,000 after one tick. Other types change nothing.
     */
    fun setDataByType() {
        when (type) {
            ExpenseType.GUARDIAN_FOUR -> {
                val format = TimeUtils.DateFormat.MD
                val endDate: String =
                    TimeUtils.formatTime(TimeUtils.getEndDayOfLastWeek(currentTime).time, format)
                val startDate: String =
                    TimeUtils.formatTime(TimeUtils.getBeginDayOfLastWeek(currentTime).time, format)
                requireView().findViewById<TextView?>(R.id.tvCountDownTitle)?.text = "守护时间："
                requireView().findViewById<TextView?>(R.id.tvCountDown)?.text =
                    "$startDate-$endDate"
            }
            ExpenseType.GUARDIAN_JYW -> {
                // Goes through the setter, so lastDayOfWeekTime is recomputed from the advanced
                // time.
                currentTime += 1000
                val countTime: Long = lastDayOfWeekTime - currentTime
                requireView().findViewById<TextView>(R.id.tvCountDownTitle)?.text = "本周倒计时："
                requireView().findViewById<TextView>(R.id.tvCountDown)?.text =
                    TimeUtils.formatDurationFull(countTime).toString()
            }
            else -> {}
        }
    }

    /**
     * Rebuilds mData from the cached guard list. A null result or null data leaves the list empty,
     * so the configured empty view shows.
     */
    fun updateList() {
        adapter!!.mData.clear()
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.finishLoading()

        var list: MutableList<Guard>? = null
        val guardListResult: GuardListResult? =
            LiveCommonData.getGuardList()
        var currentSize = 0
        var historySize = 0
        if (guardListResult != null && guardListResult.data != null) {
            if (type == ExpenseType.GUARDIAN_FOUR) {
                if (guardListResult.data.lastChampionList != null) {
                    list = guardListResult.data.lastChampionList
                    list?.let {
                        // sortBy reorders the list object owned by LiveCommonData in place, so the
                        // cached result stays sorted by rank as well.
                        if (list!!.size > 1) {//排序
                            list!!.sortBy { guard: Guard -> guard.rank }
                        }
                    }
                    adapter!!.mData.addAll(guardListResult.data.lastChampionList)
                    historySize = guardListResult.data.lastChampionList.size
                    // The history footer is added only when at least one champion exists and the
                    // notice text is non-empty.
                    if (historySize > 0) {
                        val historyWeekTitile = getRankNotice(type!!, historySize)
                        if (!TextUtils.isEmpty(historyWeekTitile)) {
                            val footerItem = FooterItem()
                            footerItem.text = historyWeekTitile
                            adapter!!.mData.add(footerItem)
                        }
                    }
                }
            } else if (type == ExpenseType.GUARDIAN_JYW) {
                if (guardListResult.data.currentGuardList != null) {
                    list = guardListResult.data.currentGuardList
                    list?.let {
                        if (list!!.size > 1) {//排序
                            list!!.sortBy { guard: Guard -> guard.rank }
                        }
                    }
                    currentSize = guardListResult.data.currentGuardList.size
                    adapter!!.mData.addAll(guardListResult.data.currentGuardList)
                }
                // Runs even when currentGuardList is null, with a size of 0, so a non-empty notice
                // still adds a footer to an empty list.
                val currentWeekTitile = getRankNotice(type!!, currentSize)
                if (!TextUtils.isEmpty(currentWeekTitile)) {
                    val footerItem = FooterItem()
                    footerItem.text = currentWeekTitile
                    adapter!!.mData.add(footerItem)
                }
            }
        }
        // Refreshes the whole list after every rebuild, including an empty one.
        adapter!!.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters this fragment from DataChangeNotification before the countdown worker is
        // cancelled and cleared; the worker's ticks call requireView, so they must stop once the
        // view is gone.
        DataChangeNotification.getInstance().removeObserver(this)
        if (mCountDownWorker != null) {
            mCountDownWorker?.cancel()
            mCountDownWorker = null
        }
        adapter!!.unregisterAdapterDataObserver(mAdapterDataObserver)
    }

    companion object {
        @JvmStatic
        fun newInstance(type: ExpenseType): GuardianRankDetailFragment {
            val fragment = GuardianRankDetailFragment()
            val args = Bundle()
            args.putSerializable("type", type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // Overwrites the default GUARDIAN_FOUR with the argument value, which may be null.
            type = args.getSerializable("type") as ExpenseType?

        }
    }
}
