package com.welnotix.android.activity.mobile.room

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.TextureView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.welnotix.android.activity.mobile.room.view.MicVideoDialog
import com.welnotix.android.activity.mobile.room.view.RoomShenhaoVideoView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.BigrRoomItemResult
import com.welnotix.android.fragment.live.mobile.LiveStarManager
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.LiveMessageParseUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.utils.streamPlayer.StreamOption
import com.welnotix.android.framework.widget.baseUi.UiActionSheet
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R
import com.zego.zegoavkit2.soundlevel.IZegoSoundLevelCallback
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest

/**
 * Action label texts.
 */
val TEXT_ONE : String = "抱下麦位"
val TEXT_TWO : String = "断开连接"

/**
 * Seat positions run from zero to seven. NO_POSITION (-1) lies outside that range.
 */
val POS_ZERO : Int = 0

val POS_ONE : Int = 1

val POS_TWO : Int = 2

val POS_THREE : Int = 3

val POS_FOUR : Int = 4

val POS_FIVE : Int = 5

val POS_SIX : Int = 6

val POS_SEVEN : Int = 7

val NO_POSITION = -1

val flag_zero = 0

val flag_one = 1

/**
 * Values for the type argument of requestMicOperation.
 */
val close_voice_type = "close_voice"

val open_voice_type = "open_voice"

val close_video_type = "close_video"

val open_video_type = "open_video"

/**
 * A stream id is the user id followed by this suffix, e.g. 12345 gives "12345_bigr".
 */
val bigr_suffix = "_bigr"

val state_zero = 0

val state_one = 1

val state_two = 2

/**
 * invite_type of a 神豪 room invite that asks for video; any other type is a voice invite.
 */
val BIGR_INVITE_VIDEO: Int = 1

/**
 * Labels of the close entry in the mic action sheet.
 */
val LABEL_CLOSE_VIDEO_CONNECTION: String = "关闭视频连麦"
val LABEL_CLOSE_VOICE_CONNECTION: String = "关闭语音连麦"

/**
 * The 神豪 room's seats, as requestRoomInfo asks for them.
 */
fun requestBigrRoomInfo(): RetrofitRequest<BigrRoomItemResult> = requestRoomInfo()

/**
 * Builds the request and sets its result class. The caller adds a callback and enqueues it.
 */
fun requestRoomInfo() : RetrofitRequest<BigrRoomItemResult>{
    return RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).getBigrRoomInfo(LiveCommonData.getStarId()).setClass(BigrRoomItemResult::class.java)
}

/**
 * Joins a numbered seat. The stream id is formed inline in the same format as buildStreamId.
 */
fun requestUserLiveOn(video: Boolean,voice: Boolean,pos : Int) : RetrofitRequest<BaseResult>{
    return RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).bigrRoomUserLiveOn(UserUtils.getTokenKey(),
        PostJsonHelper()
            .put("room_id", LiveCommonData.getStarId())
            .put("stream_id",UserUtils.getUserId().toString() + bigr_suffix)
            .put("live_type",2)
            .put("voice",voice)
            .put("video",video)
            .put("pos",pos)
            .create()
    ).setClass(BaseResult::class.java)
}

// without a user id the current user's own seat is broken off
fun requestUserBreak(pos : Int,user_id : Long = UserUtils.getUserId()) : RetrofitRequest<BaseResult>{
    return RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).bigrRoomUserBreak(UserUtils.getTokenKey(),
        PostJsonHelper()
            .put("room_id", LiveCommonData.getStarId())
            .put("room_id", LiveCommonData.getStarId())
            .put("user_id",user_id)
            .put("pos",pos)
            .create()
    ).setClass(BaseResult::class.java)
}

/**
 * Goes live for the room itself. Unlike requestUserLiveOn, no seat position is sent.
 */
fun requestLiveOn(video: Boolean,voice: Boolean) : RetrofitRequest<BaseResult>{
    return RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).bigrRoomLiveOn(UserUtils.getTokenKey(),
        PostJsonHelper().put("room_id", LiveCommonData.getStarId())
            .put("stream_id",buildStreamId(UserUtils.getUserId()))
            .put("live_type",2)
            .put("voice",voice)
            .put("video",video)
            .create()
    ).setClass(BaseResult::class.java)
}

fun requestLiveOff() : RetrofitRequest<BaseResult>{
    return RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).bigrRoomLiveOff(UserUtils.getTokenKey(),
        PostJsonHelper().put("room_id", LiveCommonData.getStarId())
            .put("room_id", LiveCommonData.getStarId())
            .create()
    ).setClass(BaseResult::class.java)
}

/**
 * Withdraws a pending invite for that user at that seat.
 */
fun requestCancelInvite(user_id : Long ,pos:Int) : RetrofitRequest<BaseResult>{
    return RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).bigrCancelInviteUser(UserUtils.getTokenKey(),
        PostJsonHelper().put("room_id", LiveCommonData.getStarId())
            .put("room_id", LiveCommonData.getStarId())
            .put("user_id",user_id)
            .put("pos",pos)
            .create()
    ).setClass(BaseResult::class.java)
}

/**
 * type is expected to be one of close_voice_type, open_voice_type, close_video_type or
 * open_video_type.
 */
fun requestMicOperation(type : String,user_id : Long):RetrofitRequest<BaseResult>{
    return RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).bigrRoomMicops(UserUtils.getTokenKey(),
        PostJsonHelper().put("room_id", LiveCommonData.getStarId())
            .put("user_id",user_id)
            .put("type",type)
            .create()
    ).setClass(BaseResult::class.java)
}

/**
 * e.g. 42 gives "42_bigr".
 */
fun buildStreamId(id : Long) : String{
   return id.toString() + bigr_suffix
}

/**
 * Seat-based co-hosting (lianmai) controller for one room. It drives the seat action sheets, local
 * camera and mic preview, publishing, remote stream playback and the heartbeat, and it reacts to
 * room notifications. videoList and currentPosBean must be set before any method that reads them,
 * or the lateinit access throws.
 */
class ShenHaoRoomLiveManager(context: Context) : LiveStarManager() {
    private lateinit var handler: Handler

    /**
     * 当前选中的seat
     */
    lateinit var currentPosBean: BigrRoomItemResult.PosBean
    private var micVideoDialog: MicVideoDialog? = null

    /**
     * 是否为视频连接
     */
    private var videoMode = false

    private var sessionActive = false
    lateinit var videoList: List<RoomShenhaoVideoView>
    var context = context
    private val tag = "ShenHaoRoomLiveManager"

    /**
     * 连麦模式, 语音或音视频
     */
    private var connectMode = flag_zero

    /**
     * Holds the seats whose streams refreshPlayingStreams started, so the next refresh can stop
     * exactly those.
     */
    private var playingPosList: MutableList<BigrRoomItemResult.PosBean> = ArrayList()
    /**
     * Reposts itself every 5000 ms (1000 * 5L) whatever the response, so it runs until
     * removeCallbacks in stopToolsStream or removeCallbacksAndMessages in destroy. Each
     * postHeartbeat call starts another chain, and the later removal takes them all off.
     */
    private val heartbeatTask = object : Runnable {
        override fun run() {
            val requestBody = PostJsonHelper().put("room_id", LiveCommonData.getStarId())
                .put("user_id", UserUtils.getUserId()).create()
            RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).bigrRoomHeartBeat(UserUtils.getTokenKey(), requestBody).enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult?) {
                }

                override fun onRequestFailure(result: BaseResult?) {
                }
            })
            handler.postDelayed(this, 1000 * 5L)
        }
    }
    private val beautyOption = "美颜设置"
    private val openCameraOption = "打开摄像头"
    private val closeCameraOption = "关闭摄像头"
    private val openMicOption = "打开麦克风"
    private val closeMicOption = "关闭麦克风"
    private val switchCameraOption = "切换摄像头"
    init {
        handler = Handler(Looper.getMainLooper())
        attachActivity(ActivityManager.getActivity(context))
        registerNotifications()
        // Sound levels are polled every 1500 ms.
        ZegoSoundLevelMonitor.getInstance().setCycle(1500)
        ZegoSoundLevelMonitor.getInstance().start()
        ZegoSoundLevelMonitor.getInstance().setCallback(object : IZegoSoundLevelCallback {
            override fun onCaptureSoundLevelUpdate(soundLevelInfo: ZegoSoundLevelInfo?) {
                // Local capture updates with no info or a level of zero or below are dropped, so
                // silent capture never reaches the views.
                val soundLevel = soundLevelInfo?.soundLevel ?: 0f
                if (soundLevel <= 0) return
                updateSoundLevel(soundLevelInfo)
            }

            override fun onSoundLevelUpdate(soundLevelInfos: Array<out ZegoSoundLevelInfo>?) {
                if (soundLevelInfos == null) return
                for (info in soundLevelInfos) {
                    updateSoundLevel(info)
                }
            }

        })
    }

    /**
     * Any value not listed, not only the video states, falls back to the close-video label.
     */
    private fun getChooseLabel(choose: Int): String {
        return when (choose) {
            state_zero -> {
                LABEL_CLOSE_VIDEO_CONNECTION
            }
            state_one -> {
                LABEL_CLOSE_VIDEO_CONNECTION
            }
            state_two -> {
                LABEL_CLOSE_VOICE_CONNECTION
            }
            else -> {
                LABEL_CLOSE_VIDEO_CONNECTION
            }
        }
    }

    fun setPlayingPosList(playingPosList: MutableList<BigrRoomItemResult.PosBean>) {
        this.playingPosList = playingPosList
    }

    /**
     * Callbacks already posted to the previous handler stay there. stopToolsStream and destroy
     * only clear the handler held at that moment, so swap it while no heartbeat or delayed play is
     * pending.
     */
    fun setHandler(handler: Handler) {
        this.handler = handler
    }

    fun setConnectMode(connectMode: Int) {
        this.connectMode = connectMode
    }

    fun setSessionActive(sessionActive: Boolean) {
        this.sessionActive = sessionActive
    }

    fun setVideoMode(videoMode: Boolean) {
        this.videoMode = videoMode
    }

    fun setMicVideoDialog(micVideoDialog: MicVideoDialog?) {
        this.micVideoDialog = micVideoDialog
    }

    fun showCancelApplySheet() {

        UiActionSheet.Builder(context)
            .setCancelable(true).setCancelText("取消")
            .setMessages(arrayOf("取消申请"))
            .setActionSheetClickListener(object : UiActionSheet.ActionSheetClickListener {
                override fun onItemClick(actionSheet: UiActionSheet?, index: Int) {
                    if (index == 0) { // 取消申请
                        // On failure a refresh notification is broadcast. On success the room info
                        // is re-requested directly.
                        requestCancelInvite(currentPosBean.uid, currentPosBean.pos)
                            .setTag(tag).retry(3).enqueue(
                                object : RequestCallback<BaseResult> {
                                    override fun onRequestFailure(result: BaseResult?) {
                                        DataChangeNotification.getInstance()
                                            .notifyDataChanged(IssueKey.ISSUE_BIGR_REFRESH)
                                        result?.let {
                                            if (!TextUtils.isEmpty(result.serverMsg)) {
                                                PromptUtils.showToast(result.serverMsg)
                                            }
                                        }

                                    }

                                    override fun onRequestSuccess(result: BaseResult?) {
                                        requestRoomInfo()
                                    }
                                }
                            )
                    }
                }

                override fun onCancleClick(actionSheet: UiActionSheet?) {

                }

            }).show2()
    }

    fun showCloseDialog(
        mContext: Context, message: String, rightText: String = "断开",
        listener: DialogInterface.OnClickListener? = null
    ) {
        UiAlertDialog(mContext).setMessage(message).setNegativeButton(
            "取消"
        )
            .setPositiveButton(rightText, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // The dialog is dismissed before the optional listener runs. A null listener
                    // just closes it.
                    dialog?.dismiss()
                    listener?.onClick(dialog, which)
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                }
            }).show()
    }

    /**
     * Actions are matched by their text, not by index, so every option string must stay distinct
     * from the others and from the connection label c.
     */
    fun showMicActionSheet(choose: Int) {
        val arrays = ArrayList<String>()
        val c = getChooseLabel(choose)
        // 音视频
        if (connectMode == flag_zero) {
            arrays.add(c)
            // Only the user's own seat gets device options. For other seats the sheet holds just
            // the disconnect entry.
            if (currentPosBean.uid == UserUtils.getUserId()) {
                // 选中的是自己
                arrays.add(beautyOption)
                // Switching camera is offered only while the seat has video and choose is a video
                // state.
                if (currentPosBean.isVideo && (choose == state_zero || choose == state_one)) { // 音视频连接的时候才能切换摄像头
                    arrays.add(switchCameraOption)
                }
                // Each toggle offers the opposite of the seat's current state. With video on the
                // entry is close camera, otherwise open camera.
                val closeMic = if (currentPosBean.isVideo) {
                    closeCameraOption
                } else {
                    openCameraOption
                }
                arrays.add(closeMic)
                val closeMic2 = if (currentPosBean.isVoice) {
                    closeMicOption
                } else {
                    openMicOption
                }
                arrays.add(closeMic2)
            }
        } else if (connectMode == flag_one) { // 语音
            arrays.add(c)
            if (currentPosBean.uid == UserUtils.getUserId()) {
                // 选中的是自己
                val closeMic = if (currentPosBean.isVoice) {
                    closeMicOption
                } else {
                    openMicOption
                }
                arrays.add(closeMic)
            }
        }
        UiActionSheet.Builder(context)
            .setCancelable(true).setCancelText("取消")
            .setMessages(arrays.toTypedArray())
            .setActionSheetClickListener(object : UiActionSheet.ActionSheetClickListener {
                override fun onItemClick(actionSheet: UiActionSheet?, index: Int) {
                    val selected =arrays[index]
                    if (selected== c) { // 连接状态
                        showCloseDialog(
                            context,
                            "正在进行连麦，真的要挂断吗？",
                            "断开",
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    // The owner hanging up their own seat ends the whole live. Any
                                    // other case breaks just the selected seat.
                                    if (currentPosBean.uid ==UserUtils.getUserId()) { // 是自己的连接
                                        if (isRoomOwner()) { // 是房主
                                            requestLiveOff().setTag(tag).retry(3).enqueue(null)
                                        } else {
                                            requestUserBreak(
                                                currentPosBean.pos,
                                                currentPosBean.uid
                                            ).setTag(tag).retry(3).enqueue(null)
                                        }
                                    } else {
                                        requestUserBreak(
                                            currentPosBean.pos,
                                            currentPosBean.uid
                                        ).setTag(tag).retry(3).enqueue(null)
                                    }
                                    actionSheet?.dismiss()
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                                }
                            }
                        )
                    } else if (selected== getBeautyOption()) { // 美颜设置
                        showMicVideoDialog()
                    } else if (selected== getSwitchCameraOption()) { // 切换摄像头
                        toggleFrontCam()
                    } else if (selected== getCloseCameraOption() ||
                        selected == getOpenCameraOption() ||
                        selected == getCloseMicOption() ||
                        selected == getOpenMicOption()
                    ) { // 打开/关闭摄像头或麦克风
                        var micOnOff: String
                        // Maps the picked text to the mic operation code. Anything not matched
                        // earlier is treated as open mic.
                        micOnOff = if (arrays[index] == getCloseCameraOption()) { // 关闭摄像头
                            close_video_type
                        } else if (arrays[index] == getOpenCameraOption()) { // 打开摄像头
                            open_video_type
                        } else if (arrays[index] == getCloseMicOption()) { // 关闭麦克风
                            close_voice_type
                        } else { // 打开麦克风
                            open_voice_type
                        }
                        requestMicOperation(
                            micOnOff, currentPosBean.uid
                        ).setTag(tag).retry(3).enqueue(object : RequestCallback<BaseResult> {
                            override fun onRequestSuccess(result: BaseResult?) {
                                // Local devices change only after the server accepts, and this
                                // re-reads the same captured list entry.
                                if (arrays[index] == getCloseCameraOption()) {
                                    stopPreview2()
                                    setStreamingActive(false)
                                    setVideoMode(false)
                                } else if (arrays[index] == getOpenCameraOption()) {
                                    // The preview is attached to the selected seat's surface, not
                                    // the dialog's texture.
                                    setPreviewView2(currentVideoView?.getSurface())
                                    startPreview2()
                                    setStreamingActive(true)
                                    setVideoMode(true)
                                } else if (arrays[index] == getCloseMicOption()) {
                                    enableMic(false)
                                    setSessionActive(false)
                                } else if (arrays[index] == getOpenMicOption()) {
                                    enableMic(true)
                                    setSessionActive(true)
                                }
                            }

                            override fun onRequestFailure(result: BaseResult?) {
                                result?.let {
                                    if (!TextUtils.isEmpty(result.serverMsg)) {
                                        PromptUtils.showToast(result.serverMsg)
                                    }
                                }
                            }

                        })
                        actionSheet?.dismiss()
                    }


                }

                override fun onCancleClick(actionSheet: UiActionSheet?) {

                }

            }).show2()
    }

    fun showLianMaiTypeSheet() {
        UiActionSheet.Builder(context)
            .setCancelable(true).setCancelText("取消")
            .setMessages(arrayOf(
                "发起视频连麦",
                "发起语音连麦")
            )
            .setActionSheetClickListener(object : UiActionSheet.ActionSheetClickListener{
                override fun onItemClick(actionSheet: UiActionSheet?, index: Int) {
                    if (index ==0 ) {
                        startVideoConnect()
                    } else if (index ==1 ) {
                        startVoiceConnect()
                    }
                }

                override fun onCancleClick(actionSheet: UiActionSheet?) {

                }

            }).show2()
    }



    /**
     * Voice mode has no camera preview. It turns streaming off and publishes directly, without
     * creating or showing the dialog.
     */
    fun showMicVideoDialog() {
        if (connectMode == flag_one) {
            setStreamingActive(false)
            publishLianMaiMode()
            return
        }
        if (micVideoDialog == null) {
            micVideoDialog = MicVideoDialog(context)
            micVideoDialog?.setCancelable(false)
            micVideoDialog?.actionListener = object : MicVideoDialog.MicDialogActionListener {
                override fun onStartLive() { // 开始直播
                    micVideoDialog?.dismiss()
                    setPreviewView2(
                        currentVideoView?.getSurface()
                    )
                    publishLianMaiMode()


                }

                override fun onCloseClicked() {
                    // The owner, or a seat already playing, just hides the dialog. For a pending
                    // invite, closing means refusing it. The dialog is dismissed whether the
                    // refuse request succeeds or fails, and the server message is shown on
                    // failure.
                    if (isRoomOwner() || currentPosBean.status ==POS_SEVEN) {
                        micVideoDialog?.dismiss()
                    } else {
                        showCloseDialog(context, "关闭后拒绝本次连麦", "同意", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                val requestBody = PostJsonHelper()
                                    .put("room_id", LiveCommonData.getStarId())
                                    .put("pos", currentPosBean.pos).create()
                                RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).bigrRoomInviteRefuse(UserUtils.getTokenKey(), requestBody).setClass(BaseResult::class.java).retry(3).setTag(tag).enqueue(object :
                                    RequestCallback<BaseResult> {
                                    override fun onRequestSuccess(result: BaseResult?) {
                                        micVideoDialog?.dismiss()
                                    }

                                    override fun onRequestFailure(result: BaseResult?) {
                                        micVideoDialog?.dismiss()
                                        result?.apply {
                                            if (!TextUtils.isEmpty(result.serverMsg)) {
                                                PromptUtils.showToast(result.serverMsg)
                                            }
                                        }
                                    }

                                })
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                            }
                        })
                    }
                }

                // Local flags change at once. The server is told close_video_type only when the
                // seat is already playing.
                override fun onCloseCamera() {
                    setVideoMode(false)
                    setStreamingActive(false)
                    if (currentPosBean.status == POS_SEVEN) {
                        requestMicOperation(close_video_type, currentPosBean.uid).setTag(tag).retry(3).enqueue(null)
                    }
                }

                // Encoder settings and the mic are set up only before the live starts, so an
                // ongoing session keeps its config. The start button is hidden once live, and
                // close-camera is hidden before it.
                override fun onLayoutReady(contentView: View) {
                    setPreviewView2(contentView.findViewById<TextureView>(R.id.textureView))
                    if (!isLiveStarted()) {
                        applyVideoConfig()
                        enableMic(true)
                    }
                    startPreview2()
                    enableVideo(true)
                    setStreamingActive(true)
                    if (isLiveStarted()) { // 视频连麦正在连接中, 隐藏开播按钮
                        val startView = contentView.findViewById<Button>(R.id.starLive)
                        startView.visibility = View.GONE
                    } else {
                        val startView = contentView.findViewById<Button>(R.id.starLive)
                        startView.visibility = View.VISIBLE
                        val closeCamera = contentView.findViewById<TextView>(R.id.closeCamera)
                        closeCamera.visibility = View.GONE
                    }

                }

                // Runs only for a playing seat. It moves the preview back from the dialog's
                // texture onto the seat view, or hides that view and stops preview when video is
                // off.
                override fun onDismiss() {

                    if (currentPosBean.status == POS_SEVEN) { // 连麦中, 关闭弹窗后按视频状态切换预览
                        val textureView = currentVideoView?.getSurface()
                        if (isVideoMode()) {
                            textureView?.visibility = View.VISIBLE
                            setPreviewView2(textureView)
                            startPreview2()
                        } else {
                            textureView?.visibility = View.GONE
                            stopPreview2()
                        }
                    }
                    
                }

            }


        }
        micVideoDialog?.show()
    }

    fun showSearchDialog() {
        val activity = ActivityManager.getInstance().getCurrentActivity()
        if (activity is BroadCastRoomActivity) {
            val dialog = ShenHaoSearchDialogFragment()
            dialog.pos = currentPosBean.pos
            dialog.show(activity.supportFragmentManager, "ShenHaoSearchDialogFragment")
        }
    }

    /**
     * The flags are set before the permission request, so showMicVideoDialog, run on
     * ISSUE_HAS_LIVE_BROADCAST_PERMISSION, sees voice mode.
     */
    fun startVoiceConnect() {
        connectMode = flag_one
        sessionActive = true
        videoMode = false
        LiveUtils.checkBeforeLinkMic(context)
    }

    /**
     * Order matters. The live-started and interrupted flags are set before the room is initialised
     * and the tools stream starts. The mode info is a snapshot of videoMode and sessionActive at
     * this moment.
     */
    fun publishLianMaiMode() {
        setLiveStarted(true)
        LiveCommonData.setInterrupted(true)
        initLiveRoom(LiveCommonData.getStarId().toString())
        startToolsStream()
        val modeInfo = ShenHaoLianMaiModeInfo()
        modeInfo.setPos(currentPosBean.pos)
        modeInfo.setRoomOwner(LiveCommonData.isBigrOwner())
        modeInfo.setVideoMode(videoMode)
        modeInfo.setSessionActive(sessionActive)
        DataChangeNotification.getInstance().notifyDataChanged(
            IssueKey.ISSUE_SHENHAO_LIANMAI_MODE, modeInfo
        )
    }

    fun refreshVideoViews(refreshStreams : Boolean = true) {
        videoList.forEach {
            it.bind()
        }
        // false rebinds the seat views only and leaves current playback untouched.
        if (refreshStreams) {
            refreshPlayingStreams()
        }
    }

    fun postHeartbeat() {
        handler.post(heartbeatTask)
    }

    /**
     * The heartbeat is the fallback: it starts only when toolsAidl is still null right after
     * binding. Otherwise the tools service gets the star id through setDuration and no heartbeat
     * is posted.
     */
    fun startToolsStream() {
        bindToolsService()
        if (toolsAidl == null) {
            postHeartbeat()
            return
        }
        toolsAidl?.setDuration(LiveCommonData.getStarId())
    }

    /**
     * Same as startVoiceConnect but with video on and the access request instead of the permission
     * request.
     */
    fun startVideoConnect() {
        connectMode = flag_zero
        videoMode = true
        sessionActive = true
        LiveUtils.checkBeforeLinkMic(context)
    }

    fun stopToolsStream() {
        bindToolsService()
        toolsAidl?.refreshTools()
        handler.removeCallbacks(heartbeatTask)
    }

    /**
     * Returns the first view whose pos equals the selected seat's pos, or null when none matches.
     * Callers use ?.surface because of that null.
     */
    val currentVideoView : RoomShenhaoVideoView? get()  {
        for (view in videoList) {
            val pos = view.pos
            if (pos  == currentPosBean.pos) {
                return view
            }
        }
        return null
    }

    /**
     * Guarded by isLiveStarted, so repeat calls, such as LIVE_OFF and destroy together, do nothing
     * after the first. The owner ends the whole live. Anyone else breaks their own seat, which is
     * myPosBean.pos, and that comes from a blank PosBean when the user holds no seat.
     */
    fun stopLianMai() {
        if (isLiveStarted()) {
            setLiveStarted(false)
            LiveCommonData.setInterrupted(false)
            setLiveMode(0)

            if (isRoomOwner()) {
                requestLiveOff().retry(3).enqueue(null)
            } else {
                requestUserBreak(myPosBean.pos).retry(3).enqueue(null)
            }

            stopToolsStream()
            stopPreview2()
            ZegoApiManager.getInstance().liveRoom.stopPublishing()
        }
    }

    /**
     * unregister(tag) runs first and cancels tagged pending requests. The live-off and user-break
     * requests sent by stopLianMai carry no tag, so they still go out. Removing all handler
     * callbacks then drops the heartbeat and any playStreamDelayed runnable. The sound callback is
     * cleared before the monitor stops.
     */
    override fun destroy() {
        super.destroy()
        RetrofitManager.unregister(tag)
        stopLianMai()
        handler.removeCallbacksAndMessages(null)
        ZegoSoundLevelMonitor.getInstance().setCallback(null)
        ZegoSoundLevelMonitor.getInstance().stop()
    }


    /**
     * Every seat encodes and captures at 640x480 and 15 fps. Only the bitrate depends on the seat:
     * 400000 for pos 0, 200000 for pos 1, 100000 for every other pos.
     */
    fun applyVideoConfig() {
        val config = ZegoApiManager.getInstance().avConfig
        config.setVideoEncodeResolution(640, 480)
        config.setVideoCaptureResolution(640, 480)
        val pos = currentPosBean.pos
        when (pos) {
            0 -> {
                config.videoBitrate = 400000
            }
            1 -> {
                config.videoBitrate = 200000

            }
            else -> {
                config.videoBitrate = 100000
            }
        }
        config.setVideoFPS(15)
        ZegoApiManager.getInstance().setAvConfig(config)
    }

    fun getHandler(): Handler {
        return handler
    }

    fun getConnectMode(): Int {
        return connectMode
    }

    fun isSessionActive(): Boolean {
        return sessionActive
    }

    fun isVideoMode(): Boolean {
        return videoMode
    }

    fun getBeautyOption(): String {
        return beautyOption
    }

    fun getCloseCameraOption(): String {
        return closeCameraOption
    }

    fun getCloseMicOption(): String {
        return closeMicOption
    }

    fun getOpenCameraOption(): String {
        return openCameraOption
    }

    fun getOpenMicOption(): String {
        return openMicOption
    }

    fun getPlayingPosList(): MutableList<BigrRoomItemResult.PosBean> {
        return playingPosList
    }

    fun getSwitchCameraOption(): String {
        return switchCameraOption
    }



    fun getTag(): String {
        return tag
    }

    fun getMicVideoDialog(): MicVideoDialog? {
        return micVideoDialog
    }

    fun registerNotifications() {
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_HAS_LIVE_BROADCAST_PERMISSION, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_BIGR_LIVE_ON, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_BIGR_LIVE_OFF, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_BIGR_MIC_OPTIONS, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_BIGR_REFRESH, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_BIGR_STREAM_BREAK, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_BIGR_CANCEL_INVITE, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_BIGR_INVITE, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_BIGR_REFUSE_INVITE, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_BIGR_STAR_ONLIVE_TARGET, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_BIGR_STOP_LIVE_LOCAL, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_INFO_REFRESH, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_SHENHAO_MODIFYINFO_CHANGE, this)
    }

    fun isVoiceOnMyPos() : Boolean {
        return myPosBean.isVoice
    }

    override fun onDataChanged(issue: IssueKey, o: Any?) {
        super.onDataChanged(issue, o)
        when (issue) {
            IssueKey.ISSUE_HAS_LIVE_BROADCAST_PERMISSION -> {
                showMicVideoDialog()
            }

            IssueKey.ISSUE_BIGR_LIVE_ON ,
            IssueKey.ISSUE_BIGR_MIC_OPTIONS,
            IssueKey.ISSUE_BIGR_REFRESH,

            IssueKey.ISSUE_BIGR_INVITE,
            IssueKey.ISSUE_BIGR_CANCEL_INVITE-> {
                requestRoomInfo()
            }

            // For another user's seat, the stream starts at once on videoList[pos] before the room
            // refresh arrives. For the user's own seat, only a refresh is needed.
            IssueKey.ISSUE_BIGR_STAR_ONLIVE_TARGET -> {
                if (o != null && o is Message.BigrOnLiveNotify ) {
                    if (o.getUser().uid == UserUtils.getUserId()) {

                        requestRoomInfo()
                    } else { // 不是自己, 需要显示视频流
                        startPlayingStream(o.getUser(), videoList[o.getPos()].getSurface())
                        requestRoomInfo()
                    }
                }
            }

            IssueKey.ISSUE_BIGR_REFUSE_INVITE ->{
                if (o != null && o is Message.BigrOnLiveNotify ) {
                    if (isRoomOwner()) { // 自己是房主
                        PromptUtils.showToast("${o.getUser().nickname}拒绝了你的连麦请求")
                    }
                    requestRoomInfo()
                }
            }

            IssueKey.ISSUE_INFO_REFRESH -> {
                requestRoomInfo()
            }

            IssueKey.ISSUE_BIGR_LIVE_OFF -> {
                PromptUtils.showToast("房主已下播")
                stopLianMai()
                requestRoomInfo()
            }

            IssueKey.ISSUE_BIGR_STOP_LIVE_LOCAL -> {
                stopLianMai()
                requestRoomInfo()
            }

            IssueKey.ISSUE_BIGR_STREAM_BREAK -> {
                if (o != null && o is Message.BigrBreakNotify) {
                    var nickname = o.getUser().nickname
                    // The user's own seat was broken, so the local session stops and the toast
                    // names the user as "你".
                    if (o.getUser().uid == UserUtils.getUserId()) {
                        stopLianMai()
                        nickname = "你"
                    }
                    // "bigr" means the owner cut the seat, "system" means a network drop, and any
                    // other type gets a generic message.
                    if (o.getType() == "bigr") {
                        PromptUtils.showToast("房主断开与${nickname}的连麦")
                    } else if (o.getType() == "system") {
                        PromptUtils.showToast("${nickname}网络环境差，已断开连接")
                    } else {
                        PromptUtils.showToast("${nickname}的连麦已断开")
                    }

                    requestRoomInfo()
                }
            }

            IssueKey.ISSUE_SHENHAO_MODIFYINFO_CHANGE -> {
                requestRoomInfo(like = true, alive = false)
            }

            else -> {

            }
        }

    }

    fun isRoomOwner()  : Boolean {
        return LiveCommonData.isBigrOwner()
    }

    fun isPosVoice(pos: Int) : Boolean {
         val posItem = getPosBean(pos)
        return posItem.isVoice
    }

    fun isPosVideo(pos: Int) : Boolean {
        return getPosBean(pos).isVideo
    }

    fun isVideoOnMyPos() : Boolean {
        return myPosBean.isVideo
    }

    /**
     * Every stream started last time is stopped before the new set is built. Seat index i in
     * getBigrPosList is played on videoList[i], so videoList must be at least as long as the seat
     * list or this throws.
     */
    fun refreshPlayingStreams() {
        playingPosList.forEach {
            StreamPlayerManager.stopStreamOnly(buildStreamId(it.uid))
        }
        playingPosList.clear()
        LiveCommonData.getSeatList().forEachIndexed { index, pos ->
            if (startPlayingStream(pos, videoList[index].getSurface())) {
                playingPosList.add(pos)
            }
        }

    }

    fun updateSoundLevel(soundInfo : ZegoSoundLevelInfo?) {
        if (soundInfo != null) {
            videoList.forEach {
                it.onSoundLevel(soundInfo)
            }

        }
    }

    /**
     * Returns false, and plays nothing, for an empty seat (uid <= 0), a seat not in POS_SEVEN,
     * or the user's own seat, which is shown through the local preview. FLV is the primary URL and
     * RTMP the backup. Multi-play is switched on because several seats play at once.
     */
    fun startPlayingStream(posInfo :BigrRoomItemResult.PosBean, surface : View) : Boolean {
        if (posInfo.uid <= 0 || posInfo.status != POS_SEVEN || posInfo.uid == UserUtils.getUserId()) {
            return false
        }
        val option = StreamOption()
        option.backupUrls = arrayOf(posInfo.pull_url.rtmp_url)
        option.urls = arrayOf(posInfo.pull_url.flv_url)
        StreamPlayerManager.player.isMultiPlay = true
        StreamPlayerManager.playStreamWithOption(
            buildStreamId(posInfo.uid), surface, option
        )
        return true
    }

    /**
     * like controls whether the room name and signature are re-parsed. alive is passed as
     * refreshStreams, so alive = false rebinds the views without restarting streams. On success,
     * the callback and ISSUE_BIGR_REFRESH_SUCCESS fire even when result is null.
     */
    fun requestRoomInfo (like : Boolean = true, alive : Boolean = true, callback: RequestCallback<BigrRoomItemResult>? = null ) {
        requestBigrRoomInfo().setTag(tag).retry(3).enqueue(object : RequestCallback<BigrRoomItemResult> {
            override fun onRequestFailure(result: BigrRoomItemResult?) {
                callback?.onRequestFailure(result)
            }

            override fun onRequestSuccess(result: BigrRoomItemResult?) {
                result?.let {
                    LiveCommonData.updateBigrRoom(result)
                    if (like) {
                        LiveMessageParseUtils.updateRoomName(result.room_id,
                            result.name)
                        LiveMessageParseUtils.updateRoomSignature(result.room_id, result.signature)
                    }
                    refreshVideoViews(alive)
                }
                callback?.onRequestSuccess(result)
                DataChangeNotification.getInstance().notifyDataChanged(
                    IssueKey.ISSUE_BIGR_REFRESH_SUCCESS)
            }

        })
    }

    /**
     * 2秒后播放与指定流对应的连麦
     */
    fun playStreamDelayed(stream: String) {
        // An empty stream name matches nothing, so it is ignored before anything is scheduled.
        if (TextUtils.isEmpty(stream)) return

        // Fires after 2000 ms, on the stored handler. The seat is found by comparing
        // buildStreamId(uid) with the given name, and the index match uses the same seat-to-view
        // alignment as refreshPlayingStreams.
        handler.postDelayed(object : Runnable {

            override fun run() {
                LiveCommonData.getSeatList().forEachIndexed { index, posBean ->
                    if (buildStreamId(posBean.uid) == stream) {
                        startPlayingStream(posBean, videoList[index].getSurface())
                    }
                }
            }

        }, 2000)

    }

    /**
     * Never null. If several seats carry the user's uid the last one wins, and an unseated user
     * gets a fresh blank PosBean on every read.
     */
    val myPosBean : BigrRoomItemResult.PosBean
        get()  {
            var myPos: BigrRoomItemResult.PosBean? = null
            LiveCommonData .getSeatList().forEach {
                if (it.uid == UserUtils.getUserId()) {
                    myPos =it
                }
            }
            if (myPos == null) {
                myPos = BigrRoomItemResult.PosBean()
            }
            return myPos as BigrRoomItemResult.PosBean
        }

    /**
     * 获取指定pos的item
     */
    fun getPosBean(pos : Int) : BigrRoomItemResult.PosBean{
        // An out-of-range pos throws. Only a null entry inside the list falls back to a blank
        // PosBean.
        val posBean: BigrRoomItemResult.PosBean? = LiveCommonData.getSeatList()[pos]
        return posBean ?: BigrRoomItemResult.PosBean()
    }

}
