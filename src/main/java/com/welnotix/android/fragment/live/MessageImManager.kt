package com.welnotix.android.fragment.live

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.data.To
import com.welnotix.android.cloudapi.result.UserArchiveResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.im.ChatInfoManager
import com.welnotix.android.widget.live.chat.RoomMessageListView

/**
 * The private chats of a live room: one tab per user in chatTabs (the room itself first), the
 * chosen one shown in the message list. A tab marks new messages with a dot until it is chosen.
 */
class MessageImManager(
    private val chatTabs: LinearLayout,
    private val messageList: RoomMessageListView
) {

    private val users = LinkedHashMap<String, UserArchiveResult>()
    private var currentTabId: String = LiveCommonData.getStarId().toString()

    fun getCurrentTabId(): String = currentTabId

    /**
     * The user of the chosen tab; null for the room's own tab.
     */
    fun getCurrentTarget(): To? {
        val data = users[currentTabId]?.data ?: return null
        return To().apply {
            id = data.id
            nickName = data.nickName
            pic = data.picUrl
            vipType = data.vipType
            finance = data.finance
        }
    }

    fun hasChatTab(targetId: String): Boolean = users.containsKey(targetId)

    /**
     * Shows the chat users kept for this room.
     */
    fun loadChatList(roomId: String) {
        users.clear()
        chatTabs.removeAllViews()
        currentTabId = roomId
        ChatInfoManager.getChatInfo(roomId)?.forEach { addChatUser(it, false, null) }
    }

    /**
     * Adds a tab for the user (once); select opens it. The message that came with it is shown
     * in its list.
     */
    fun addChatUser(user: UserArchiveResult?, select: Boolean, model: Message.ReceiveModel?) {
        val data = user?.data ?: return
        val id = data.id.toString()
        if (!users.containsKey(id)) {
            users[id] = user
            chatTabs.addView(createTab(id, data.nickName))
        }
        if (model != null) {
            messageList.addMessage(model)
        }
        if (select) {
            selectChat(id)
        }
    }

    fun updateUserName(user: UserArchiveResult) {
        val id = user.data?.id?.toString() ?: return
        if (users.containsKey(id)) {
            users[id] = user
            chatTabs.findViewWithTag<TextView>(id)?.text = user.data.nickName
        }
    }

    /**
     * A message came from this user: its tab gets the dot unless it is the open one.
     */
    fun onNewMessage(userId: String) {
        if (userId != currentTabId) {
            chatTabs.findViewWithTag<TextView>(userId)?.let { markNew(it, true) }
        }
    }

    fun selectTab(index: Int) {
        val tab = chatTabs.getChildAt(index) as? TextView ?: return
        selectChat(tab.tag as String)
    }

    fun selectChat(tabId: String) {
        currentTabId = tabId
        for (i in 0 until chatTabs.childCount) {
            val tab = chatTabs.getChildAt(i) as TextView
            val chosen = tab.tag == tabId
            tab.isSelected = chosen
            if (chosen) markNew(tab, false)
        }
        LiveCommonData.setPrivateChatTarget(getCurrentTarget())
    }

    private fun createTab(id: String, name: String?): TextView {
        return TextView(chatTabs.context).apply {
            tag = id
            text = name ?: id
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            val padding = (8 * resources.displayMetrics.density).toInt()
            setPadding(padding, 0, padding, 0)
            setOnClickListener { selectChat(id) }
        }
    }

    private fun markNew(tab: TextView, hasNew: Boolean) {
        val name = users[tab.tag]?.data?.nickName ?: tab.tag.toString()
        tab.text = if (hasNew) "$name •" else name
    }
}
