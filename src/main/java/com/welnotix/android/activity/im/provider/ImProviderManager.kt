package com.welnotix.android.activity.im.provider

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.im.defaultImScreen
import com.welnotix.android.activity.im.imScreenExtraKey
import com.welnotix.android.activity.im.showBackExtraKey
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsReportHelper
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.openPopupUrl
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.GameUtil
import com.welnotix.android.utils.ShowUtils
import io.rong.imkit.RongIM
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIConversation
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.MessageContent
import io.rong.message.ImageMessage
import io.rong.message.TextMessage

/**
 * Registers the IM renderers (conversation rows and message items of this package) and holds the
 * IM helpers the chat screens share: service roles of special conversations, unread badges, and
 * the jumps a message or a chat header can start (web page, game, live room).
 */
object ImProviderManager {

    private const val TAG = "ImProviderManager"

    /** Role of an ordinary conversation. */
    private const val ROLE_NONE = 0

    /** Filtered system senders (system notices). */
    private const val ROLE_SYSTEM = 1

    /** The star notification account. */
    private const val ROLE_STAR_NOTICE = 2

    /** The housemaid (小管家) accounts. */
    private const val ROLE_HOUSEMAID = 3

    /**
     * Told how a jump to a live room ended.
     */
    interface GoLiveRoomListener {
        fun jumpSuccess()

        fun jumpFailed()

        /** The user is already in that room; nothing was opened. */
        fun hasInRoom()
    }

    /** Pinned conversations in the list; the last pinned row draws the divider. */
    private var topConversationCount = 0

    /** Conversations in the list, as the last sync counted them. */
    private var conversationCount = 0

    @JvmStatic
    fun getConversationProviders(): List<IContainerItemProvider.ConversationProvider<*>> {
        return listOf(MemePrivateConversationProvider(), MemeSystemConversationProvider())
    }

    @JvmStatic
    fun getMessageProviders(): List<IContainerItemProvider.MessageProvider<*>> {
        return listOf(
            PPTextMessageItemProvider(),
            PPImageMessageItemProvider(),
            MemeSendGiftMessageItemProvider(),
            MemeActionItemProvider(),
            MemeStaticItemProvider(),
            MemeTaskItemProvider(),
            MemeStarHelpItemProvider(),
            GameActionItemProvider(),
            GameLimitItemProvider(),
            GameNormalItemProvider(),
            GameStaticItemProvider(),
            PPCallHelperItemProvider(),
            PPCallReturnPhoneProvider(),
            PPDataCardProvider(),
            PPGetWechatMessageItemProvider(),
            PPPraiseItemProvider(),
            PPSpecialTipsItemProvider(),
            PPTipMessageItemProvider(),
            PPVideoTipProvider()
        )
    }

    /**
     * Content types a chat can draw: those of the registered providers.
     */
    private val showableContents: Set<Class<*>> by lazy {
        val set = HashSet<Class<*>>()
        set.add(TextMessage::class.java)
        set.add(ImageMessage::class.java)
        for (provider in getMessageProviders()) {
            provider.javaClass.getAnnotation(ProviderTag::class.java)?.let { set.add(it.messageContent.java) }
        }
        set
    }

    @JvmStatic
    fun isShowableMessage(content: MessageContent?): Boolean {
        return content != null && showableContents.any { it.isInstance(content) }
    }

    /**
     * Text of only blank characters; empty text is not blank.
     */
    @JvmStatic
    fun isBlank(content: String?): Boolean {
        return !content.isNullOrEmpty() && content.isBlank()
    }

    /**
     * The service role of a conversation from the im_conversion_id_list config: 1 system notices,
     * 2 star notices, 3 housemaid, 0 an ordinary user.
     */
    @JvmStatic
    fun getImRole(conversationType: Conversation.ConversationType?, targetId: String?): Int {
        if (conversationType == null || targetId.isNullOrEmpty()) {
            return ROLE_NONE
        }
        val config = PropertiesUtils.getImConversionIdConfig()
        val typeName = conversationType.getName()
        if (config.list_filter_ids.any { it.targetId == targetId && it.conversionType == typeName }) {
            return ROLE_SYSTEM
        }
        if (config.star_notifi_id == targetId) {
            return ROLE_STAR_NOTICE
        }
        if (config.meme_housemaid_ids.any { it.targetId == targetId && it.conversionType == typeName }) {
            return ROLE_HOUSEMAID
        }
        return ROLE_NONE
    }

    @JvmStatic
    fun isImRole(role: Int): Boolean = role != ROLE_NONE

    @JvmStatic
    fun isConversationRole(conversationType: Conversation.ConversationType?, targetId: String?): Boolean {
        return isImRole(getImRole(conversationType, targetId))
    }

    @JvmStatic
    fun getImScreen(): Int = topConversationCount

    @JvmStatic
    fun getResumeFrom(): Int = conversationCount

    @JvmStatic
    fun setResumeFrom(count: Int) {
        conversationCount = count
    }

    @JvmStatic
    fun setTopConversationCount(count: Int) {
        topConversationCount = count
    }

    /**
     * Badge text: hidden at 0, "99+" from 100 on.
     */
    private fun showCount(view: TextView?, count: Int) {
        if (view == null) return
        if (count > 0) {
            view.visibility = View.VISIBLE
            view.text = if (count >= 100) "99+" else count.toString()
        } else {
            view.visibility = View.GONE
        }
    }

    @JvmStatic
    fun bindUnreadCount(view: TextView?, conversation: UIConversation?, context: Context?) {
        showCount(view, conversation?.unReadMessageCount ?: 0)
    }

    /**
     * value is the count posted with ISSUE_CHAT_UNREADCOUNT.
     */
    @JvmStatic
    fun bindUnreadBadge(value: Any?, view: TextView?) {
        showCount(view, (value as? Int) ?: 0)
    }

    /**
     * Asks IM for the total unread count and posts it as ISSUE_CHAT_UNREADCOUNT (main tab and room
     * badges listen to it).
     */
    @JvmStatic
    fun refreshTotalUnreadCount() {
        RongIM.getInstance().getTotalUnreadCount(object : RongIMClient.ResultCallback<Int>() {
            override fun onSuccess(count: Int?) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CHAT_UNREADCOUNT, count ?: 0)
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                LogUtils.info(TAG, "total unread count failed: $errorCode")
            }
        })
    }

    @JvmStatic
    fun reportGameEntry(gameId: Int) {
        SensorsReportHelper().put("game_id", gameId).track("im_game_entry")
    }

    /**
     * Opens what an IM message asks for. action "h5"/"star_help": the page param (a popup inside
     * a live room, else the web page screen); "play_game": the game with id param; "room"/
     * "live_room": the room of the user with id param; "open_game_dialog": the room's game list.
     * An unknown action with a web address opens that address.
     */
    @JvmStatic
    fun jumpByAction(context: Context?, action: String?, param: String?, listener: GoLiveRoomListener?) {
        if (context == null || action.isNullOrEmpty()) {
            listener?.jumpFailed()
            return
        }
        when (action) {
            "h5", "star_help" -> openUrl(context, param, listener)
            "play_game" -> playGame(context, param?.toIntOrNull() ?: 0, listener)
            "room", "live_room" -> goLiveRoom(context, param?.toLongOrNull() ?: 0L, listener)
            "open_game_dialog" -> {
                if (isInLiveRoom()) {
                    RoomBottomManager.getInstance().showGameListDialog()
                    listener?.jumpSuccess()
                } else {
                    listener?.jumpFailed()
                }
            }
            else -> {
                if (param != null && (param.startsWith("http://") || param.startsWith("https://"))) {
                    openUrl(context, param, listener)
                } else {
                    LogUtils.info(TAG, "unknown action $action")
                    listener?.jumpFailed()
                }
            }
        }
    }

    @JvmStatic
    fun handleAction(context: Context?, action: String?, param: String?) {
        jumpByAction(context, action, param, null)
    }

    private fun openUrl(context: Context, url: String?, listener: GoLiveRoomListener?) {
        if (url.isNullOrEmpty()) {
            listener?.jumpFailed()
            return
        }
        if (isInLiveRoom()) {
            openPopupUrl(context, url)
        } else {
            val intent = Intent(context, BannerActivity::class.java)
            intent.putExtra("click_url", url)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
        listener?.jumpSuccess()
    }

    private fun playGame(context: Context, gameId: Int, listener: GoLiveRoomListener?) {
        val game = GameUtil.getGameDataList()?.firstOrNull { it.gameId == gameId }
        if (game == null) {
            PromptUtils.showToast("游戏暂未开放")
            listener?.jumpFailed()
            return
        }
        GameUtil.enterGame(game, context)
        listener?.jumpSuccess()
    }

    private fun isInLiveRoom(): Boolean = ActivityManager.getInstance().getCurrentActivity() is BroadCastRoomActivity

    /**
     * Opens the live room of userId. Nothing opens while the user is broadcasting or on a mic
     * link, or when already in that room.
     */
    @JvmStatic
    @JvmOverloads
    fun goLiveRoom(
        context: Context?,
        userId: Long,
        listener: GoLiveRoomListener?,
        extraInfo: StarRoomInfo.RoomExtraInfo? = null
    ) {
        if (context == null || userId <= 0) {
            listener?.jumpFailed()
            return
        }
        if (isInLiveRoom() && LiveCommonData.getStarId() == userId) {
            listener?.hasInRoom()
            return
        }
        if (LiveCommonData.isInterrupted()) {
            PromptUtils.showToast("当前用户正在直播，不能跳转其它直播间!")
            listener?.jumpFailed()
            return
        }
        if (LiveCommonData.isChatEnabled()) {
            PromptUtils.showToast("当前正在连麦，不能进行此操作")
            listener?.jumpFailed()
            return
        }
        val roomInfo = StarRoomInfo(
            true, userId, userId, null, "", "", 0, 0, "", 0, 0, 0, 0, 0, null, 0, extraInfo
        )
        ShowUtils.startLiveActivity(context, roomInfo, BroadCastRoomActivity::class.java)
        listener?.jumpSuccess()
    }

    @JvmStatic
    @JvmOverloads
    fun openLiveRoom(
        context: Context?,
        userId: Long,
        listener: GoLiveRoomListener?,
        extraInfo: StarRoomInfo.RoomExtraInfo? = null
    ) {
        goLiveRoom(context, userId, listener, extraInfo)
    }

    @JvmStatic
    @JvmOverloads
    fun toLiveRoom(
        activity: Activity?,
        userId: Long,
        listener: GoLiveRoomListener?,
        extraInfo: StarRoomInfo.RoomExtraInfo? = null
    ) {
        goLiveRoom(activity, userId, listener, extraInfo)
    }

    /**
     * The conversation list, in the given screen mode.
     */
    @JvmStatic
    @JvmOverloads
    fun openConversationList(context: Context?, imScreen: Int = defaultImScreen()) {
        if (context == null) return
        val uri = Uri.parse("rong://" + context.packageName).buildUpon()
            .appendPath("conversationlist")
            .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
            .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
            .build()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.putExtra(imScreenExtraKey(), imScreen)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            LogUtils.info(TAG, "no conversation list screen")
        }
    }

    @JvmStatic
    fun openPrivateChat(activity: Activity?, userId: String) {
        if (activity == null || userId.isEmpty()) return
        val bundle = Bundle()
        bundle.putInt(imScreenExtraKey(), defaultImScreen())
        bundle.putBoolean(showBackExtraKey(), true)
        RongIM.getInstance().startConversation(activity, Conversation.ConversationType.PRIVATE, userId, "", bundle)
    }
}
