/*
 * Shows a live room's chat feed in a bottom-anchored RecyclerView, fed by RoomMessageControl
 * callbacks, notification-center issues and incoming IM text messages. onMessage turns each
 * payload into a ChatItemModel through messageControl.buildSpans. It then inserts the model
 * directly or, for mergeable entry messages, queues it in pendingMessages for the task Runnable to
 * drain about once a second. Any insert first drops a merged entry sitting at the list end.
 * scrollState and isBottom decide whether a new item auto-scrolls or shows the jump-to-bottom
 * button, and mentions of the current user wait in remindQueue for the jump-to-mention button.
 * Room lifecycle calls register or remove the observers and IM listener, and roomDataLoad or a
 * room switch clears the queues, adapter and buttons.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.room.FeedAdapter
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.RoomAnnouncementResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.im.MessageUtils
import com.welnotix.android.framework.support.im.OnImReceiveMessageListener
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.LiveMessageParseUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.MessageSendUtils
import com.welnotix.android.widget.RecyclerViewAtViewPager2
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.live.chat.RoomMessageControl
import com.welnotix.android.widget.live.chat.mobile_spannable_string.ChatItemModel
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

import io.rong.message.TextMessage

import java.util.LinkedList

/**
 * Chat feed view that is also the RoomMessageControl callback, a notification observer, a room
 * lifecycle proxy and an IM receive listener, so every message source ends in onMessage or
 * insertMessage on this one adapter.
 */
class RoomFeedMessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), RoomMessageControl.MessageCallback, OnDataChangeObserver, ControllerProxy, OnImReceiveMessageListener {

    private val logTag = "RoomFeedMessageView"
    /**
     * 列表布局实现
     */
    private var adapter = FeedAdapter()
    /**
     * Bound to the looper of the thread that builds the view; the merge task, announcement items
     * and history reordering all run through it, so clearing its queue cancels them together.
     */
    private var uiHandler = Handler()
    /**
     * Built in init with this view as callback; a null value, or a null span array from it, makes
     * onMessage drop the message.
     */
    private var messageControl: RoomMessageControl? = null
    /**
     * When true, onMessage discards entry messages that are not counted as the user's own.
     */
    var filterShow: Boolean = false
    /**
     * Stored by setPPZhiboInit and run by roomStartLoad in place of registering observers and the
     * IM listener.
     */
    var ppInit: (() -> kotlin.Unit)? = null
    var isPPZhibo: Boolean = false

    /**
     * Reset on each onMessage call; true for the user's own entry or for an entry with
     * vipHidingFlag 1.
     */
    var me: Boolean = false
    /**
     * Reset on each onMessage call; true routes the model to pendingMessages instead of inserting
     * it at once.
     */
    var enter: Boolean = false
    /**
     * Latest own or hidden entry model, moved back to the list end once history has loaded.
     */
    var enterModel: ChatItemModel? = null

    // 记录待应用的聊天区上边距，关闭消息栏时再设置
    var topMargin = 0

    // 记录 recyclerview 当前滑动状态
    var scrollState = 0

    // 记录是否滑动到最底部
    var isBottom = false

    // 请求公告
    var requestAnnouncement = false

    // 循环任务
    var task: Runnable
    /**
     * 入场合并消息队列
     */
    private val pendingMessages: LinkedList<ChatItemModel> = LinkedList()

    /**
     * FIFO of items that mention the current user; each toRemind click consumes the oldest one.
     */
    private var remindQueue = LinkedList<ChatItemModel>()

    init {
        // Registers for the current room mode so the roomStartLoad, roomStopLoad, roomDataLoad and
        // roomDestoryLoad callbacks reach this view.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.layout_room_feed_message, this, true)

        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // Keeps the right 24% of the screen free; on a 1080 px wide screen, 1080 × 0.24 = 259.2,
        // truncated to 259 px.
        lp.rightMargin = (DisplayUtils.getScreenWidth() * 0.24f).toInt()

        val rootView: RelativeLayout = findViewById(R.id.root)
        rootView.layoutParams = lp

        val recyclerView = findViewById<RecyclerViewAtViewPager2>(R.id.recyclerMessage)
        recyclerView?.apply {
            val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // Items fill from the bottom, so a short feed sits against the lower edge like a chat.
            layoutManager.stackFromEnd = true
            isNestedScrollingEnabled = false
            isFocusableInTouchMode = false
            setLayoutManager(layoutManager)
            // Change animations are off with zero duration, so notifyDataSetChanged after a follow
            // redraws rows without a cross-fade.
            setHasFixedSize(true)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            (itemAnimator as SimpleItemAnimator).changeDuration = 0
            // The label is needed because a plain adapter inside apply would name the
            // RecyclerView's own property.
            this.adapter = this@RoomFeedMessageView.adapter
        }

        // Uses the application context so the control does not hold onto the activity.
        messageControl = RoomMessageControl(context.applicationContext, this)
        val split = findViewById<RoundTextView>(R.id.toRemind)
        val sp = SpannableString(split.text)
        // Colours the characters at indexes 2 and 3 (end 4 is exclusive); the layout text must be
        // at least four characters long or setSpan throws.
        sp.setSpan(ForegroundColorSpan(Color.parseColor("#FF504d")), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        split.text = sp
        initListeners()
        // During construction the view has no layout params yet, so this returns early;
        // ISSUE_IS_NEWUSER_ROLE applies the margin later.
        updateBottomMargin()

        // New items are added at the head, so pollLast takes the oldest waiting entry. After
        // inserting it, enqueueMessage() schedules the next run one second later, and a run that
        // finds the queue empty stops the chain. Example: A arrives on an empty queue and is shown
        // at once; B and C arrive within the second, giving [C, B]; the next run shows B, which
        // replaces A if A is still the last item.
        task = Runnable {
            if (pendingMessages.size > 0) {
                val model = pendingMessages.pollLast()
                insertMessage(model)
                enqueueMessage()
            }
        }

        /**
         * 当前处于最底部
         */
        isBottom = true
    }

    /**
     * 已经请求过公告，就不在请求了
     */
    private fun requestAnnouncement() {
        // Runs once per room; roomDataLoad and ISSUE_NOTIFY_SCROLL_CHANGE_ROOM reset the flag.
        if (requestAnnouncement) return
        requestAnnouncement = true

        // The flag is already set here, so skipping because either UserUtils check is true also
        // skips any later try in this room.
        if (UserUtils.isWithinTwoDayWindow() || UserUtils.isFeatureEnabled()) {
            return
        }

        // Captured so a reply that arrives after a room change can be recognised and ignored.
        val starId = LiveCommonData.getStarId()

        val url = APIConfig.getCryoliteApiV2Url()
        RetrofitManager.getApiService(url, ApiV2Service::class.java)
                .informs(starId)
                .enqueue(object : RequestCallback<RoomAnnouncementResult> {
                    override fun onRequestSuccess(result: RoomAnnouncementResult?) {
                        // Drops the result when the star has changed while the request was in
                        // flight.
                        if (starId != LiveCommonData.getStarId()) return

                        val nowTime = System.currentTimeMillis()
                        result?.items?.forEach { content ->
                            if (nowTime < content.begin_time) return@forEach
                            // An end_time below 1 means no end: with end_time 0 an item never
                            // expires, while end_time 5000 expires once the clock passes 5000.
                            if (nowTime > content.end_time && content.end_time >= 1) return@forEach

                            // 房间等级判断
                            val roomMinLevel: Long
                            val roomMaxLevel: Long
                            // room_level_up of 0 or less means no room-level limit (0 to
                            // Long.MAX_VALUE); otherwise both bounds are the levels of the
                            // configured star level infos, checked inclusively.
                            if (content.room_level_up > 0) {
                                roomMinLevel = LevelUtils.getStarLevelInfo(content.room_level_down).getLevel()
                                roomMaxLevel = LevelUtils.getStarLevelInfo(content.room_level_up).getLevel()
                            } else {
                                roomMinLevel = 0
                                roomMaxLevel = Long.MAX_VALUE
                            }
                            val starLevel = LiveCommonData.getStarLevel()
                            if (starLevel < roomMinLevel || starLevel > roomMaxLevel) {
                                return@forEach
                            }

                            // 用户等级判断
                            val userMinLevel: Long
                            val userMaxLevel: Long
                            // Same rule for the viewer: user_level_up of 0 or less removes the
                            // limit, otherwise the range is inclusive of both ends.
                            if (content.user_level_up > 0) {
                                userMinLevel = LevelUtils.getLevelInfo(content.user_level_down).getLevel()
                                userMaxLevel = LevelUtils.getLevelInfo(content.user_level_up).getLevel()
                            } else {
                                userMinLevel = 0
                                userMaxLevel = Long.MAX_VALUE
                            }
                            val userLevel = UserUtils.getUserLevel()
                            if (userLevel < userMinLevel || userLevel > userMaxLevel) {
                                return@forEach
                            }

                            // Posted so the feed changes on the handler's thread whatever thread
                            // delivers the callback; each matching item becomes its own feed
                            // message.
                            uiHandler.post {
                                onMessage(content, 0)
                            }
                        }
                    }

                    // Failures are ignored, and the flag stays set, so there is no retry in this
                    // room.
                    override fun onRequestFailure(result: RoomAnnouncementResult?) {

                    }
                })
    }

    private fun initListeners() {
        val recyclerView = findViewById<RecyclerViewAtViewPager2>(R.id.recyclerMessage)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Refreshed on every scroll so onScrollStateChanged can tell whether the last item is
            // in view.
            private var lastVisiblePosition: Int = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                if (layoutManager != null) {
                    // Counts only a fully visible row, so a half-shown last message does not count
                    // as reaching the bottom.
                    lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
                }
            }

            private fun findMaxPosition(positions: IntArray): Int {
                var max = positions[0]
                for (i in 1 until positions.size) {
                    if (positions[i] > max) {
                        max = positions[i]
                    }
                }
                return max
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollState = newState
                // Any state change clears isBottom; it becomes true again only when the list
                // settles on the last item.
                isBottom = false

                val layoutManager = recyclerView.layoutManager!!
                val visibleCount = layoutManager.childCount
                val totalCount = layoutManager.itemCount
                // Example: 20 items with the last fully visible position 19 meets 19 >= 20 - 1, so
                // the list counts as at the bottom. An empty list has no children and never
                // passes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && visibleCount > 0 && lastVisiblePosition >= totalCount - 1) {
                    val toBottom = findViewById<RoundTextView>(R.id.toBootom)
                    toBottom.visibility = View.GONE
                    isBottom = true
                    // Posted, so the mention button hides after the current frame.
                    post {
                        findViewById<RoundTextView>(R.id.toRemind).visibility = View.GONE
                    }
                }
            }
        })

        //跳转至底部
        findViewById<RoundTextView>(R.id.toBootom).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // Defaults to the adapter's last index.
                scrollToPosition()
                findViewById<RoundTextView>(R.id.toBootom).visibility = View.GONE
                isBottom = true
                // 0 equals SCROLL_STATE_IDLE, so the next insertMessage auto-scrolls again.
                scrollState = 0

                SensorsAutoTrackUtils.getInstance().trackEvent("A087b058")
            }
        })

        //跳转至未处理的@消息
        findViewById<RoundTextView>(R.id.toRemind).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // Takes the oldest pending mention. When it is no longer in the adapter (index
                // -1), no scroll happens, but the button still hides if the queue is now empty.
                remindQueue?.let {
                    val message = remindQueue.poll()
                    message?.let {
                        val index = adapter.indexOfMessage(message)

                        LogUtils.debug(logTag, "滑动位置 index$index")
                        if (index == -1) {
                            hideRemindIfEmpty()

                            return@let
                        }
                        scrollToPosition(index)
                        hideRemindIfEmpty()
                    }
                }

                SensorsAutoTrackUtils.getInstance().trackEvent("A087b013")
            }
        })
    }

    /**
     * 是否跳转消息，需要队列起来看
     */
    private fun checkRemind(msg: ChatItemModel, insertModule: Int) {
        // Queues a mention only for a live received message (insertModule 0) addressed to the
        // current user with isRemind set, when the feed holds more than 10 items and msg.flag is
        // false. It runs for every insert, including auto-scrolled ones.
        val payload = msg.payload
        if (insertModule == 0 && payload is Message.ReceiveModel) {
            if (payload.to != null && payload.to.id == UserUtils.getUserId()
                    && payload.to.isRemind() && adapter.itemCount > 10 && !msg.flag) {

                remindQueue.add(msg)
                findViewById<RoundTextView>(R.id.toRemind).visibility = View.VISIBLE
                findViewById<RoundTextView>(R.id.toBootom).visibility = View.GONE
            }
        }
    }

    private fun hideRemindIfEmpty() {
        // Hides the mention button only once every queued mention has been consumed.
        if ((remindQueue?.size ?: 0) <= 0) {
            findViewById<RoundTextView>(R.id.toRemind).visibility = View.GONE
        }
    }

    /**
     * Every key routes to onDataChanged, and keys without their own branch there go to
     * messageControl.dispatchMessage. roomStartLoad calls this; roomStopLoad and
     * ISSUE_ROOM_ONDESTORY undo it.
     */
    private fun registerObservers() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_HISTORY_LIST_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_SHARE_AWARDS_MSG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.SLOT_WIN_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.SHOOT_WIN_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_PROGRESS_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SPOOF_VIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_TEMPLATE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.RECOVER_SHUT_UP, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_JOIN_GROUP_TIP, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.FORCE_KISS_ING_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_ADD_ADMIN, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_DEL_ADMIN, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GIFT_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.WEB_SOCKET_RECONNECT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.SHUTUP_ROOM_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GOD_OF_WEALTH_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.PUBLIC_MESSAGE_REMIND, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.PUBLIC_SHENHAO_FEED_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_BROADCAST_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTICE_RECOMM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SOCKET_CONNECT_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_LIVE_ON_TIPS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_IS_NEWUSER_ROLE, this).addObserver(IssueKey.ISSUE_CLOSE_MESSAGE_VIEW, this)
    }

    override fun onMessage(message: Any?, insertModule: Int) {

        /**
         * 是否是进房消息
         */
        enter = false
        /**
         * 是否是自己的进房消息
         */
        me = false
        // Only entry-room messages are classified; all other payloads pass straight to insertion
        // with enter and me false.
        if (message != null && message is Message.EnterRoomModel) {
            val data = message.data
            // Needs a positive current user id, so a user id of 0 on both sides does not count as
            // the user's own entry.
            me = data.userId == UserUtils.getUserId() && UserUtils.getUserId() > 0
            val vipHidingFlag = data.vipHidingFlag
            // A hidden VIP entry is treated like the user's own, so it is never merged and is kept
            // as enterModel.
            if (vipHidingFlag == 1) {
                me = true
            }
            if (filterShow && !me) {
                return
            }
            if (!me) {
                if (data.userId != 0L) {
                    val sinfo = data.groupInfo
                    // groupInfo must be non-null here. An entry is merged only when group level is
                    // below 1, user level is below 10 and it is not hidden; for example level 12
                    // inserts directly, level 5 with group level 0 merges.
                    if (!(sinfo!!.groupLevel >= 1 || data.level >= 10 || vipHidingFlag == 1)) {
                        enter = true
                        message.isMerge = true
                    }
                } else {
                    // Entries with user id 0 are always merged.
                    enter = true
                    message.isMerge = true
                }
            }
        }

        val model = ChatItemModel()
        val array = messageControl?.buildSpans(message) ?: return
        model.payload = message
        model.builderArray = array
        //隐身人进房显示到最后底部
        if (me) {
            enterModel = model
        }
        // Merged entries go through the one-per-second queue; everything else is inserted at once
        // with its insertModule.
        if (enter) {
            enqueueMessage(model)
        } else {
            insertMessage(model, insertModule)
        }
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        LogUtils.debug(logTag, "onDataChanged $issue")
        when (issue) {
            IssueKey.ISSUE_GET_HISTORY_LIST_SUCCESS -> {
                // Posted so the reorder runs after work already queued on uiHandler.
                uiHandler.post {
                    LogUtils.debug(logTag, "start add history")
                    //将入场信息移动到尾部
                    if (enterModel != null) {
                        if (adapter != null) {
                            // Removed and re-added so the user's own entry ends up below the
                            // loaded history.
                            adapter!!.removeMessage(enterModel!!)
                        }
                        insertMessage(enterModel!!)
                        LogUtils.debug(logTag, "add history success")
                    }
                }
            }
            IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS -> {
                // Star info arrival triggers the announcement request, which itself guards against
                // repeats.
                requestAnnouncement()
            }
            IssueKey.ISSUE_ROOM_ONDESTORY -> {
                DataChangeNotification.getInstance().removeObserver(this)
                uiHandler.removeCallbacksAndMessages(null)
                // handler is the view's attached handler and is null when the view is not
                // attached.
                handler?.removeCallbacksAndMessages(null)
            }
            IssueKey.ADD_FOLLOWING_SUCCESS ->
                // 刷新 是否已关注
                adapter.notifyDataSetChanged()

            // Re-broadcast under INPUT_METHOD_OPENED with the same user; this view observes that
            // key too, so it returns through the else branch to messageControl.
            IssueKey.PUBLIC_MESSAGE_REMIND -> {
                if (data is ChatUserInfo) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_OPENED, data)
                }
            }
            // Same reset as roomDataLoad for a room switch, except that the recent-chat cache is
            // kept.
            IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM -> {
                requestAnnouncement = false
                uiHandler.removeCallbacksAndMessages(null)
                pendingMessages.clear()
                remindQueue.clear()
                adapter.clear()
                findViewById<RoundTextView>(R.id.toBootom).visibility = View.GONE
                findViewById<RoundTextView>(R.id.toRemind).visibility = View.GONE
            }
            IssueKey.ISSUE_MOBILE_SOCKET_CONNECT_SUCCESS -> {
                if (LiveCommonData.isRoomVisible()) {
                    // History is requested only while the room is visible.
                    MessageSendUtils.requestHistory()
                }
            }
            IssueKey.ISSUE_IS_NEWUSER_ROLE -> updateBottomMargin()

            IssueKey.ISSUE_CLOSE_MESSAGE_VIEW ->
                // 关闭底条
                if (topMargin != 0) {
                    setMessageViewTopMargin(topMargin)
                    topMargin = 0
                }
            else -> messageControl?.dispatchMessage(issue, data)
        }
    }

    fun setPPZhiboInit(init: () -> kotlin.Unit) {
        ppInit = init
        isPPZhibo = true
        // Pauses messageControl and makes roomStartLoad run init instead of registering listeners.
        messageControl?.setPaused(true)
    }

    override fun roomStartLoad() {
        if (isPPZhibo) {
            this.ppInit?.invoke()
        } else {
            registerObservers()
            ImHelper.addListener(this)
        }
    }

    override fun roomStop() {
        super.roomStop()
    }

    override fun roomStopLoad() {
        // Cancels pending merge runs and posts, then detaches from both message sources.
        uiHandler.removeCallbacksAndMessages(null)
        DataChangeNotification.getInstance().removeObserver(this)
        ImHelper.removeListener(this)
    }

    override fun roomDestoryLoad() {
        uiHandler.removeCallbacksAndMessages(null)
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * 清理房间记录
     */
    override fun roomDataLoad(refresh: Boolean) {
        requestAnnouncement = false
        uiHandler.removeCallbacksAndMessages(null)
        pendingMessages.clear()
        remindQueue.clear()
        findViewById<RoundTextView>(R.id.toBootom).visibility = View.GONE
        findViewById<RoundTextView>(R.id.toRemind).visibility = View.GONE
        adapter.clear()
        Cache.removeCacheKey(ObjectCacheID.RECENT_CHAT_USER.name + UserUtils.getUserId())
    }

    fun updateTopMargin(height: Int) {
        // Example: height 120 px with topOffset 0 and 8 dp at density 3 (24 px) gives 144 px.
        val margin = height + topOffset + DisplayUtils.dpToPx(8)
        // While BroadCastRoomActivity.removeView is true, the margin is only stored and applied on
        // ISSUE_CLOSE_MESSAGE_VIEW.
        if (BroadCastRoomActivity.removeView) {
            topMargin = margin
        } else {
            setMessageViewTopMargin(margin)
        }
    }

    /**
     * Acts only when the parent gives ConstraintLayout params: it forces full height, sets the top
     * margin and reassigns the params to request a layout. Otherwise nothing changes.
     */
    fun setMessageViewTopMargin(margin: Int) {
        val old = layoutParams
        val oldConstraint = old as? ConstraintLayout.LayoutParams
        oldConstraint?.height = ConstraintLayout.LayoutParams.MATCH_PARENT
        (layoutParams as? ConstraintLayout.LayoutParams)?.topMargin = margin
        oldConstraint?.let { layoutParams = it }
    }

    override fun onReceived(message: io.rong.imlib.model.Message, left: Int, hasPackage: Boolean, offline: Boolean): Boolean {
        // Only TextMessage content is handled; the return value is false in every case.
        if (message.content !is TextMessage) return false

        post {
            val content = (message.content as TextMessage).content
            // senderUserId must be numeric text, or toLong throws inside the posted block.
            val userId = message.senderUserId.toLong()
            // Builds a received model from the sender to the current user and passes it to
            // LiveMessageParseUtils rather than inserting it here.
            LiveMessageParseUtils.parseMessage(true,
                    MessageUtils.buildReceiveModel(userId, UserUtils.getUserId(), content, message.messageId))
        }
        return false
    }

    private fun insertMessage(itemModel: ChatItemModel, insertModule: Int = 0) {
        //这里需要先去除合并消息
        if (adapter.itemCount > 0) {
            val lastItem = adapter.getLastMessage()
            if (lastItem.payload is Message.EnterRoomModel && (lastItem.payload as Message.EnterRoomModel).isMerge) {
                adapter.removeMessage(lastItem)
            }
        }
        adapter.addMessage(itemModel)
        // Auto-scrolls only when the list was at the bottom and idle; otherwise the jump-to-bottom
        // button appears once there are more than 10 items (11 or more).
        if (isBottom && isScrollIdle) {
            scrollToPosition()
        } else {
            if (adapter.itemCount > 10) {
                findViewById<RoundTextView>(R.id.toBootom).visibility = View.VISIBLE
            }
            checkRemind(itemModel, insertModule)
            return
        }
        checkRemind(itemModel, insertModule)
    }

    fun scrollToPosition(position: Int = adapter.getLastIndex()) {
        val recyclerView = findViewById<RecyclerViewAtViewPager2>(R.id.recyclerMessage)
        recyclerView?.let {
            var manager = recyclerView?.layoutManager
            if (manager != null && manager is LinearLayoutManager) {
                // Offset 0 aligns the target row with the top edge of the list.
                manager?.scrollToPositionWithOffset(position, 0)
            }
        }
    }

    private val isScrollIdle: Boolean get() = scrollState == RecyclerView.SCROLL_STATE_IDLE

    /**
     * 将合并后的入场消息加入到消息队列
     */
    fun enqueueMessage(message: ChatItemModel? = null) {
        message?.apply {
            if (pendingMessages.isEmpty()) {
                pendingMessages.addLast(message)
                uiHandler.let { uiHandler.post(task) }
                return
            }
            pendingMessages.apply {
                // With 100 waiting, the head, which is the newest waiting entry, is dropped before
                // this one takes its place, so the count stays at 100 and older entries keep their
                // turn.
                if (pendingMessages.size > 99) {
                    pendingMessages.pollFirst()
                }
                pendingMessages.addFirst(message)
            }
        }

        // A null argument, or an addition to a non-empty queue, schedules the task one second
        // later; the empty-queue case has already returned after posting it at once.
        uiHandler.let { uiHandler.postDelayed(task, 1000L) }
    }


    fun updateBottomMargin() {
        val old = layoutParams
        if (old !is ConstraintLayout.LayoutParams) return

        val biAudioBottomMargin = DisplayUtils.dpToPx(50)
        var newBottomMargin = DisplayUtils.dpToPx(50)
        // Special mode gets 100 dp; a viewer who is not the owner gets 88 dp when the UserUtils
        // window check is true; otherwise 50 dp.
        if (LiveCommonData.getRoomMode() == LiveCommonData.MODE_SPECIAL) {
            newBottomMargin = DisplayUtils.dpToPx(100)
        } else if (!LiveCommonData.isOwnerMe()) {
            if (UserUtils.isWithinTwoDayWindow()) {
                newBottomMargin = DisplayUtils.dpToPx(88)
            }
        }
        // Params are reassigned only when the margin actually changes, which avoids a needless
        // layout request.
        if (old.bottomMargin != newBottomMargin) {
            old.bottomMargin = newBottomMargin
            layoutParams = old
        }
    }
}
