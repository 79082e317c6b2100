/*
 * Shows up to four audio seats for a multi-user voice chat inside a live room and keeps them in
 * step with the server and with pushed notifications. The init block registers the view as an
 * observer, and onDataChanged handles each event. Most events end in fetchAudioChatStatus, which
 * stores the seat map in chatListResult, rebinds the seat views, sets the self-on-mic flag in
 * LiveCommonData and tells LiveAudioManager which remote streams to play. Tapping a seat depends
 * on role and occupancy: an empty seat starts the join chain (level dialog, microphone permission,
 * phone binding, then startPublish), the user's own seat opens an exit menu, and another user's
 * seat opens anchor actions or a profile panel. Room destruction removes the observer and releases
 * the audio manager.
 */
package com.welnotix.android.activity.mobile.room.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.welnotix.android.cloudapi.MobileLiveAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.SmsCodeType
import com.welnotix.android.cloudapi.data.Audience
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.data.StreamSoundLevel
import com.welnotix.android.cloudapi.data.UserInfo
import com.welnotix.android.cloudapi.result.AudioUserChatListResult
import com.welnotix.android.cloudapi.result.UserInfoResult
import com.welnotix.android.fragment.live.mobile.LiveAudioManager
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.widget.dialog.RoomStandardDialog
import com.welnotix.android.pay_platform.PayActivity
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.dialog.ActionSheet
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.dialog.VerifyMobileDialog
import com.welnotix.android.widget.live.AudioLianMaiStatePopMenu
import com.zallevan.android.R

class RoomAudioListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), OnDataChangeObserver, View.OnClickListener {

    /**
     * Used as the Retrofit tag on status requests, so that room scrolling can cancel them and room
     * destruction can unregister them.
     */
    val TAG = RoomAudioListView::class.java.simpleName
    /**
     * Seat views in seat order: index i holds seat number i + 1. Filled in init and emptied on
     * room destruction, after which every seat lookup finds nothing.
     */
    private val userAudioViews = mutableListOf<RoomUserAudioView>()

    private var audioManager: LiveAudioManager
    /**
     * Last status response whose id was non-null. Its seat map is keyed by seat number, and its id
     * is the room passed to startPublish, so joining does nothing until one has arrived.
     */
    private var chatListResult: AudioUserChatListResult? = null
    private var verifyDialog: VerifyMobileDialog? = null
    /**
     * Set to the star id when a status request fails or returns a result. While it is still 0,
     * exitAudioChat returns without doing anything.
     */
    private var audioRoomId: Long = 0
    /**
     * Seat the user tapped, or the seat updateSeats found them in. getIfVerifyPhoned reads it when
     * it finally joins.
     */
    private var selectedSeatNo = 0
    private var verifyPending = false

    init {
        // The layout must be inflated before the findViewById lookups below, or the seat views
        // would not exist.
        inflate(context, R.layout.room_audio_list_view, this)
        // 监听数据改变
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MANY_CHAT_INIT_NOTIFY, this)
        // Every key registered here is routed through onDataChanged. The registrations stay until
        // ISSUE_ROOM_ONDESTORY removes this observer.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_CHAT_SPEAKING, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MANY_CHAT_OPER_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MIC_PERMISSION_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MANY_CHAT_PUBLISH_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE, this)

        // 初始化数据
        audioManager = LiveAudioManager().apply {
            // The anchor flag is read once, here. Later role checks call LiveCommonData.isAnchor()
            // again each time.
            init(ActivityManager.getActivity(context), LiveCommonData.isAnchor())
        }
        userAudioViews.apply {
            // setSeatNo returns the view itself, which is why its result can be added to the list
            // directly.
            add(findViewById<RoomUserAudioView>(R.id.roomAudioUser1).setSeatNo("1"))
            add(findViewById<RoomUserAudioView>(R.id.roomAudioUser2).setSeatNo("2"))
            add(findViewById<RoomUserAudioView>(R.id.roomAudioUser3).setSeatNo("3"))
            add(findViewById<RoomUserAudioView>(R.id.roomAudioUser4).setSeatNo("4"))
            // One listener serves all four seats. onClick finds the tapped seat by comparing view
            // identity.
            forEach { it.setOnClickListener(this@RoomAudioListView) }
        }
    }

    /**
     * The dialog is created once, with the BIND_MOBILE type, and reused afterwards. Its hint texts
     * are set again on every show. Nothing is shown when the context's activity is no longer
     * valid.
     */
    private fun showVerifyDialog() {
        if(!CheckUtils.isActivityValid(context)) return
        verifyPending = true
        if (verifyDialog == null) {
            verifyDialog = VerifyMobileDialog(context)
            verifyDialog!!.setType(SmsCodeType.BIND_MOBILE)
        }
        verifyDialog?.apply {
            setBindHintText(resources.getString(R.string.bind_hint_lianmai))
            setVerifyHintText(resources.getString(R.string.verify_hint_lianmai))
        }
        verifyDialog?.show()
    }

    /**
     * Reached only from the anchor's action sheet. A failure shows the server message only when it
     * is non-empty. This method does not change any seat view.
     */
    private fun starToKickOut(audioUser: Message.AudioManyChat.AudioUser) {
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc100b001")
        MobileLiveAPI.kickManyChatUser(UserUtils.getTokenKey(), audioUser.user_id.toString())
                .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult?) {
                        if (result != null && !TextUtils.isEmpty(result.serverMsg)) {
                            PromptUtils.showToast(result.serverMsg)
                        }
                    }

                    override fun onRequestSuccess(result: BaseResult?) {
                        PromptUtils.showToast("踢出成功")
                    }
                })
    }

    /**
     * Chooses the request from the seat user's current isMute value, so a muted user is unmuted
     * and any other user is muted. The seat icon is not changed here; the many_chat.mute and
     * many_chat.un_mute branches of onDataChanged change it.
     */
    private fun starToMute(audioUser: Message.AudioManyChat.AudioUser){
        if (audioUser.isMute) {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc100b003")
            MobileLiveAPI.unmuteManyChatUser(UserUtils.getTokenKey(), audioUser.user_id.toString())
                    .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                        override fun onRequestFailure(result: BaseResult?) {
                            if (result != null && !TextUtils.isEmpty(result.serverMsg)) {
                                PromptUtils.showToast(result.serverMsg)
                            }
                        }

                        override fun onRequestSuccess(result: BaseResult?) {
                            PromptUtils.showToast("解除静音成功")
                        }
                    })
        } else {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc100b002")
            MobileLiveAPI.muteManyChatUser(UserUtils.getTokenKey(), audioUser.user_id.toString())
                    .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                        override fun onRequestFailure(result: BaseResult?) {
                            if (result != null && !TextUtils.isEmpty(result.serverMsg)) {
                                PromptUtils.showToast(result.serverMsg)
                            }
                        }

                        override fun onRequestSuccess(result: BaseResult?) {
                            PromptUtils.showToast("静音成功")
                        }
                    })
        }
    }

    /**
     * Last gate of the join chain. A bound mobile number leads to the publish request for
     * selectedSeatNo; otherwise the bind dialog is shown. ISSUE_AUDIO_MIC_PERMISSION_SUCCESS also
     * enters here.
     */
    private fun getIfVerifyPhoned() {
        if (UserUtils.isMobileBound()) {
            requestJoinSeat(selectedSeatNo)
        } else {
            showVerifyDialog()
        }
    }

    private fun getMicPermission() {
        // The callback given to the permission helper goes on to the phone-binding check. 1003 is
        // the request code passed along with it.
        PermissionUtils.requestPermission(context, PermissionUtils.MICROPHONE, 1003) { getIfVerifyPhoned() }
    }

    /**
     * False when no status has been stored. True when any seat in the stored map holds the current
     * user id.
     */
    private fun isSelfOnSeat(): Boolean = chatListResult?.getmSeatInfo()?.values?.any { it.user_id == UserUtils.getUserId() } ?: false

    /**
     * Clears only the local views holding the current user, and does so before the server has
     * confirmed the exit.
     */
    private fun clearSelfSeat() = userAudioViews.filter { it.audioUser?.user_id  == UserUtils.getUserId() }.forEach(RoomUserAudioView::resetSeat)

    /**
     * Unpauses audio and empties the user's own seat first, then sends the exit request. Only
     * success clears the self-on-mic flag. The optional listener hears true or false, but it is
     * never called when the early return below is taken.
     */
    private fun exitAudioChat(listener: ExitAudioStatusListener? = null) {
        if (audioRoomId <= 0) {
            return
        }
        audioManager.setPaused(false)
        clearSelfSeat()
        MobileLiveAPI.exitManyChat(UserUtils.getTokenKey(), audioRoomId.toString())
                .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult?) {
                        listener?.onExitAudioStatus(false)
                    }

                    override fun onRequestSuccess(result: BaseResult?) {
                        LiveCommonData.setSelfOnMic(false)
                        listener?.onExitAudioStatus(true)
                    }
                })
    }

    /**
     * Gives the audio manager every seated user except the current one. The anchor path uses this
     * without touching the chat state.
     */
    private fun pushOtherSeats(){
        if(chatListResult != null){
            val allUser = chatListResult!!.getmSeatInfo()
            val otherUser = mutableListOf<Message.AudioManyChat.AudioUser>()
            for (value in allUser.values) {
                if (value.user_id != UserUtils.getUserId())
                    otherUser.add(value)
            }
            audioManager.updatePlayingUsers(otherUser)
        }
    }

    /**
     * Finds the seat whose user matches userid and starts that view's ripple. For example, a match
     * on seat 3 animates index 2. When nothing matches, seat stays 0 and no view animates.
     */
    private fun setAudioChattingView(userid: Long) {
        if (chatListResult == null) return
        var seat = 0
        chatListResult!!.getmSeatInfo().forEach { (key, value) ->
            if (value.user_id == userid) {
                seat = key
                return@forEach
            }
        }
        if (seat > 0 && seat <= userAudioViews.size) userAudioViews[seat - 1].startRippleAnimation()
    }

    /**
     * Public refresh. The role is read at call time and decides which stream path
     * fetchAudioChatStatus takes.
     */
    fun refreshAudioChatStatus() {
        fetchAudioChatStatus(LiveCommonData.isAnchor())
    }

    /**
     * Chat state is set to 1 when the user is on the mic and to 0 when not. Going off the mic also
     * stops every chat stream. With no stored result, only the state is set and the playing list
     * is left unchanged.
     */
    private fun refreshMicState(){
        if(LiveCommonData.isSelfOnMic()){
            audioManager.setChatState(LiveCommonData.getStarId().toString(), 1)
            //所有人拉取自己外的其他人的音频
            if (chatListResult == null) return
            val allUser = chatListResult!!.getmSeatInfo()
            val otherUser = mutableListOf<Message.AudioManyChat.AudioUser>()
            for (value in allUser.values) {
                if (value.user_id != UserUtils.getUserId())
                    otherUser.add(value)
            }
            if(LiveCommonData.isSelfOnMic())
                audioManager.updatePlayingUsers(otherUser)
        }else{
            audioManager.setChatState(LiveCommonData.getStarId().toString(), 0)
            //关闭所有流
            audioManager.stopAllChatStreams()
        }
    }

    /**
     * A null result or an empty id hides the whole view. Otherwise all four seats are reset before
     * binding, so seats missing from the map end up empty.
     */
    private fun updateSeats(result: AudioUserChatListResult?) {
        if (result != null) {
            if (TextUtils.isEmpty(result.id)) {
                setVisibility(View.GONE)
                return
            }
            val playing = result.getmSeatInfo()
            userAudioViews.forEach(RoomUserAudioView::resetSeat)
            // The stored count is the number of occupied entries in the map, not the four views.
            LiveCommonData.setAudioSeatCount(playing.size)
            playing.forEach { (seatNo, audioUser) ->
                if (audioUser.user_id == UserUtils.getUserId()) {
                    // Records the user's own seat, so selectedSeatNo follows the server after a
                    // refresh.
                    selectedSeatNo = seatNo
                }
                val index = seatNo - 1
                // Seat numbers past the last view are skipped. For example, seat 5 gives index 4,
                // which is not below a size of 4.
                if (index < userAudioViews.size) {
                    userAudioViews[index].bindUser(audioUser)
                }
            }
        } else {
            setVisibility(View.GONE)
        }
    }

    /**
     * A level of 1 or more, computed from the user's finance value, gets a confirm dialog whose
     * positive button starts the microphone-permission step. A lower level gets a dialog whose
     * positive button opens PayActivity instead. Both dialogs ignore touches outside them, and
     * each branch reports its own view and button events.
     */
    private fun processGoToSeat() {
        val result: UserInfoResult = UserUtils.getUserInfoResult()
        val userInfo: UserInfo = result.data
        if (LevelUtils.getLevelInfo(userInfo.finance).getLevel() >= 1) {
            val dialog = RoomStandardDialog(context)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setContentText(dialog.context.getString(R.string.go_to_on_mic_with_star))
            dialog.setPositiveButtonText(dialog.context.getString(R.string.go_to_on_mic))
            dialog.setNegativeText(dialog.context.getString(R.string.cancle_text))
            dialog.setPositiveButtonClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    getMicPermission()
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc082b001")
                }
            })
            dialog.setNegativeButtonClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc082b002")
                }
            })
            SensorsUtils.currentInstance.reportCustomView("Atc082")
            dialog.show()
        } else {
            val dialog = RoomStandardDialog(context)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setContentText(dialog.context.getString(R.string.go_to_on_mic_hint))
            dialog.setPositiveButtonText(dialog.context.getString(R.string.go_to_upgrade))
            dialog.setNegativeText(dialog.context.getString(R.string.cancle_text))
            dialog.setPositiveButtonClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialog.context.startActivity(Intent(dialog.context, PayActivity::class.java))
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc083b001")
                }
            })
            dialog.setNegativeButtonClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc083b002")
                }
            })
            SensorsUtils.currentInstance.reportCustomView("Atc083")
            dialog.show()
        }
    }

    /**
     * b is the anchor flag at call time. The anchor only refreshes which remote streams play,
     * while other users go through refreshMicState, which also sets the chat state. A failure
     * hides the view and clears the self-on-mic flag, but audioRoomId is still set. A null result
     * changes nothing.
     */
    private fun fetchAudioChatStatus(b: Boolean) {
        val apiService = RetrofitManager.getApiService(APIConfig.getLavaApiV1Url(), ApiHostService::class.java)
        apiService.requestAudioChatStatus(LiveCommonData.getStarId().toString()).setTag(TAG).enqueue(object : NetCallBack<AudioUserChatListResult>() {
            override fun onRequestFailure(result: AudioUserChatListResult?) {
                audioRoomId = LiveCommonData.getStarId()
                setVisibility(View.GONE)
                LiveCommonData.setSelfOnMic(false)
            }

            override fun onRequestSuccess(result: AudioUserChatListResult?) {
                result?.run {
                    if (id != null) {
                        setVisibility(View.VISIBLE)
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_AUDIO_USER_VISIBLE, true)
                        // Must be stored before isSelfOnSeat runs, because that method reads
                        // chatListResult, not the local result.
                        chatListResult = this@run
                        audioRoomId = LiveCommonData.getStarId()
                        // An empty, non-null id passes the check above, but updateSeats then hides
                        // the view again.
                        updateSeats(this@run)
                        LiveCommonData.setSelfOnMic(isSelfOnSeat())
                        if (b) {
                            pushOtherSeats()
                        } else {
                            refreshMicState()
                        }
                    } else {
                        audioRoomId = LiveCommonData.getStarId()
                        setVisibility(View.GONE)
                        LiveCommonData.setSelfOnMic(false)
                    }
                }
            }
        })
    }

    /**
     * Does nothing until a status result is stored. It unmutes, then publishes to the stored room
     * id for the given seat. Seat views change only when the publish-success notification triggers
     * a refresh.
     */
    private fun requestJoinSeat(seatNo: Int) {
        chatListResult?.let {
            audioManager.setMuted(false)
            audioManager.startPublish(it.id, seatNo, null, false)
        }
    }

    /**
     * A seat number of 0 or less, or past the last seat, is ignored.
     */
    private fun setSeatMute(seatNo: Int, muteFlag: Boolean) {
        val index = seatNo - 1
        if (index >= 0 && index < userAudioViews.size) userAudioViews[index].setMute(muteFlag)
    }

    /**
     * An empty seat is ignored for the anchor and refused with a toast when the user is already on
     * a mic. Otherwise its number is recorded and the level dialog starts. Only that path breaks
     * out of the loop; occupied-seat taps fall through to the tracking event after the branches.
     */
    override fun onClick(v: View) {
        for (i in userAudioViews.indices) {
            if (v == userAudioViews[i]) {
                val audioUser = userAudioViews[i].audioUser
                if (audioUser == null) {
                    if (LiveCommonData.isAnchor()) {
                        return
                    }
                    if (LiveCommonData.isSelfOnMic()) {
                        PromptUtils.showToast("您已在麦位上")
                        return
                    }
                    val seatNo = i + 1
                    selectedSeatNo = seatNo
                    processGoToSeat()
                    break
                }
                // Own seat: the menu shows the seat's start time, and confirming exit calls
                // exitAudioChat without a listener.
                if (audioUser.user_id == UserUtils.getUserId()) {
                    val menu = AudioLianMaiStatePopMenu(context)
                    menu.setOperListener(object : AudioLianMaiStatePopMenu.OnAudioLianMaiOperListener {
                            override fun onExitConfirmed() { exitAudioChat() }
                        })
                    menu.showForAudioMic(audioUser.start_timestamp, audioManager)
                } else {
                    if (LiveCommonData.isAnchor()) {
                        // The title uses the seat number, so the third view gives "对 3号麦 进行操作".
                        // The mute label follows the user's current isMute value.
                        val mSelectedTitle = "对 ${i + 1}号麦 进行操作"
                        val mutedTitle = if (audioUser.isMute) "取消静音" else "静音"
                        val dialog: Dialog = ActionSheet.Builder(context)
                                .setMessage(arrayOf<String>(mSelectedTitle, "踢出", mutedTitle, "个人资料卡"))
                                .setColor(arrayOf(
                                        Color.parseColor("#ffa3a3a3"),
                                        Color.parseColor("#ff292929"),
                                        Color.parseColor("#ff292929"),
                                        Color.parseColor("#ff292929"))
                                )
                                .setCancelable(true)
                                .setCancelText("取消")
                                .setCancelTextColor(Color.parseColor("#fffe0034"))
                                .setActionSheetClickListener(object : ActionSheet.ActionSheetClickListener {
                                    override fun onItemClick(sheet: ActionSheet?, index: Int) {
                                        // Indexes follow the message array. Index 0 is the grey
                                        // title row and has no case here, while 1, 2 and 3 are
                                        // kick, mute toggle and profile card.
                                        when (index) {
                                            1 -> { starToKickOut(audioUser) }
                                            2 -> { starToMute(audioUser) }
                                            3 -> {
                                                SensorsAutoTrackUtils.getInstance().trackEvent("Atc100b004")
                                                UserInfoDialogNew(context).
                                                        showOperatePanel(Audience.User().apply {
                                                            id = audioUser.user_id
                                                            nickName = audioUser.nick_name
                                                        })
                                            }
                                        }
                                    }

                                    override fun onCancleClick(sheet: ActionSheet?) {}
                                }).create()
                        // The sheet reports one view event when it is shown and tracks one event
                        // when it is dismissed.
                        dialog.setOnShowListener(DialogInterface.OnShowListener { SensorsUtils.currentInstance.reportCustomView("Atc100") })
                        dialog.setOnDismissListener(DialogInterface.OnDismissListener { SensorsAutoTrackUtils.getInstance().trackEvent("Atc100b005") })
                        dialog.show()
                    } else {
                        // A non-anchor tapping another user's seat sees that user's profile panel,
                        // built from the seat's user id and nickname.
                        UserInfoDialogNew(context).showOperatePanel(Audience.User().apply {
                            id = audioUser.user_id
                            nickName = audioUser.nick_name
                        })
                    }
                }
                // Tracked for every tap on an occupied seat. Empty-seat taps return or break
                // before reaching it.
                SensorsAutoTrackUtils.getInstance().trackEvent("A087b037")
            }
        }
    }

    /**
     * Callback for exitAudioChat: false when the exit request fails, true when it succeeds.
     */
    interface ExitAudioStatusListener {
        fun onExitAudioStatus(success: Boolean)
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            IssueKey.ISSUE_AUDIO_MANY_CHAT_INIT_NOTIFY -> {
                val initiate = data as Message.AudioManyChatInitiate
                // Shows the seat bar, asks for star info, then fetches the seat status.
                setVisibility(View.VISIBLE)
                CommandCenter.getInstance().execute(Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId(), true, false))
                refreshAudioChatStatus()
            }
            IssueKey.ISSUE_AUDIO_MANY_CHAT_OPER_NOTIFY -> {
                val oper = data as Message.AudioManyChatOper
                // Actions are matched as exact strings, and any other action is ignored.
                if (oper.action == "many_chat.join") {
                    if (LiveCommonData.isAnchor()) {
                        // Only the anchor adds the joiner's user id, as a string, to the mixed
                        // stream.
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAR_AUDIO_MIX_STREAM, oper.getmData().user_id.toString())
                    }
                    refreshAudioChatStatus()
                } else if (oper.action == "many_chat.exit") {
                    if (LiveCommonData.isAnchor()) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAR_AUDIO_DEL_MIX_STREAM, oper.getmData().user_id.toString())
                    }
                    refreshAudioChatStatus()
                } else if (oper.action == "many_chat.close") {
                    //语音连麦关闭
                    setVisibility(View.GONE)
                    // Closing stops this user's own publishing and the room stream. The view is
                    // hidden at once and the status is fetched again at once.
                    audioManager.stopPublishAudioStream()
                    audioManager.stopRoomStream(LiveCommonData.getStarId().toString())
                    // The two stop notifications go out 2000 ms later, on the looper of the thread
                    // running this handler.
                    Handler().postDelayed({
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP_AUDIO)
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP)
                    }, 2000)
                    refreshAudioChatStatus()
                } else if (oper.action == "many_chat.kick") {
                    // Only the kicked user stops publishing. Every client refetches the seat list.
                    if (oper.getmData().user_id == UserUtils.getUserId()) {
                        PromptUtils.showToast("您已被主播移出麦序")
                        audioManager.stopPublishAudioStream()
                    }
                    refreshAudioChatStatus()
                } else if (oper.action == "many_chat.mute") {
                    // The kicked or muted user is always the one named in the message. A muted
                    // self pauses the local audio, and every client updates that seat's icon from
                    // seat_no without refetching.
                    if (oper.getmData().user_id == UserUtils.getUserId()) {
                        PromptUtils.showToast("您已被主播静音")
                        audioManager.setPaused(true)
                    }
                    setSeatMute(oper.getmData().seat_no, true)
                } else if (oper.action == "many_chat.un_mute") {
                    if (oper.getmData().user_id == UserUtils.getUserId()) {
                        // Unmuting self resumes audio with no toast.
                        audioManager.setPaused(false)
                    }
                    setSeatMute(oper.getmData().seat_no, false)
                }
            }
            IssueKey.ISSUE_AUDIO_MANY_CHAT_PUBLISH_SUCCESS -> refreshAudioChatStatus()
            IssueKey.ISSUE_AUDIO_MIC_PERMISSION_SUCCESS -> getIfVerifyPhoned()
            IssueKey.ISSUE_AUDIO_SOUND_LEVEL -> {
                val streamSoundLevels = data as Array<StreamSoundLevel>?
            }
            IssueKey.ISSUE_AUDIO_CHAT_SPEAKING -> {
                val speak = data as Message.AudioManyChatSpeak?
                if (speak != null) {
                    // The user's own speaking events are dropped while audio is paused or muted,
                    // so their seat does not ripple.
                    if (UserUtils.getUserId() == speak.getmData().user_id) {
                        if (audioManager.isPaused()) {
                            return
                        }
                        if (audioManager.isMuted()) {
                            return
                        }
                    }
                    setAudioChattingView(speak.getmData().user_id)
                }
            }
            IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM -> {
                // Pending status requests are cancelled before the new fetch. exitAudioChat still
                // sees the previous room's audioRoomId, because the new status has not arrived
                // yet.
                setVisibility(View.GONE)
                RetrofitManager.cancelWithTag(TAG)
                exitAudioChat()
                refreshAudioChatStatus()
            }
            IssueKey.ISSUE_ROOM_ONDESTORY -> {
                // After the observer is removed, no further events arrive. The seat list is
                // already empty when exitAudioChat runs, so clearSelfSeat finds nothing to reset.
                RetrofitManager.unregister(TAG)
                DataChangeNotification.getInstance().removeObserver(this)
                userAudioViews.clear()
                exitAudioChat()
                audioManager.release()
            }
            // The view is hidden whether the exit succeeded or failed. If audioRoomId is still 0,
            // no exit request runs and the view stays as it is.
            IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE -> exitAudioChat(object : ExitAudioStatusListener {
                override fun onExitAudioStatus(success: Boolean) {
                    setVisibility(View.GONE)
                }
            })
            else -> {}
        }
    }
}
