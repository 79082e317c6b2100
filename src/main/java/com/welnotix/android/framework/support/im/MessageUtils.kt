/*
 * Inspects RongCloud IM message content for flags carried as JSON in the extra field, and builds
 * local ReceiveModel records for private chats between the current user and one other user.
 * shouldDisplay is true only when the current user is a star and a text message's extra parses to
 * an ImExtraData with isNeedDisplay set. isSystemHello looks for msgType SYSTEM_HELLO in text, HQ
 * voice and image messages. buildReceiveModel fills the other party's side from
 * ChatInfoManager.getOrCreateUser, which may return a placeholder and start a remote fetch.
 */
package com.welnotix.android.framework.support.im

import com.welnotix.android.cloudapi.config.UserRole
import com.welnotix.android.cloudapi.data.From
import com.welnotix.android.cloudapi.data.ImExtraData
import com.welnotix.android.cloudapi.data.Message.ReceiveModel
import com.welnotix.android.cloudapi.data.PPExtraData
import com.welnotix.android.cloudapi.data.To
import com.welnotix.android.cloudapi.result.UserArchiveResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.JSONUtils

import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.message.HQVoiceMessage
import io.rong.message.ImageMessage
import io.rong.message.TextMessage

object MessageUtils {

    /**
     * 根据messagecontent判断消息是否需要主动显示在窗口中
     */
    fun shouldDisplay(message: MessageContent?): Boolean {
        // 非主播不需要主动显示
        if (!UserUtils.isStar()) {
            return false
        }

        if(message is TextMessage) {
            // 只看文本消息附加信息里的显示标记
            if (!message.extra.isNullOrEmpty()) {
                val imExtraData: ImExtraData? = JSONUtils.fromJson(message.extra, ImExtraData::class.java)
                imExtraData?.let {
                    return it.isNeedDisplay
                }
            }
        }

        return false
    }

    /**
     * A null message or null content gives false without checking the star role.
     */
    fun shouldDisplayMessage(message: Message?): Boolean {
        return if (message != null && message.content != null) {
            shouldDisplay(message.content)
        } else false
    }

    /**
     * True when a text, HQ voice or image message has a non-empty extra that mentions msgType and
     * parses to a PPExtraData whose msgType is SYSTEM_HELLO. The contains check skips JSON parsing
     * for extras without that key. Any exception during parsing is printed and the result stays
     * false. Any other content type, or null, returns false.
     */
    fun isSystemHello(message: MessageContent?): Boolean {
        var isSystemHello = false
        try {
            if (message is TextMessage) {
                isSystemHello = (!message.extra.orEmpty().isNullOrEmpty() && message.extra.contains("msgType")
                    && "SYSTEM_HELLO" == JSONUtils.fromJson(message.extra, PPExtraData::class.java)?.msgType)
            }
            if (message is HQVoiceMessage) {
                isSystemHello = (!message.extra.orEmpty().isNullOrEmpty() && message.extra.contains("msgType")
                    && "SYSTEM_HELLO" ==JSONUtils.fromJson(message.extra, PPExtraData::class.java)?.msgType)
            }
            if (message is ImageMessage) {
                isSystemHello = (!message.extra.orEmpty().isNullOrEmpty() && message.extra.contains("msgType")
                    && "SYSTEM_HELLO" ==JSONUtils.fromJson(message.extra, PPExtraData::class.java)?.msgType)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

       return isSystemHello
    }

    /**
     * 创建本地消息模型
     * @param sendId 发送消息的id
     * @param receiverId 接收消息的id
     * @param messageText 消息内容
     * @param messageId  消息id
     */
    fun buildReceiveModel(sendId : Long, receiverId : Long, messageText: String, messageId: Int): ReceiveModel {
        val receiveModel: ReceiveModel = ReceiveModel()
        var from: From?
        var to: To?
        var user: UserArchiveResult?
        receiveModel.isIMSend = true
        // The room is the current star's id, and the message id is kept as the decimal text of
        // messageId.
        receiveModel.roomId=LiveCommonData.getStarId()
        receiveModel.content= messageText
        receiveModel.messageId=messageId.toString()
        receiveModel.serverType= "rongyun"
        //自己本地创建的聊天记录
        val localUser = UserUtils.getUserInfoResult()
        // When the current user is the sender, from comes from the local profile, to comes from
        // the receiver's archive, and the level is the current user's own level.
        if (localUser.data.id == sendId) {//发起人
            from = From()
            from.nickName = localUser.data.nickName
            from.id = localUser.data.id
            from.finance = localUser.data.finance
            from.vipType = localUser.data.vipType
            from.type=localUser.data.privType.value
            receiveModel.from=from
            to = To()
            // getOrCreateUser may return a placeholder holding only a nickname and id, so pic and
            // finance can be unset until the remote fetch saves the real archive.
            user = ChatInfoManager.getOrCreateUser(receiverId.toString())
            to.nickName = user.data.nickName
            to.id = receiverId
            to.type = UserRole.NORMAL_USER.value
            to.pic = user.data.picUrl
            to.setPrivate(true)
            to.finance = user.data.finance
            to.setPrivateSave(false)
            receiveModel.level=UserUtils.getUserLevel().toLong()
            receiveModel.to=to
        }
        // When the current user is the receiver, the level is derived from the sender's total coin
        // spend via LevelUtils and stays at its default if no level info matches. If sendId and
        // receiverId both equal the current user, both branches run and this one overwrites to and
        // from; if neither matches, the model has no from or to.
        if (localUser.data.id == receiverId) {//聊天人
            to = To()
            to.nickName = localUser.data.nickName
            to.id = localUser.data.id
            to.type = UserRole.NORMAL_USER.value
            to.pic = localUser.data.picUrl
            to.setPrivateSave(false)
            to.setPrivate(true)
            receiveModel.to=to
            from = From()
            user = ChatInfoManager.getOrCreateUser(sendId.toString())
            from.setFinance(user.data.finance)
            from.nickName = user.data.nickName
            from.id = sendId
            from.vipType = user.data.vipType
            from.cuteNum = user.data.cuteNum
            from.setFinance(user.data.finance)
            val info = LevelUtils.getLevelInfo(from.getFinance().coinSpendTotal)
            if (info != null) {
                receiveModel.level=info.level
            }
            receiveModel.from=from
        }
        return receiveModel
    }
}
