/*
 * Runs the message panel of a live room: a tab group switches between the public room chat (tab 0)
 * and private chats (tab 1), over one shared message list, a new-message hint, a private-message
 * count badge, a force-kiss banner and a red-packet entry. In onCreate it registers for app-wide
 * issue keys that onDataChanged dispatches, and in onDestroyView it drops them all. onViewCreated
 * builds a MessageImManager over the chat-target strip and the list, then calls playRoom, which
 * resets the counters, connects the socket, loads stored private messages and history, and
 * schedules a welcome insert. IM text messages from ImHelper reach the listener, are posted to the
 * main thread and pass through checkChatTab, which adds unknown senders as chat tabs before their
 * messages are counted. mMessageShowPage holds the selected tab and gates the badge and hint
 * updates, and setCurrentTarget copies that choice into LiveCommonData.
 */
package com.welnotix.android.fragment.live

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation
import com.welnotix.android.Application
import com.welnotix.android.activity.mobile.show.MobileLiveNewActivity
import com.welnotix.android.cloudapi.GameAPI
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.RedPacketUserInfoResult
import com.welnotix.android.cloudapi.result.RoomPrivateMessageResult
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.UserArchiveResult
import com.welnotix.android.fragment.live.mobile.LiveAudioManager
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.abatis.AppDataManager
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.support.im.ChatInfoManager
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.im.MessageUtils
import com.welnotix.android.framework.support.im.OnImReceiveMessageListener
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.LiveMessageParseUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.crash.CrashHelper
import com.welnotix.android.helper.PayManager
import com.welnotix.android.helper.VisibleViewQueue
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.theme_manager.OnThemeChangeObserver
import com.welnotix.android.theme_manager.ThemeColor
import com.welnotix.android.theme_manager.ThemeEnum
import com.welnotix.android.utils.GameUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.MessageSendUtils
import com.welnotix.android.widget.ForceKissView
import com.welnotix.android.widget.ViewQueueRelativeLayout
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.welnotix.android.widget.live.chat.RoomMessageListView
import com.welnotix.android.widget.live.marquee.MobileGiftMarqueeView
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.zallevan.android.R
import io.rong.imlib.model.Message as RongMessage
import io.rong.message.TextMessage
import java.lang.reflect.Method
import java.util.ArrayList

/**
 * Implements tab changes, observer callbacks, theme changes, the list's cache callbacks and
 * clicks. The one class receives events from the tab group, the message list,
 * DataChangeNotification and the views.
 */
class MessageControlFragment : BaseFragment(), ScrollableTabGroup.OnTabChangeListener, OnDataChangeObserver, OnThemeChangeObserver, RoomMessageListView.CacheMessageCallBack, View.OnClickListener {
    private var TAG = "MessageControlFragment"
    private var mRootView: View? = null

    var mMarqueeGradient: MobileGiftMarqueeView? = null
    private var mRedPacketFullIcon: LottieAnimationView? = null
    private var mRedPacketGenratingIcon: ImageView? = null
    /*红包入口*/
    var mRedPacketEnter: ViewQueueRelativeLayout? = null

    /**
     * Set only in onCreate. It stays false when LiveCommonData hides red packets, whatever
     * PropertiesUtils reports. initRedPacketIcon reads it on every resume.
     */
    private var isShowRedPacket: Boolean = false
    /**
     * Selected tab, 0 for public chat and 1 for private chat. Only onTabChanged writes it, and it
     * decides whether the hint and the badge react to new messages.
     */
    private var mMessageShowPage: Int = 0
    /**
     * -1 means nothing is cached and the hint is hidden. onTabChanged shows the hint again only
     * when this is above 0.
     */
    private var mMessageCacheCont = -1   //缓存的新消息数
    /**
     * Unread private messages shown on messagePrivateContHint. onMessageCached raises it while the
     * private tab isn't showing, and clearPrivateCont sets it back to 0.
     */
    private var mPrivateMessageCont = 0  //消息计数

    /*聊天*/
    private var mImManager: MessageImManager? = null

    /**
     * Filled in onCreateView from string arrays and passed together to resetTabs in onViewCreated.
     * Reading them before onCreateView throws, because they are lateinit.
     */
    lateinit var titles: Array<String>
    lateinit var ids: Array<String>


    /**
     * Ignores any message that isn't text, and any that arrives before onViewCreated has built
     * mImManager. It returns false in every branch, and the parsing runs later, inside View.post,
     * on the main thread.
     */
    var listener: OnImReceiveMessageListener = object : OnImReceiveMessageListener {
        override fun onReceived(message: RongMessage, left: Int, hasPackage: Boolean, offline: Boolean): Boolean {
            if (message.content !is TextMessage || mImManager == null) return false
            mRootView?.post {
                val content = (message.content as TextMessage).content
                // The sender id string is turned into a Long, so it must be numeric or toLong
                // throws inside the posted block.
                val model = MessageUtils.buildReceiveModel(message.senderUserId.toLong(), UserUtils.getUserId(), content, message.messageId)
                // The message is parsed now only when the sender already has a chat tab or is the
                // star. Otherwise checkChatTab adds the tab and counts the message once the
                // sender's info loads.
                if (checkChatTab(message.senderUserId, model)) {
                    LiveMessageParseUtils.parsePrivateMessage(true, model)
                }
            }
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each key registered here is removed in a single removeObserver call in onDestroyView.
        // Every key must also have a branch in onDataChanged, or it falls into the empty else.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLEAN_SCREEN_MODE, this)//清屏
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, this)//退出清屏
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this)//滚动房间切换
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this)//关注成功
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_USER_TASK_SHOW_RED_PACKET_DIALOG, this)//用户任务  红包
        DataChangeNotification.getInstance().addObserver(IssueKey.FORCE_KISS_ING_MESSAGE, this)  //强吻公告
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MIDAUTUMN_GIFTINFO, this)//中秋 礼物
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MIDAUTUMN_REDPACKET, this)//中秋 红包
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_FESTIVAL_PAY_AWARD, this)  //节日充值奖励
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_PRIVATE_CHAT, this) //进入到私聊界面
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this)  //打开输入框
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MASTER_ACCEPT, this)   //接受
        DataChangeNotification.getInstance().addObserver(IssueKey.PUBLIC_MESSAGE_REMIND, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_UPDATE_USER_NAME, this)

        // The property flag is read only when LiveCommonData isn't hiding red packets.
        if (!LiveCommonData.isRedPacketHidden()) {
            isShowRedPacket = PropertiesUtils.isRedPacketEnable()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated through the instrumentation wrapper with attachToRoot false. The fragment
        // returns the view itself.
        mRootView = XMLParseInstrumentation.inflate(inflater, R.layout.fragment_message_control, container, false)

        // container is forced non-null, so this view can't be created without a parent. The
        // resources are read from the container's context.
        titles = container!!.getContext().getResources().getStringArray(R.array.message_tab_text)
        ids = container.getContext().getResources().getStringArray(R.array.message_tab_id)

        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mImManager must exist before playRoom runs. checkChatTab dereferences it with !!, and
        // the IM listener drops messages while it is null.
        mImManager = MessageImManager(requireView().findViewById<View>(R.id.llChatObject) as LinearLayout,
                requireView().findViewById<View>(R.id.liveChatView) as RoomMessageListView)

        mRedPacketEnter = requireView().findViewById<View>(R.id.A087b013) as ViewQueueRelativeLayout?
        mMarqueeGradient = requireView().findViewById<View>(R.id.gift_marquee_view) as MobileGiftMarqueeView?

        requireView().findViewById<ScrollableTabGroup?>(R.id.messagePanelBar)?.let {
            it.resetTabs(titles, ids, true)
        }
        requireView().findViewById<ScrollableTabGroup?>(R.id.messagePanelBar)?.let {
            it.setOnTabChangeListener(this)
        }
        requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.let {
            it.setCacheMessageCallBack(this)
        }
        requireView().findViewById<RoundTextView?>(R.id.messageHintNewLayout)?.let {
            it.setOnClickListener(this)
        }
        mRedPacketEnter?.let {
            it.setOnClickListener(this)
        }
        // Passes the current star id. The roomId == getStarId check inside selectPrivateMessage
        // therefore passes on the first load.
        playRoom(LiveCommonData.getStarId())

        // Applied once with FullScreen. onThemeChange returns early if the activity is gone or
        // finishing, or if any themed view is missing.
        onThemeChange(ThemeEnum.FullScreen)
        // Preview and replay rooms have no private chat. The tab bar is made INVISIBLE, so it
        // keeps its space, and the badge is made GONE.
        if (LiveCommonData.isPreviewMode() || LiveCommonData.isReplayMode()) {
            requireView().findViewById<ScrollableTabGroup?>(R.id.messagePanelBar)?.let {
                it.setVisibility(View.INVISIBLE)
            }
            requireView().findViewById<RoundTextView?>(R.id.messagePrivateContHint)?.let {
                it.setVisibility(View.GONE)
            }

        } else {
            requireView().findViewById<ScrollableTabGroup?>(R.id.messagePanelBar)?.let {
                it.setVisibility(View.VISIBLE)
            }
        }
        // Starts hidden under the same 203 key that initRedPacketIcon uses. onResume calls
        // initRedPacketIcon, which shows the entry when isShowRedPacket is true.
        mRedPacketEnter?.updateVisibilityQueue(View.GONE, 203)
        // Paired with ImHelper.removeListener in onDestroyView.
        ImHelper.addListener(listener)
    }

    /**
     * Switches the panel to a room. It is called from onViewCreated and on scroll-to-change-room.
     * It clears the list, connects the socket for live rooms, loads stored private messages and
     * history, requests the admin list and forces the public tab.
     */
    fun playRoom(roomId: Long) {
        // Hides the new-message hint until the list reports a fresh cache size.
        mMessageCacheCont = -1
        //红点缓存数
        requireView().findViewById<RoundTextView?>(R.id.messageHintNewLayout)?.setVisibility(View.GONE)
        requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.let {
            it.clearMessages(false)
        }
        // Preview and replay rooms never open the socket.
        if (!LiveCommonData.isReplayMode() && !LiveCommonData.isPreviewMode()) {
            CommandCenter.getInstance().execute(Command(CommandID.CONNECT_SOCKET, roomId, LiveCommonData.getSocketFlag(), LiveCommonData.getRoomExtraInfo()))
        }
        // Private history is loaded before the history request, so the stored private lines come
        // first.
        selectPrivateMessage(roomId)
        loadHistoryMessage(roomId)
        // The delayed work checks the room id again. A scroll-to-change-room within the 500 ms can
        // replace the room, and the welcome and scroll must not land in the new room's list. It
        // also checks the view: a room that finishes within the 500 ms (a login that failed sends
        // the user to the entry) has removed this fragment by then.
        requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.postDelayed({
            if (roomId == LiveCommonData.getStarId() && view != null) {
                insertWelcomeMessage()
                requireView().findViewById<UltimateRecyclerView?>(R.id.liveChatView)?.let {
                    it.getAdapter()?.let { adapter ->
                        if (adapter.itemCount - 6 > 0) {
                            requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.let {
                                it.scrollToIndex(adapter.itemCount - 6)
                            }
                        }
                    }
                }
            }
        }, 500L)
        // The admin list is requested for every room, including preview and replay.
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_ADMIN_LIST, roomId))

        requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.let {
            // The list key is "0" for the public tab and the room id string otherwise. This
            // matches the "0" that onMessageCached ignores.
            it.switchMessageList(requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar).selectedTabIndex, if (requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar).selectedTabIndex == 0) 0.toString() else roomId.toString())
        }
        // A room switch always lands on the public tab. onTabChanged(…, 0) resets the state and
        // the target, selectTab(0) moves the tab group, and mImManager is told to select its first
        // tab.
        if (requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar).selectedTabIndex == 1) {
            onTabChanged(requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar), requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar), 0)
            requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar).selectTab(0)
            mImManager?.let {
                it.selectTab(0)
            }
        }
    }

    /**
     * Dispatches the issue keys registered in onCreate. The casts assume the payload type that
     * each key carries.
     */
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            // Clean-screen mode hides the whole panel, and closing it shows the panel again.
            IssueKey.ISSUE_CLEAN_SCREEN_MODE -> mRootView?.let {
                it.setVisibility(View.GONE)
            }
            IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE -> mRootView?.let {
                it.setVisibility(View.VISIBLE)
            }
            IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM -> {
                // Pending requests of the old room are cancelled before anything else. The elvis
                // return then leaves when the hint view isn't found.
                cancelRequest()
                requireView().findViewById<RoundTextView?>(R.id.messageHintNewLayout) ?: return
                if (!isDetached) {
                    // The payload must be a RoomListResult.Data, or the cast throws. Its id
                    // becomes the new room.
                    playRoom((data as RoomListResult.Data).id)
                }
            }
            IssueKey.ADD_FOLLOWING_SUCCESS -> {
                // Marks the star as followed before the list reacts, so later reads of
                // LiveCommonData see the new state.
                LiveCommonData.setFollowingStar(true)
                requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.let {
                    it.onFollowSuccess()
                }
            }
            IssueKey.ISSUE_USER_TASK_SHOW_RED_PACKET_DIALOG -> handleOpenRedPacketDialog()

            IssueKey.FORCE_KISS_ING_MESSAGE -> {
                if (data == null) return

                // Accepts a full ForceKissMessage or a bare ForceKissBean, wrapping the bean in a
                // new message. Any other type is ignored.
                val msg = if (data is Message.ForceKissMessage) data
                else if (data is Message.ForceKissBean) Message.ForceKissMessage().apply { data_d = Message.ForceKissMessage.DataDBean().apply { force_kiss = data } }
                else null

                if (msg != null) {
                    val forceKiss = msg.data_d.force_kiss
                    // A positive expires_sec shows the banner after stamping the current time on
                    // the bean. A null bean or 0 seconds hides it.
                    if (forceKiss != null && forceKiss.expires_sec > 0) {
                        forceKiss.setCurrentTime(System.currentTimeMillis())
                        requireView().findViewById<ForceKissView?>(R.id.forceKiss)?.let {
                            it.showForceKiss(forceKiss)
                        }
                    } else {
                        requireView().findViewById<ForceKissView?>(R.id.forceKiss)?.let {
                            it.hideForceKiss()
                        }
                    }
                }
            }

            IssueKey.ISSUE_FESTIVAL_PAY_AWARD -> {
                if (data == null) return
                // The payload must be a BaseMessage whose data is a FestivalPayTip, or the casts
                // throw. total is passed on as a string.
                val tip = (data as Message.BaseMessage<*>).data as Message.FestivalPayTip
                PayManager.getInstance().showFestivalPayAward(activity, "" + tip.total)
            }
            IssueKey.ISSUE_MASTER_ACCEPT ->
                if (data != null && data is Message.MasterAccept) {
                    // Adds the invitee as a selected chat target. The private tab opens only after
                    // the user info arrives, which can mean after a remote fetch.
                    addChatInfo(ChatInfoManager.getOrCreateUser(data.getInvitee_id().toString()), true, null,
                            object : ChatInfoManager.UserInfoCallback {
                                override fun onUserInfoLoaded(data: UserArchiveResult?) {
                                    requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar).selectTab(1)
                                    onTabChanged(requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar), requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar), 1)
                                }
                            })
                }
            IssueKey.ISSUE_OPEN_PRIVATE_CHAT -> {
                if (data != null) {
                    // The payload must be a UserArchiveResult. The private tab opens in the
                    // callback, once addChatInfo has added the user.
                    addChatInfo((data as UserArchiveResult), true, null, object : ChatInfoManager.UserInfoCallback {
                        override fun onUserInfoLoaded(result: UserArchiveResult?) {
                            onTabChanged(requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar), requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar), 1)
                            requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar).selectTab(1)
                        }
                    })
                }
            }
            IssueKey.INPUT_METHOD_OPENED -> {
                // Keeps the send target in LiveCommonData in step with the tab the user is on when
                // the input opens.
                setCurrentTarget(requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar).selectedTabIndex)
            }
            IssueKey.PUBLIC_MESSAGE_REMIND ->
                if (data != null && data is ChatUserInfo) {
                    // Moves to the public tab, then re-sends INPUT_METHOD_OPENED with the
                    // ChatUserInfo. This fragment observes that key too, so its own branch calls
                    // setCurrentTarget as well.
                    requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar).selectTab(0)
                    onTabChanged(requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar), requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar), 0)
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_OPENED, data)
                }
            // The payload must be a UserArchiveResult. A null payload changes nothing.
            IssueKey.ISSUE_UPDATE_USER_NAME -> if (data != null) mImManager?.updateUserName(data as UserArchiveResult)
            else -> {}
        }
    }


    /**
     * Tears down in order: requests, observers, list, socket, view queue and IM listener.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cancelRequest()
        // One call removes every key registered in onCreate.
        DataChangeNotification.getInstance().removeObserver(this)

        requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.let {
            it.clearMessages(true)
        }
        // The socket stays open while LiveAudioManager reports the publish lock.
        if (!LiveAudioManager.getPublishLocked()) {
            CommandCenter.getInstance().execute(Command(CommandID.DISCONNECT_SOCKET))
        }

        VisibleViewQueue.getInstance().clearViews()
        ImHelper.removeListener(listener)
    }

    /**
     * 添加命令列表
     */
    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>) {
        // Routes LOGIN_FINISHED to onLoginFinish by name through a reflected Method. Renaming
        // onLoginFinish without changing this string makes the lookup fail with
        // NoSuchMethodException.
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
    }

    /**
     * Acts only on a successful login with a logged-in user. It clears the list and hint,
     * reconnects the socket for the current star, reloads welcome lines, chat list and private
     * history, refreshes hybrid pages and the red-packet icon, then re-points the list at the
     * selected tab.
     */
    fun onLoginFinish(result: CommonResult<*, *>) {
        if (result.getResultCode() == ResultCode.SUCCESS && UserUtils.isLoggedIn()) {
            mMessageCacheCont = -1
            requireView().findViewById<RoundTextView?>(R.id.messageHintNewLayout)?.let {
                it.setVisibility(View.GONE)
            }
            requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.let {
                it.clearMessages(true)
            }
            CommandCenter.getInstance().execute(Command(CommandID.RECONNECT_SOCKET, LiveCommonData.getStarId(), true))
            insertWelcomeMessage()
            mImManager?.loadChatList(LiveCommonData.getStarId().toString())
            selectPrivateMessage(LiveCommonData.getStarId())
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFLESH_HYBRID)
            initRedPacketIcon()

            requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.let {
                it.switchMessageList(requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar).selectedTabIndex, if (requireView().findViewById<ScrollableTabGroup>(R.id.messagePanelBar).selectedTabIndex == 0) 0.toString() else LiveCommonData.getStarId().toString())
            }
        }
    }

    /**
     * 插入欢迎消息到聊天界面
     */
    private fun insertWelcomeMessage() {
        // The welcome lines are the cached recharge-award entries, added one by one in list order.
        // Nothing is added when the cache key is absent or the list is null.
        if (Cache.containsCacheKey(ObjectCacheID.RECHARGE_AWARD)) {
            val publicInfo = Cache.getRechargeAward()
            if (publicInfo != null && publicInfo.dataList != null) {
                for (data in publicInfo.dataList) {
                    requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.let {
                        it.addMessage(data)
                    }
                }
            }
        }
    }

    /**
     * 加载历史消息
     */
    private fun loadHistoryMessage(roomId: Long) {
        // History is requested only when LiveCommonData allows it.
        if (LiveCommonData.shouldLoadHistoryMessage()) {
            MessageSendUtils.requestHistory()
        }
    }

    /**
     * 加载房间私聊消息，最多保留最后5条
     */
    private fun selectPrivateMessage(roomId: Long) {
        // The badge is reset even when roomId isn't the current star.
        clearPrivateCont()
        // Stored private messages are shown only for the current star's room.
        if (roomId == LiveCommonData.getStarId()) {
            val startTimeThreeDaysAgo = TimeUtils.getThreeDaysAgoStartTime()
            val t = System.currentTimeMillis()
            var list: MutableList<RoomPrivateMessageResult>? = null
            try {
                // Queries messages between this room and the current user starting from the start
                // time three days ago.
                list = AppDataManager.getInstance(Application.baseContext).queryRoomPrivateMessages(roomId, UserUtils.getUserId(), startTimeThreeDaysAgo)
                // Keeps the newest five. With 8 rows, begin is 3 and end is 8, so rows 3 to 7
                // remain. toMutableList copies them out of the subList view.
                if (list!!.size > 5) {
                    val begin = list.size - 5
                    val end = list.size
                    list = list.subList(begin, end).toMutableList()
                }
            } catch (e: Exception) {
                CrashHelper.reportException(e)
                LogUtils.error(TAG, Log.getStackTraceString(e))
            }
            // Logs the elapsed milliseconds of the query.
            Log.e("Message", " selectRoomPrivateMessage time:" + (System.currentTimeMillis() - t))

            requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.let {
                // The user's own lines are cleared even when the query returns nothing.
                it.clearSelfUserMessages()
            }
            if (list != null && list.size > 0) {
                requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.let {
                    // The cast needs an ArrayList. toMutableList returns one, and a list of five
                    // or fewer keeps whatever type the query returned.
                    it.addPrivateHistory(list as ArrayList<RoomPrivateMessageResult>, roomId.toString())
                }
            }
        }
    }

    /**
     * Sets the badge text to 0 and makes it INVISIBLE, which keeps its space.
     */
    private fun clearPrivateCont() {
        mPrivateMessageCont = 0
        requireView().findViewById<RoundTextView?>(R.id.messagePrivateContHint)?.let {
            it.setText("" + mPrivateMessageCont)
        }
        requireView().findViewById<RoundTextView?>(R.id.messagePrivateContHint)?.let {
            it.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Reacts only while the public tab is showing. A negative count hides the hint, and any other
     * count, 0 included, shows it. For example, 3 shows the hint and -1 hides it. Visibility is
     * written only when it changes.
     */
    override fun onCacheSizeChanged(cont: Int) {
        if (mMessageShowPage == 0) {
            requireView().findViewById<RoundTextView?>(R.id.messageHintNewLayout)?.let {
                mMessageCacheCont = cont
                var messageCont = View.VISIBLE
                if (cont < 0) {
                    messageCont = View.GONE
                }
                if (requireView().findViewById<RoundTextView>(R.id.messageHintNewLayout).getVisibility() != messageCont) {
                    requireView().findViewById<RoundTextView?>(R.id.messageHintNewLayout)?.let {
                        it.setVisibility(messageCont)
                    }
                }
            }
        }
    }

    /**
     * Cancels each pending request in requestList and then empties it. A null or empty list is
     * left as it is.
     */
    fun cancelRequest() {
        val requestList = requestList ?: return
        if (requestList.size > 0) {
            for (i in requestList.indices) {
                requestList[i].cancel()
            }
            requestList.clear()
        }
    }

    /**
     * 查看用户是否在聊天列表里,如果有 则返回true
     */
    fun checkChatTab(targetId: String, msg: Message.ReceiveModel? = null): Boolean {
        // Returns true when the sender already has a tab or is the star. The !! needs
        // onViewCreated to have run.
        if (mImManager!!.hasChatTab(targetId) || TextUtils.equals(LiveCommonData.getStarId().toString(), targetId)) {
            return true
        }
        //不在聊天列表中时添加
        addChatInfo(ChatInfoManager.getOrCreateUser(targetId), false, msg, object : ChatInfoManager.UserInfoCallback {
            override fun onUserInfoLoaded(result: UserArchiveResult?) {
                // The callback may get a null result; only a loaded result is saved.
                result?.let { ChatInfoManager.saveUserArchive(it) }
                // Counts the pending received message once the sender's info is loaded.
                if (msg != null) onMessageCached(targetId, false)
            }
        })
        // false tells the IM listener not to parse the message now. The callback above counts it
        // instead.
        return false
    }

    /**
     * Called by the list and by checkChatTab's callback. It ensures a chat tab for userId, raises
     * the badge for received messages while the private tab is hidden, and marks the chat as new
     * unless it is the one on screen. Preview and replay rooms skip all of this.
     */
    override fun onMessageCached(userId: String, mySend: Boolean) {
        if (!LiveCommonData.isPreviewMode() && !LiveCommonData.isReplayMode()) {
            // "0" is the public list's key, so it never becomes a chat tab.
            if (TextUtils.equals(userId, "0")) {
                return
            }
            // Called without a message, so the callback won't call onMessageCached again and no
            // loop forms.
            checkChatTab(userId)
            if (mySend) {
                return
            }
            // For example, two received messages while on the public tab show the badge with 2.
            if (mMessageShowPage != 1) {
                requireView().findViewById<RoundTextView?>(R.id.messagePrivateContHint)?.let {
                    if (requireView().findViewById<RoundTextView>(R.id.messagePrivateContHint).getVisibility() != View.VISIBLE) {
                        requireView().findViewById<RoundTextView?>(R.id.messagePrivateContHint)?.let {
                            it.setVisibility(View.VISIBLE)
                        }
                    }
                    mPrivateMessageCont++
                    requireView().findViewById<RoundTextView?>(R.id.messagePrivateContHint)?.let {
                        it.setText("" + mPrivateMessageCont)
                    }
                }
            }

            // While the private tab shows this user's chat, the message is already visible and
            // gets no new-message mark.
            if (mMessageShowPage != 0 && requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.getTabId().equals(userId)) {
                return
            }
            mImManager?.onNewMessage(userId)
        }
    }

    /**
     * When the nickname equals the id string, the user's info is first fetched remotely. Otherwise
     * the given user is added straight away. In both paths callback runs after addChatUser, and
     * the remote path may pass it a null result.
     */
    fun addChatInfo(user: UserArchiveResult, select: Boolean, model: Message.ReceiveModel? = null, callback: ChatInfoManager.UserInfoCallback) {
        if (TextUtils.equals(user.data.nickName, user.data.id.toString())) {
            ChatInfoManager.getRemotoUserInfo(user.data.id.toString(), object : ChatInfoManager.UserInfoCallback {
                override fun onUserInfoLoaded(result: UserArchiveResult?) {
                    if (mImManager != null) {
                        (mImManager as MessageImManager).addChatUser(result, select, model)
                    }
                    callback.onUserInfoLoaded(result)
                }
            })
        } else {
            if (mImManager != null) {
                (mImManager as MessageImManager).addChatUser(user, select, model)
            }
            callback.onUserInfoLoaded(user)
        }
    }

    /**
     * tab切换
     */
    override fun onTabChanged(tabGroup: ScrollableTabGroup, selectedTab: View, position: Int) {
        // Records the tab before anything reads it. The later switchMessageList and
        // setCurrentTarget calls depend on the new value.
        mMessageShowPage = position
        if (position == 0) {
            // The chat-tag strip must exist, or the !! throws. The strip is hidden on the public
            // tab.
            requireView().findViewById<HorizontalScrollView?>(R.id.scrollViewChatTag)!!.setVisibility(View.GONE)
            // Shows the hint again only when more than 0 messages are cached. -1 and 0 keep it
            // hidden.
            if (mMessageCacheCont > 0) {
                requireView().findViewById<RoundTextView?>(R.id.messageHintNewLayout)?.let {
                    it.setVisibility(View.VISIBLE)
                }
            }
        } else if (position == 1) {
            // Opening the private tab counts every message as read and hides the hint.
            clearPrivateCont()
            requireView().findViewById<HorizontalScrollView?>(R.id.scrollViewChatTag)!!.setVisibility(View.VISIBLE)
            requireView().findViewById<RoundTextView?>(R.id.messageHintNewLayout)?.let {
                it.setVisibility(View.GONE)
            }
            mImManager?.let {
                // Reselects the chat that mImManager already holds.
                it.selectChat(it.getCurrentTabId())
            }
        }
        requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.let {
            // mImManager must be set, or the !! throws. The list shows the chat of the current tab
            // id.
            it.switchMessageList(mMessageShowPage, mImManager?.let {
                it.getCurrentTabId()
            }!!)
        }
        // Keeps LiveCommonData's send target in step with the tab.
        setCurrentTarget(position)
    }


    /**
     * Tab 0 clears the private target and mode. Tab 1 sets the current chat target and private
     * mode. Other positions change nothing.
     */
    fun setCurrentTarget(position: Int) {
        when (position) {
            0 -> {
                LiveCommonData.setPrivateChatTarget(null)
                LiveCommonData.setPrivateChatMode(false)
            }
            1 -> {
                LiveCommonData.setPrivateChatTarget(mImManager?.let {
                    it.getCurrentTarget()
                })
                LiveCommonData.setPrivateChatMode(true)
            }
        }
    }

    fun handleOpenRedPacketDialog() {
        // The item has id -1, and its URL is the web base URL plus the red-packet path. The
        // notification asks for it to open as a transparent web page.
        val redPacketUrl = GameUtils.RedPacketStarItemInfo(-1, "红包星球", APIConfig.getWebBaseUrl() + "/redpacket/index")
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB, redPacketUrl)
        // Saves the click time, hides the first-use tip and reports the click.
        LiveUtils.saveRedPacketTime()
        requireView().findViewById<View?>(R.id.redpacketBottomTip)?.let {
            it.setVisibility(View.GONE)
        }
        SensorsUtils.currentInstance.reportRedPacketHomeClick()
    }

    /**
     * With red packets enabled, shows the entry and the first-use tip as LiveUtils decides, then
     * asks the server whether the packet is full. Full shows the full icon. Not full, or a failed
     * request, shows the generating icon. A null success result changes neither icon.
     */
    fun initRedPacketIcon() {
        if (isShowRedPacket) {
            mRedPacketEnter?.updateVisibilityQueue(View.VISIBLE, 203)

            requireView().findViewById<View?>(R.id.redpacketBottomTip)?.let {
                it.setVisibility(if (LiveUtils.shouldShowFirstRedPacket()) View.VISIBLE else View.GONE)
            }

            GameAPI.getRedPacketUserInfo(UserUtils.getTokenKey()).execute(object : RequestCallback<RedPacketUserInfoResult> {
                override fun onRequestSuccess(result: RedPacketUserInfoResult?) {
                    if (null != result) {
                        if (result.isPacket_full) {
                            mRedPacketGenratingIcon?.let {
                                it.setVisibility(View.GONE)
                            }
                            mRedPacketFullIcon?.let {
                                it.setVisibility(View.VISIBLE)
                            }
                        } else {
                            mRedPacketGenratingIcon?.let {
                                it.setVisibility(View.VISIBLE)
                            }
                            mRedPacketFullIcon?.let {
                                it.setVisibility(View.GONE)
                            }
                        }
                    }
                }

                override fun onRequestFailure(result: RedPacketUserInfoResult?) {
                    mRedPacketGenratingIcon?.let {
                        it.setVisibility(View.VISIBLE)
                    }
                    mRedPacketFullIcon?.let {
                        it.setVisibility(View.GONE)
                    }
                }
            })
        } else {
            // With red packets disabled, the entry is hidden under the same 203 key.
            mRedPacketEnter?.updateVisibilityQueue(View.GONE, 203)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the icon state and the request repeat each time the fragment
        // returns.
        initRedPacketIcon()
    }

    override fun onThemeChange(themeEnum: ThemeEnum?) {
        if (activity == null) {
            return
        }
        if (activity != null && activity?.isFinishing == true) {
            return
        }
        // Any missing themed view leaves the theme unchanged.
        if (requireView().findViewById<ImageView?>(R.id.messageBgImg) == null || mRootView == null ||
                requireView().findViewById<ScrollableTabGroup?>(R.id.messagePanelBar) == null || requireView().findViewById<RoomMessageListView?>(R.id.liveChatView) == null ||
                mMarqueeGradient == null || requireView().findViewById<RoundTextView?>(R.id.messageHintNewLayout) == null) {
            return
        }
        val delegate = ThemeColor.getInstance()
        requireView().findViewById<ImageView?>(R.id.messageBgImg)?.let {
            it.setVisibility(View.GONE)
        }
        // Preview and replay force the FullScreen theme on the shared ThemeColor. Otherwise the
        // root takes the current background color.
        if (LiveCommonData.isPreviewMode() || LiveCommonData.isReplayMode()) {
            delegate.applyTheme(ThemeEnum.FullScreen)
        } else {
            mRootView?.let {
                it.setBackgroundColor(delegate.backgroundColor)
            }
        }

        requireView().findViewById<ScrollableTabGroup?>(R.id.messagePanelBar)?.let {
            it.setTextColors(delegate.subtleColor, delegate.primaryTextColor)
        }
        requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.let {
            it.applyTheme(themeEnum)
        }
        mMarqueeGradient?.let {
            it.applyTheme(themeEnum)
        }

        requireView().findViewById<RoundTextView?>(R.id.messageHintNewLayout)?.let {
            // The hint takes the panel color for its background and the main text color for its
            // text.
            it.getDelegate().setBackgroundColor(delegate.panelColor)
        }

        requireView().findViewById<RoundTextView?>(R.id.messageHintNewLayout)?.let {
            it.setTextColor(delegate.mainTextColor)
        }
    }

    override fun onClick(v: View) {
        // Tapping the hint flushes the cached messages into the list, hides the hint and marks the
        // cache empty with -1.
        if (v.id == R.id.messageHintNewLayout) {
            requireView().findViewById<RoomMessageListView?>(R.id.liveChatView)?.let {
                it.flushCachedMessages(true)
            }
            requireView().findViewById<RoundTextView?>(R.id.messageHintNewLayout)?.let {
                it.setVisibility(View.GONE)
            }
            mMessageCacheCont = -1
        } else if (v.id == R.id.A087b013) {
            //红包入口
            if (MobileLiveNewActivity.isSendMsgShow) {
                // The red-packet entry does nothing while the send-message input is showing.
                return
            }
            handleOpenRedPacketDialog()
        }
    }


}
