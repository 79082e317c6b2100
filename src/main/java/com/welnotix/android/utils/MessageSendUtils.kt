/*
 * Builds outgoing live-room chat messages and pushes them as JSON strings through CommandCenter's
 * SEND_MESSAGE command, alongside a few plain socket actions such as seat faces, speaking, watch
 * state, history and user update. Text goes from sendMessage or sendTextMessage through
 * buildSendModel and attachReceiver to publishMessage, which may retarget the message for a
 * pending robot chat, sends it, echoes private messages locally and then runs the first-talk and
 * daily first-speech reports. The shared lastSendTime stamp is written after each socket send and
 * read by canSendMessage to enforce the server interval. The daily first-speech record is a
 * per-user JSON list kept in Preferences under "first_send_msg_info", read by checkFirstSendInfo
 * and rewritten only after the GameAPI spoken report succeeds.
 */
package com.welnotix.android.utils

import android.content.Context
import android.text.TextUtils
import com.welnotix.android.activity.mobile.room.FollowGuideManager
import com.welnotix.android.cloudapi.GameAPI
import com.welnotix.android.cloudapi.GiftAPI
import com.welnotix.android.cloudapi.LoveGroupApi
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.RoomType
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.From
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.data.To
import com.welnotix.android.cloudapi.result.GroupFirstTalkResult
import com.welnotix.android.cloudapi.result.PayMoneyBean
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsReportHelper
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.AudienceUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.LiveMessageParseUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.LOG
import com.welnotix.android.framework.utils.report.LOG_USER_SAY
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.fragment.live.mobile.grouptoast.GroupToastUtil
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.request.UserDailySendMsgInfo
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.popwindow.BarrageMenu
import com.zallevan.android.R
import org.json.JSONException
import org.json.JSONObject

/**
 * Stateless apart from the two timestamps below, so every send path shares the same interval and
 * shut-up throttling for the whole process.
 */
object MessageSendUtils {

    /** 最后一次发送消息时间 */
    private var lastSendTime: Long = 0

    /**
     * Time of the last REQUEST_SHUT_UP command; canSendMessage reissues that command at most once
     * per 60 seconds while the user is blocked.
     */
    var shutUpRequestTime: Long = 0

    /**
     * 根据字数上限提示消息过长
     */
    @JvmStatic
    fun showTooLongPrompt(context: Context?, maxMessageLength: Int) {
        // Picks the toast from the highest threshold the limit reaches, e.g. a limit of 60 fails
        // the 200, 100 and 80 checks and shows word_too_long_to_13; a limit under 10 shows
        // nothing.
        when {
            maxMessageLength >= 200 -> PromptUtils.showToast(R.string.word_too_long)
            maxMessageLength >= 100 -> PromptUtils.showToast(R.string.word_too_long_to_25)
            maxMessageLength >= 80 -> PromptUtils.showToast(R.string.word_too_long_to_24)
            maxMessageLength >= 50 -> PromptUtils.showToast(R.string.word_too_long_to_13)
            maxMessageLength >= 30 -> PromptUtils.showToast(R.string.word_too_long_to_10)
            maxMessageLength >= 10 -> PromptUtils.showToast(R.string.word_too_long_new_player)
        }
    }

    /**
     * Replaces whatever was stored with a list holding a single entry for the current user, so
     * entries for other user ids are dropped; commit writes synchronously.
     */
    private fun writeFirstSendInfo() {
        // 写入第一次发送消息的时间等
        val info = UserDailySendMsgInfo()
        val data = UserDailySendMsgInfo.Data()
        data.time = System.currentTimeMillis()
        data.userId = UserUtils.getUserId()
        info.data.add(data)
        val firstSendMsgInfoString = JSONUtils.toJson(info)
        Preferences.currentEditor().putString("first_send_msg_info", firstSendMsgInfoString).commit()
    }

    /**
     * Runs the checks in order and returns at the first failure, most of them after a toast: empty
     * text, whitespace-only text, audio room without a target, shut-up mode, length over the chat
     * level limit, audio-room speaking permission, then the send interval.
     */
    @JvmStatic
    fun canSendMessage(context: Context, message: String?): Boolean {
        if (message.isNullOrEmpty()) {
            PromptUtils.showToast(R.string.message_cant_be_null)
            return false
        }
        val isAudioRoom = LiveCommonData.isAudioRoom()
        val to = LiveCommonData.getCurrentTo()
        // The isFollowed flag is what decides shut-up mode here; when it is true the message is
        // refused.
        val isShutUp = LiveCommonData.isFollowed()

        // Two-pointer trim: start skips leading characters at or below the space code, then end
        // walks back over trailing ones. For "  hi " start stops at 2, end at 3, and falseMessage
        // becomes "hi"; an all-blank string ends with start past end and yields an empty string.
        var messageLength = message.length
        var start = 0
        var end = messageLength - 1
        var tempChar: Char
        var isMarked = false

        while (start <= end) {
            tempChar = message[if (!isMarked) start else end]
            if (!isMarked) {
                if (tempChar <= ' ') {
                    start++
                } else {
                    isMarked = true
                }
            } else {
                if (tempChar <= ' ') {
                    end--
                } else {
                    break
                }
            }
        }
        val falseMessage = message.subSequence(start, end + 1).toString()

        if (StringUtils.isEmpty(falseMessage)) {
            PromptUtils.showToast(R.string.message_cant_be_null)
            return false
        }
        if (to == null && isAudioRoom) {
            PromptUtils.showToast(context.getString(R.string.all_cant_do_private_chat))
            return false
        }
        if (isShutUp) {
            PromptUtils.showToast(context.getString(com.xiaoneng.xnchatui.R.string.in_shut_up_mode))
            if (System.currentTimeMillis() - shutUpRequestTime > 60 * 1000) {
                CommandCenter.getInstance()
                        .execute(Command(CommandID.REQUEST_SHUT_UP, LiveCommonData.getStarId(), false))
                shutUpRequestTime = System.currentTimeMillis()
            }
            return false
        }
        val userInfoResult = UserUtils.getUserInfoResult()
        // The spend total falls back to 0 when any step of the chain is null, but vipType below is
        // read with a non-null assertion on the same result.
        val coinSpendTotal = userInfoResult?.data?.finance?.coinSpendTotal ?: 0L
        val vipType = userInfoResult!!.data.vipType
        // The allowed length comes from the chat level for spend and VIP type; it is compared with
        // the untrimmed message and also passed on to pick the too-long toast.
        val lengthLimit = LevelUtils.getChatLevel(coinSpendTotal, vipType.value).maxInputLength

        if (message.length > lengthLimit) {
            //字数过长提示
            showTooLongPrompt(context, lengthLimit)
            return false
        }
        // Outside audio rooms the result of canPrivateChat is ignored and the check passes.
        val canSendInLive = AudienceUtils.canPrivateChat(isAudioRoom, context)
        if (!canSendInLive && isAudioRoom) {
            // 语音房间内不能正常发言
            return false
        }

        // lastSendTime starts at 0, so the first check after launch always passes the interval
        // test.
        val amount = System.currentTimeMillis() - lastSendTime
        //服务端下发的发言间隔
        val intervalLimit = 1000 * PropertiesUtils.getPublicChatTimeIntervalLimit()

        if (amount >= intervalLimit) {
            return true
        } else {
            // Limits under two seconds refuse fast sends silently; with a 1 s limit a send at 500
            // ms just returns false with no toast.
            if (intervalLimit >= 2000L) {
                PromptUtils.showToast(R.string.talk_too_fast_system)
            }
            return false
        }
    }

    /**
     * Calls sendToRedpacket when nothing is stored, when no entry matches the current user id, or
     * when the matching entry's time is not today; a parse failure is only printed and a null
     * parse result skips the report.
     */
    private fun checkFirstSendInfo() {
        // 获取用户第一次发送消息的时间，如果为空或者不为空但是不是同一天，就调接口发送第一次发言的消息
        val firstSendMsgInfoString = Preferences.getString("first_send_msg_info", "")
        if (TextUtils.isEmpty(firstSendMsgInfoString)) {
            // 调接口发送第一次发言的消息
            sendToRedpacket()
        } else {
            try {
                val info = JSONUtils.fromJson(firstSendMsgInfoString, UserDailySendMsgInfo::class.java)
                if (info != null) {
                    val data = info.data

                    var isFind = false
                    var isSameDate = false
                    if (data != null && !info.data.isEmpty()) {
                        val dataInfo = info.data
                        // Only the first entry with the current user id is considered.
                        for (item in dataInfo) {
                            if (item.userId != UserUtils.getUserId()) {
                                continue
                            }
                            isSameDate = com.welnotix.android.sdk.lib.util.TimeUtils.isSameDate(item.time)
                            isFind = true
                            break
                        }
                    }
                    if (!isFind || (isFind && !isSameDate)) {
                        sendToRedpacket()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 构建SendModel
     */
    private fun buildSendModel(to: To?, message: String?, voice: Message.SendModel.Msg.Voice?, isPrivateChat: Boolean): Message.SendModel? {
        // Fills content, server type, spend-based level, receiver, voice and chat frame on a fresh
        // model; the user info result is dereferenced without null checks, so a logged-out state
        // throws here.
        val pushMessage = Message.SendModel()
        pushMessage.msg = Message.SendModel.Msg()
        pushMessage.msg.content = message
        pushMessage.msg.serverType = "rongyun"
        val finance = UserUtils.getUserInfoResult().data.finance
        val level = LevelUtils.getLevelInfo(finance.coinSpendTotal).level
        pushMessage.msg.level = level
        attachReceiver(to, isPrivateChat, pushMessage)
        pushMessage.msg.voice = voice

        val chatFrameId = UserUtils.getUserInfoResult().data.chatFrame
        // A chat frame id of 0 or less leaves the field at its default.
        if (chatFrameId > 0) {
            pushMessage.msg.chatFrame = chatFrameId
        }
        //包含卡字，写入日志
        if (message != null && message!!.contains("卡")) {
            // Messages containing the character 卡 are also sent to MemeReporter as a LOG /
            // LOG_USER_SAY event with the full text.
            val eventParam = EventParam()
            eventParam.event = LOG
            eventParam.event_type = LOG_USER_SAY
            eventParam.content = message
            MemeReporter.instance.e(eventParam)
        }

        return pushMessage
    }

    @JvmStatic
    fun sendTextMessage(message: String?) {
        // Plain text to the current target as a public message; the model is built before
        // canSendMessage runs, and when any check fails nothing is sent and lastSendTime is kept.
        val currentTo = LiveCommonData.getCurrentTo()
        val sendModel = buildSendModel(currentTo, message, null, false)
        if (sendModel != null) {
            val context = BaseApplication.appContext
            if (canSendMessage(context, message)) {
                publishMessage(sendModel, false, LiveCommonData.getStarId())
                FollowGuideManager.triggerEnterGuide()
                // The stamp is written only after a successful publish, so refused attempts do not
                // restart the interval.
                lastSendTime = System.currentTimeMillis()
                try {
                    val eventProperties = JSONObject()
                    if (UserUtils.getUserId() > 0) {
                        eventProperties.put("user_memeid", UserUtils.getUserId().toString())
                    }
                    val quickSpeechSuccess = SensorsConfig.QuickSpeechType.QUICK_SPEECH_SUCCESS.value
                    eventProperties.put("client_type", "Android")
                    // first_chat always carries the QUICK_SPEECH_SUCCESS value on this path, and
                    // first_chat_content the raw message.
                    eventProperties.put("first_chat", quickSpeechSuccess)
                    eventProperties.put("first_chat_content", message)
                    val roomType = if (LiveCommonData.getRoomType() === RoomType.MOBILE) "Mobile" else "PC"
                    eventProperties.put("roomType", roomType)
                    eventProperties.put("OS", "Android")
                    eventProperties.put(SensorsConfig.AppVersion, EnvironmentUtils.Config.getVersionName())
                    eventProperties.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
                    SensorsUtils.track2("chat", eventProperties)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Returns length asterisks, e.g. 3 gives "***"; zero or a negative length gives an empty
     * string.
     */
    private fun buildStars(length: Int): String {
        val sb = StringBuilder()
        for (i in 0 until length) {
            sb.append("*")
        }
        return sb.toString()
    }

    /**
     * 发送表情
     */
    @JvmStatic
    fun sendSeatFace(emojiName: String, emojiIndex: Int, seatNo: Int) {
        // Builds {"action":"chat_room.seat_face","data":{...}} carrying the seat, face name,
        // index, user level, a content string and a From built from the cached user info.
        val json = JSONObject()
        var jsonString: String? = null
        try {
            json.put("action", "chat_room.seat_face")
            val jData = JSONObject()
            jData.put("seat_no", seatNo)
            jData.put("emoji_name", emojiName)
            jData.put("status_index", emojiIndex)
            jData.put("level", UserUtils.getUserLevel())
            val sb = StringBuilder()
            sb.append("/f")
            // Only the two named faces carry the index in content, e.g. 猜拳 with index 2 gives
            // "/f猜拳2"; other names give "/f" plus the name alone.
            if (emojiName == "摇骰子" || emojiName == "猜拳") {
                sb.append(emojiName)
                sb.append(emojiIndex)
            } else {
                sb.append(emojiName)
            }
            jData.put("content", sb.toString())
            val userFrom = From()
            userFrom.finance = UserUtils.getUserInfoResult().data.finance
            userFrom.id = UserUtils.getUserId()
            userFrom.pic = UserUtils.getUserInfoResult().data.picUrl
            userFrom.vipType = UserUtils.getUserInfoResult().data.vipType
            userFrom.mVip = UserUtils.getUserInfoResult().data.mVip
            userFrom.type = UserUtils.getUserInfoResult().data.privType.value
            userFrom.setIsGuard(false)
            userFrom.nickName = UserUtils.getUserInfoResult().data.nickName
            userFrom.cuteNum = UserUtils.getCuteNum2()
            val fromJsonObject = JSONObject(JSONUtils.toJson(userFrom))
            jData.put("from", fromJsonObject)
            json.put("data", jData)
            jsonString = json.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (!StringUtils.isEmpty(jsonString)) {
            CommandCenter.getInstance()
                    .execute(Command(CommandID.SEND_MESSAGE, jsonString))
        }
    }

    /**
     * Face picked in the audio-room face panel (FaceMsgListDialogAdapter): sent as the seat face of
     * the seat the user holds (LiveCommonData.getSelfSeatNo()). The message goes over the room
     * socket, so roomId (the caller's current room) is not part of it.
     */
    @JvmStatic
    fun sendFaceMsg(emojiName: String, emojiIndex: Int, roomId: Long) {
        sendSeatFace(emojiName, emojiIndex, LiveCommonData.getSelfSeatNo())
    }

    @JvmStatic
    fun sendSpeaking(userid: Long) {
        // Same pattern as sendSeatFace: a "many_chat.speaking" action with the user id, sent only
        // when the JSON was built.
        val json = JSONObject()
        var jsonString: String? = null
        try {
            json.put("action", "many_chat.speaking")
            val jData = JSONObject()
            jData.put("user_id", userid)
            json.put("data", jData)
            jsonString = json.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (!StringUtils.isEmpty(jsonString)) {
            CommandCenter.getInstance()
                    .execute(Command(CommandID.SEND_MESSAGE, jsonString))
        }
    }

    /**
     * The enabled flag is cleared before the request so further messages sent while it is in
     * flight do not report again; a failure sets it back so the next message retries, and success
     * shows the group first-talk toast for the room owner.
     */
    private fun sendFirstTalkToServer() {
        //首次发言时通知服务端，失败时恢复标记
        if (LiveCommonData.isSpeakerEnabled()) {
            LiveCommonData.setSpeakerEnabled(false)
            LoveGroupApi.getFirstTalkTask(object : RequestCallback<GroupFirstTalkResult> {
                override fun onRequestFailure(result: GroupFirstTalkResult?) {
                    LiveCommonData.setSpeakerEnabled(true)
                }

                override fun onRequestSuccess(result: GroupFirstTalkResult?) {
                    GroupToastUtil.getInstance().triggerFirstTalk(LiveCommonData.getOwnerId())
                }
            })
        }
    }


    /** Reports the viewer's entry into the room (the "enter_report" startWatching event). */
    @JvmStatic
    fun sendEnterRoomMessage(reportStarInfo: Boolean) {
        // With reportStarInfo false nothing happens.
        if (reportStarInfo) SensorsUtils.currentInstance.reportStartWatching()
    }

    @JvmStatic
    fun requestHistory() {
        // A bare "history.get" action with no data; any exception while building or dispatching is
        // logged and swallowed.
        val action = "history.get"
        val json = JSONObject()
        try {
            json.put("action", action)
            val jsonString = json.toString()

            CommandCenter.getInstance()
                    .execute(Command(CommandID.SEND_MESSAGE, jsonString))

        } catch (e: Exception) {
            LogUtils.logStackTrace(e)
        }

    }

    @JvmStatic
    fun sendBarrageMessage(context: Context, message: String) {
        // Always public: isPrivateChat is false and the current target only becomes the visible
        // receiver.
        sendMessage(context, message, LiveCommonData.getCurrentTo(), false, LiveCommonData.getStarId(), BarrageMenu.BarrageType.MESSAGE)
    }

    /**
     * Sends from the room's input box to the room being watched. A target with remind off gets the
     * message as a private whisper as well.
     */
    @JvmStatic
    fun sendMessage(context: Context, message: String?, barrageType: BarrageMenu.BarrageType, to: To?) {
        sendMessage(context, message, to, to != null && !to.isRemind, LiveCommonData.getStarId(), barrageType)
    }

    /**
     * Announces a level-up in the current star's room with the level derived from spend and the
     * user's nickname; it goes straight to publishMessage without canSendMessage and without
     * touching lastSendTime.
     */
    @JvmStatic
    fun sendLevelUpMessage() {
        val pushMessage = Message.SendModel()
        pushMessage.msg = Message.SendModel.Msg()
        pushMessage.msg.content = "在" + LiveCommonData.getStarNickName() + "直播间成功升级"
        pushMessage.msg.setLevelUp(true)
        val userInfo = UserUtils.getUserInfoResult().data
        val coinSpendTotal = userInfo.finance.coinSpendTotal
        pushMessage.msg.level = LevelUtils.getLevelInfo(coinSpendTotal).level
        pushMessage.msg.nickName = userInfo.nickName

        publishMessage(pushMessage, false, LiveCommonData.getStarId())
    }

    /**
     * 分发不同的弹幕消息
     */
    private fun sendMessage(context: Context, message: String?, to: To?, isPrivateChat: Boolean, roomId: Long, barrageType: BarrageMenu.BarrageType) {
        // Dispatches one input: the two paid barrage types go to GiftAPI, everything else goes
        // over the socket with an optional whisper and a "chat" tracking event.
        val filterMessage = StringBuilder()
        filterMessage.append(EmoticonUtils.filterByVipLevel(message))
        // Paid barrages send the unfiltered message to the star with the target id, or 0 without a
        // target, and return early, so no socket publish, no lastSendTime update and no tracking
        // happen for them.
        if (BarrageMenu.BarrageType.COM_BARRAGE === barrageType || BarrageMenu.BarrageType.LOVE_GROUP_BARRAGE === barrageType) {
            GiftAPI.sendLoveBarrage(UserUtils.getTokenKey(), LiveCommonData.getStarId(), to?.id ?: 0L, barrageType.value, message)
                    .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                        override fun onRequestSuccess(result: BaseResult?) {
                        }

                        override fun onRequestFailure(result: BaseResult?) {
                            // A not-enough-money failure opens the pay dialog; any other failure
                            // goes to the common error handler, with -1 when no result came back.
                            if (result != null && result.code == ResultCode.NOT_ENOUGH_MONEY.code) {
                                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, PayMoneyBean(10))
                            } else {
                                AppUtils.handleErrorCode(result?.code ?: -1)
                            }
                        }
                    })
            return
        }
        // The socket path uses the VIP-filtered text, while the whisper below sends the original
        // message.
        val sendModel = buildSendModel(to, filterMessage.toString(), null, isPrivateChat) ?: return
        publishMessage(sendModel, isPrivateChat, roomId)
        lastSendTime = System.currentTimeMillis()
        //私聊
        if (isPrivateChat && to != null) {
            // The whisper is fire-and-forget with a null callback, sent after the socket publish
            // so the room message goes first.
            UserSystemAPI.sendWhisper(UserUtils.getTokenKey(), to.id, roomId, message)
                    .execute(UserUtils.getTokenKey(), null)
        }
        try {
            val eventProperties = JSONObject()
            if (UserUtils.getUserId() > 0) {
                eventProperties.put("user_memeid", UserUtils.getUserId().toString())
            }
            if (LiveCommonData.getStarId() > 0) {
                eventProperties.put("roomId", LiveCommonData.getStarId().toString())
            }
            if (LiveCommonData.getOwnerId() > 0) {
                eventProperties.put("starId", LiveCommonData.getOwnerId().toString())
            }
            eventProperties.put("starName", LiveCommonData.getStarNickName())
            if (!TextUtils.isEmpty(SensorsConfig.VideoChannel)) {
                eventProperties.put("videoChannel", SensorsConfig.VideoChannel)
            }
            if (!TextUtils.isEmpty(SensorsConfig.FallbackValue)) {
                eventProperties.put("videoClassify", SensorsConfig.FallbackValue)
            }
            eventProperties.put("client_type", "Android")
            val roomType = if (LiveCommonData.getRoomType() === RoomType.MOBILE) "Mobile" else "PC"
            eventProperties.put("roomType", roomType)
            eventProperties.put("OS", "Android")
            eventProperties.put(SensorsConfig.AppVersion, EnvironmentUtils.Config.getVersionName())
            eventProperties.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            SensorsUtils.track2("chat", eventProperties)
            // flush is called right after track2 on this path; sendTextMessage only tracks.
            SensorsUtils.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sends one prepared model; the robot-chat step, serialization, the private echo and the
     * first-talk report share one try block, so an exception there skips the rest of it, while the
     * first-speech check and the pending-dialog flags below always run.
     */
    private fun publishMessage(pushMessage: Message.SendModel?, isPrivateChat: Boolean, roomId: Long) {
        try {
            // Stopping robot chat comes first, so the pending robot line read from Cache below
            // cannot be sent by the robot at the same time.
            CommandCenter.getInstance()
                    .execute(Command(CommandID.STOP_SEND_ROBOT_CHAT_MESSAGE))
            var robotMessage = ""
            val user = Cache.getRobotChatManagerUser()
            // The cached robot line is used only for the same user, the same room and non-empty
            // text; the message is then retargeted to the first audience entry, e.g. a cached user
            // for room 5 is ignored while sending in room 6.
            if (user != null && user.id == UserUtils.getUserId() && user.newRoomId == roomId && !TextUtils.isEmpty(user.newMessage)) {
                val audienceList = LiveCommonData.getAudienceList()
                if (audienceList != null && audienceList.size > 0) {
                    attachReceiver(audienceList[0], isPrivateChat, pushMessage)
                }
                robotMessage = user.newMessage
                //发送后数据的状态调整
                user.newMessage = null
                Cache.saveRobotChatManagerUser(user)
                try {
                    val time = System.currentTimeMillis() - user.sendTime
                    // Reports whether the send came within 10 seconds of the robot user's
                    // sendTime.
                    SensorsReportHelper().put("chat_through_chatbots", time <= 10 * 1000).track("chat")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            val msg = pushMessage!!.msg
            val to = msg.to
            to.setIsGuard(AudienceUtils.isGuard(to.id, LiveCommonData.getGuardList()))
            pushMessage.msg.setmRobotMsg(robotMessage)

            val jsonString = JSONUtils.toJson(pushMessage)
            CommandCenter.getInstance().execute(Command(CommandID.SEND_MESSAGE, jsonString))

            // A private message is also turned into a local ReceiveModel and parsed, which lets
            // the sender's own whisper show in the chat list.
            if (isPrivateChat) {
                val userInfo = UserUtils.getUserInfoResult()
                val privateMessage = Message.ReceiveModel()
                val from = From()
                from.setIs24NewUser(UserUtils.isLoggedInWithinDay())
                from.nickName = userInfo.data.nickName
                from.id = userInfo.data.id
                from.vipType = userInfo.data.vipType
                from.type = userInfo.data.privType.value
                from.cuteNum = userInfo.data.cuteNum
                from.setIsGuard(AudienceUtils.isGuard(userInfo.data.id, LiveCommonData.getGuardList()))
                privateMessage.from = from
                privateMessage.from.spendCoin = userInfo.data.finance.coinSpendTotal
                privateMessage.to = to
                to.setPrivateSave(to.id == LiveCommonData.getStarId())
                privateMessage.content = msg.content
                privateMessage.roomId = roomId
                privateMessage.level = pushMessage.msg.level
                privateMessage.robotMsg = robotMessage
                val dataFrom = JSONObject(JSONUtils.toJson(privateMessage))
                LiveMessageParseUtils.parseMessage(dataFrom) //本地解析私聊消息
            }

            //首次发言时通知服务端
            sendFirstTalkToServer()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //检查useId对应的第一次发送消息的信息
        checkFirstSendInfo()
        //检查发言送礼弹层
        if (LiveRoomDialogUtils.messageGiftPending) {
            LiveRoomDialogUtils.messageGiftPending = false
            DataChangeNotification.getInstance()
                    .notifyDataChanged(IssueKey.ISSUE_SHOW_SEND_MESSAGE_GIFT_DIALOG)
        }

        if (LiveRoomDialogUtils.chargeAlertPending) {
            LiveRoomDialogUtils.chargeAlertPending = false
        }
    }

    /**
     * Same socket path as the dispatching sendMessage for non-paid barrages, with the same
     * filtering, whisper and tracking; barrageType does not change the outcome here.
     */
    fun sendMessageToRoom(context: Context?, message: String?, to: To?, isPrivateChat: Boolean, roomId: Long,
                          barrageType: BarrageMenu.BarrageType?) {
        val result = StringBuilder()
        result.append(EmoticonUtils.filterByVipLevel(message))
        val pushMessage = buildSendModel(to, result.toString(), null, isPrivateChat) ?: return
        publishMessage(pushMessage, isPrivateChat, roomId)
        lastSendTime = System.currentTimeMillis()
        //私聊
        if (isPrivateChat && to != null) {
            UserSystemAPI.sendWhisper(UserUtils.getTokenKey(), to.id, roomId, message)
                    .execute(UserUtils.getTokenKey(), null)
        }
        try {
            val eventProperties = JSONObject()
            if (UserUtils.getUserId() > 0) {
                eventProperties.put("user_memeid", UserUtils.getUserId().toString())
            }
            if (LiveCommonData.getStarId() > 0) {
                eventProperties.put("roomId", LiveCommonData.getStarId().toString())
            }
            if (LiveCommonData.getOwnerId() > 0) {
                eventProperties.put("starId", LiveCommonData.getOwnerId().toString())
            }
            eventProperties.put("starName", LiveCommonData.getStarNickName())
            if (!TextUtils.isEmpty(SensorsConfig.VideoChannel)) {
                eventProperties.put("videoChannel", SensorsConfig.VideoChannel)
            }
            if (!TextUtils.isEmpty(SensorsConfig.FallbackValue)) {
                eventProperties.put("videoClassify", SensorsConfig.FallbackValue)
            }
            eventProperties.put("client_type", "Android")
            val roomType = if (LiveCommonData.getRoomType() === RoomType.MOBILE) "Mobile" else "PC"
            eventProperties.put("roomType", roomType)
            eventProperties.put("OS", "Android")
            eventProperties.put(SensorsConfig.AppVersion, EnvironmentUtils.Config.getVersionName())
            eventProperties.put(SensorsConfig.DeviceId, EnvironmentUtils.GeneralParameters.getDeviceId())
            SensorsUtils.track2("chat", eventProperties)
            SensorsUtils.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun sendChatMessage(context: Context, message: String, to: To?) {
        // In an audio room the message is sent as private to the given target; elsewhere it is
        // public.
        sendMessage(context, message, to, LiveCommonData.isAudioRoom(), LiveCommonData.getStarId(), BarrageMenu.BarrageType.MESSAGE)
    }

    @JvmStatic
    fun sendFromInputView(context: Context, message: String, barrageType: BarrageMenu.BarrageType, to: To?) {
        //记录通过输入框发送过消息
        val sendMsgKey = "send_msg_by_SndMsgPutView" + UserUtils.getUserId()
        if (!Preferences.getBoolean(sendMsgKey, false)) {
            Preferences.currentEditor().putBoolean(sendMsgKey, true).apply()
        }
        sendMessage(context, message, to, LiveCommonData.isAudioRoom(), LiveCommonData.getStarId(), barrageType)
    }

    /**
     * 上报发言，成功后记录当前用户的发言时间
     */
    private fun sendToRedpacket() {
        // On success, updates the current user's timestamp in the stored list or appends a new
        // entry; a failure changes nothing, so the stored date stays old and the next message
        // reports again.
        val call = GameAPI.postSpoken(UserUtils.getTokenKey())
        call.execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
            override fun onRequestSuccess(result: BaseResult?) {
                try {
                    val firstSendMsgInfoString = Preferences.getString("first_send_msg_info", "")
                    // An empty store, or one that parses to null, is replaced by a single-entry
                    // list through writeFirstSendInfo.
                    if (TextUtils.isEmpty(firstSendMsgInfoString)) {
                        writeFirstSendInfo()
                        return
                    }
                    val info = JSONUtils.fromJson(firstSendMsgInfoString, UserDailySendMsgInfo::class.java)
                    if (info != null) {
                        var isFind = false
                        if (info.data != null && !info.data.isEmpty()) {
                            for (item in info.data) {
                                if (item.userId != UserUtils.getUserId()) {
                                    continue
                                }
                                isFind = true
                                item.time = System.currentTimeMillis()
                                break
                            }
                        }
                        if (!isFind) {
                            //没找到对应数据就添加一个
                            val data = UserDailySendMsgInfo.Data()
                            data.time = System.currentTimeMillis()
                            data.userId = UserUtils.getUserId()
                            info.data.add(data)
                        }

                        val firstSendMsgInfo = JSONUtils.toJson(info)
                        Preferences.currentEditor().putString("first_send_msg_info", firstSendMsgInfo).commit()

                    } else {
                        writeFirstSendInfo()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onRequestFailure(result: BaseResult?) {

            }
        })
    }

    @JvmStatic
    fun sendWatchState(isWatching: Boolean) {
        val json = JSONObject()
        var state: String? = null
        try {
            if (isWatching) {
                json.put("action", "watch.start")
            } else {
                json.put("action", "watch.end")
            }
            state = json.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (!StringUtils.isEmpty(state)) {
            CommandCenter.getInstance()
                    .execute(Command(CommandID.SEND_MESSAGE, state))
        }
    }

    @JvmStatic
    fun sendUserUpdate() {
        val action = "user.update"
        val json = JSONObject()
        try {
            json.put("action", action)
            val jsonString = json.toString()

            CommandCenter.getInstance()
                    .execute(Command(CommandID.SEND_MESSAGE, jsonString))

        } catch (e: Exception) {
            LogUtils.logStackTrace(e)
        }

    }

    /**
     * 在这里可以设置接收者
     */
    private fun attachReceiver(to: To?, isPrivateChat: Boolean, pushMessage: Message.SendModel?) {
        // A receiver is attached only with a positive id and a non-empty nickname; otherwise the
        // model keeps its default receiver, e.g. a target with id 0 is ignored.
        if (to != null && to.id > 0 && !StringUtils.isEmpty(to.nickName)) {
            // The private flag is written onto the caller's To object, not a copy, so it stays set
            // on that object after the send.
            to.setPrivate(isPrivateChat)
            pushMessage!!.msg.to = to
            if (isPrivateChat) {
                // The model's userId is filled only for private messages.
                pushMessage.userId = to.id
            }
        }
    }

    /**
     * Generic version of sendSpeaking: any action name with a user id payload, skipped when the
     * JSON could not be built.
     */
    fun sendUserAction(userid: Long, action: String?) {
        val json = JSONObject()
        var jsonString: String? = null
        try {
            json.put("action", action)
            val jData = JSONObject()
            jData.put("user_id", userid)
            json.put("data", jData)
            jsonString = json.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (!StringUtils.isEmpty(jsonString)) {
            CommandCenter.getInstance()
                    .execute(Command(CommandID.SEND_MESSAGE, jsonString))
        }
    }

    fun onEmptyMessage(msg: String?) {
    }
}
