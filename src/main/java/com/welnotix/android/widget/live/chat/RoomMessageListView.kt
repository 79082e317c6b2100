/*
 * Chat list for a live room built on a RecyclerView: it keeps one public message list plus one
 * private list per conversation partner, and swaps which list the adapter shows. Incoming
 * notifications reach onDataChanged and are passed to RoomMessageControl, which was built with a
 * callback that feeds addMessage; addMessage turns each message into a ChatItemModel with prebuilt
 * spans and files it into the right list. While the user drags the list, new items go into
 * per-user pending lists instead; when the list settles near its end, the scroll listener merges
 * them back through flushCachedMessages. Adapter refreshes and scrolls are posted, so they run
 * after the current layout pass. The page mode and self-tab flag live in the companion object,
 * shared by every instance and reset by each init.
 */
package com.welnotix.android.widget.live.chat

import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.faceunity.R
import com.welnotix.android.cloudapi.data.FollowStarMessage
import com.welnotix.android.cloudapi.data.Message.EnterRoomModel
import com.welnotix.android.cloudapi.data.Message.ReceiveModel
import com.welnotix.android.cloudapi.result.RoomPrivateMessageResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.theme_manager.ThemeEnum
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.Utils
import com.welnotix.android.widget.live.chat.mobile_spannable_string.ChatItemModel
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

/**
 * 房间消息列表：公聊、私聊分页，以及用户滚动时的消息缓存
 */
class RoomMessageListView(private val mContext: Context, attrs: AttributeSet?) :
    UltimateRecyclerView(mContext, attrs), OnDataChangeObserver {

    private val logTag: String = "RoomMessageListView"
    /**
     * Caps the pending lists, the private history loaded by addPrivateHistory, and the public list
     * when flushCachedMessages is asked to scroll to the bottom.
     */
    private val maxMessageCount: Int = 99
    private var lastRoomId: Long = 0L
    /**
     * Public messages, shown when the adapter's current user id is 0.
     */
    private val messages: MutableList<ChatItemModel> = ArrayList()
    /**
     * Private messages keyed by the other party's id as a string; the star's id is the fallback
     * key from resolveUserId.
     */
    private val userMessages: MutableMap<String, ArrayList<ChatItemModel>> = LinkedHashMap()
    /**
     * Messages held back while the user is dragging, keyed the same way as userMessages, with "0"
     * for public messages.
     */
    private val pendingMessages: MutableMap<String, ArrayList<ChatItemModel>> = LinkedHashMap()
    /**
     * When true, each added message scrolls the list to lastItemIndex; a drag clears it.
     */
    private var shouldScrollToBottom: Boolean = true
    /**
     * Set on drag and cleared when the list settles near its end; while true, addMessage buffers
     * into pendingMessages.
     */
    private var userScrolling: Boolean = false
    /**
     * When true, addMessage drops the oldest public item once the list holds more than 50.
     */
    private var autoTrim: Boolean = true
    /**
     * Passed as the count of each new live item; applyTheme raises it by one on every call.
     */
    private var itemType: Int = 0
    private val msgRefreshCache: Int = 1
    private val msgFollowStar: Int = 2
    /**
     * When true, addMessage and onDataChanged ignore all input.
     */
    private var isFrozen: Boolean = false
    /**
     * Handler() without a Looper uses the looper of the thread constructing the view; it carries a
     * delayed cache flush and a delayed follow prompt.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val what = msg.what
            if (what == msgRefreshCache) {
                flushCachedMessages(false)
            } else if (what == msgFollowStar) {
                // The prompt is sent only if the owner is still not followed when the delay ends.
                if (!FollowedStarUtils.isFollowedStar(LiveCommonData.getOwnerId())) {
                    messageControl?.dispatchMessage(
                        IssueKey.ISSUE_FOLLOW_STAR_MESSAGE,
                        getFollowStarStr()
                    )
                }
            }
        }
    }
    private val layoutManager: LinearLayoutManager
    private val adapter: RoomMessageListAdapter
    private var messageControl: RoomMessageControl?

    private var lastItemIndex: Int = 0
    private var cacheCallBack: CacheMessageCallBack? = null

    /**
     * Appends to the private list of the other party in the message and reports the cache event
     * with whether the message was sent by the current user.
     */
    private fun addToUserMessages(itemModel: ChatItemModel, message: Any?) {
        val payload = itemModel.payload
        val userId = resolveUserId(message)
        val arrayList = getUserMessages(userId)
        arrayList?.add(itemModel)
        cacheCallBack?.onMessageCached(userId, isSelfSent(message))
    }

    /**
     * When the newest public item is an enter-room notice from a user of level 3 or lower with no
     * mount and vipHidingFlag other than 1, removes it so the next enter notice takes its place.
     * On an empty list the index -1 throws and the catch leaves the list unchanged.
     */
    private fun removeRedundantEnterMessage() {
        try {
            val size = messages.size - 1
            val item = messages[size]
            val payload = item.payload
            if (payload is EnterRoomModel) {
                val data = payload.data
                val level = LevelUtils.getLevelInfo(data.spend).getLevel()
                // A guard with a positive guard card id counts that card as the mount.
                val mountId = if (data.isGuard && data.guardCardId > 0) data.guardCardId else data.mountId
                val vipHidingFlag = data.vipHidingFlag
                if (level <= 3 && mountId == 0L && vipHidingFlag != 1) {
                    messages.removeAt(size)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Get-or-create, so callers always receive a list stored in the map.
     */
    private fun getPendingList(userId: String): ArrayList<ChatItemModel> {
        var list = pendingMessages[userId]
        if (list == null) {
            list = ArrayList()
            pendingMessages[userId] = list
        }
        return list
    }

    private fun getUserMessages(userId: String): ArrayList<ChatItemModel> {
        var list = userMessages[userId]
        if (list == null) {
            list = ArrayList()
            userMessages[userId] = list
        }
        return list
    }

    /**
     * Picks the conversation partner. Example with self id 5: from 7 to 5 gives "7", and from 5 to
     * 7 also gives "7". A message with no recipient, a non-ReceiveModel message, or one where
     * neither side is self gives the star id.
     */
    private fun resolveUserId(message: Any?): String {
        var userId = LiveCommonData.getStarId().toString()
        if (message != null && message is ReceiveModel) {
            val receiveModel = message
            if (receiveModel.to != null) {
                val self = UserUtils.getUserId()
                if (receiveModel.to.id == self) {
                    userId = receiveModel.from.id.toString()
                }
                if (receiveModel.from.id == self) {
                    userId = receiveModel.to.id.toString()
                }
            }
        }
        return userId
    }

    /**
     * Follows the shared page mode, not the adapter; an empty list gives -1.
     */
    private fun updateLastItemIndex(userId: String) {
        if (chatPageMode == 0) {
            lastItemIndex = messages.size - 1
        } else if (chatPageMode == 1) {
            val list = getUserMessages(userId)
            lastItemIndex = list!!.size - 1
        }
    }

    /**
     * True only for a ReceiveModel whose sender id equals the current user id.
     */
    private fun isSelfSent(message: Any?): Boolean {
        if (message is ReceiveModel) {
            val receiveModel = message
            if (receiveModel.from.id == UserUtils.getUserId()) {
                return true
            }
        }
        return false
    }

    /**
     * Moves the pending items of the tab now shown into the public list (tab 0) or into that
     * user's private list, then empties the pending list. With isScrollTobottom true it also keeps
     * only the newest 99 public items and resumes auto-scroll; for example, 120 items lose the
     * first 21. The handler calls it with false, which merges and refreshes but leaves
     * shouldScrollToBottom unchanged.
     */
    fun flushCachedMessages(isScrollTobottom: Boolean) {
        LogUtils.debug(
            logTag,
            "addCacheMessage  isScrollTobottom:" + isScrollTobottom + " add size + " + pendingMessages.size
        )
        val tabId = adapter.getCurrentUserId()
        val pendingMessageArray = getPendingList(tabId.toString())
        if (tabId == 0L) {
            messages.addAll(pendingMessageArray)
        } else {
            val pendingMessageUserArray = getUserMessages(tabId.toString())
            pendingMessageUserArray.addAll(pendingMessageArray)
        }
        pendingMessageArray.clear()
        if (isScrollTobottom) {
            if (messages.size > maxMessageCount) {
                val index = messages.size - maxMessageCount
                messages.subList(0, index).clear()
            }
            autoTrim = true
            shouldScrollToBottom = true
            userScrolling = false
        }
        updateLastItemIndex(tabId.toString())
        refreshAdapter()
        if (isScrollTobottom) {
            scrollToIndex(lastItemIndex)
        }
    }

    /**
     * Replaces the user's private list with the given history, then refreshes and scrolls to its
     * last item. lastItemIndex is set from this list whatever page is shown.
     */
    fun loadHistory(messageHistoryList: ArrayList<ReceiveModel>, userId: String) {
        var resultMessageList = getUserMessages(userId)
        if (resultMessageList == null) {
            resultMessageList = ArrayList(maxMessageCount)
            userMessages[userId] = resultMessageList
        } else {
            resultMessageList.clear()
        }
        for (model in messageHistoryList) {
            val itemModel = ChatItemModel().apply {
                // History items get count -1 instead of itemType.
                setCount(-1)
                setPayload(model)
            }
            resultMessageList.add(itemModel)
        }
        updateLastItemIndex(userId)
        lastItemIndex = resultMessageList.size - 1
        refreshAdapter()
        scrollToIndex(lastItemIndex)
    }

    /**
     * Removes items from the front of the caller's list until at most 99 remain, then appends the
     * parsed messages to the user's private list without clearing it. It does not refresh or
     * scroll.
     */
    fun addPrivateHistory(messageHistoryList: ArrayList<RoomPrivateMessageResult>, userId: String) {
        val removeCount = if (messageHistoryList.size > maxMessageCount) messageHistoryList.size - maxMessageCount else 0
        for (i in 0 until removeCount) {
            messageHistoryList.removeAt(0)
        }
        try {
            var resultMessageList = getUserMessages(userId)
            if (resultMessageList == null) {
                resultMessageList = ArrayList(maxMessageCount)
                userMessages[userId] = resultMessageList
            }
            for (i in 0 until messageHistoryList.size) {
                val roomPrivateMessageResult = messageHistoryList[i]
                // A parse failure stops the loop; items added before it stay in the list.
                val model = JSONUtils.fromJson(roomPrivateMessageResult.message, ReceiveModel::class.java)
                val itemModel = ChatItemModel().apply {
                    setCount(-1)
                    setPayload(model)
                }
                resultMessageList.add(itemModel)
            }
        } catch (e: Exception) {
            LogUtils.errorFormat(logTag, "addPrivateMessage error", Log.getStackTraceString(e))
        }
    }

    /**
     * Cancels every queued handler message, including a scheduled follow prompt, before clearing
     * the lists. Private lists are kept unless isAll is true.
     */
    fun clearMessages(isAll: Boolean) {
        handler.removeCallbacksAndMessages(null)
        if (messageControl != null) {
            messageControl!!.reset()
        }
        messages.clear()
        if (isAll) {
            userMessages.clear()
        }
        pendingMessages.clear()
        shouldScrollToBottom = true
        userScrolling = false
        autoTrim = true
        refreshAdapter()
        scrollToIndex(0)
    }

    fun clearSelfUserMessages() {
        // Drops the private list keyed by the star's id.
        userMessages.remove(LiveCommonData.getStarId().toString())
    }

    /**
     * JvmOverloads gives Java callers a one-argument form with insertModule 0. A message for which
     * buildSpans returns null is dropped. insertModule 0 puts a ReceiveModel with a non-remind
     * recipient into its private list and everything else into the public list. insertModule 1
     * always goes private. Any other value adds nothing but still refreshes.
     */
    @JvmOverloads
    fun addMessage(message: Any?, insertModule: Int = 0) {
        if (message == null || isFrozen) {
            return
        }
        val itemModel = ChatItemModel().apply {
            setCount(itemType)
        }
        val messageControl = this.messageControl
        if (messageControl != null) {
            val builders = messageControl.buildSpans(message)
            if (builders != null) {
                itemModel.setPayload(message)
                itemModel.setBuilderArray(builders)
                if (userScrolling) {
                    val userId: String
                    // Same split as the non-scrolling path: a private message is keyed by its
                    // partner, and everything else by "0".
                    userId = if (insertModule != 0 || (message is ReceiveModel && message.to != null && !message.to!!.isRemind)) {
                        resolveUserId(message)
                    } else {
                        "0"
                    }
                    val pendingList = getPendingList(userId)
                    // Drops the oldest item only once the list holds 100, so a pending list never
                    // exceeds 100 items.
                    if (pendingList.size > maxMessageCount && pendingList != null) {
                        pendingList.removeAt(0)
                    }
                    pendingList.add(itemModel)
                    // On the public page, buffered private messages are reported per user.
                    if (chatPageMode == 0 && !TextUtils.equals(userId, "0")) {
                        cacheCallBack?.onMessageCached(userId, isSelfSent(message))
                    }
                    cacheCallBack?.onCacheSizeChanged(pendingList.size)
                    return
                }
                // Runs before routing, so a private message also trims the public list. The list
                // settles at 51 items: at 51 one is removed and one added.
                if (autoTrim && messages.size > 50) {
                    messages.removeAt(0)
                }
                if (insertModule == 0) {
                    if (message is EnterRoomModel) {
                        removeRedundantEnterMessage()
                    }
                    if (message is ReceiveModel) {
                        val messageReceiveModel = message
                        if (messageReceiveModel.to != null) {
                            if (messageReceiveModel.to!!.isRemind) {
                                messages.add(itemModel)
                            } else {
                                addToUserMessages(itemModel, message)
                            }
                        } else {
                            messages.add(itemModel)
                        }
                    } else {
                        messages.add(itemModel)
                    }
                } else if (insertModule == 1) {
                    addToUserMessages(itemModel, message)
                }
                refreshAdapter()
                // Uses the adapter's current tab, so a private message added while the public page
                // is shown still yields the public list's end.
                updateLastItemIndex(adapter.getCurrentUserId().toString())
                if (shouldScrollToBottom) {
                    scrollToIndex(lastItemIndex)
                }
            }
        }
    }

    fun clearUserMessages(userId: String) {
        getUserMessages(userId).clear()
    }

    fun refreshAdapter() {
        // Posting defers the notify until after the current layout or scroll callback.
        post { Utils.notifyAdapterChanged(adapter) }
    }

    fun scrollToIndex(lastItemIndex: Int) {
        post { scrollToPosition(lastItemIndex) }
    }

    /**
     * Page 0 shows the public list with user id 0. Page 1 shows the user's private list and marks
     * the star's tab as the self tab; userId must parse as a Long. Any other page only resets
     * lastItemIndex to 0, enables auto-scroll and scrolls to 0.
     */
    fun switchMessageList(showPage: Int, userId: String) {
        chatPageMode = showPage
        lastItemIndex = 0
        shouldScrollToBottom = true
        if (showPage == 0) {
            adapter.setData(messages)
            adapter.setCurrentUserId(0)
            isSelfTab = true
            lastItemIndex = messages.size - 1
        } else if (showPage == 1) {
            val arrayList = getUserMessages(userId)
            isSelfTab = userId == LiveCommonData.getStarId().toString()
            adapter.setData(arrayList)
            adapter.setCurrentUserId(userId.toLong())
            lastItemIndex = if (arrayList == null) 0 else arrayList.size - 1
        }
        refreshAdapter()
        scrollToIndex(lastItemIndex)
    }

    /**
     * The theme argument is not read; each call moves the adapter to the next item type and
     * applies it to items added afterwards.
     */
    fun applyTheme(theme: ThemeEnum?) {
        itemType = adapter.getItemType() + 1
        adapter.setItemType(itemType)
        refreshAdapter()
    }

    /** 关注主播配置 */
    fun getFollowStarStr(): FollowStarMessage {
        var msg: FollowStarMessage? = null
        try {
            // Reads the follow_star_msg entry from the public properties JSON; any exception while
            // reading or parsing leaves msg null, so a default FollowStarMessage is returned.
            val json = PropertiesUtils.getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name)
                .optString("follow_star_msg")
            if (json != null) {
                msg = JSONUtils.fromJson(json, FollowStarMessage::class.java)
            }
        } catch (e: Exception) {
        }
        return msg ?: FollowStarMessage()
    }

    /**
     * The owner was followed: a follow prompt still waiting to be shown is dropped.
     */
    fun onFollowSuccess() {
        handler.removeMessages(msgFollowStar)
    }

    fun getLastRoomId(): Long = lastRoomId

    /**
     * The adapter's current user id as a string; "0" means the public page.
     */
    fun getTabId(): String = adapter.getCurrentUserId().toString()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Every key registered here is released at once by removeObserver in onDetachedFromWindow.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, this)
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
    }

    /**
     * Star info triggers work only while RoomMessageControl reports a pending welcome message. It
     * then dispatches the star data and, for a non-mobile room whose owner is not followed,
     * schedules the follow prompt 30 seconds later. Every other issue is handed to
     * RoomMessageControl unchanged.
     */
    override fun onDataChanged(issue: IssueKey, data: Any?) {
        if (isFrozen) {
            return
        }
        if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS == issue) {
            if (messageControl!!.welcomeMsgPending) {
                val result = LiveCommonData.getRoomStarResult()
                val payload = result.data
                messageControl?.dispatchMessage(issue, payload)
                if (!FollowedStarUtils.isFollowedStar(LiveCommonData.getOwnerId())) {
                    if (!LiveCommonData.isMobileRoom()) {
                        handler.sendEmptyMessageDelayed(msgFollowStar, (30 * 1000).toLong())
                    }
                }
            }
        } else {
            messageControl?.dispatchMessage(issue, data)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    fun setCacheMessageCallBack(callBack: CacheMessageCallBack?) {
        cacheCallBack = callBack
    }

    fun setLastRoomId(lastRoomId: Long) {
        this.lastRoomId = lastRoomId
    }

    /**
     * onCacheSizeChanged gets the size of the pending list just filled, or -1 once the user is
     * back at the end with nothing pending.
     */
    interface CacheMessageCallBack {
        fun onCacheSizeChanged(cont: Int)

        fun onMessageCached(userId: String, mySend: Boolean)
    }

    /**
     * Shared by every instance; each new view resets both in init.
     */
    companion object {
        /**
         * 当前页：0 公聊，1 私聊
         */
        @JvmField
        var chatPageMode: Int = 0

        /** 当前私聊对象是否为主播，公聊页为 true */
        @JvmField
        var isSelfTab: Boolean = true
    }

    /**
     * stackFromEnd anchors short lists to the bottom. messageControl is created before the adapter
     * so the adapter's span callback can use it to rebuild spans.
     */
    init {
        setHasFixedSize(false)
        setRecylerViewBackgroundColor(resources.getColor(R.color.transparent))
        disableLoadMore()
        mRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false).apply {
            stackFromEnd = true
        }
        setLayoutManager(layoutManager)
        messageControl = RoomMessageControl(
            mContext.applicationContext,
            object : RoomMessageControl.MessageCallback {
                override fun onMessage(model: Any?, insertModule: Int) {
                    addMessage(model, insertModule)
                }
            }
        )
        adapter = RoomMessageListAdapter(mContext).apply {
            setData(messages)
            setUpdateCallback(object : RoomMessageListAdapter.UpdateCallback {
                override fun createSpans(data: Any?): Array<SpannableStringBuilder?>? =
                    messageControl?.buildSpans(data)
            })
        }
        setAdapter(adapter)
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Drag starts buffering. On idle, being within 2 of lastItemIndex counts as back at
            // the end; for example, lastItemIndex 40 with item 39 fully visible gives 1. If that
            // tab has pending items they are merged 100 ms later. Otherwise auto-scroll and
            // trimming resume and the callback gets -1.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    shouldScrollToBottom = false
                    userScrolling = true
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastCompleteVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                    LogUtils.debug(logTag, "mLastItemIndex $lastItemIndex  visibleItemPosition:$lastCompleteVisibleItem")
                    if (lastItemIndex - lastCompleteVisibleItem < 2) {
                        userScrolling = false
                        if (getPendingList(adapter.getCurrentUserId().toString()).size > 0) {
                            handler.sendEmptyMessageDelayed(msgRefreshCache, 100)
                        } else {
                            shouldScrollToBottom = true
                            autoTrim = true
                            cacheCallBack?.onCacheSizeChanged(-1)
                        }
                    }
                }
            }
        })
        // Resets the shared page state to the public page for this new view.
        chatPageMode = 0
        isSelfTab = true
        lastItemIndex = 0
        // Installs a transparent empty view with the widget's default empty-view policies.
        setEmptyView(com.zallevan.android.R.layout.empty_transparent, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
    }
}
