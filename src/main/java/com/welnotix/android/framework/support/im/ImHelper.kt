package com.welnotix.android.framework.support.im

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.ChatDayCountResult
import com.welnotix.android.cloudapi.result.ZoneUserInfoResult
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.storage.abatis.AppDataManager
import com.welnotix.android.framework.storage.abatis.OnAppDataProvider
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.im.message.MemeStarHelpMessage
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.lib.request.GetMethodRequest
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.cloudapi.data.From
import com.welnotix.android.cloudapi.data.IM
import com.welnotix.android.cloudapi.result.LocalMessageResult
import com.welnotix.android.framework.utils.IMUtils
import io.rong.imkit.RongIM
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.imlib.model.UserInfo
import io.rong.message.CommandMessage
import io.rong.message.ImageMessage
import io.rong.message.TextMessage
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 融云 IM 的统一入口：初始化与连接、收消息的分发、发文本/指令消息、未读数、
 * 用户资料（头像昵称）缓存、私聊次数限制，以及本地会话/私信记录的查询。
 *
 * 收到的消息须交给 [onMessageReceived]（在 SDK 的收消息回调里调用），由它按注册顺序分发给
 * [OnImReceiveMessageListener]。
 */
object ImHelper {
    private const val TAG = "ImHelper"

    /** 每页本地私信条数 */
    private const val HISTORY_PAGE_SIZE = 10

    /** 会话列表每次取的条数 */
    private const val CONVERSATION_PAGE_SIZE = 200

    /** 记住的小助手消息条数 */
    private const val STAR_HELPER_HISTORY_SIZE = 50

    /** 私聊次数/限制 */
    private const val PATH_CHAT_DAY_COUNT = "im/chat_day_count"

    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<OnImReceiveMessageListener>()
    private val userInfos = ConcurrentHashMap<String, UserInfo>()
    private val receivedStatus = ConcurrentHashMap<Int, Message.ReceivedStatus>()
    private val historyOffsets = ConcurrentHashMap<String, Int>()
    private val chatInfos = ConcurrentHashMap<String, ChatDayCountResult.ChatInfo>()
    private val commandSenders: MutableSet<String> = java.util.Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    private val starHelperHistory = CopyOnWriteArrayList<Message>()

    private var appKey: String? = null
    private var connected = false
    private var connecting = false
    private var chatInfoDay = -1

    /** 会话列表中各类会话的展示（initIm 传入） */
    @JvmStatic
    var conversationProviders: List<IContainerItemProvider.ConversationProvider<*>> = emptyList()
        private set

    /** 会话页中各类消息的展示（initIm 传入） */
    @JvmStatic
    var messageProviders: List<IContainerItemProvider.MessageProvider<*>> = emptyList()
        private set

    /** 当前打开的会话 */
    @JvmStatic
    var currentTargetId: String? = null
        private set

    /** SDK 的收消息回调 */
    private val receiveListener = object : RongIMClient.OnReceiveMessageWrapperListener() {
        override fun onReceived(message: Message, left: Int, hasPackage: Boolean, offline: Boolean): Boolean {
            onMessageReceived(message, left, hasPackage, offline)
            return false
        }
    }

    interface UserInfoAttachListener {
        fun onSuccess(userInfo: UserInfo)
        fun onFailure()
    }

    // ================================================================ 初始化 / 连接

    fun initIm(
        context: Context,
        appKey: String?,
        conversationProviders: List<IContainerItemProvider.ConversationProvider<*>>,
        messageProviders: List<IContainerItemProvider.MessageProvider<*>>
    ) {
        this.appKey = appKey
        this.conversationProviders = conversationProviders
        this.messageProviders = messageProviders
        RongIM.init(context.applicationContext ?: context, appKey)
        // 各消息类型交给 SDK 解析和展示，收到的消息交给 onMessageReceived
        for (provider in messageProviders) {
            provider.javaClass.getAnnotation(ProviderTag::class.java)?.let { RongIMClient.registerMessageType(it.messageContent.java) }
            RongIM.registerMessageTemplate(provider)
        }
        // 会话列表各类会话交给 SDK 展示
        for (provider in conversationProviders) {
            RongIM.registerConversationTemplate(provider)
        }
        RongIM.addOnReceiveMessageListener(receiveListener)
        connected = false
        connect()
    }

    /** 登录后调用：连接并刷新未读数 */
    fun init() {
        connect()
        refreshTotalUnreadCount()
    }

    /** 当前用户的融云 token（登录时由服务端下发） */
    private fun imToken(): String? = UserUtils.getUserInfoResult()?.data?.token

    private fun connect() {
        if (connected || connecting || appKey == null || !UserUtils.isLoggedIn()) {
            return
        }
        val token = imToken()
        if (token.isNullOrEmpty()) {
            LogUtils.info(TAG, "no IM token")
            return
        }
        connecting = true
        RongIM.connect(token, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(userId: String) {
                connecting = false
                connected = true
                LogUtils.info(TAG, "IM connected $userId")
                refreshTotalUnreadCount()
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                connecting = false
                connected = false
                LogUtils.info(TAG, "IM connect failed $errorCode")
            }

            override fun onTokenIncorrect() {
                connecting = false
                connected = false
                LogUtils.info(TAG, "IM token incorrect")
            }
        })
    }

    /** 会话页发现连接断开时调用：未连接则重连 */
    fun reportReconnect() {
        if (!connected) {
            LogUtils.info(TAG, "IM reconnect")
            connect()
        }
    }

    /** 退出登录：断开并清掉与用户相关的缓存 */
    fun logout2() {
        connected = false
        connecting = false
        currentTargetId = null
        userInfos.clear()
        receivedStatus.clear()
        historyOffsets.clear()
        chatInfos.clear()
        starHelperHistory.clear()
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT, 0)
    }

    // ================================================================ 收消息

    fun addListener(listener: OnImReceiveMessageListener?) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: OnImReceiveMessageListener?) {
        if (listener != null) {
            listeners.remove(listener)
        }
    }

    /**
     * SDK 收到消息后调用。在主线程按注册顺序分发，某个监听者返回 true 后停止；
     * 收完（left == 0）后刷新未读数。
     */
    @JvmStatic
    fun onMessageReceived(message: Message, left: Int, hasPackage: Boolean, offline: Boolean) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { onMessageReceived(message, left, hasPackage, offline) }
            return
        }
        val content = message.content
        if (content is CommandMessage && message.senderUserId != null) {
            commandSenders.add(message.senderUserId)
        }
        if (content is MemeStarHelpMessage) {
            starHelperHistory.add(0, message)
            while (starHelperHistory.size > STAR_HELPER_HISTORY_SIZE) {
                starHelperHistory.removeAt(starHelperHistory.size - 1)
            }
        }
        val received = saveReceivedMessage(message)
        for (listener in listeners) {
            try {
                if (listener.onReceived(message, left, hasPackage, offline)) {
                    break
                }
            } catch (e: Exception) {
                LogUtils.error(TAG, "IM listener failed: $e")
            }
        }
        // 不是正在聊天的对象发来的：消息中心刷新、发通知（正在聊天的由会话页自己显示）
        if (received != null && IMUtils.getChatTargetId() != received.data.from.id) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_RECEIVE_MSG, received)
        }
        if (left == 0) {
            refreshTotalUnreadCount()
        }
    }

    /**
     * 收到的私聊文字/图片存入本地私信记录与会话（会话列表、私信页从这里读）；不在与发送者的会话页时
     * 会话未读数加一。返回对应的 IM.ReceiveMessage，其他消息返回 null。
     */
    private fun saveReceivedMessage(message: Message): IM.ReceiveMessage? {
        val content = message.content
        val fromId = message.senderUserId?.toLongOrNull() ?: return null
        if (message.conversationType != Conversation.ConversationType.PRIVATE || !UserUtils.isLoggedIn()
            || (content !is TextMessage && content !is ImageMessage)) {
            return null
        }
        val text = if (content is TextMessage) content.content else (content as ImageMessage).remoteUri?.toString()
        val friend = UserUtils.getFriendUser(fromId)
        val name = content.userInfo?.name ?: friend?.nickName ?: message.senderUserId
        val pic = content.userInfo?.portraitUri?.toString() ?: friend?.pic
        val me = UserUtils.getUserId()
        val local = LocalMessageResult()
        local.message = text
        local.setUid(me)
        local.fid = fromId
        local.fromName = name
        local.avatar = pic
        local.sendStatus = 0
        local.timeStamp = message.sentTime
        val db = AppDataManager.getInstance(BaseApplication.getAppContext())
        db.insertMessageInTb(local)
        // queryConversation 只读出已存会话的消息和未读数：写回的是这个会话自己的一行，未读数接着算
        val conversation = com.welnotix.android.cloudapi.data.Conversation().apply {
            cid = fromId
            setUid(me)
            fid = fromId
            tag = 1
            unReadCount = db.queryConversation(me, fromId)?.unReadCount ?: 0
        }
        conversation.fromName = name
        conversation.pic = pic ?: conversation.pic
        conversation.message = text
        conversation.timeStamp = message.sentTime
        if (IMUtils.getChatTargetId() != fromId) {
            conversation.unReadCount = conversation.unReadCount + 1
        }
        db.insertConversation(conversation)

        val received = IM.ReceiveMessage()
        val data = IM.ReceiveMessage.Data()
        val from = From()
        from.setId(fromId)
        from.setNickName(name)
        from.setPic(pic)
        data.setFrom(from)
        data.setMessage(text)
        data.timeStamp = message.sentTime
        received.setData(data)
        return received
    }

    /** 最近收到的小助手消息，新的在前 */
    fun getStarHelperHistory(callback: RongIMClient.ResultCallback<List<Message>?>?) {
        val list: List<Message> = ArrayList(starHelperHistory)
        mainHandler.post { callback?.onSuccess(list) }
    }

    /** 同上，只取 startTime 之后收到的、最多 count 条 */
    fun getStarHelperHistory(callback: RongIMClient.ResultCallback<List<Message>?>?, startTime: Long, count: Int) {
        val list: List<Message> = starHelperHistory.filter { it.sentTime >= startTime }.take(Math.max(0, count))
        mainHandler.post { callback?.onSuccess(list) }
    }

    // ================================================================ 发消息

    fun sendTextMessage(targetId: String?, text: String?) {
        if (targetId.isNullOrEmpty() || text.isNullOrEmpty()) {
            return
        }
        send(Message.obtain(targetId, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text)), text)
    }

    /** 发一条指令消息（name 为指令，data 为内容）；silent 为 true 时不带推送文字 */
    @JvmOverloads
    fun sendCmdMessage(targetId: String?, name: String?, data: String?, silent: Boolean = false) {
        if (targetId.isNullOrEmpty() || name.isNullOrEmpty()) {
            return
        }
        val message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, CommandMessage.obtain(name, data ?: ""))
        send(message, if (silent) null else data)
    }

    private fun send(message: Message, pushContent: String?) {
        // 带上自己的昵称头像，对方据此显示
        UserUtils.getUserInfoResult()?.data?.let { me ->
            message.content.userInfo = UserInfo(me.id.toString(), me.nickName, if (me.picUrl.isNullOrEmpty()) null else Uri.parse(me.picUrl))
        }
        RongIM.getInstance().sendMessage(message, pushContent, null, object : IRongCallback.ISendMessageCallback {
            override fun onAttached(message: Message) {}

            override fun onSuccess(message: Message) {}

            override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                LogUtils.info(TAG, "IM send to ${message.targetId} failed: $errorCode")
                if (!connected) {
                    connect()
                }
            }
        })
    }

    // ================================================================ 会话 / 未读

    /** 当前用户的所有会话（本地记录），结果给 provider.onGetConversationListSuccess */
    fun getConversationList2(provider: OnAppDataProvider?) {
        if (provider == null) return
        AppDataManager.getInstance(BaseApplication.getAppContext())
            .queryConversationList(UserUtils.getUserId(), CONVERSATION_PAGE_SIZE, 0, provider)
    }

    /**
     * 与 targetId 的私信记录，每次一页（10 条）。offset 小于 0 时接着上一页往前取；
     * 结果给 provider.onGetMessageDataSuc。
     */
    fun getHistoryMessages2(targetId: String?, offset: Int, provider: OnAppDataProvider?) {
        if (provider == null || targetId.isNullOrEmpty()) return
        val friendId = targetId.toLongOrNull()
        if (friendId == null) {
            provider.onGetMessageDataFailed()
            return
        }
        if (currentTargetId != targetId) {
            currentTargetId = targetId
            historyOffsets.remove(targetId)
        }
        val start = if (offset >= 0) offset else historyOffsets[targetId] ?: 0
        historyOffsets[targetId] = start + HISTORY_PAGE_SIZE
        AppDataManager.getInstance(BaseApplication.getAppContext())
            .queryMessagesWithProvider(UserUtils.getUserId(), friendId, HISTORY_PAGE_SIZE, start, provider)
    }

    /** 离开会话页 */
    fun releaseConversation() {
        currentTargetId?.let { historyOffsets.remove(it) }
        currentTargetId = null
    }

    /** 与 targetId 的会话标为已读 */
    fun clearUnreadStatus(targetId: String?) {
        val friendId = targetId?.toLongOrNull() ?: return
        AppDataManager.getInstance(BaseApplication.getAppContext())
            .clearConversationUnreadCount(UserUtils.getUserId(), friendId)
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId,
            object : RongIMClient.ResultCallback<Boolean>() {
                override fun onSuccess(t: Boolean) {
                    refreshTotalUnreadCount()
                }

                override fun onError(e: RongIMClient.ErrorCode) {
                    refreshTotalUnreadCount()
                }
            })
    }

    /** 取总未读数并以 IM_NOTIFY_MSG_UNREAD_COUNT（Int）通知 */
    fun refreshTotalUnreadCount() {
        if (!UserUtils.isLoggedIn()) return
        RongIM.getInstance().getTotalUnreadCount(object : RongIMClient.ResultCallback<Int>() {
            override fun onSuccess(count: Int) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT, count)
            }

            override fun onError(e: RongIMClient.ErrorCode) {
                val local = AppDataManager.getInstance(BaseApplication.getAppContext())
                    .queryTotalUnreadCount(UserUtils.getUserId())
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT, local)
            }
        })
    }

    /** 只发指令、不该出现在会话列表里的发送者（或不是用户 id 的会话） */
    fun isFilteredSender(targetId: String?): Boolean {
        if (targetId.isNullOrEmpty()) return true
        return commandSenders.contains(targetId) || targetId.toLongOrNull() == null
    }

    /** 从会话列表中移除与 targetId 的会话（不删消息） */
    fun removeConversationByUi(targetId: String?) {
        if (targetId.isNullOrEmpty()) return
        RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, targetId, null)
    }

    // ================================================================ 消息状态 / 附加内容

    /** 消息的 extra（JSON 文本），没有时为 null */
    fun getMessageExtra(content: MessageContent?): String? {
        return when (content) {
            null -> null
            is MemeStarHelpMessage -> content.extra
            is TextMessage -> content.extra
            else -> try {
                content.javaClass.getMethod("getExtra").invoke(content) as? String
            } catch (e: Exception) {
                null
            }
        }
    }

    /** 记下消息的接收状态（标为已读） */
    fun putReceivedStatus(messageId: Int, status: Message.ReceivedStatus?) {
        if (status == null) return
        status.setRead()
        receivedStatus[messageId] = status
    }

    fun getReceivedStatus(messageId: Int): Message.ReceivedStatus? = receivedStatus[messageId]

    // ================================================================ 用户资料

    /**
     * targetId 的头像昵称：先查本地，再查融云缓存，都没有时向服务端取
     * （extra 中是 ZoneUserInfoResult 的 JSON）。
     */
    fun fetchRongUserInfo(targetId: String?, listener: UserInfoAttachListener?) {
        if (targetId.isNullOrEmpty()) {
            listener?.onFailure()
            return
        }
        val cached = userInfos[targetId] ?: RongUserInfoManager.getInstance().getUserInfo(targetId)
        if (cached != null) {
            listener?.onSuccess(cached)
            return
        }
        val userId = targetId.toLongOrNull()
        if (userId == null) {
            listener?.onFailure()
            return
        }
        refreshZoneUserInfo(userId, object : RequestCallback<ZoneUserInfoResult> {
            override fun onRequestSuccess(result: ZoneUserInfoResult?) {
                val info = userInfos[targetId]
                if (info != null) listener?.onSuccess(info) else listener?.onFailure()
            }

            override fun onRequestFailure(result: ZoneUserInfoResult?) {
                listener?.onFailure()
            }
        })
    }

    /** 向服务端取用户资料，存为 IM 用户资料后回调 */
    fun refreshZoneUserInfo(userId: Long, callback: RequestCallback<ZoneUserInfoResult>?) {
        RetrofitManager.getApiService(APIConfig.getApiUrl(), ApiHostService::class.java)
            .zoneUserInfo(userId)
            .enqueue(object : RequestCallback<ZoneUserInfoResult> {
                override fun onRequestSuccess(result: ZoneUserInfoResult?) {
                    val data = result?.data
                    if (data != null) {
                        val pic = data.pic
                        val info = UserInfo(userId.toString(), data.nick_name, if (pic.isNullOrEmpty()) null else Uri.parse(pic))
                        info.extra = JSONUtils.toJson(result)
                        userInfos[userId.toString()] = info
                    }
                    callback?.onRequestSuccess(result)
                }

                override fun onRequestFailure(result: ZoneUserInfoResult?) {
                    callback?.onRequestFailure(result)
                }
            })
    }

    // ================================================================ 私聊限制

    /** 取私聊次数与限制，存入 Cache（Cache.getImLimitInfo） */
    fun requestImLimitInfo(callback: RequestCallback<ChatDayCountResult>?) {
        if (!UserUtils.isLoggedIn()) {
            callback?.onRequestFailure(null)
            return
        }
        GetMethodRequest(ChatDayCountResult::class.java, APIConfig.getApiUrl(), PATH_CHAT_DAY_COUNT)
            .addParam("access_token", UserUtils.getTokenKey())
            .execute(object : RequestCallback<ChatDayCountResult> {
                override fun onRequestSuccess(result: ChatDayCountResult?) {
                    if (result != null) {
                        Cache.saveImLimitInfo(result)
                    }
                    callback?.onRequestSuccess(result)
                }

                override fun onRequestFailure(result: ChatDayCountResult?) {
                    callback?.onRequestFailure(result)
                }
            })
    }

    /** 今天与 targetId 已发的私信条数（调用方发出后自行加一），每天重新计数 */
    fun getChatInfo(targetId: String): ChatDayCountResult.ChatInfo {
        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        if (today != chatInfoDay) {
            chatInfos.clear()
            chatInfoDay = today
        }
        return chatInfos.getOrPut(targetId) { ChatDayCountResult.ChatInfo(targetId, 0) }
    }

    /** Java 中以 ImHelper.Companion.xxx() 调用的部分 */
    object Companion {
        /** 进入直播间：确保 IM 已连接（房间内私聊要用） */
        @JvmStatic
        fun enterRoom() {
            ImHelper.connect()
        }

        /**
         * 没有 IM 权限时仍显示的系统会话：把它标为已读，免得留下收不掉的未读数
         */
        @JvmStatic
        fun handleSystemConversation(targetId: String?, type: Conversation.ConversationType?) {
            if (targetId.isNullOrEmpty() || type != Conversation.ConversationType.SYSTEM) return
            ImHelper.clearUnreadStatus(targetId)
        }
    }
}
