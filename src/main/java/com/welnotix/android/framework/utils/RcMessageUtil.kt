/*
 * Listens for IM messages received through ImHelper and handles command notifications sent in
 * SYSTEM conversations. Each received message is posted to the handler from Manager.getInstance()
 * and parsed there by doParse. doParse maps the command name to a MasterRecommend, MasterInvite or
 * MasterAccept bean, makes sure ChatInfoManager holds the user named in it, and publishes the bean
 * through DataChangeNotification. register must be called before any message arrives, and
 * unregister stops delivery.
 */
package com.welnotix.android.framework.utils

import com.google.gson.reflect.TypeToken
import com.welnotix.android.cloudapi.data.Message.MasterAccept
import com.welnotix.android.cloudapi.data.Message.MasterInvite
import com.welnotix.android.cloudapi.data.Message.MasterRecommend
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.im.ChatInfoManager
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.im.OnImReceiveMessageListener
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.CommandNotificationMessage

object RcMessageUtil : OnImReceiveMessageListener {
    val TAG = "RcMessageUtil"

    fun register() {
        ImHelper.addListener(this)
    }

    fun unregister() {
        ImHelper.removeListener(this)
    }

    override fun onReceived(
        message: Message,
        left: Int,
        hasPackage: Boolean,
        offline: Boolean
    ): Boolean {
        // Parsing is deferred to the handler, and false is returned at once without waiting for
        // the parse.
        handleDoParseInMainThread(message, left, hasPackage, offline)
        return false
    }

    fun handleDoParseInMainThread(
        message: Message,
        left: Int,
        hasPackage: Boolean,
        offline: Boolean
    ) {
        Manager.getInstance().handler.post { doParse(message, left, hasPackage, offline) }
    }

    fun doParse(message: Message, left: Int, hasPackage: Boolean, offline: Boolean) {
        LogUtils.info(TAG, "融云消息：$message")
        val content = message.content
        // The action stays empty for any message that is not a CommandNotificationMessage in a
        // SYSTEM conversation, so such messages match no branch below and are only logged.
        var action = ""
        var json = ""
        when (message.conversationType) {
            Conversation.ConversationType.SYSTEM -> {
                if (content is CommandNotificationMessage) {
                    action = content.name
                    json = content.data
                }
            }
            else -> {}
        }
        LogUtils.info(TAG, "action:" + action + "    融云json：" + json)
        // Logs the gap between the receive and send timestamps in the message's own time units.
        LogUtils.info(TAG, "融云消息时间差：" + (message.receivedTime - message.sentTime))
        when (action) {
            "master_recommend" -> {
                val jsonType = object : TypeToken<MasterRecommend>() {}.type
                val bean: MasterRecommend = JSONUtils.fromJson(json, jsonType)
                val userId = bean.invitee_id.toString()
                val nickname = bean.invitee_name

                ChatInfoManager.getOrCreateUser(userId, nickname)

                // Offline messages still create the user entry but do not notify observers.
                if (!offline) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MASTER_RECOMMEND, bean)
                }
            }
            "master_invite" -> {
                val jsonType = object : TypeToken<MasterInvite>() {}.type
                val bean: MasterInvite = JSONUtils.fromJson(json, jsonType)
                val userId = bean.inviter_id.toString()
                val nickname = bean.inviter_name

                ChatInfoManager.getOrCreateUser(userId, nickname)
                // As with master_recommend, the inviter is recorded even for offline messages, but
                // observers are only told about messages that are not offline.
                if (!offline) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MASTER_INVITE, bean)
                }
            }
            "master_accept" -> {
                val jsonType = object : TypeToken<MasterAccept>() {}.type
                val bean: MasterAccept = JSONUtils.fromJson(json, jsonType)
                val userId = bean.invitee_id.toString()
                val nickname = bean.invitee_name

                val userInfo = ChatInfoManager.getOrCreateUser(userId, nickname)
                // Only master_accept adds the user to the chat info, and it notifies observers
                // whether or not the message was offline.
                ChatInfoManager.addChatInfo(userInfo)

                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MASTER_ACCEPT, bean)
            }
        }
    }
}
