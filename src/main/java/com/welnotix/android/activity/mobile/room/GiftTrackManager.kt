/*
 * Turns live-room gift, entry and "star is live" events into on-screen tracks and chat tips. The
 * class registers for five notification keys at construction, and onDataChanged sends each event
 * down one of these paths: the send-gift track of at most two animated rows plus a bounded
 * overflow queue, timed merging into chat tips, a full-screen entry animation, or a stack of
 * followed-star tips. A single Handler owns every delayed step (row slide-out, pending-gift flush,
 * merge timeout, tip fade-out), so clearAll must cancel it along with the queues and maps that
 * those callbacks read. Layout margins are set by updateLayoutMargins and then shifted by paired
 * room-gift show and dismiss events.
 */
package com.welnotix.android.activity.mobile.room

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.data.From
import com.welnotix.android.cloudapi.data.GuardRoomEnterConfig
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.data.StarLiveOnTips
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.Screen
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.AnimationUtils
import com.welnotix.android.framework.utils.AudienceUtils
import com.welnotix.android.framework.utils.BaseAnimatorListener
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.FetchData
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.utils.applyColorSpan
import com.welnotix.android.utils.setVisibleWithTag
import com.welnotix.android.widget.NiceImageView
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.StrokeTextView
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.zallevan.android.R
import java.io.File
import java.util.HashMap
import java.util.LinkedList

/**
 * Callers must pass a parent that contains the smallGiftTrack, enterRoom, sendGiftTrack and
 * liveOnTips layouts; the tracks are found once, in init, and the non-null asserted ones are
 * dereferenced later without checks.
 */
class GiftTrackManager(parent: ViewGroup) : OnDataChangeObserver, Handler.Callback {
    internal val logTag = "GiftTrackManager"
    /**
     * Handler "what" codes; removeMessages calls pick out one kind of timer by these codes, and
     * for the send task and timeout also by the message's obj.
     */
    private val msgWhatEnter = 1
    internal val msgWhatSendTask = 1
    private val msgWhatPendingGift = 11
    private val msgWhatGiftTimeout = 2
    private val msgWhatRemoveView = 3
    /**
     * Pixel values are fixed at construction from the display density current at that moment.
     */
    private var topOffset = DisplayUtils.dpToPx(74)
    private var offsetFor43Screen = DisplayUtils.dpToPx(100)
    private var offsetFor169Screen = DisplayUtils.dpToPx(65)
    private var trackSpacing = DisplayUtils.dpToPx(1)

    /**
     * One delay serves three timers: the send-gift row's slide-out, the pending-gift flush and the
     * merged-gift timeout.
     */
    private val sendGiftDelay = 2900L
    private val removeViewDelay = 5000L
    private val enterRoomDelay = 1000L
    /**
     * Upper bound on rows waiting for a free slot on the send-gift track; see showSendGiftView for
     * what is dropped when it is full.
     */
    private val maxPendingQueue = 100
    internal val pendingGiftQueue = LinkedList<Message.SendGiftModel?>()
    private val liveOnTipsQueue = LinkedList<StarLiveOnTips?>()
    /**
     * Merge buffer keyed by "fromId-toId-giftId"; each entry is the first model seen for that key,
     * with later counts added into it.
     */
    private val giftMap = HashMap<String, Message.SendGiftModel>()
    /**
     * The gift currently being accumulated by queueOrSendGift; null means no accumulation is
     * running.
     */
    private var pendingGift: Message.SendGiftModel? = null
    /**
     * Handler(this) binds to the constructing thread's Looper and routes messages that carry no
     * callback to handleMessage.
     */
    internal var handler: Handler? = Handler(this)
    private var parentTrack: ViewGroup? = null
    private var smallGiftTrack: ViewGroup? = null
    internal var enterRoomTrack: ViewGroup? = null
    internal var sendGiftTrack: ViewGroup? = null
    private var liveOnTipsTrack: ViewGroup? = null
    private val roomGiftPlayManager: RoomGiftPlayManager

    private var inflater: LayoutInflater? = null
    /**
     * Kept apart from handler so enter-room callbacks are not cancelled by clearAll; only
     * onDestroy clears it.
     */
    var localHandler: Handler = Handler()
    /**
     * The most recent send-gift slide-in animator, kept so clearAll can cancel it and drop its
     * update listeners.
     */
    var slideAnimator: ObjectAnimator? = null
    var lastSendTime = 0L
    /**
     * 入场的时间
     */
    var enterRoomTime = 0L

    /**
     * Observers registered here stay registered until onDestroy or unregisterObserver removes this
     * instance.
     */
    init {
        this.parentTrack = parent
        smallGiftTrack = parent.findViewById<LinearLayout>(R.id.smallGiftTrack)
        enterRoomTrack = parent.findViewById<LinearLayout>(R.id.enterRoom)
        sendGiftTrack = parent.findViewById<LinearLayout>(R.id.sendGiftTrack)
        liveOnTipsTrack = parent.findViewById<LinearLayout>(R.id.liveOnTips)
        roomGiftPlayManager = RoomGiftPlayManager(parent)

        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOMGIFT_SHOW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOMGIFT_DISMISS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_LIVE_ON_TIPS, this)
    }

    /**
     * Shows at most five tips at once (childCount > 4 means full); later ones wait in
     * liveOnTipsQueue until fadeOutGift finds every shown tip hidden. Each new tip goes on top at
     * index 0, slides in over 1000 ms, then fades out once removeViewDelay has passed.
     */
    private fun addLiveOnTips(tips: StarLiveOnTips?) {
        val track = this.liveOnTipsTrack ?: return
        val maxCount = 5
        if (track.childCount > maxCount - 1) {
            this.liveOnTipsQueue.addLast(tips)
        } else {
            val child = inflateView(track, R.layout.layout_live_on_tips, R.layout.layout_live_on_tips)
            val headImage = child.findViewById<NiceImageView>(R.id.imgHead)
            ImageUtils.loadUrlWithMaxSize(headImage, tips?.starInfo?.pic, R.drawable.default_room_user)
            val nickText = child.findViewById<TextView>(R.id.tvNickName)
            nickText.text = tips?.starInfo?.nickname
            track.addView(child, 0)
            slideInTranslation(child, object : BaseAnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    postRemoveView(child)
                }
            })
            // The click asserts the star's uid is non-null, and the room built from it records the
            // current star as previewId before the live activity opens.
            child.setOnClickListener {
                var sInfo = StarRoomInfo(
                    true, tips?.starInfo?.uid!!, tips?.starInfo?.uid!!, tips?.starInfo?.pic, tips?.starInfo?.pic,
                    tips?.starInfo?.nickname, 0, 0, "", 0, 0, 0L, 0, 0, null, LiveCommonData.getRoomMode()
                )
                sInfo.previewId = LiveCommonData.getStarId()
                ShowUtils.startLiveActivity(
                    it.context,
                    sInfo, BroadCastRoomActivity::class.java
                )
            }
        }
    }

    private fun isEnterRoomBusy(): Boolean {
        // In room mode entries never count as busy. Otherwise the track is busy while the entry
        // already on it is still playing its animation.
        if (LiveCommonData.isRoomModeActive()) {
            return false
        }
        val v = enterRoomTrack?.getChildAt(0)
        return v?.findViewById<AnimView>(R.id.runInRoomMp4View)?.isRunning() == true
    }

    /**
     * Created lazily from smallGiftTrack's context, so the inflater is the same for every track.
     */
    private fun ensureInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(smallGiftTrack?.context)
        }
    }

    /**
     * 查找赠送相同（接收者，礼物类型，数量）礼物连送的view
     */
    private fun findMatchingSendGiftView(sendGift: Message.SendGiftModel): View? {
        if (this@GiftTrackManager.sendGiftTrack!!.childCount == 0) {
            return null
        }
        // Scans from index 0 and returns the first row whose model has the same receiver, gift,
        // sender and per-send count; the same gift sent with a different count gets its own row.
        for (i in 0 until sendGiftTrack!!.childCount) {
            val v = sendGiftTrack!!.getChildAt(i)
            val tag = v.tag
            if (tag != null && tag is Message.SendGiftModel) {
                val tagModel = tag
                if (tagModel.data.to.id == sendGift.data.to.id &&
                    //礼物ID
                    tagModel.data.gift.id == sendGift.data.gift.id &&
                    //支付用户ID
                    tagModel.data.from.id == sendGift.data.from.id &&
                    //礼物数量
                    tagModel.data.gift.count == sendGift.data.gift.count
                ) {
                    return v
                }
            }
        }
        return null
    }

    /**
     * Only creatId is inflated; the view is not attached (attachToRoot false), so callers add it
     * themselves.
     */
    private fun inflateView(parent: ViewGroup, resId: Int, creatId: Int): View {
        ensureInflater()
        return inflater!!.inflate(creatId, parent, false)
    }

    /**
     * Type 2 picks the king config, 3 the god config, and anything else the star config; returns
     * null when no guard enter config is loaded.
     */
    private fun getGuardStarConfig(type: Int): GuardRoomEnterConfig.StarConfig? {
        val config = PropertiesUtils.getGuardRoomEnterConfig() ?: return null
        var starConfig = config.getStar()
        when (type) {
            2 -> starConfig = config.getKing()
            3 -> starConfig = config.getGod()
        }
        return starConfig
    }

    /**
     * 4:3 screens use 100 dp; 16:9, any other screen or a null screen falls back to 65 dp.
     */
    private fun getSlideOffset(): Int {
        var offset: Int = offsetFor169Screen
        LiveCommonData.getScreen()?.let {
            when (it) {
                Screen.SCREEN_4_3 -> offset = offsetFor43Screen
                Screen.SCREEN_16_9 -> offset = offsetFor169Screen
                else -> {
                }
            }
        }
        return offset
    }

    /**
     * True only when the receiver's audience type relative to the room owner is 4; buildGiftTip
     * then leaves the receiver's name out of the tip.
     */
    private fun isAdminGift(aModelGift: Message.SendGiftModel?): Boolean {
        return if (aModelGift != null) {
            val userType = AudienceUtils.getAudienceType(
                aModelGift.data.to.id, LiveCommonData.getOwnerId(), null
            )
            userType == 4
        } else {
            false
        }
    }

    /**
     * Only String payloads become tips; the picture URL is attached only when non-empty, and the
     * result is broadcast on ISSUE_GIFT_MESSAGE.
     */
    private fun postGiftTip(giftMessageStr: Any?, from: From, picUrl: String?) {
        giftMessageStr ?: return
        if (giftMessageStr !is String) {
            return
        }
        val msgGiftTip = Message.GiftTipString(giftMessageStr)
        picUrl?.let {
            if (TextUtils.isEmpty(it)) {
                return@let
            }
            msgGiftTip.setGiftPicUrl(it)
        }
        msgGiftTip.setFrom(from)
        DataChangeNotification.getInstance().notifyDataChanged(
            IssueKey.ISSUE_GIFT_MESSAGE, msgGiftTip
        )
    }

    /**
     * Collapses quick repeats of the same gift from the same sender into one tip. Example: A sends
     * gift 7 with count 3, so pendingGift is that model and a 2900 ms timer starts; A sends gift 7
     * with count 2 within the window, so the timer is restarted and the count becomes 5; after
     * 2900 ms of silence one tip with x5 is posted.
     */
    private fun queueOrSendGift(giftModel: Message.SendGiftModel?, giftCount: Long) {
        giftModel ?: return
        // A new gift always cancels the pending timer. A different sender or gift first tips the
        // pending gift with its total, is then tipped at once with its own count, and
        // accumulation restarts from nothing.
        if (pendingGift != null) {
            handler?.removeMessages(msgWhatPendingGift)
            val hasFromId = pendingGift!!.data.from.id
            //同一用户连送同一礼物时继续累计，否则立即提示
            if (!(hasFromId == giftModel.data.from.id &&
                        giftModel.data?.gift!!.id == pendingGift?.data!!.gift.id)
            ) {
                buildGiftTip(pendingGift, pendingGift?.data?.gift?.count ?: 0L)
                buildGiftTip(giftModel, giftModel.data?.gift?.count ?: 0L)
                pendingGift = null
                return
            }
        }
        // The callback reads pendingGift's count when it fires, not now, so counts added after
        // this line still reach the tip.
        val msg = android.os.Message.obtain(
            handler
        ) {
            val count = pendingGift?.data?.gift?.count ?: 0L
            buildGiftTip(giftModel, count)
            pendingGift = null
        }
        msg.what = msgWhatPendingGift
        handler?.sendMessageDelayed(msg, sendGiftDelay)

        // On the first gift pendingGift becomes the incoming model itself, so later additions
        // change that model's own gift count.
        if (pendingGift == null) {
            pendingGift = giftModel
        } else {
            pendingGift?.data?.gift?.count = pendingGift?.data?.gift!!.count + giftCount
        }
    }

    /**
     * Skips models whose gift id is missing or 0; otherwise builds the tip text with the count
     * passed in, not the model's own count.
     */
    internal fun buildGiftTip(
        gift: Message.SendGiftModel?,
        giftCount: Long
    ) {
        gift ?: return
        if ((gift.data?.gift?.id ?: 0L) == 0L) {
            return
        }
        var giftMessageStr = if (isAdminGift(gift)) {
            " 送出 ${gift.data.gift.name} icon x$giftCount"
        } else {
            " 送给 ${gift.data.to.nickName} ${gift.data.gift.name} icon x${giftCount}"
        }
        postGiftTip(
            giftMessageStr,
            gift.data.from, GiftUtils.getGiftPicUrl((gift.data?.gift?.id ?: 0L)
            )
        )
    }

    /**
     * The slide-out Runnable is stored on the row under R.string.posting_data and also given to
     * the message as its callback, so handleMessage can look it up by view. When the slide-out
     * ends the row is removed on the view's next frame, and the oldest queued model is shown in
     * the freed slot.
     */
    internal fun postSendGiftTask(child: View) {
        val task = Runnable {
            playSlideOutAnimation(child, object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    child.post {
                        sendGiftTrack?.removeView(child)
                        pendingGiftQueue.poll()?.let { showSendGiftView(it) }
                    }
                }
            })
        }
        val msg = android.os.Message.obtain(
            handler, task
        )
        msg.what = msgWhatSendTask
        msg.obj = child
        child.setTag(R.string.posting_data, task)
        handler?.sendMessageDelayed(msg, sendGiftDelay)
    }

    /**
     * Fades the view out after removeViewDelay (5000 ms); no per-view obj is set, so these timers
     * are cancelled only by clearing all messages.
     */
    internal fun postRemoveView(view: View) {
        val msg = android.os.Message.obtain(
            handler
        ) {
            fadeOutGift(view)
        }
        msg.what = msgWhatRemoveView
        handler?.sendMessageDelayed(msg, removeViewDelay)
    }

    /**
     * Obj is the model itself, so mergeOrQueueGift can cancel exactly this key's timer before
     * posting a new one.
     */
    private fun postGiftTimeout(gift: Message.SendGiftModel, key: String) {
        val msg = android.os.Message.obtain(
            handler
        ) {
            buildGiftTip(gift, gift.data.gift.count)
            giftMap.remove(key)
        }
        msg.what = msgWhatGiftTimeout
        msg.obj = gift
        handler?.sendMessageDelayed(msg, sendGiftDelay)
    }

    /**
     * Puts a gift on the send-gift track, either by reusing a row that matches it or by adding a
     * new row at the top. When no row matches and both slots are taken, the model is queued
     * instead and shown later by postSendGiftTask.
     */
    internal fun showSendGiftView(model: Message.SendGiftModel) {
        sendGiftTrack ?: return
        //查找匹配连接礼物view
        var giftView = findMatchingSendGiftView(model)
        if (giftView == null) {
            val maxShowGiftNum = 2
            if (sendGiftTrack!!.childCount >= maxShowGiftNum) {
                LogUtils.debug(logTag, "位置不足 添加进队列 ")
                // With the queue full, pollLast drops the most recently queued model before this
                // one is appended, so the oldest waiting gifts keep their place.
                if (this.pendingGiftQueue.size >= maxPendingQueue) {
                    this.pendingGiftQueue.pollLast()
                }
                this.pendingGiftQueue.offer(model)
                return
            }
        }
        if (giftView == null) {
            giftView = inflateView(
                sendGiftTrack!!,
                R.string.view_poll_send_gift,
                R.layout.layout_send_gift_track
            )
        }
        LogUtils.debug(
            logTag,
            "跑道倒计时消息清除 " + sendGiftTrack?.indexOfChild(
                giftView
            )
        )
        //清除礼物消失计时
        handler?.removeMessages(msgWhatSendTask, giftView)

        val data = model.data
        val header = giftView.findViewById<RoundImageView>(R.id.imgHeader)
        ImageUtils.loadUrlWithMaxSize(header, data.from.pic, R.drawable.default_user_bg)
        val gift = data.gift
        val picUrl = GiftUtils.getGiftPicUrl(gift?.id ?: 0L)
        ImageUtils.loadUrlWithMaxSize(giftView.findViewById<ImageView>(R.id.imgGift), picUrl, R.drawable.default_gift_icon)
        giftView.findViewById<TextView>(R.id.tvNickName).text = data.from.nickName

        // 【送出×】【大金龙】
        val span = SpannableStringBuilder()
        span.append(applyColorSpan("送出 ", "#ffffff"))
        span.append(applyColorSpan("${data.gift.name}", "#FFFFFF33"))
        giftView.findViewById<TextView>(R.id.tvGiftName)?.text = span
        //礼物数量
        val itemRoot = giftView.findViewById<StrokeTextView>(R.id.tvNumber)
        val frameLayout = itemRoot.layoutParams as RelativeLayout.LayoutParams
        val oldTag = giftView.tag
        // For per-send counts above 1 the count sits in the combo badge and the row counts sends
        // (showCount 1 per send); for a count of 1 the row counts units directly and the badge
        // views are hidden.
        val giftCount = model.data.gift.count
        //连送倍数，与显示数量相乘用于选择背景
        val batterCount: Long
        var showCount = if (isMultiCount(giftCount)) {
            giftView.findViewById<ImageView>(R.id.tvComb).setVisibleWithTag()
            giftView.findViewById<StrokeTextView>(R.id.tvBatterCount).setVisibleWithTag()
            giftView.findViewById<StrokeTextView>(R.id.tvCountx).setVisibleWithTag()
            frameLayout.leftMargin = DisplayUtils.dpToPx(13)
            giftView.findViewById<StrokeTextView>(R.id.tvBatterCount).text =
                model.data.gift.count.toString()
            batterCount = model.data.gift.count
            1L
        } else {
            frameLayout.leftMargin = DisplayUtils.dpToPx(16)
            giftView.findViewById<ImageView>(R.id.tvComb).visibility = View.GONE
            giftView.findViewById<StrokeTextView>(R.id.tvBatterCount).visibility = View.GONE
            giftView.findViewById<StrokeTextView>(R.id.tvCountx).visibility = View.GONE

            val l = giftView.findViewById<RelativeLayout>(R.id.llBatter)
            val fl = l.layoutParams as RelativeLayout.LayoutParams
            fl.leftMargin = -DisplayUtils.dpToPx(10)
            giftView.findViewById<RelativeLayout>(R.id.llBatter).layoutParams = fl
            batterCount = 1L
            giftCount
        }
        // A reused row adds its previous total, stored as a Long on the number view's tag.
        // Example: gift sent with count 10 twice gives showCount 1 then 2, and backgrounds are
        // picked from 10 and then 20.
        if (oldTag != null && oldTag is Message.SendGiftModel) {
            val currentDisplayedCount =
                if (giftView?.tag != null && itemRoot.tag != null && itemRoot.tag is Long) {
                    itemRoot.tag as Long
                } else {
                    0L
                }
            showCount += currentDisplayedCount
        }
        //连送区域缩放并淡入
        playScaleAnimation(giftView.findViewById<RelativeLayout>(R.id.llBatter))
        fadeGift(giftView.findViewById<RelativeLayout>(R.id.llBatter), null, 500, false)
        val bgImg = giftView.findViewById<ImageView>(R.id.imBack)
        // Background tier comes from the row's total units: per-send count times number of sends.
        val bgcode = pickGiftBackground(bgImg, batterCount * showCount)
        // The previous background is stored on rlContent; when it is missing it is set directly,
        // when it changes the background widens from 28 dp to 222 dp over 300 ms, and when it is
        // unchanged nothing is redone.
        val cacheTag = giftView.findViewById<RelativeLayout>(R.id.rlContent).getTag(R.string.posting_data)
        if (cacheTag == null) {
            giftView.findViewById<ImageView>(R.id.imBack).setImageResource(bgcode)
        } else if (cacheTag is Int) {
            if (cacheTag != bgcode) {
                giftView.findViewById<ImageView>(R.id.imBack).setVisibleWithTag()
                giftView.findViewById<ImageView>(R.id.imBack).setImageResource(bgcode)
                val values = ValueAnimator.ofInt(
                    DisplayUtils.dpToPx(28),
                    DisplayUtils.dpToPx(222)
                )
                values.addUpdateListener {
                    val params = giftView.findViewById<ImageView>(R.id.imBack).layoutParams
                    val value = (it.animatedValue as Int)
                    params.width = value
                    giftView.findViewById<ImageView>(R.id.imBack).layoutParams = params
                }
                values.duration = 300
                values.interpolator = LinearInterpolator()
                values.addListener(object : BaseAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator?) {
                        val params =
                            giftView.findViewById<ImageView>(R.id.imBack).layoutParams as RelativeLayout.LayoutParams
                        params.addRule(RelativeLayout.CENTER_VERTICAL)
                        giftView.findViewById<ImageView>(R.id.imBack).layoutParams = params
                        giftView.findViewById<ImageView>(R.id.imBack).setImageResource(bgcode)
                    }
                })
                values.start()
            }
        }

        giftView.findViewById<RelativeLayout>(R.id.rlContent).setTag(R.string.posting_data, bgcode)

        itemRoot.text = showCount.toString()
        // This tag is the running total that the next matching send reads back.
        itemRoot.tag = showCount
        //设置数据tag 可用于数量叠加
        giftView.tag = model

        //点击头像弹出个人中心
        giftView.setOnClickListener {
            if (model.data != null) {
                val info = ChatUserInfo()
                info.id = model.data.from.id
                info.name = model.data.from.nickName
                info.type = model.data.from.type
                info.level = model.data.level
                info.userPic = model.data.from.pic
                info.vipType = model.data.from.vipType
                UserInfoDialogNew(it.context).showOperatePanel(info)
            }
        }

        //已经在跑道中，则不需要
        if (giftView.parent == null) {
            sendGiftTrack?.addView(giftView, 0)
            //滑入动画
            slideAnimator = slideInDecelerate(
                sendGiftTrack!!.findViewById<ImageView>(R.id.imBack),
                object : BaseAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator?) {
                        postSendGiftTask(giftView)
                    }
                },
                400
            )
            //渐变动画
            fadeGift(sendGiftTrack?.findViewById<ImageView>(R.id.imBack), null, 400)

            // The combo area fades in once, when the slide-in passes 92 %; the played flag stops
            // it firing again on later frames.
            slideAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                private var played = false

                override fun onAnimationUpdate(animation: ValueAnimator) {
                    //滑入接近结束时淡入连送区域
                    if (!played && animation.animatedFraction >= 0.92f) {
                        played = true
                        fadeGift(sendGiftTrack?.findViewById<RelativeLayout>(R.id.llBatter), null, 400)
                    }
                }
            })
        } else {
            // A reused row was already showing, so only its slide-out timer is restarted.
            postSendGiftTask(giftView)
        }
    }


    //放大效果动画
    private fun playScaleAnimation(animView: View) {
        //缩放动画
        val animSet = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(animView, "scaleX", 1.5f, 1f),
                ObjectAnimator.ofFloat(animView, "scaleY", 1.5f, 1f) //设置回弹效果
            )
            duration = 500
            interpolator = OvershootInterpolator()
        }
        animSet.start()
    }

    /**
     * Used for live-on tips: after a 1000 ms fade the tip is made INVISIBLE rather than removed.
     * Once every tip is invisible the track is cleared, and the queued tips are replayed through
     * addLiveOnTips.
     */
    private fun fadeOutGift(view: View) {
        val fadeOutAnimAdapter = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).apply {
            duration = 1000
            interpolator = LinearInterpolator()
        }
        val fadeAnimListener = object : BaseAnimatorListener() {
            override fun onAnimationCancel(animation: Animator?) {
                view.visibility = View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animator?) {
                view.visibility = View.INVISIBLE
                //清除
                val queueList = this@GiftTrackManager.liveOnTipsQueue
                var allHide = true
                this@GiftTrackManager.liveOnTipsTrack?.let {
                    val count = it.childCount
                    for (index in 0 until count) {
                        val child = it.getChildAt(index)
                        if (child.visibility != View.INVISIBLE) {
                            allHide = false
                            break
                        }
                    }
                    if (allHide) {
                        it.removeAllViews()
                    }
                }
                // The loop runs once for each tip queued at the start; a replayed tip can join the
                // queue again if the track is full.
                for (i in 0 until queueList.size) {
                    val tail = queueList.poll()
                    if (tail != null) {
                        addLiveOnTips(tail)
                    }
                }
            }
        }
        fadeOutAnimAdapter.addListener(fadeAnimListener)
        fadeOutAnimAdapter.start()
    }

    /**
     * 透明度渐变动画（淡入或淡出）
     */
    fun fadeGift(
        giftView: View?,
        listener: BaseAnimatorListener?,
        duration: Long,
        isFadeOut: Boolean = false
    ) {
        if (giftView == null) {
            return
        }
        val alphaAnim: ObjectAnimator = if (isFadeOut) {
            ObjectAnimator.ofFloat(giftView, "alpha", 1f, 0f)
        } else {
            ObjectAnimator.ofFloat(giftView, "alpha", 0f, 1f)
        }
        alphaAnim.duration = duration
        alphaAnim.interpolator = LinearInterpolator()
        listener?.let {
            alphaAnim.addListener(it)
        }
        alphaAnim.start()
    }


    /**
     * Like fadeGift's fade-out, but over 1500 ms and with a listener the caller must pass in.
     */
    private fun hideGiftAnimation(giftView: View, listener: BaseAnimatorListener) {
        val fadeOutAnimAdapter = ObjectAnimator.ofFloat(giftView, "alpha", 1f, 0f).apply {
            duration = 1500
            interpolator = LinearInterpolator()
        }
        fadeOutAnimAdapter.addListener(listener)
        fadeOutAnimAdapter.start()
    }

    /**
     * 由左到右缓慢移动
     */
    private fun slideInTranslation(
        giftView: View, listener: BaseAnimatorListener
    ): ObjectAnimator {
        val slideAnimAdapter =
            ObjectAnimator.ofFloat(
                giftView,
                "translationX",
                DisplayUtils.dpToPxFloat(-310f),
                DisplayUtils.dpToPxFloat(0f)
            ).apply {
                duration = 1000
                interpolator = LinearInterpolator()
            }

        slideAnimAdapter.addListener(listener)
        slideAnimAdapter.start()
        return slideAnimAdapter
    }

    /**
     * Uses the same path as slideInTranslation but decelerates toward the end; send-gift rows pass
     * 400 ms.
     */
    private fun slideInDecelerate(
        giftView: View, listener: BaseAnimatorListener, time: Long = 1000
    ): ObjectAnimator {
        return ObjectAnimator.ofFloat(giftView, "translationX", DisplayUtils.dpToPxFloat(-310f), DisplayUtils.dpToPxFloat(0f)).apply {
            duration = time
            interpolator = DecelerateInterpolator()
            addListener(listener)
            start()
        }
    }

    /* 滑出动画 **/
    internal fun playSlideOutAnimation(giftView: View, listener: Animation.AnimationListener) {

        //滑出效果
        val slideOutAnim =
            AnimationUtils.createTranslateAnimation(
                0f,
                0f,
                0f,
                DisplayUtils.dpToPxFloat(-50f),
                290,
                false
            )
        slideOutAnim.setAnimationListener(listener)
        giftView.startAnimation(slideOutAnim)
        slideOutAnim.start()
        //同时执行渐隐
        fadeGift(giftView, null, 290, true)
    }

    /**
     * Values above 1 count as multi; 0 and 1 do not.
     */
    internal fun isMultiCount(number: Long): Boolean {
        return number > 1L
    }

    /**
     * Clears the small and send-gift tracks and the overflow queue, then sets margins from height.
     * Example at density 2: height 600 gives a small-track top margin of 600 + 2 + 148 = 750 px,
     * and the enter-room top margin of 600 - 60 = 540 px.
     */
    fun updateLayoutMargins(height: Int) {
        smallGiftTrack?.removeAllViews()
        sendGiftTrack?.removeAllViews()
        pendingGiftQueue.clear()

        var smallGiftTopOffset = height + trackSpacing + topOffset
        var smlp = smallGiftTrack!!.layoutParams as RelativeLayout.LayoutParams
        smlp.topMargin = smallGiftTopOffset

        val lp = sendGiftTrack!!.layoutParams as RelativeLayout.LayoutParams
        lp.bottomMargin = DisplayUtils.getScreenHeight() - topOffset - height
        val elp = enterRoomTrack!!.layoutParams as RelativeLayout.LayoutParams
        elp.topMargin = height - DisplayUtils.dpToPx(30)
    }


    /**
     * 清空
     */
    fun clearAll() {
        enterRoomTrack?.let {
            val animView = enterRoomTrack?.findViewById<AnimView>(R.id.runInRoomMp4View)
            animView?.stopPlay()
        }
        smallGiftTrack?.removeAllViews()
        sendGiftTrack?.removeAllViews()
        liveOnTipsTrack?.removeAllViews()
        enterRoomTrack?.removeAllViews()
        enterRoomTime = 0L
        liveOnTipsQueue.clear()
        giftMap.clear()
        pendingGiftQueue.clear()
        roomGiftPlayManager.clearAll()
        pendingGift = null
        //移除任务
        handler?.removeCallbacksAndMessages(null)
        slideAnimator?.cancel()
        slideAnimator?.removeAllUpdateListeners()
    }

    /**
     * clearAll runs first so that no handler callback touches views after the observer and the
     * room gift player are torn down.
     */
    fun onDestroy() {
        clearAll()
        DataChangeNotification.getInstance().removeObserver(this)
        roomGiftPlayManager.onDestroy()
        localHandler.removeCallbacksAndMessages(null)
    }

    fun unregisterObserver() {
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * 计时消除任务
     */
    override fun handleMessage(msg: android.os.Message): Boolean {
        if (msg.what == msgWhatSendTask) {
            val taskView = msg.obj
            if (taskView != null) {
                handler?.removeMessages(msgWhatSendTask, taskView)
                if (taskView is View) {
                    val runnable = taskView.getTag(R.string.posting_data)
                    if (runnable != null) {
                        (runnable as Runnable).run()
                    }
                }
            }
        }
        return true
    }


    /**
     * ROOMGIFT_SHOW raises the small track by the slide offset and the send-gift track by half of
     * it, and DISMISS undoes this, so the two must arrive in pairs or the margins drift.
     */
    override fun onDataChanged(issue: IssueKey, data: Any?) {
        if (issue == IssueKey.ISSUE_ROOMGIFT_SHOW) {
            val slp = smallGiftTrack!!.layoutParams as RelativeLayout.LayoutParams
            slp.topMargin = slp.topMargin - getSlideOffset()

            val mlp = sendGiftTrack!!.layoutParams as RelativeLayout.LayoutParams
            mlp.bottomMargin = mlp.bottomMargin + getSlideOffset() / 2

        } else if (issue == IssueKey.ISSUE_ROOMGIFT_DISMISS) {
            val slp = smallGiftTrack!!.layoutParams as RelativeLayout.LayoutParams
            slp.topMargin = slp.topMargin + getSlideOffset()

            val mlp = sendGiftTrack!!.layoutParams as RelativeLayout.LayoutParams
            mlp.bottomMargin = mlp.bottomMargin - getSlideOffset() / 2

        } else if (IssueKey.ISSUE_STAR_LIVE_ON_TIPS == issue) {
            if (data is StarLiveOnTips) {
                data.starInfo?.let {
                    if (FollowedStarUtils.isFollowedStar(it.uid)) {
                        this.addLiveOnTips(data)
                    }
                }
            }
            return
        }
        if (data == null) return
        // Gifts outside the shown target or with the marquee off only become merged tips. Totals
        // that are negative or above RoomConstant.codeLong reach the track only when between
        // codeLong and maxLong inclusive; other totals reach the track when the current user sent
        // them and otherwise go through queueOrSendGift.
        if (issue == IssueKey.MESSAGE_PARSE_GIFT_NOTIFY && data is Message.SendGiftModel) {
            //判断是否显示送给谁的礼跑道
            if (!(LiveCommonData.isGiftTrackTarget(data.data.to.id) && LiveCommonData.isGiftMarquee())) {
                mergeOrQueueGift(data)
                return
            }
            val totalPrice = data.data.gift.coinPrice * data.data.gift.count
            if (0L > totalPrice || RoomConstant.codeLong < totalPrice) {
                if (RoomConstant.codeLong > totalPrice || RoomConstant.maxLong < totalPrice) {
                    mergeOrQueueGift(data)
                } else {
                    showSendGiftView(data)
                }
            } else if (data.data.from.id == UserUtils.getUserId()) {
                showSendGiftView(data)
            } else {
                queueOrSendGift(data, data.data.gift.count)
            }
        } else if (issue == IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE && data is Message.EnterRoomModel) {
            // The current user's own entry is delayed by 2000 ms (enterRoomDelay twice); other
            // entries show at once.
            if (UserUtils.getUserId() == data.data.userId) {
                handler?.postDelayed({ showEnterRoom(data) }, enterRoomDelay * 2)
            } else {
                showEnterRoom(data)
            }
        }
    }

    /**
     * 合并或者添加最近礼物
     */
    private fun mergeOrQueueGift(gift: Message.SendGiftModel) {
        // Same-key gifts within 2900 ms of the last one add into the first stored model, and the
        // timeout is restarted. Example: A to B gift 7 with count 1, then count 2, becomes one tip
        // with x3 after the quiet period.
        val fromId = gift.data.from.id
        val toId = gift.data.to.id
        val giftId = gift.data.gift.id
        val giftKey = "$fromId-$toId-$giftId"
        giftMap[giftKey]?.let {
            handler?.removeMessages(msgWhatGiftTimeout, it)
            it.data.gift.count += gift.data.gift.count
            postGiftTimeout(it, giftKey)
        } ?: let {
            giftMap[giftKey] = gift
            postGiftTimeout(gift, giftKey)
        }
    }

    /**
     * Tiers by total: 1..9 gives bg_5, then one tier per ten up to 40..49, and 50 or more gives
     * bg_50; 0 or negative totals keep the bg_5 default.
     */
    private fun pickGiftBackground(view: View, count: Long): Int {
        var background: Int = R.drawable.icon_gift_bg_5
        if (count in 1..9) {
            background = R.drawable.icon_gift_bg_5
        } else if (count in 10..19) {
            background = R.drawable.icon_gift_bg_10
        } else if (count in 20..29) {
            background = R.drawable.icon_gift_bg_20
        } else if (count in 30..39) {
            background = R.drawable.icon_gift_bg_30
        } else if (count in 40..49) {
            background = R.drawable.icon_gift_bg_40
        } else if (count > 49) {
            background = R.drawable.icon_gift_bg_50
        }
        return background
    }


    /**
     * Plays the entrant's car animation from the file path stored as the dress-up's carGif, and
     * gives up when there is none. A new child is added only if the track is not busy; while
     * another entry is playing, the current user's own entry stops it, and either way this call
     * returns without playing anything.
     */
    private fun showEnterRoom(model: Message.EnterRoomModel) {
        val data = model.data
        val decorator = data.decorator
        val dressUp = Cache.findDressUpById(decorator.car)
        val carId = dressUp?.carGif ?: ""
        if (TextUtils.isEmpty(carId)) {
            LogUtils.error(logTag, "处理进场信息 carId == null")
            return
        }
        enterRoomTrack?.let {

            it.parent

            it.visibility = View.VISIBLE
            val child = inflateView(
                it,
                R.string.view_poll_in_room,
                R.layout.layout_in_room_track
            )
            enterRoomTime = System.currentTimeMillis()
            // Busy is checked before the new child is added, so it reflects only the entry that is
            // already showing.
            val busy = isEnterRoomBusy()
            // The child is added only while the track is attached to a ViewGroup and not busy.
            if (it.parent is ViewGroup) {
                if (child.parent == null && !busy) {
                    it.addView(child, 0)
                }
            }
            // When busy, the player looked at is the one in the existing top child, not the new
            // one.
            val animView = (if (busy) it.getChildAt(0) else child)?.findViewById<AnimView>(R.id.runInRoomMp4View)
            if (busy) {
                //替换
                val currentPlayUserId = UserUtils.getUserId()
                val enterRoomUserId = model.data?.userId
                if (animView != null && animView!!.isRunning()) {
                    if (currentPlayUserId == enterRoomUserId) {
                        animView.stopPlay()
                        LogUtils.info(
                            logTag,
                            "self enter room , stop current enter room mp4"
                        )
                    } else {
                        LogUtils.info(
                            logTag,
                            "enter room mp4 is playing ,skip this one ..."
                        )
                        return
                    }
                }
                return
            }
            //点击头像弹出个人中心
            val enterRoomModel = model
            child.setOnClickListener {
                val roomData = enterRoomModel.data
                if (roomData != null) {
                    val info = ChatUserInfo()
                    info.id = roomData.userId
                    info.name = roomData.name
                    info.type = roomData.userType
                    info.level = roomData.level
                    info.userPic = roomData.userPic
                    info.vipType = roomData.vipType
                    UserInfoDialogNew(it.context).showOperatePanel(info)
                }
            }
            val img = FetchData(
                "", "", "", "", ""
            )
            //动画文字：欢迎 + 用户名
            val enterData = enterRoomModel.data
            if (enterData != null) {
                val name = enterData.name
                val picUrl = enterData.userPic
                img.imgUser = picUrl
                // Names longer than 8 characters keep 7 and add "..."; a 10-character name becomes
                // 7 characters plus the ellipsis.
                val showName = if (name.length > 8) {
                    name.substring(0, 7) + "..."
                } else {
                    name
                }
                img.textUser = "欢迎  $showName"
            }
            animView?.visibility = View.VISIBLE
            val inRoomAnim = object : IAnimListener {
                override fun onVideoStart() {
                }

                override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
                }

                // Completion and failure both hide the player and remove the child on
                // localHandler, which frees the track for the next entry.
                override fun onVideoComplete() {
                    localHandler.post {
                        animView?.visibility = View.GONE
                        enterRoomTrack?.removeView(child)
                    }
                }

                override fun onVideoDestroy() {
                }

                override fun onFailed(errorType: Int, errorMsg: String?) {
                    localHandler.post {
                        animView?.visibility = View.GONE
                        enterRoomTrack?.removeView(child)
                    }
                }
            }
            // The listener, the avatar and name data, and the start request are posted together so
            // they run in that order, after the child has been added.
            localHandler.post {
                animView?.setAnimListener(inRoomAnim)
                animView?.setFetchResource(img)
                animView?.startPlay(File(carId))
            }

        }
    }
}
