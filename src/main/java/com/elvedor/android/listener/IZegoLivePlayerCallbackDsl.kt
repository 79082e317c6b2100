/*
 * Adapts the Zego player callback interface to nullable lambda properties, so a caller can assign
 * only the events it needs, usually inside the builder block in ZegoListenerDsl. Each override
 * forwards its arguments unchanged to the matching lambda and does nothing when that lambda is
 * unset. Handlers can be assigned directly or through the set...Listener methods, and each
 * assignment replaces the previous handler.
 */
package com.elvedor.android.listener

import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality

class IZegoLivePlayerCallbackDsl : IZegoLivePlayerCallback {
    var videoSizeChanged: ((streamId: String?, width: Int, height: Int) -> Unit)? = null
    var playQualityUpdate: ((streamId: String?, quality: ZegoPlayStreamQuality?) -> Unit)? =
            null
    /**
     * This handler takes a non-null streamID, matching the non-null parameter of
     * onPlayStateUpdate, unlike the other handlers here.
     */
    var playStateUpdate: ((stateCode: Int, streamID: String) -> Unit)? = null
    var recvEndJoinLiveCommand: ((fromUserId: String?, fromUserName: String?, roomId: String?) -> Unit)? =
            null
    var inviteJoinLiveRequest: ((seq: Int, fromUserId: String?, fromUserName: String?, roomId: String?) -> Unit)? =
            null

    /**
     * The setters take non-null lambdas, so clearing a handler means assigning null to the
     * property directly.
     */
    fun setVideoSizeChangedListener(
            videoSizeChangedTo: (streamId: String?, width: Int, height: Int) -> Unit
    ) {
        this.videoSizeChanged = videoSizeChangedTo
    }

    fun setPlayQualityUpdateListener(
            playQualityUpdate: (streamId: String?, quality: ZegoPlayStreamQuality?) -> Unit
    ) {
        this.playQualityUpdate = playQualityUpdate
    }

    fun setPlayStateUpdateListener(
            playStateUpdate: (stateCode: Int, streamID: String) -> Unit
    ) {
        this.playStateUpdate = playStateUpdate
    }

    fun setRecvEndJoinLiveCommandListener(
            recvEndJoinLiveCommand: (fromUserId: String?, fromUserName: String?, roomId: String?) -> Unit
    ) {
        this.recvEndJoinLiveCommand = recvEndJoinLiveCommand
    }

    fun setInviteJoinLiveRequestListener(
            inviteJoinLiveRequest: (seq: Int, fromUserId: String?, fromUserName: String?, roomId: String?) -> Unit
    ) {
        this.inviteJoinLiveRequest = inviteJoinLiveRequest
    }

    override fun onInviteJoinLiveRequest(
            seq: Int,
            fromUserId: String?,
            fromUserName: String?,
            roomId: String?
    ) {
        // The lambda runs synchronously on whatever thread invoked this override, because nothing
        // here switches threads or queues the call.
        this.inviteJoinLiveRequest?.invoke(seq, fromUserId, fromUserName, roomId)
    }

    override fun onPlayQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) {
        this.playQualityUpdate?.invoke(streamID, quality)
    }

    override fun onPlayStateUpdate(stateCode: Int, streamID: String) {
        this.playStateUpdate?.invoke(stateCode, streamID)
    }

    override fun onRecvEndJoinLiveCommand(
            fromUserId: String?,
            fromUserName: String?,
            roomId: String?
    ) {
        this.recvEndJoinLiveCommand?.invoke(fromUserId, fromUserName, roomId)
    }

    override fun onVideoSizeChangedTo(streamID: String?, width: Int, height: Int) {
        this.videoSizeChanged?.invoke(streamID, width, height)
    }
}
