/*
 * Plays a remote stream from the shared ZegoLiveRoom into a TextureView, turns its audio and video
 * on or off by seat status, and watches the connection. startPlayingStream starts playback and
 * arms the handler: a heartbeat loop every 10 s and a 5 s check that shows a wait-or-leave dialog.
 * Choosing to wait arms a 10 s timeout that logs the fragment out of the room. The play-state
 * listener set in the constructor cancels the check and the timeout on success and tells the
 * registered ZegoPullCallBack; on failure it replays through the fragment. release stops the
 * heartbeat loop and dismisses the dialog.
 */
package com.elvedor.android.factory

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.TextureView
import android.view.View

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.USER_PUBLISHSTREAM
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.utils.ZegoApiManager
import com.elvedor.android.PPAPIService
import com.elvedor.android.bean.WheatUserStatus
import com.elvedor.android.bean.isPeiPei
import com.elvedor.android.dialog.PPTipDialog
import com.elvedor.android.fragment.PPLiveFragment
import com.elvedor.android.listener.ZegoPullCallBack
import com.elvedor.android.listener.setZegoLivePlayerCallbackDsl
import com.zego.zegoliveroom.ZegoLiveRoom

class PPZegoPlayingProduct : ZegoPlayingProduct {

    val zegoRoom: ZegoLiveRoom
    var fragment: PPLiveFragment
    var tipDialog: PPTipDialog? = null
    var handler: PPZegoPlayingHandler? = null
    var pullCallBack: ZegoPullCallBack? = null

    /**
     * The play listener compares this against 5 and resets it to 0 on success. At 5 or above, a
     * failed play logs out instead of replaying.
     */
    var retryCount = 0
    /**
     * Set by a success callback and cleared by each startPlayingStream. The dialog's cancel button
     * logs out only while this is false.
     */
    private var playSucceeded = false
    /**
     * Status from the last startPlayingStream, copied into the report strings of the listener and
     * stopPlaying.
     */
    private var status: String? = null

    /**
     * What codes for PPZegoPlayingHandler. They share values with PPZegoPublishProduct's
     * constants, but each class posts only to its own handler.
     */
    companion object {
        const val MSG_HEARTBEAT = 10019
        const val MSG_PLAY_CHECK = 10020
        const val MSG_CONNECT_TIMEOUT = 10021
    }

    constructor(mFragment: PPLiveFragment) {
        fragment = mFragment
        zegoRoom = ZegoApiManager.getInstance().liveRoom
        // Handler() with no argument binds to the looper of the constructing thread, so the
        // constructor must run on a thread that has one.
        handler = PPZegoPlayingHandler()
        zegoRoom.setZegoLivePlayerCallbackDsl {
            setPlayStateUpdateListener { errorCode, streamID ->
                reportPullResult("拉流回调" + "&errorCode=" + errorCode + "&status=" + status,"PULL_STREAM_RESULT",streamID)
                if (errorCode == 0) {
                    playSucceeded = true
                    // Success cancels both the pending 5 s hint and any 10 s timeout the user
                    // armed by choosing to wait.
                    handler?.removeMessages(MSG_PLAY_CHECK)
                    handler?.removeMessages(MSG_CONNECT_TIMEOUT)
                    if (tipDialog != null && tipDialog!!.isShowing) {
                        tipDialog?.dismiss()
                    }
                    retryCount = 0
                    pullCallBack?.onPlayStreamSucceed(streamID)
                } else {
                    // On failure below 5, the stream is stopped and the fragment is asked to play
                    // its current stream info again; otherwise the fragment leaves the room.
                    if (retryCount < 5) {
                        stopPlaying(streamID)
                        fragment.onPlayStream(fragment.getPlayingStreamInfo())
                    } else {
                        fragment.logoutRoom("USER_PLAY_STREAM_FAILURE")
                    }
                }
            }
        }


    }



    override fun stopPlaying(streamID: String) {
        // Reports the stop before stopping. Outside callers use this, and so does the failure
        // branch of the play listener.
        reportPlayEvent("isPeiPei=" + isPeiPei() + "&status=" + status,"USER_PLAY_STREAM_STOP", streamID)
        zegoRoom.stopPlayingStream(streamID)
    }

    override fun updatePlayStreamState(status: String?, streamId: String?) {
        // Maps the status to the tracks to receive: NORMAL gives video and audio, MUTE gives video
        // only, and VOICE gives audio only. VOICE_MUTE, null or any other value leaves both false,
        // so both tracks are switched off.
        var playCamera = false
        var playMic = false
        when (status) {
            WheatUserStatus.NORMAL.type -> {
                playCamera = true
                playMic = true
            }
            WheatUserStatus.MUTE.type -> {
                playCamera = true
            }
            WheatUserStatus.VOICE.type -> {
                playMic = true

            }
            WheatUserStatus.VOICE_MUTE.type -> {

            }
        }
        zegoRoom.activateVideoPlayStream(streamId, playCamera)
        zegoRoom.activateAudioPlayStream(streamId, playMic)
    }

    override fun release() {
        // Clearing every message ends the self-reposting heartbeat. Nulling the handler makes
        // later handler?. calls from the listener or the dialog do nothing.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        if (tipDialog != null && tipDialog!!.isShowing) {
            tipDialog!!.dismiss()
        }
    }

    override fun registerCallBack(callback: ZegoPullCallBack?) {
        pullCallBack = callback
    }

    fun reportPullResult(errorData: String?, event_type:String, streamId: String?) {
        val eventParam = EventParam()
        eventParam.event = USER_PUBLISHSTREAM
        eventParam.event_type = event_type
        // The concatenation turns a null errorData into the text "null". The event is logged with
        // i and flushed right away.
        eventParam.content = ""+errorData
        eventParam.streamId = streamId
        MemeReporter.getInstance().i(eventParam)
        MemeReporter.getInstance().flush()
    }


    /**
     * 开始拉流：
     *
     */
    override fun startPlayingStream(streamId: String?, status: String?, mPreview: TextureView){
        // For a null or empty id, the method hides the preview, tells the user, reports, and
        // returns before any timer is armed.
        if (TextUtils.isEmpty(streamId)) {
            mPreview.visibility = View.INVISIBLE
            PromptUtils.showToast("拉取对方画面失败，请重新发起。")
            reportPullResult("流id为空", "streamIdIsNull", streamId)
            return
        }
        // The status is kept for the listener's reports. playSucceeded is reset so a dialog from
        // this attempt can still log out.
        this.status = status
        playSucceeded = false
        reportPlayEvent("isPeiPei=" + isPeiPei() + "&status=" + status,"USER_PLAY_STREAM", streamId)
        mPreview.visibility = View.VISIBLE
        // Playback starts before updatePlayStreamState, so the activation calls apply to this
        // stream.
        zegoRoom.startPlayingStream(streamId, mPreview)
        updatePlayStreamState(status, streamId)
        zegoRoom.setViewMode(1, streamId)
        //如果拉流地址超过5s还没有返回成功则提示是否继续等待
        handler?.removeMessages(MSG_HEARTBEAT)
        // Any pending heartbeat is removed first, so a second startPlayingStream does not run two
        // loops; the first beat is sent at once.
        handler?.sendEmptyMessage(MSG_HEARTBEAT)
        // Five seconds without a success callback triggers MSG_PLAY_CHECK and the wait dialog.
        handler?.sendEmptyMessageDelayed(MSG_PLAY_CHECK, 5000)
    }

    /**
     * 开始心跳
     */
    private fun sendPickHeartbeat() {
        // No heartbeat is sent while the fragment has no pick id. The request is tagged with the
        // fragment's TAG, and because no callback is passed, its result is not observed.
        if (!TextUtils.isEmpty(fragment.getPick_id())) {
            RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java).sendHeart(fragment.getPick_id()).setTag(fragment.getTAG()).enqueue(null)
        }
    }

    /**
     *
     * 如果拉流地址超过5s还没有返回成功则提示是否继续等待
     */
    private fun showPullHintDialog() {
        tipDialog = PPTipDialog.DialogStepBuilder.createSteps().setContext(fragment.context)
                .setTitle("当前网络状态差")
                .setContent("是否继续等待？")
                .setCancelListener {
                    // Cancel logs out only while play has not succeeded.
                    if (!playSucceeded) {
                        fragment.logoutRoom("USER_CONNECT_5_SECOND_TIME_OUT")
                    }
                }.setConfirmListener {
                    // Choosing to wait gives 10 more seconds. Only a success callback or release
                    // removes this timeout.
                    handler?.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 10000)
                }.build()
        // The dialog cannot be dismissed without pressing one of its two buttons.
        tipDialog?.setCanceledOnTouchOutside(false)
        tipDialog?.setCancelable(false)
        tipDialog?.show()

    }


    /**
     * 业务上报埋点
     */
    private fun reportPlayEvent(data: String, type:String, streamId: String?) {
        val eventParam = EventParam()
        eventParam.event = USER_PUBLISHSTREAM
        eventParam.content = data
        eventParam.event_type = type
        eventParam.streamId = streamId
        MemeReporter.getInstance().i(eventParam)
        MemeReporter.getInstance().flush()
    }

    /**
     * Runs the three timers. The heartbeat branch reposts itself every 10 s until release clears
     * it or the next startPlayingStream replaces it.
     */
    inner class PPZegoPlayingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_HEARTBEAT -> {
                    sendPickHeartbeat()
                    handler?.sendEmptyMessageDelayed(MSG_HEARTBEAT, 10000)
                }
                MSG_PLAY_CHECK -> {
                    // The dialog shows only while the fragment is attached to an activity that is
                    // not finishing. Otherwise the check is dropped and no timeout is armed.
                    if (fragment.activity != null && fragment.activity?.isFinishing != true) {
                        showPullHintDialog()
                    }
                }
                MSG_CONNECT_TIMEOUT -> {
                    fragment.logoutRoom("USER_PLAY_STREAM_CONNECT_TIME_OUT")
                    PromptUtils.showToast("连接超时，请重新发起聊天")
                }
            }

        }
    }

}
