/*
 * Drives the current user's own audio or video link with the host in a live room, in stage mode
 * or, when pkMode is set, a multi-PK mode that switches every server path and the stream id
 * suffix. Sheets and dialogs turn taps into numbered mic operations posted by requestMicOp, each
 * paired with a local camera or audio toggle. Applying for a seat goes through requestStageApply.
 * Publishing goes through publishStream, which configures and starts the Zego publish and, for a
 * stream not yet live, reports it through startLiveOnServer, whose success marks the stream live.
 * Other screens learn of changes through DataChangeNotification issue keys rather than callbacks.
 */
package com.welnotix.android.activity.mobile.room

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import com.welnotix.android.activity.mobile.room.view.StageVideoDialog
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.RoomIndexAvailableResult
import com.welnotix.android.fragment.live.mobile.LiveStarManager
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.getPlayLiveTag
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.widget.dialog.ActionSheet
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import com.zego.zegoliveroom.callback.IZegoUpdatePublishTargetCallback
import org.json.JSONObject

class RoomStageLiveManager : LiveStarManager() {

    companion object {
        /**
         * Shows the server's message from result, or a fixed retry prompt when result or its
         * message is null.
         */
        fun showError(result: BaseResult?) {
            PromptUtils.showToast(result?.getServerMsg() ?: "操作失败，请重试~")
        }
    }

    /**
     * Seat index on the stage, -1 until set. It is sent with ISSUE_OPEN_PREVIEW and written into
     * the publish extra info. When it is 1, configurePublishParams raises the stage bitrate.
     */
    var stageIndex = -1
    /**
     * Set in showStartConnectSheet, where the second item means voice. When true, publishStream
     * turns the camera off, the server is told type "voice", and showStageActionSheet shows the
     * short voice menu.
     */
    var voiceMode = false
    var micReady = false
    /**
     * Selects the multi-pk server paths, the "_pk" stream id and a 400000 bitrate. It also makes
     * startToolsService call setOffset instead of setInterval, and turns a live hang-up in
     * requestMicOp into a local-only stop.
     */
    var pkMode = false
    /** Set when the start button of the stage preview was pressed during the current showing. */
    var startClicked = false

    /**
     * Label for the audio item, read from isAudioEnabled when the sheet is built, so it reflects
     * the state before the tap.
     */
    private fun micToggleText() = if (isAudioEnabled()) "关闭麦克风" else "打开麦克风"

    /**
     * Flips audio and reports the change: op 2 when turning it off, op 4 when turning it on. The
     * local state changes before the request is sent.
     */
    private fun toggleCamera() {
        if (isAudioEnabled()) {
            setAudioEnabled(false)
            requestMicOp(2)
        } else {
            setAudioEnabled(true)
            requestMicOp(4)
        }
    }

    /**
     * Stops the local publish and asks listeners of ISSUE_ROOM_REFRESH to reload the room.
     */
    private fun disconnectAndRefresh() {
        stopPublish()
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_REFRESH)
    }

    /**
     * The positive button always sends mic op 0 before dismissing, and before the optional
     * listener runs, so callers only add work after the hang-up request. The right-hand text
     * defaults to a disconnect label.
     */
    fun showConfirmDialog(mContext: Context, message: String, rightText: String = "断开", listener: DialogInterface.OnClickListener? = null) {
        UiAlertDialog(mContext).setMessage(message).setNegativeButton("取消")
            .setPositiveButton(rightText, object : DialogInterface.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(dialog: DialogInterface, which: Int) {
                    requestMicOp(0)
                    dialog.dismiss()
                    if (listener != null) {
                        listener.onClick(dialog, which)
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                }
            })
            .show()
    }

    /**
     * Menu used in pkMode for a non-voice link: beauty preview, camera-state item and audio item,
     * indexed 0 to 2. Index 0 opens the preview for stageIndex.
     */
    private fun showVideoActionSheet(context: Context) {
        ActionSheet.Builder(context).setCancelable(true).setCancelText("取消")
            .setMessage(arrayOf("视频美颜", if (isMicEnabled()) "关闭摄像头" else "打开摄像头", micToggleText()))
            .setActionSheetClickListener(object : ActionSheet.ActionSheetClickListener {
                override fun onItemClick(sheet: ActionSheet?, index: Int) {
                    when (index) {
                        0 -> DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_PREVIEW, stageIndex)
                        // The camera-state item toggles through isMicEnabled and setMicEnabled,
                        // reporting op 1 when turning off and op 3 when turning on.
                        1 -> if (isMicEnabled()) {
                            setMicEnabled(false)
                            requestMicOp(1)
                        } else {
                            setMicEnabled(true)
                            requestMicOp(3)
                        }
                        2 -> toggleCamera()
                    }
                }
                override fun onCancleClick(sheet: ActionSheet?) {}
            }).create().show()
    }

    /**
     * Stage-mode video menu with the same items as showVideoActionSheet, shifted by one to put a
     * hang-up at index 0.
     */
    private fun showConnectedActionSheet(context: Context) {
        ActionSheet.Builder(context).setCancelable(true).setCancelText("取消")
            .setMessage(arrayOf("断开连接", "视频美颜", if (isMicEnabled()) "关闭摄像头" else "打开摄像头", micToggleText()))
            .setActionSheetClickListener(object : ActionSheet.ActionSheetClickListener {
                override fun onItemClick(sheet: ActionSheet?, index: Int) {
                    when (index) {
                        // Confirming sends op 0 through showConfirmDialog, then stops publishing
                        // and refreshes the room.
                        0 -> showConfirmDialog(context, "正在进行连麦，真的要挂断吗？", "挂断", object : DialogInterface.OnClickListener {
                            @SensorsDataInstrumented
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                disconnectAndRefresh()
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                            }
                        })
                        1 -> DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_PREVIEW, stageIndex)
                        2 -> if (isMicEnabled()) {
                            setMicEnabled(false)
                            requestMicOp(1)
                        } else {
                            setMicEnabled(true)
                            requestMicOp(3)
                        }
                        3 -> toggleCamera()
                    }
                }
                override fun onCancleClick(sheet: ActionSheet?) {}
            }).create().show()
    }

    /**
     * Binds the tools service and passes it the star id, with setOffset in pkMode or setInterval
     * otherwise. Any exception, including toolsAidl still being null right after bindToolsService,
     * is logged and leaves toolsAidl null instead of propagating.
     */
    override fun startToolsService() {
        try {
            bindToolsService()
            if (pkMode) toolsAidl!!.setOffset(LiveCommonData.getStarId())
            else toolsAidl!!.setInterval(LiveCommonData.getStarId())
        } catch (e: Exception) {
            LogUtils.error("error,", Log.getStackTraceString(e))
            toolsAidl = null
        }
    }

    /**
     * Asks the server whether seat index is free for the current star. Only a success opens the
     * preview for that index; a failure just shows the server message.
     */
    fun checkMicState(index: Int) {
        RetrofitManager.getApiService<ApiV5Service>(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        ).getIndexAvailable(LiveCommonData.getStarId(), index).setClass(RoomIndexAvailableResult::class.java)
            .enqueue(object : RequestCallback<RoomIndexAvailableResult> {
                override fun onRequestFailure(result: RoomIndexAvailableResult?) {
                    showError(result)
                }

                override fun onRequestSuccess(result: RoomIndexAvailableResult?) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_PREVIEW, index)
                }
            })
    }

    /**
     * Posts room id, uid (the current user unless given) and type op to the pk or stage mic-op
     * path, behind a progress dialog that is closed on both outcomes. Op 0 is the hang-up code: on
     * success it stops the publish if live, otherwise it stops the preview.
     */
    fun requestMicOp(op: Int, userId: Long = UserUtils.getUserId()) {
        // In pkMode a live hang-up is handled locally: publishing stops, no request is sent and no
        // progress dialog appears.
        if (op == 0 && pkMode && isLiveStarted()) {
            stopPublish()
            return
        }
        PromptUtils.showProgressDialog(ActivityManager.getInstance().getCurrentActivity(), R.string.requesting_handle_apply_text)
        val body = PostJsonHelper().putRoomId().put("uid", userId).put("type", op).create()
        RetrofitManager.getApiService<ApiV5Service>(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        ).userMicOp(body, if (pkMode) "multi-pk/mic-op" else "stage-room/user-mic-op").setClass(BaseResult::class.java)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    PromptUtils.dismissProgressDialog()
                    showError(result)
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    PromptUtils.dismissProgressDialog()
                    if (op == 0) {
                        if (isLiveStarted()) stopPublish() else stopPreview2()
                    }
                }
            })
    }

    /**
     * Applies the AV config first and then the room settings, so encoder values are in place
     * before publishing starts. The camera follows voiceMode, while the mic is always enabled.
     */
    override fun publishStream(streamId: String) {
        configurePublishParams()
        ZegoApiManager.getInstance().setCaptureScaleMode(1)
        ZegoApiManager.getInstance().getLiveRoom().enableTrafficControl(1, true)
        ZegoApiManager.getInstance().getLiveRoom().setPlayVolume(100)
        ZegoApiManager.getInstance().getLiveRoom().setAudioChannelCount(1)
        ZegoApiManager.getInstance().getLiveRoom().enableCamera(!voiceMode)
        ZegoApiManager.getInstance().getLiveRoom().enableMic(true)
        ZegoApiManager.getInstance().getLiveRoom().setLatencyMode(0)
        // Extra info sent with startPublishing. For user 42 on seat 1 in stage video mode it is
        // {"uid":"42_stage","index":1,"type":"video"}.
        val extra = JSONObject()
        try {
            extra.put("uid", getStreamId())
            extra.put("index", stageIndex)
            extra.put("type", if (voiceMode) "voice" else "video")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ZegoApiManager.getInstance().getLiveRoom().addPublishTarget(pushUrl, getStreamId(),
            object : IZegoUpdatePublishTargetCallback {
                override fun onUpdatePublishTargetState(error: Int, streamID: String?) {
                    LogUtils.debug(getPlayLiveTag(), "addPublishTarget errorCode = $error  streamID = $streamID")
                    // A failed publish target runs the retry given to publishStream once, if any.
                    if (error != 0) {
                        // The field is cleared before invoking. A retry that calls
                        // publishStream(streamId, onRetry) again therefore installs its own
                        // callback rather than having it wiped afterwards.
                        val retry = retryPublish
                        retryPublish = null
                        retry?.invoke()
                    }
                }
            })
        // The publish is keyed by pushKey, while the extra JSON carries the stream id, seat and
        // media type.
        ZegoApiManager.getInstance().getLiveRoom().startPublishing(pushKey, "", 2, extra.toString())
    }

    /** Run when the publish target of the stream fails; set by publishStream(streamId, onRetry). */
    private var retryPublish: (() -> Unit)? = null

    /**
     * Publishes like publishStream(streamId) and keeps onRetry, which runs when the publish target
     * fails; a stream not yet live is then told to the server (startLiveOnServer).
     */
    fun publishStream(streamId: String, onRetry: () -> Unit) {
        // The retry is stored before publishing starts, so it is already present whenever the
        // target callback reports a failure.
        retryPublish = onRetry
        publishStream(streamId)
        if (!isLiveStarted()) startLiveOnServer(null, pushUrl, null, streamId)
    }

    /**
     * Stream id built from the current user id and the mode: user 42 gives "42_pk" in pkMode and
     * "42_stage" otherwise.
     */
    fun getStreamId() = if (pkMode) "${UserUtils.getUserId()}_pk" else "${UserUtils.getUserId()}_stage"

    /**
     * Reports the started stream to the pk or stage stream-info path with type, live_type 2,
     * status 1 and getStreamId(); none of the four parameters is read. Only success marks the
     * stream live and clears requesting. That flag later makes publishStream(streamId, onRetry)
     * skip this call and makes a hang-up stop the publish rather than the preview.
     */
    override fun startLiveOnServer(httpH264: String?, rtmpUrl: String?, httpFlv: String?, streamId: String?) {
        PromptUtils.showProgressDialog(ActivityManager.getInstance().getCurrentActivity(), R.string.requesting_handle_apply_text)
        val body = PostJsonHelper().putRoomId().put("type", if (voiceMode) "voice" else "video")
            .put("live_type", 2).put("status", 1).put("stream_id", getStreamId()).create()
        RetrofitManager.getApiService<ApiV5Service>(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        ).postUserStreamInfo(body, if (pkMode) "multi-pk/stream-info" else "stage-room/user-stream-info").setClass(BaseResult::class.java)
            .enqueue(object : RequestCallback<BaseResult> {
                // A rejected report tears down the publish that already started. It then shows the
                // server message followed by a fixed failure toast.
                override fun onRequestFailure(result: BaseResult?) {
                    showError(result)
                    stopPublish()
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast("连麦失败，等下再试吧")
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    // Here the tools service starts only in pkMode, and only after the server
                    // accepts the stream.
                    if (pkMode) startToolsService()
                    setLiveStarted(true)
                    setRequesting(false)
                    SensorsUtils.currentInstance.reportLivingStart()
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast("你已和对方连麦，若离开直播间将断开连接")
                }
            })
    }

    /**
     * One-item sheet where any tap clears the requesting flag before hang-up op 0 goes out. The
     * flag is therefore cleared even if that request fails.
     */
    fun showCancelApplySheet(context: Context) {
        ActionSheet.Builder(context).setCancelable(true).setCancelText("取消")
            .setMessage(arrayOf("取消申请"))
            .setActionSheetClickListener(object : ActionSheet.ActionSheetClickListener {
                override fun onItemClick(sheet: ActionSheet?, index: Int) {
                    setRequesting(false)
                    requestMicOp(0)
                }
                override fun onCancleClick(sheet: ActionSheet?) {}
            }).create().show()
    }

    /**
     * Voice mode is checked first, so a voice link in pkMode also gets the two-item menu of
     * hang-up and audio toggle.
     */
    fun showStageActionSheet(context: Context) {
        if (voiceMode) {
            ActionSheet.Builder(context).setCancelable(true).setCancelText("取消")
                .setMessage(arrayOf("断开连接", micToggleText()))
                .setActionSheetClickListener(object : ActionSheet.ActionSheetClickListener {
                    override fun onItemClick(sheet: ActionSheet?, index: Int) {
                        when (index) {
                            0 -> showConfirmDialog(context, "正在进行连麦，真的要挂断吗？", "断开", object : DialogInterface.OnClickListener {
                                @SensorsDataInstrumented
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    disconnectAndRefresh()
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                                }
                            })
                            1 -> toggleCamera()
                        }
                    }
                    override fun onCancleClick(sheet: ActionSheet?) {}
                }).create().show()
        } else if (pkMode) {
            showVideoActionSheet(context)
        } else {
            showConnectedActionSheet(context)
        }
    }

    fun showStartConnectSheet(context: Context) {
        ActionSheet.Builder(context).setCancelable(true).setCancelText("取消")
            .setMessage(arrayOf("发起视频连麦", "发起语音连麦"))
            .setActionSheetClickListener(object : ActionSheet.ActionSheetClickListener {
                override fun onItemClick(sheet: ActionSheet?, index: Int) {
                    // Only the mode is recorded here; it takes effect later in publishStream,
                    // startLiveOnServer and showStageActionSheet. Both choices run the same
                    // pre-link check.
                    voiceMode = index == 1
                    if (voiceMode) LiveUtils.checkBeforeLinkMic(context) else LiveUtils.checkBeforeLinkMic(context)
                }
                override fun onCancleClick(sheet: ActionSheet?) {}
            }).create().show()
    }

    /**
     * Re-runs the room setup with the stream id of the current mode, so the pkMode value at call
     * time decides the "_pk" or "_stage" suffix.
     */
    fun restartPublish() {
        initLiveRoom(getStreamId())
    }

    /**
     * Writes 640x480 capture and encode resolution at 15 fps into the shared AV config. Bitrate is
     * 400000 in pkMode. In stage mode it is 100000, except that stageIndex 1 overwrites it with
     * 800000.
     */
    fun configurePublishParams() {
        val config = ZegoApiManager.getInstance().getAvConfig()
        config.setVideoEncodeResolution(640, 480)
        config.setVideoCaptureResolution(640, 480)
        if (pkMode) {
            config.setVideoBitrate(400000)
        } else {
            config.setVideoBitrate(100000)
            if (stageIndex == 1) config.setVideoBitrate(800000)
        }
        config.setVideoFPS(15)
        ZegoApiManager.getInstance().setAvConfig(config)
    }

    /**
     * Applies for seat index with the given type behind a progress dialog. Success starts the
     * tools service, closes the given preview dialog and posts ISSUE_INFO_REPULL. Failure clears
     * requesting, stops the tools service and posts ISSUE_STAGE_REJECT so listeners can reset.
     */
    fun requestStageApply(index: Int, type: String, dialog: StageVideoDialog? = null) {
        PromptUtils.showProgressDialog(ActivityManager.getInstance().getCurrentActivity(), R.string.requesting_handle_apply_text)
        val body = PostJsonHelper().putRoomId().put("index", index).put("type", type).create()
        RetrofitManager.getApiService<ApiV5Service>(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        ).userApply(body).setClass(BaseResult::class.java)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    PromptUtils.dismissProgressDialog()
                    setRequesting(false)
                    stopToolsService()
                    showError(result)
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAGE_REJECT)
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    PromptUtils.dismissProgressDialog()
                    startToolsService()
                    dialog?.dismiss()
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_INFO_REPULL)
                }
            })
    }
}
