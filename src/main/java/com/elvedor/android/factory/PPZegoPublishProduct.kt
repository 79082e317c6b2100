/*
 * Publishes the local camera and microphone through the shared ZegoLiveRoom. startPublishWithTitle
 * applies mute flags from the seat status, starts publishing and arms a 5 s hint. A successful
 * state callback calls startPublishing, which fetches push-target info over HTTP and posts
 * MSG_ADD_PUBLISH_TARGET to a main-looper handler that adds the publish target. Each stage retries
 * a bounded number of times before logging the fragment out. The same handler runs the 10 s
 * connect timeout and the 5-minute reset of the poor-quality warning. onPublishDestroy removes the
 * target, clears timers and the callback, and stops publishing and preview.
 */
package com.elvedor.android.factory

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import com.google.gson.Gson
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.result.StreamRequireInfosResult
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.USER_PUBLISHSTREAM
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.ZegoApiManager
import com.elvedor.android.bean.WheatUserStatus
import com.elvedor.android.bean.ZegoPublishExtraInfo
import com.elvedor.android.bean.isPeiPei
import com.elvedor.android.dialog.PPTipDialog
import com.elvedor.android.fragment.PPLiveFragment
import com.elvedor.android.helper.stripStreamPrefix
import com.elvedor.android.listener.ZegoPushCallBack
import com.elvedor.android.listener.setZegoLivePublisherCallbackDsl
import com.zego.zegoliveroom.callback.IZegoUpdatePublishTargetCallback
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality
import com.elvedor.android.base.ActivityBackgroundManager

/**
 * Logs a stop-publish event with its source, a timestamp, and whether the app is in the
 * background. It uses i without a flush, unlike reportPublishEvent.
 */
fun reportStopPublish(soure: String) {
    val isBackGround = if (ActivityBackgroundManager.instance.isInBackground()) "后台" else "前台"
    val eventParam = EventParam()
    eventParam.event = "PP_STOP_PUBLISH_STREAM"
    eventParam.event_type = soure
    eventParam.timeStamp = System.currentTimeMillis().toString()
    eventParam.content = "停止推流  background = $isBackGround"
    MemeReporter.getInstance().i(eventParam)
}

class PPZegoPublishProduct(mFragment: PPLiveFragment) : ZegoPublishProduct{
    val tag : String = "PPZegoPublishProduct"
    var fragment : PPLiveFragment = mFragment
    val zegoRoom = ZegoApiManager.getInstance().getLiveRoom()
    /**
     * View that shows the local preview. closePreview sets it and stopPublishStream swaps it with
     * peiPeiView; setPreviewView does not update it.
     */
    private var previewView: TextureView? = null

    /**
     * onPublishDestroy sets this to null. Every use goes through ?., so nothing is posted after
     * destruction.
     */
    var handler: ZegoPublishHandler? = ZegoPublishHandler()

    /**
     * Last successful reply from getStreamRequireInfos. Its push_url is used to add and later
     * delete the publish target.
     */
    var streamRequireInfos: StreamRequireInfosResult? = null
    /**
     * True only after the last addPublishTarget reported state 0. onPublishDestroy deletes the
     * target only when this is set.
     */
    var targetAdded = false
    /**
     * Set by a successful publish state. The hint dialog's cancel button logs out only while this
     * is false.
     */
    private var isPushSucceeded = false
    /**
     * Stream id given to startPublishing. addPublishTarget and deletePublishTarget use it rather
     * than the id in the message.
     */
    var currentStreamId: String? = null
    var frontCamera = true
    /**
     * Retry counters for fetching target info, adding the target and publishing; each is checked
     * against 3.
     */
    var targetRetryCount = 0
    var addTargetRetryCount = 0
    var publishRetryCount = 0

    /**
     * View that shows the peer. In multi-wheat layouts, the view-state helpers compare against it.
     */
    var peiPeiView : TextureView?= null



    var hintDialog: PPTipDialog? = null
    /**
     * Only a temporary for the swap in stopPublishStream.
     */
    var previousPreviewView: TextureView? = null
    var pushCallback : ZegoPushCallBack? = null

    /**
     * Number of consecutive quality reports at level 3. When qualityOk is false, the warning toast
     * is held back until MSG_RESET_QUALITY_WARNING arrives.
     */
    var poorQualityCount = 0
    var qualityOk = true

    init {
        zegoRoom.setZegoLivePublisherCallbackDsl {
            setPublishStateUpdateListener { stateCode, streamId, info ->
                LogUtils.error(tag, "推流回调 errorCode  " + stateCode    + "    " + streamId + "    " + Gson().toJson(info))
                // The SDK's id is stripped of its prefix before reporting and publishing. The !!
                // below requires the stripped id to be non-null.
                var streamId = stripStreamPrefix(streamId)
                reportPushEvent("推流回调&stateCode=$stateCode", "PUSH_STREAM_RESULT", streamId)
                // Success clears the hint and the timeout, resets the publish retry count and
                // moves on to fetching target info. Every success callback starts a new
                // startPublishing.
                if (stateCode == 0) {
                    isPushSucceeded = true
                    handler?.removeMessages(PPZegoPublishProduct.MSG_SHOW_PUSH_HINT)
                    handler?.removeMessages(PPZegoPublishProduct.MSG_CONNECT_TIMEOUT)
                    if (hintDialog?.isShowing == true) {
                        hintDialog?.dismiss()
                    }
                    publishRetryCount = 0
                    startPublishing(streamId!!)
                } else {
                    // Failures with counts 0, 1 and 2 raise the count, stop publishing through
                    // startPreview and let the callback retry. The next failure, at count 3, logs
                    // out.
                    if (publishRetryCount < 3) {
                        publishRetryCount ++
                        startPreview()
                        pushCallback?.onRetryPushStream(streamId)
                    } else {
                        LogUtils.error("PPLiveFragment", "setZegoLivePublisherCallbackDsl")
                        fragment.logoutRoom("USER_PUSH_STREAM_FAILURE")
                    }
                }
            }
            // Quality reports feed the poor-network counter.
            setPublishQualityUpdateListener { streamId, quality ->
                updatePublishQuality(quality)
            }
        }
        qualityOk = true
    }
    private fun showNetworkHintDialog() {
        // Same wait-or-leave dialog as playback. Cancel logs out only if the push has not
        // succeeded; confirm arms a 10 s MSG_CONNECT_TIMEOUT that only a success callback or
        // onPublishDestroy removes.
        hintDialog = PPTipDialog.DialogStepBuilder.createSteps()
            .setContext(fragment.getContext())
            .setTitle("当前网络状态差")
            .setContent("是否继续等待？")
            .setCancelListener { isEnterMode -> if (!isPushSucceeded) fragment.logoutRoom("USER_PUSH_CONNECT_5_SECOND_TIME_OUT")}
            .setConfirmListener { isEnterMode -> handler?.sendEmptyMessageDelayed(PPZegoPublishProduct.MSG_CONNECT_TIMEOUT, 10 * 1000) }
            .build()
        hintDialog?.setCanceledOnTouchOutside(false)
        hintDialog?.setCancelable(false)
        hintDialog?.show()
    }
    /**
     * Returns (mute audio, mute video): NORMAL gives (false, false), MUTE gives (true, false) and
     * VOICE gives (false, true). VOICE_MUTE, null and unknown statuses keep both muted.
     */
    private fun getMuteStates(status: String?): Pair<Boolean, Boolean> {
        var mutePublishAudio = true
        var mutePublishVideo = true

        when (status) {
            WheatUserStatus.NORMAL.type -> {
                mutePublishAudio = false
                mutePublishVideo = false
            }
            WheatUserStatus.MUTE.type -> {
                mutePublishAudio = true
                mutePublishVideo = false
            }
            WheatUserStatus.VOICE.type -> {
                mutePublishAudio = false
                mutePublishVideo = true
            }
            WheatUserStatus.VOICE_MUTE.type -> {}
        }
        return Pair(mutePublishAudio, mutePublishVideo)
    }

    /**
     * Logged with i and flushed; a null request becomes empty content.
     */
    private fun reportPublishEvent(request: String?, eventType: String, streamId: String?) {
        val param = EventParam()
        param.event = USER_PUBLISHSTREAM
        param.content = request ?: ""
        param.event_type = eventType
        param.streamId = streamId
        MemeReporter.instance.i(param)
        MemeReporter.instance.flush()
    }
    /**
     * Logged at level e under USER_PUSHSTREAM with a timestamp and no flush. A null errorData
     * becomes the text "null".
     */
    fun reportPushEvent(errorData: String?, event_type: String, streamId: String?) {
        val eventParam = EventParam()
        eventParam.event = "USER_PUSHSTREAM"
        eventParam.event_type = event_type
        eventParam.timeStamp = System.currentTimeMillis().toString()
        eventParam.content = errorData.toString()
        eventParam.streamId = streamId
        MemeReporter.instance.e(eventParam)
    }
    /**
     * Audio-only layout. The camera mark shows and the dim hides only for the tracked view:
     * peiPeiView when multi-wheat, previewView otherwise. A given trumpet shows only for
     * peiPeiView in multi-wheat and is hidden otherwise.
     */
    private fun updateVoiceViewState(
        mTextureView: TextureView?,
        mCameraDim: ImageView,
        mIVMark: ImageView,
        mFMCameraMark: View,
        mTrumpet: ImageView?,
        isMultipleWheat: Boolean
    ) {
        if (isMultipleWheat) {
            if (peiPeiView == mTextureView) {
                mFMCameraMark.setVisibility(View.VISIBLE)
                mCameraDim.setVisibility(View.GONE)
                mTrumpet?.setVisibility(View.VISIBLE)
            } else {
                mFMCameraMark.setVisibility(View.GONE)
                mCameraDim.setVisibility(View.VISIBLE)
                mTrumpet?.setVisibility(View.GONE)
            }
        } else {
            if (this.previewView == mTextureView) {
                mFMCameraMark.setVisibility(View.VISIBLE)
                mCameraDim.setVisibility(View.GONE)
            } else {
                mFMCameraMark.setVisibility(View.GONE)
                mCameraDim.setVisibility(View.VISIBLE)
            }
            mTrumpet?.setVisibility(View.GONE)
        }
    }
    /**
     * Video layout. The mark and dim are always hidden, and a given trumpet shows only when
     * multi-wheat and the view is peiPeiView.
     */
    private fun updateVideoViewState(
        mTextureView: TextureView?,
        mCameraDim: ImageView,
        mIVMark: ImageView,
        mFMCameraMark: View,
        mTrumpet: ImageView?,
        isMultipleWheat: Boolean
    ) {
        mCameraDim.setVisibility(View.GONE)
        mFMCameraMark.setVisibility(View.GONE)

        if (isMultipleWheat) {
            if (peiPeiView == mTextureView) {
                mTrumpet?.setVisibility(View.VISIBLE)
            } else {
                mTrumpet?.setVisibility(View.GONE)
            }
        } else {
            mTrumpet?.setVisibility(View.GONE)
        }
    }
    /**
     * Bound to the main looper, so every message runs on the main thread whatever thread posted
     * it.
     */
    inner class ZegoPublishHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_ADD_PUBLISH_TARGET -> {
                    // msg.obj carries the stream id only for retries and reports. The target
                    // itself uses currentStreamId and the stored push_url.
                    val streamId = msg.obj as String
                    zegoRoom.addPublishTarget(
                        streamRequireInfos?.push_url,
                        currentStreamId,
                        object : IZegoUpdatePublishTargetCallback {
                            override fun onUpdatePublishTargetState(
                                targetState: Int,
                                publishUrl: String?
                            ) {
                                // State 0 counts as added. Every result goes to
                                // retryAddPublishTarget, which retries or resets.
                                targetAdded = targetState == 0
                                retryAddPublishTarget(streamId)
                            }
                        })
                }
                MSG_SHOW_PUSH_HINT -> {
                    showNetworkHintDialog()
                }
                MSG_CONNECT_TIMEOUT -> {
                    fragment.logoutRoom("USER_PUSH_STREAM_CONNECT_TIME_OUT")
                    PromptUtils.showToast("连接超时，请重新发起聊天")
                }
                MSG_RESET_QUALITY_WARNING -> {
                    // Ends the 5-minute silence, so updatePublishQuality may warn again.
                    qualityOk = true
                }
                else -> {}
            }
        }
    }

    /**
     * A failed add is reported and then retried after 1.5 s. Counts 0, 1 and 2 retry, and the
     * failure at count 3 logs out. The count grows in both cases; a success resets it and drops
     * any queued retry.
     */
    private fun retryAddPublishTarget(streamId: String) {
        if (!targetAdded) {
            reportPushEvent(
                JSONUtils.toJson(streamRequireInfos),
                "add_publish_target_error",
                streamId
            )
            if (addTargetRetryCount < 3) {
                // After onPublishDestroy the handler is null, so no retry is posted.
                val msg = handler?.obtainMessage() ?: return
                msg.what = MSG_ADD_PUBLISH_TARGET
                msg.obj = streamId
                handler?.sendMessageDelayed(msg, 1500)
            } else {
                fragment.logoutRoom("USER_PUSH_STREAM_AGENT_ADD_TARGET_FAILURE")
            }
            addTargetRetryCount++
        } else {
            addTargetRetryCount = 0
            handler?.removeMessages(MSG_ADD_PUBLISH_TARGET)
        }
    }

    override fun startPublishWithTitle(
        streamId: String?,
        status: String?,
        pickId: String?,
        title: String
    ) {
        // Mute flags from the status are set first, and then releaseResources applies mirror,
        // latency and camera settings, all before startPublishing is called.
        val muteStates = getMuteStates(status)
        val mutePublishAudio = muteStates.first
        val mutePublishVideo = muteStates.second

        zegoRoom.muteAudioPublish(mutePublishAudio, 0)
        zegoRoom.muteVideoPublish(mutePublishVideo, 0)

        releaseResources()


        // The status and pick id go with the stream as JSON extra info.
        val extraInfo = ZegoPublishExtraInfo().also {
            it.callStatus = status
            it.pickId = pickId
        }

        reportPublishEvent("isPeiPei=" + isPeiPei() + "&status=" + status, "USER_PUBLISH_STREAM", streamId)
        zegoRoom.startPublishing(streamId, title, 2, JSONUtils.toJson(extraInfo))

        // If no success callback arrives within 5 s, MSG_SHOW_PUSH_HINT shows the wait dialog.
        handler?.sendEmptyMessageDelayed(MSG_SHOW_PUSH_HINT, 5 * 1000)
    }
    /**
     * Called from the success callback. Fetches push-target info for the stream with the user's
     * token key; on success the reply is stored and an add-target message is posted at once.
     */
    override fun startPublishing(streamId: String) {
        currentStreamId = streamId

        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        ).getStreamRequireInfos(UserUtils.getTokenKey(), streamId)
            .setClass(StreamRequireInfosResult::class.java)
            .setTag(fragment.getTAG())
            .enqueue(object : RequestCallback<StreamRequireInfosResult> {
                override fun onRequestFailure(requireInfosResult: StreamRequireInfosResult?) {
                    reportPushEvent(
                        JSONUtils.toJson(requireInfosResult),
                        "get_target_publish_url_error",
                        streamId
                    )
                    // A failed fetch retries at once while targetRetryCount is below 3 and logs
                    // out after that. The count is raised after the retry call.
                    if (targetRetryCount < 3) {
                        startPublishing(streamId)
                    } else {
                        fragment.logoutRoom("USER_PUSH_STREAM_ADD_TARGET_FAILURE")
                    }
                    targetRetryCount++
                }

                override fun onRequestSuccess(requireInfosResult: StreamRequireInfosResult?) {
                    streamRequireInfos = requireInfosResult

                    // Once the product is destroyed the handler is null, so the reply is only
                    // stored.
                    val msg = handler?.obtainMessage() ?: return
                    msg.what = MSG_ADD_PUBLISH_TARGET
                    msg.obj = streamId
                    handler?.sendMessage(msg)
                }
            })
    }
    /**
     * Makes the view visible, binds it as the SDK preview target with view mode 1, and starts
     * preview.
     */
    override fun setPreviewView(previewView: TextureView?) {
        if (previewView != null) {
            previewView.visibility = View.VISIBLE
        }
        zegoRoom.setPreviewView(previewView)
        zegoRoom.setPreviewViewMode(1)
        zegoRoom.startPreview()
    }
    /**
     * Re-applies the mute pair from getMuteStates without restarting the stream.
     */
    override fun updatePublishStatus(statusStr: String?) {
        val muteStates = getMuteStates(statusStr)
        val mutePublishAudio = muteStates.first
        val mutePublishVideo = muteStates.second
        zegoRoom.muteAudioPublish(mutePublishAudio, 0)
        zegoRoom.muteVideoPublish(mutePublishVideo, 0)
    }
    override fun updateCameraState(
        status: String?,
        mTextureView: TextureView?,
        mCameraDim: ImageView,
        mIVMark: ImageView,
        mFMCameraMark: View,
        mTrumpet: ImageView,
        isMultipleWheat: Boolean
    ) {
        // NORMAL and VOICE pass no trumpet and then hide it; MUTE and VOICE_MUTE let the helper
        // decide. Any other status leaves every view untouched.
        if (status == WheatUserStatus.NORMAL.type) {
            updateVideoViewState(
                mTextureView,
                mCameraDim,
                mIVMark,
                mFMCameraMark,
                null,
                isMultipleWheat
            )
            mTrumpet.visibility = View.GONE
        } else if (status == WheatUserStatus.MUTE.type) {
            updateVideoViewState(
                mTextureView,
                mCameraDim,
                mIVMark,
                mFMCameraMark,
                mTrumpet,
                isMultipleWheat
            )
        } else if (status == WheatUserStatus.VOICE.type) {
            updateVoiceViewState(
                mTextureView,
                mCameraDim,
                mIVMark,
                mFMCameraMark,
                null,
                isMultipleWheat
            )
            mTrumpet.visibility = View.GONE
        } else if (status == WheatUserStatus.VOICE_MUTE.type) {
            updateVoiceViewState(
                mTextureView,
                mCameraDim,
                mIVMark,
                mFMCameraMark,
                mTrumpet,
                isMultipleWheat
            )
        }
    }
    override fun releaseResources() {
        // Applies camera settings. The mirror mode depends on whether ZegoApiManager reports the
        // front camera; latency mode is 0, and the same camera side is set.
        val frontCam = ZegoApiManager.getInstance().isFrontCamera()
        if (frontCam) {
            zegoRoom.setVideoMirrorMode(1, 0)
        } else {
            zegoRoom.setVideoMirrorMode(
                2,
                0
            )
        }

        zegoRoom.setLatencyMode(0)
        zegoRoom.setFrontCam(frontCam)
    }
    override fun updatePublishQuality(quality: ZegoPublishStreamQuality?) {
        // A null quality counts as level 1, which resets the counter.
        val qualityLevel = quality?.quality ?: 1
        // The check runs before the current report is counted. With levels 3, 3, 3 the toast fires
        // on the third call and leaves the count at 1. With 3, 3, 1 it also fires on the third
        // call and the count resets to 0. Later toasts wait until qualityOk is restored 5 minutes
        // on.
        if (poorQualityCount >= 2 && qualityOk) {
            PromptUtils.showToast("当前网络状态不佳~")
            qualityOk = false
            poorQualityCount = 0

            //  5分钟
            handler?.sendEmptyMessageDelayed(MSG_RESET_QUALITY_WARNING, 5 * 60 * 1000)
        }
        //  主播推流状态 == 3 - 差时，进行计数
        if (qualityLevel == 3) {
            poorQualityCount++
        } else {
            poorQualityCount = 0
        }
    }
    override fun setPushCallBack(pushCallback : ZegoPushCallBack?) {
        this.pushCallback = pushCallback
    }
    /**
     * Starts no preview. It reports a PP_STOP_INITIATIVE stop and stops publishing; the
     * push-failure branch calls it before the callback retries.
     */
    override fun startPreview() {
        reportStopPublish("PP_STOP_INITIATIVE")
        zegoRoom.stopPublishing()
    }
    /**
     * Deletes the publish target if one was added. Then it drops all timers and the handler so no
     * retry or timeout fires, dismisses the dialog, and unregisters the publisher callback so late
     * state updates cannot restart publishing. Last, it resets and applies the front camera, stops
     * publishing, and stops the preview.
     */
    override fun onPublishDestroy() {
        if (targetAdded) {
            streamRequireInfos?.let {
                zegoRoom.deletePublishTarget(it.push_url, currentStreamId) { _, _ -> }
            }
        }

        handler?.removeCallbacksAndMessages(null)
        handler = null

        if (hintDialog != null && hintDialog!!.isShowing) {
            hintDialog!!.dismiss()
        }


        zegoRoom.setZegoLivePublisherCallback(null)
        ZegoApiManager.getInstance().setFrontCamera(true)

        releaseResources()
        startPreview()
        stopPublishing()
    }
    /**
     * Flips the local flag and stores it in ZegoApiManager. releaseResources reads
     * ZegoApiManager.isFrontCamera() the next time it applies camera settings.
     */
    override fun switchCamera() {
        frontCamera = !frontCamera
        ZegoApiManager.getInstance().setFrontCamera(frontCamera)
    }

    /**
     * Stops only the local preview; startPreview is what stops publishing.
     */
    override fun stopPublishing() {
        zegoRoom.stopPreview()
    }

    /**
     * Swaps the two views. With previewView A and peiPeiView B, previewView becomes B and
     * peiPeiView A; streamId then plays into A and the local preview moves to B.
     */
    override fun stopPublishStream(streamId: String) {
        previousPreviewView = previewView
        previewView = peiPeiView
        peiPeiView = previousPreviewView
        zegoRoom.updatePlayView(streamId, previousPreviewView)
        zegoRoom.setPreviewView(this.previewView)
        zegoRoom.startPreview()
    }

    /**
     * Records the view that shows the local preview (the one stopPublishStream swaps away).
     */
    fun closePreview(view: TextureView?) {
        previewView = view
    }

    /**
     * Records the view that shows the peer's stream (the one stopPublishStream swaps in).
     */
    fun openPreview(view: TextureView?) {
        peiPeiView = view
    }

    companion object {
        /**
         * What codes for ZegoPublishHandler. They share values with PPZegoPlayingProduct's
         * constants but go only to this class's handler.
         */
        const val MSG_ADD_PUBLISH_TARGET = 10018
        const val MSG_SHOW_PUSH_HINT = 10019
        const val MSG_CONNECT_TIMEOUT = 10020
        const val MSG_RESET_QUALITY_WARNING = 10017
    }
}
