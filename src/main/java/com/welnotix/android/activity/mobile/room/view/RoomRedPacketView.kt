/*
 * Runs the red-packet widget of a live room: it shows the sender, a mm:ss countdown, a remaining
 * count and a grab button. roomDataLoad fetches gift-info and star-list results. onPacketReceived
 * shows the first result and queues later ones in packetList. A one-second Handler tick counts
 * down, and while a gift packet is shown it re-polls gift info on every fifth tick. When time or
 * count runs out, showNextPacket hides the view and requests whatever kind is queued. Grab
 * outcomes and remaining-count pushes arrive through onDataChanged. roomStartLoad registers the
 * observers, roomDataLoad resets and fetches, and roomStopLoad clears everything and unregisters.
 */
package com.welnotix.android.activity.mobile.room.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout

import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.RedPacketGiftInfoResult
import com.welnotix.android.cloudapi.result.YearRedpacketResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.AnimationUtils
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RedPacketResult
import com.welnotix.android.sdk.lib.request.RedPacketStarLiveListResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.request.StarPacketResult
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.GeeVerifyUtils
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.utils.LoginUtils
import com.welnotix.android.utils.RequestUtils
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog
import com.welnotix.android.widget.dialog_string.DialogString
import com.zallevan.android.R
import kotlinx.android.synthetic.main.room_red_packet_view.view.*

import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * [拆]红包
 */
class RoomRedPacketView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver,
    View.OnClickListener, ControllerProxy {

    /**
     * Also used as the Retrofit request tag, so roomDataLoad and roomStopLoad can cancel or
     * unregister the requests made by fetchGiftInfo and fetchStarList.
     */
    val TAG = RoomRedPacketView::class.java.simpleName

    // 是否加载了红包
    private var isPacketLoaded = false
    /**
     * Set only in the star branch of showPacket; grabStarRedPacket uses it, and onStarGiftRemain
     * matches pushes against it.
     */
    private var redPacketId: String? = null

    /**
     * Seconds left on the shown packet; the countdown multiplies it by 1000 and formats it as
     * mm:ss, e.g. 125 becomes "02:05".
     */
    private var expireTime = 0L
    /**
     * Remaining packets; a value of zero makes the countdown, the poll callback and
     * onStarGiftRemain move on to the next packet.
     */
    private var redPacketCount: Long = 0
    /**
     * Counts countdown ticks toward the fifth-tick gift poll; cleared there and in resetState.
     */
    private var mRefreshCount: Int = 0
    /**
     * Holds one of the two constants below once showPacket has run, and 0 before that; it selects
     * the grab path, the button image and the next-packet logic.
     */
    private var packetType = 0
    val REDPACKET_TYPE_GXFC = 1 // 赠送e0礼物
    val REDPACKET_TYPE_STAR = 2 // 星球红包

    // 倒计时刷新间隔（毫秒）
    private val redPacketRefreshInterval = 1000
    /**
     * While true, the view stays hidden even if a packet is loaded.
     */
    private var isGameFight = false

    /**
     * Pending packets. Gift and year results are appended, while at most one star-list entry is
     * kept in its slot (see enqueuePacket).
     */
    private val packetList = mutableListOf<BaseResult>()
    /**
     * Sent with gift grabs; zeroed for star packets.
     */
    private var timeStamp: Long = 0

    // 动画相关
    private val pivotRatio = 0.5f
    /**
     * The grab button pops from 80% to full size around its centre, over 200 ms.
     */
    private val startScale = 0.8f
    private val animDuration = 200L

    // 先暂定倒数五秒请求一次
    val updateGXFC: RequestCallback<RedPacketGiftInfoResult> = object : NetCallBack<RedPacketGiftInfoResult>() {
        // Any failure of the periodic poll hides the view and drops the whole queue.
        override fun onRequestFailure(result: RedPacketGiftInfoResult?) {
            resetState(true)
        }

        // Null data or a count of zero means the gift packet is gone, so the widget switches away.
        // A nonzero count only updates redPacketCount without redrawing the text, and a null
        // result does nothing.
        override fun onRequestSuccess(result: RedPacketGiftInfoResult?) {
            result?.let {
                if (it.data == null) {
                    showNextPacket()
                    stopCountdown()
                } else {
                    val data = it.data
                    redPacketCount = data.count
                    if (redPacketCount == 0L) {
                        showNextPacket()
                        stopCountdown()
                    }
                }
            }
        }
    }
    /**
     * Used at room load and on room notify pushes; only results carrying data reach
     * onPacketReceived, and failures are ignored.
     */
    val refreshGXFC: RequestCallback<RedPacketGiftInfoResult> = object : NetCallBack<RedPacketGiftInfoResult>() {
        override fun onRequestSuccess(result: RedPacketGiftInfoResult?) {
            result?.let {
                if (it.data != null) {
                    onPacketReceived(result)
                }
            }
        }

        override fun onRequestFailure(result: RedPacketGiftInfoResult?) {

        }
    }

    private val calendar: GregorianCalendar = GregorianCalendar()
    /**
     * UTC makes epoch milliseconds format as a plain duration. Only minutes and seconds are shown,
     * so 3661 seconds displays as 01:01.
     */
    private val timeFormat: SimpleDateFormat = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * A Handler built without a Looper binds to the creating thread's Looper, so the tasks run on
     * the thread that built this view.
     */
    private val handler = Handler()

    /**
     * Kept as its own Runnable so stopCountdown can cancel a delayed switch that is still pending.
     */
    private val nextPacketTask: Runnable = Runnable { showNextPacket() }

    /**
     * Decrements before drawing. Trace with expireTime 3: startCountdown shows 00:03, then ticks
     * show 00:02 and 00:01, and the third tick shows 00:00 and calls showNextPacket.
     */
    private val countdownTask: Runnable = object : Runnable {
        override fun run() {
            // 重复的Runnable对象
            expireTime--
            calendar.timeInMillis = expireTime * 1000
            val timeText = timeFormat.format(calendar.time)
            id_time_info.text = timeText
            if (expireTime > 0) {
                // The next tick is posted before the count check, so the stopCountdown below can
                // still cancel it.
                handler.postDelayed(this, redPacketRefreshInterval.toLong())
                // When a gift packet reports zero left, the countdown stops and a single
                // showNextPacket is posted one second later; stopCountdown cancels it.
                if (redPacketCount == 0L && isGiftPacket()) {
                    stopCountdown()
                    handler.postDelayed(nextPacketTask, 1000)

                } else {
                    // Reached once a second, so gift packets are re-polled about every five
                    // seconds; star packets rely on pushes instead.
                    mRefreshCount++
                    if (mRefreshCount == 5) {
                        mRefreshCount = 0
                        if (isGiftPacket()) {
                            fetchGiftInfo(updateGXFC)
                        }
                    }
                }

            } else {
                // Time is up. No tick is reposted, and showNextPacket also clears the pending
                // tasks.
                showNextPacket()
            }

        }
    }


    init {
        // Registers as controller proxy for the current room mode. The listeners are set only
        // after inflate, because the synthetic view accessors need the inflated layout.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.room_red_packet_view, this)
        qiang_img.setOnClickListener(this)
        mCloseBtn.setOnClickListener(this)
    }

    fun isGiftPacket(): Boolean = packetType == REDPACKET_TYPE_GXFC

    fun isStarPacket(): Boolean = packetType == REDPACKET_TYPE_STAR

    /**
     * 展示红包.
     */
    private fun showPacket(result: BaseResult) {
        // Copies the fields for the result's kind. Any other BaseResult type matches no branch and
        // runs the common tail below with the previous fields.
        when (result) {
            is RedPacketGiftInfoResult -> {
                // Assumes result.data is non-null, which refreshGXFC checks before forwarding.
                // Unlike a star result, a gift result shown here is not enqueued.
                packetType = REDPACKET_TYPE_GXFC
                expireTime = result.expireTime
                redPacketCount = result.count
                timeStamp = result.timeStamp
                user_name.text = result.data.fromUser.nickName
                user_name.visibility = View.VISIBLE
                mCloseBtn.visibility = View.GONE
                id_head_icon.visibility = View.VISIBLE
                ImageUtils.loadUrlWithMaxSize(
                    id_head_icon,
                    result.data.fromUser.userPic,
                    R.drawable.default_user_bg
                )
            }
            is RedPacketStarLiveListResult -> {
                packetType = REDPACKET_TYPE_STAR
                // Only the first item is shown. This needs a non-empty items list, which
                // fetchStarList guarantees before forwarding.
                var starInfo = result.items?.get(0)
                expireTime = starInfo!!.remainingSecs.toLong()
                var packetCount = starInfo.remaining.toLong()
                redPacketCount = packetCount
                // An already expired or empty star packet is skipped before any UI change, and
                // isPacketLoaded stays false. For example, remainingSecs 0 goes straight to
                // showNextPacket.
                if (expireTime <= 0 || packetCount <= 0) {
                    showNextPacket()
                    return
                }
                timeStamp = 0

                user_name.text = starInfo.nickname
                user_name.visibility = View.VISIBLE
                mCloseBtn.visibility = View.GONE
                id_head_icon.visibility = View.VISIBLE
                ImageUtils.loadUrlWithMaxSize(id_head_icon, starInfo!!.avatar, R.drawable.default_user_bg)
                redPacketId = starInfo?.packetId

                // The shown star result is itself queued, replacing any older star entry, so
                // showNextPacket can later check how many items it had.
                enqueuePacket(result)

            }


        }

        //设置底部红包的图标
        updateGrabButtonImage()

        // The old chain is stopped before a new one starts. Posting countdownTask twice would run
        // two chains and make it tick twice per second.
        updateRemaining(redPacketCount)
        // 游戏战斗期间，就不显示红包
        visibility = if (isGameFight) {
            View.GONE
        } else {
            View.VISIBLE
        }
        stopCountdown() // 停止倒计时
        startCountdown()
        // 标记当前是否加载了红包
        isPacketLoaded = true

    }

    /**
     * Prefers serverMsg and falls back to message; if both are empty, no toast is shown.
     */
    private fun showServerError(result: BaseResult) {
        val serverMsg = result.serverMsg
        if (!TextUtils.isEmpty(serverMsg)) {
            PromptUtils.showToast(serverMsg)
        } else if (!TextUtils.isEmpty(result.message)) {
            PromptUtils.showToast(result.message)
        }
    }

    /**
     * 展示下一个红包。
     */
    private fun showNextPacket() {
        LogUtils.debug(TAG, "准备下一个 switching...")
        // Hides the view and stops the ticks but keeps the queue. Nothing is shown here:
        // isPacketLoaded is now false, so the next onPacketReceived call shows its result directly
        // instead of queuing it. An empty queue ends at this reset.
        resetState(false)
        if (!packetList.isEmpty()) {
            if (isStarPacket()) {
                // The current packet is a star packet and the queued star list had more than one
                // item, so the star list is reloaded and the queue kept.
                if (packetList[0] is RedPacketStarLiveListResult && (packetList[0] as RedPacketStarLiveListResult).items!!.size > 1) {
                    RequestUtils.loadStarRedPacketList(LiveCommonData.getStarId())
                    LogUtils.debug(TAG, "switching...cur is 星球红包,星球红包 还没结束")
                } else if (packetList[0] is RedPacketGiftInfoResult) {
                    packetList.removeAt(0)
                    RequestUtils.loadRedPacketGiftInfo(LiveCommonData.getStarId())
                    LogUtils.debug(TAG, "switching...cur is 星球红包,星球红包 已结束，下一个是 恭喜发财")
                } else if (packetList.size > 1 && packetList[1] is RedPacketGiftInfoResult) {
                    packetList.clear()
                    RequestUtils.loadRedPacketGiftInfo(LiveCommonData.getStarId())
                    LogUtils.debug(TAG, "switching...cur is 星球红包,星球红包 已结束，但还有恭喜发财")
                } else {
                    packetList.clear()
                }
            } else {
                // Covers a gift packet or type 0. A star head is reloaded without being removed,
                // and a gift head is removed and gift info reloaded.
                if (packetList[0] is RedPacketStarLiveListResult) {
                    RequestUtils.loadStarRedPacketList(LiveCommonData.getStarId())
                } else if (packetList[0] is RedPacketGiftInfoResult) {
                    packetList.removeAt(0)
                    RequestUtils.loadRedPacketGiftInfo(LiveCommonData.getStarId())
                } else {
                    packetList.clear()
                }
            }
        }
    }

    private fun updateRemainingText(count: Long) {
        // Stores the count and colours just the number. The span starts at 3, after "还剩 ", and
        // ends at the length of "还剩 N"; for 12 that is "还剩 12 个红包" with 3..5 coloured.
        redPacketCount = count
        val redPacketCountStr = count.toString() + ""
        val redPacketCountText = "还剩 $redPacketCountStr 个红包"
        val spannableString = SpannableStringBuilder(redPacketCountText)
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.color_ffffe128)),
            3,
            ("还剩 $redPacketCountStr").length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        id_red_packet_count_info.text = spannableString
    }

    /**
     * 开始倒计时
     */
    private fun startCountdown() {
        // Shows the full time at once, and the first tick comes one second later. It does not
        // cancel an existing chain, so callers stop the countdown first.
        calendar.timeInMillis = expireTime * 1000
        val timeText = timeFormat.format(calendar.time)
        id_time_info.text = timeText
        updateRemaining(redPacketCount)
        handler.postDelayed(countdownTask, redPacketRefreshInterval.toLong())
    }

    /**
     * 关闭倒计时
     */
    private fun stopCountdown() {
        // Removes both tasks, so neither a tick nor a delayed switch fires afterward.
        handler.removeCallbacks(countdownTask)
        handler.removeCallbacks(nextPacketTask)
    }

    private fun logPacketList() {
        // Entries that are not RedPacketGiftInfoResult, including YearRedpacketResult, are logged
        // with the star label.
        for (i in 0 until packetList.size) {
            LogUtils.debug(
                TAG,
                " now mPacketList[$i]=${if (packetList[i] is RedPacketGiftInfoResult) "恭喜发财" else "星球红包"}"
            )
        }
    }

    private fun enqueuePacket(toAdd: BaseResult) {
        // Gift and year results are always appended, duplicates included. Other BaseResult types
        // are not queued, only logged.
        if (toAdd is RedPacketGiftInfoResult || toAdd is YearRedpacketResult) {
            packetList.add(toAdd)
            LogUtils.debug(TAG, "new 恭喜发财 packet is coming..now mPacketList.size=${packetList.size}")
        } else if (toAdd is RedPacketStarLiveListResult) {
            // A linear scan finds the first star entry, which is replaced in place so it keeps its
            // queue position. Example: [gift, star(old)] plus star(new) gives [gift, star(new)].
            var findIndex = -1
            run {
                var i = 0
                while (i < packetList.size) {
                    if (packetList[i] is RedPacketStarLiveListResult) {
                        findIndex = i
                        break
                    }
                    i++
                }
            }
            if (findIndex >= 0) {
                packetList.removeAt(findIndex)
                packetList.add(findIndex, toAdd)
            } else {
                packetList.add(toAdd)
            }
            LogUtils.debug(
                TAG, "new 星球红包 packet is coming..now findIndex is:" + findIndex +
                        ",mPacketList.size=" + packetList.size + "," + "星球红包的size="
                        + toAdd.items!!.size
            )
        }
        logPacketList()
    }


    /**
     * 打开星球红包提示
     */
    private fun buildStarRewardText(result: StarPacketResult): String {
        // A null or empty type gives "", as does an unknown tag. Example: type "CASH" with
        // realValue 5 gives "5 元".
        val type = result.type
        if (TextUtils.isEmpty(type) || type == null) return ""
        when (type) {
            "EXP" -> return result.realValue.toString() + " 经验值"
            "VIP" -> return "VIP会员 ${result.realValue} 天"
            "CASH" -> return result.realValue.toString() + " 元"
            "GIFT" -> {
                // Looks up the gift name by realId; an unknown gift falls back to a generic label.
                val baseInfo = GiftUtils.getGiftBaseInfo(result.realId.toLong())
                return if (baseInfo != null) {
                    "${baseInfo.getGiftName()}${result.realValue} 个"
                } else {
                    "礼物 ${result.realValue} 个"
                }
            }
            "SPALL" -> return result.realValue.toString() + " 碎片"
            else -> return ""
        }
    }
    /**
     * 红包领取请求
     */
    private fun grabPacket(params: Map<String, Any>?) {
        // Plays the pop on the button, which is not kept after it ends, then sends the request for
        // the current type. With packetType 0 only the animation runs, and star grabs ignore
        // params.
        val centralHeartAnimation = ScaleAnimation(
            startScale,
            1f,
            startScale,
            1f,
            ScaleAnimation.RELATIVE_TO_SELF,
            pivotRatio,
            ScaleAnimation.RELATIVE_TO_SELF,
            pivotRatio
        )
        centralHeartAnimation.duration = animDuration
        centralHeartAnimation.fillAfter = false
        qiang_img.startAnimation(centralHeartAnimation)


        if (isGiftPacket()) {
            RequestUtils.grabRedPacket(LiveCommonData.getStarId(), timeStamp, params)
        } else if (isStarPacket()) {
            RequestUtils.grabStarRedPacket(LiveCommonData.getStarId(), redPacketId)
        }
    }


    private fun playRewardAnimation() { // 起伏动效
        // Each of the three views is made visible before its animation starts and hidden again in
        // onAnimationEnd, so the bonus text and coins appear only while animating.
        val bonusTextAnimation = AnimationUtils.createAnimationSet(
            true, AnimationUtils.createTranslateAnimation(
                0.0f,
                0.0f,
                DisplayUtils.dpToPx(30).toFloat(),
                0.0f,
                400,
                false
            ), AnimationUtils.createAlphaAnimation(0.4f, 1f, 400)
        )
        id_red_packet_bunos.visibility = View.VISIBLE
        bonusTextAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                id_red_packet_bunos.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        val leftCoinAnimSet = AnimationUtils.createTranslateAnimation(
            DisplayUtils.dpToPx(60).toFloat(),
            0.0f,
            DisplayUtils.dpToPx(30).toFloat(),
            0.0f,
            400,
            false
        )


        left_coin.visibility = View.VISIBLE
        leftCoinAnimSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                left_coin.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        val rightCoinAnimSet = AnimationUtils.createTranslateAnimation(
            -DisplayUtils.dpToPx(60).toFloat(),
            0.0f,
            DisplayUtils.dpToPx(20).toFloat(),
            0.0f,
            400,
            false
        )


        right_coin.visibility = View.VISIBLE
        rightCoinAnimSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                right_coin.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        id_red_packet_bunos.startAnimation(bonusTextAnimation)


        left_coin.startAnimation(leftCoinAnimSet)

        right_coin.startAnimation(rightCoinAnimSet)
    }
    /**
     * 尝试领取礼物红包。
     */

    private fun tryGrabPacket() {
        // A logged-out user gets the login prompt. In star rooms or mobile type, the user must
        // already follow the owner, otherwise the favorite-room hint is shown. Otherwise the grab
        // runs without verification params.
        if (UserUtils.isLoggedIn()) {
            if (!LiveCommonData.isStarRoom() && !LiveCommonData.isMobileType()) {
                grabPacket(null)
            } else {
                if (FollowedStarUtils.isFollowedStar(LiveCommonData.getOwnerId())) {
                    grabPacket(null)
                } else {
                    RemoveFavoriteRoomDialog.hintFavoriteRoom(getContext())
                }
            }
        } else {
            LoginUtils.showLoginSelector(
                context,
                DialogString.getChooseGrabRedPacketPrompt()
            )
        }
    }

    /**
     * 触发星球红包领取，无需校验
     */
    private fun grabPacketDirect() {
        // Star grabs skip the login and follow checks.
        grabPacket(null)
    }

    fun updateGrabButtonImage() {
        // Any type other than gift, including 0, gets the star image.
        id_grap_red_packet_btn.setImageResource(if (isGiftPacket()) R.drawable.red_packet_bg else R.drawable.red_packet_live_star_bg)
    }

    fun onPacketReceived(result: BaseResult) {
        // Queues the result if a packet is already showing, otherwise shows it.
        if (isPacketLoaded) {
            enqueuePacket(result)
        } else {
            showPacket(result)
        }

        //初始化极验验证
        GeeVerifyUtils.getInstance().initVerify(context, object : GeeVerifyUtils.JVerifyListener {
            override fun geeVerifyState(isSuccess: Boolean) {

            }

            // onDataChanged starts verification when a gift grab returns ERROR_CODE_30539. On
            // success this listener retries grabPacket with the returned params, and null params
            // are ignored.
            override fun geeVerifySuccess(ojbParams: Map<String, Any>) {
                if (CheckUtils.isNull(ojbParams)) {
                    return
                }
                grabPacket(ojbParams)
            }

            override fun geeVerifyFail() {
            }

            override fun userOldVerify() {

            }
        })

    }

    /**
     * Called when a packet ends and on room transitions. cleanList is true only on poll failure,
     * room load and room stop, where queued packets must be dropped.
     */
    fun resetState(cleanList: Boolean) {
        mRefreshCount = 0
        visibility = View.GONE
        stopCountdown()
        GeeVerifyUtils.getInstance().release()
        isPacketLoaded = false
        if (cleanList) {
            packetList.clear()
        }
    }

    fun updateRemaining(redPackets: Long) {
        updateRemainingText(redPackets)
    }

    fun onStarGiftRemain(info: Message.RedPacketStarGiftRemainInfo?) {
        // Pushes for any packet other than the current star packet are ignored; a remaining count
        // of zero ends the packet.
        if (info != null && !TextUtils.isEmpty(redPacketId)) {
            if (redPacketId == info.data.packetId) {
                updateRemainingText(info.data.remaining)
                if (redPacketCount == 0L) {
                    stopCountdown()
                    showNextPacket()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // The close button ends the current packet locally, along the same path as expiry.
        when (v!!.id) {
            R.id.qiang_img -> if (isGiftPacket()) {
                tryGrabPacket()
            } else if (isStarPacket()) {
                grabPacketDirect()
            }
            R.id.mCloseBtn -> {
                stopCountdown()
                showNextPacket()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onDataChanged(issue: IssueKey?, value: Any?) {
        if (issue == null) {
            return
        }
        when (issue) {
            IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY -> fetchGiftInfo(refreshGXFC)
            IssueKey.ISSUE_GRAB_RED_PACKET -> {
                // The value must be a RedPacketResult, or the cast throws.
                var redPacketResult = value as RedPacketResult
                var redPacketCode = redPacketResult.code
                if (redPacketCode == ResultCode.ERROR_CODE_30539.code) {
                    GeeVerifyUtils.getInstance().verify(context)
                }
                if (redPacketCode == ResultCode.SUCCESS.code) {
                    id_red_packet_bunos.text = "${redPacketResult.data.amount}柠檬"
                    playRewardAnimation()
                } else if (redPacketCode == ResultCode.ERROR_RED_PACKET_GRAB_COMMPLETE.code) {
                    // Both cases hide the view but keep the queue. Because isPacketLoaded is now
                    // false, the next result to arrive is shown directly.
                    resetState(false)
                } else if (redPacketCode == ResultCode.ERROR_RED_PACKET_SIGN_CODE.code) {
                    resetState(false)
                } else if (redPacketCode == ResultCode.ERROR_RED_PACKET_USER_NOT_IN_ROOM.code) {
                    PromptUtils.showToast("用户不在直播间", 0)

                } else if (redPacketCode == ResultCode.ERROR_RED_PACKET_GRAB_ERROR.code) { //自己不能抢自己赠送的
                    PromptUtils.showToast("自己不能抢自己赠送的红包！")

                } else if (redPacketCode == ResultCode.ERROR_CODE_STAR_CANNOT_GRAB_REDPACKET.code) {
                    PromptUtils.showToast("主播不能抢红包哦，把机会留给用户吧")
                } else {
                    showServerError(redPacketResult)
                }


            }
            IssueKey.ISSUE_GRAB_RED_PACKET_STAR -> {
                var starPacketResult = value as StarPacketResult
                if (starPacketResult.code == ResultCode.SUCCESS.code) {
                    id_red_packet_bunos.text = buildStarRewardText(starPacketResult)
                    playRewardAnimation()
                } else {
                    // Code 2432 is handled like an exhausted packet: the count is zeroed, the
                    // countdown stopped and the next packet requested.
                    if (starPacketResult.code == 2432) {
                        updateRemaining(0)
                        stopCountdown()
                        showNextPacket()
                    } else {
                        showServerError(starPacketResult)
                    }
                }
            }
            IssueKey.ISSUE_GAME_FIGHT_START -> {
                isGameFight = true
                // Hidden at once; showPacket also keeps the view hidden while the flag is set.
                visibility = View.GONE
            }
            IssueKey.ISSUE_GAME_FIGHT_END -> {
                isGameFight = false
                // The view comes back only if a packet is still loaded.
                if (isPacketLoaded) {
                    visibility = View.VISIBLE
                }
            }
            IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY -> {
                // A gift remaining-count push redraws the count only and does not end the packet
                // here.
                if (value is Message.DrawRedPacketGiftInfo && value.data != null) {
                    updateRemaining(value.data.count)
                }
            }
            IssueKey.ISSUE_DRAW_RED_PACKET_STAR_NOFITY -> {
                if (value is Message.RedPacketStarGiftRemainInfo) {
                    onStarGiftRemain(value)
                }
            }
            else -> {

            }
        }
    }

    override fun roomDataLoad(refresh: Boolean) {
        // In-flight requests are cancelled by tag first, so late responses from the previous room
        // are dropped. The state and queue are cleared, then both kinds are fetched: the first
        // result to arrive is shown, and the other is queued.
        RetrofitManager.cancelWithTag(TAG)
        resetState(true)
        fetchGiftInfo(refreshGXFC)
        fetchStarList()
    }

    override fun roomDestoryLoad() {

    }

    override fun roomStartLoad() {
        // Must run before any grab, or its outcome is never delivered here; roomStopLoad removes
        // every registration at once.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GRAB_RED_PACKET, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GRAB_RED_PACKET_STAR, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GRAB_RED_PACKET_5YEAR, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_START, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_END, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DRAW_RED_PACKET_STAR_NOFITY, this)
    }

    override fun roomStop() {
        super.roomStop()
    }

    override fun roomStopLoad() {
        // Clears the state and queue, drops tagged requests, then stops observing.
        resetState(true)
        RetrofitManager.unregister(TAG)
        DataChangeNotification.getInstance().removeObserver(this)
    }


    fun fetchGiftInfo(callBack: RequestCallback<RedPacketGiftInfoResult>) {
        // The callback decides the effect: refreshGXFC feeds onPacketReceived, while updateGXFC
        // only adjusts the count or ends the packet. The request carries the star id and the "f"
        // general parameter.
        val api = RetrofitManager.getApiService(
            APIConfig.getApiUrl(),
            ApiHostService::class.java
        ).getRedPacketGiftInfo(
            LiveCommonData.getStarId(), EnvironmentUtils.GeneralParameters.getParameterMap().get("f")
        )

        api.setTag(TAG).enqueue(callBack)
    }


    fun fetchStarList() {
        // Uses a different base URL from the gift request. Only non-empty lists for a logged-in
        // user are forwarded, and failures are ignored.
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV3Url(),
            ApiHostService::class.java
        ).getRedPacketStar(LiveCommonData.getStarId())
            .setTag(TAG)
            .enqueue(object : NetCallBack<RedPacketStarLiveListResult>() {
                override fun onRequestSuccess(result: RedPacketStarLiveListResult?) {
                    if (result != null) {
                        if (result.items?.isNotEmpty() == true && UserUtils.isLoggedIn()) {
                            onPacketReceived(result)
                        }
                    }
                }


                override fun onRequestFailure(result: RedPacketStarLiveListResult?) {

                }
            })
    }

}
