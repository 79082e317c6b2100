/*
 * Wraps the Zego publisher callback interface in settable lambda properties, so the publishing
 * side can register handlers for capture and publish events one at a time. Each override calls its
 * matching lambda with the same arguments, or silently drops the event when none is set. A later
 * assignment, whether direct or through a set...Listener method, overwrites the earlier one, so
 * only one handler per event is kept.
 */
package com.elvedor.android.listener

import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality
import java.util.HashMap

class IZegoLivePublisherCallbackDsl : IZegoLivePublisherCallback {
    /**
     * The info map is typed as java.util.HashMap, imported explicitly so the lambda type matches
     * the override's parameter, and it may be null.
     */
    var publishStateUpdate: ((stateCode: Int, streamID: String?, info: HashMap<String, Any>?) -> Unit)? =
            null
    var publishQualityUpdate: ((streamID: String?, quality: ZegoPublishStreamQuality?) -> Unit)? =
            null
    /**
     * The first-frame handlers take no arguments, so they only signal that the event happened.
     */
    var captureVideoFirstFrame: (() -> Unit)? = null
    var captureVideoSizeChangedTo: ((width: Int, height: Int) -> Unit)? = null
    var captureAudioFirstFrame: (() -> Unit)? = null
    var joinLiveRequest: ((seq: Int, fromUserId: String?, fromUserName: String?, roomId: String?) -> Unit)? =
            null

    /**
     * Each setter accepts a non-null lambda, so removing a handler means assigning null to the
     * property itself.
     */
    fun setCaptureAudioFirstFrameListener(captureAudioFirstFrame: () -> Unit) {
        this.captureAudioFirstFrame = captureAudioFirstFrame
    }

    fun setCaptureVideoFirstFrameListener(captureVideoFirstFrame: () -> Unit) {
        this.captureVideoFirstFrame = captureVideoFirstFrame
    }

    fun setCaptureVideoSizeChangedListener(captureVideoSizeChangedTo: (width: Int, height: Int) -> Unit) {
        this.captureVideoSizeChangedTo = captureVideoSizeChangedTo
    }

    fun setJoinLiveRequestListener(joinLiveRequest: (seq: Int, fromUserId: String?, fromUserName: String?, roomId: String?) -> Unit) {
        this.joinLiveRequest = joinLiveRequest
    }

    fun setPublishQualityUpdateListener(publishQualityUpdate: (streamID: String?, quality: ZegoPublishStreamQuality?) -> Unit) {
        this.publishQualityUpdate = publishQualityUpdate
    }

    fun setPublishStateUpdateListener(publishStateUpdate: (stateCode: Int, streamID: String?, info: HashMap<String, Any>?) -> Unit) {
        this.publishStateUpdate = publishStateUpdate
    }

    override fun onCaptureAudioFirstFrame() {
        this.captureAudioFirstFrame?.invoke()
    }

    override fun onCaptureVideoFirstFrame() {
        this.captureVideoFirstFrame?.invoke()
    }

    override fun onCaptureVideoSizeChangedTo(width: Int, height: Int) {
        this.captureVideoSizeChangedTo?.invoke(width, height)
    }

    override fun onJoinLiveRequest(
            seq: Int,
            fromUserId: String?,
            fromUserName: String?,
            roomId: String?
    ) {
        // seq and the user and room identifiers are forwarded untouched, and nothing in this class
        // stores them.
        this.joinLiveRequest?.invoke(seq, fromUserId, fromUserName, roomId)
    }

    override fun onPublishQualityUpdate(streamID: String?, quality: ZegoPublishStreamQuality?) {
        this.publishQualityUpdate?.invoke(streamID, quality)
    }

    override fun onPublishStateUpdate(
            stateCode: Int,
            streamID: String?,
            info: HashMap<String, Any>?
    ) {
        this.publishStateUpdate?.invoke(stateCode, streamID, info)
    }
}
