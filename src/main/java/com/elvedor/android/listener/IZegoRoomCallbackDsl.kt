/*
 * Turns the Zego room callback interface into optional lambda properties, so room-level events
 * such as stream list changes, custom commands and connection loss are handled only by code that
 * cares. Each forwarding override invokes its lambda with the original arguments and ignores the
 * event when the lambda is null. Network quality and token expiry have no property and are always
 * dropped. Handlers may be set directly or through setter methods, and a new assignment replaces
 * the old one.
 */
package com.elvedor.android.listener

import com.zego.zegoliveroom.callback.IZegoRoomCallback
import com.zego.zegoliveroom.entity.ZegoRoomInfo
import com.zego.zegoliveroom.entity.ZegoStreamInfo

class IZegoRoomCallbackDsl : IZegoRoomCallback {
    /**
     * stateCode is passed through uninterpreted. The stream array may be null and is handed over
     * as the same reference, not copied.
     */
    var streamUpdated: ((stateCode: Int, streamList: Array<ZegoStreamInfo>?, roomID: String?) -> Unit)? =
            null
    var streamExtraInfoUpdated: ((streamList: Array<ZegoStreamInfo>?, roomID: String?) -> Unit)? =
            null
    var roomInfoUpdated: ((roomInfo: ZegoRoomInfo?, roomID: String?) -> Unit)? =
            null
    var recvCustomCommand: ((userID: String?, userName: String?, content: String?, roomID: String?) -> Unit)? =
            null
    var disconnect: ((errorCode: Int, roomID: String?) -> Unit)? = null
    var tempBroken: ((errorCode: Int, roomID: String?) -> Unit)? = null
    var reconnect: ((errorCode: Int, roomID: String?) -> Unit)? = null
    var kickOut: ((reason: Int, roomID: String?, customReason: String?) -> Unit)? = null

    /**
     * Unlike the other setters, this one accepts null, so calling it with no argument clears the
     * room-info handler.
     */
    fun setRoomInfoUpdatedListener(
            roomInfoUpdated: ((roomInfo: ZegoRoomInfo?, roomID: String?) -> Unit)? = null
    ) {
        this.roomInfoUpdated = roomInfoUpdated
    }

    fun setDisconnectListener(disconnect: (errorCode: Int, roomID: String?) -> Unit) {
        this.disconnect = disconnect
    }

    fun setReconnectListener(reconnect: (errorCode: Int, roomID: String?) -> Unit) {
        this.reconnect = reconnect
    }

    fun setKickOutListener(kickOut: (reason: Int, roomID: String?, customReason: String?) -> Unit) {
        this.kickOut = kickOut
    }

    fun setRecvCustomCommandListener(recvCustomCommand: (userID: String?, userName: String?, content: String?, roomID: String?) -> Unit) {
        this.recvCustomCommand = recvCustomCommand
    }

    fun setStreamExtraInfoUpdatedListener(streamExtraInfoUpdated: (streamList: Array<ZegoStreamInfo>?, roomID: String?) -> Unit) {
        this.streamExtraInfoUpdated = streamExtraInfoUpdated
    }

    fun setStreamUpdatedListener(streamUpdated: (stateCode: Int, streamList: Array<ZegoStreamInfo>?, roomID: String?) -> Unit) {
        this.streamUpdated = streamUpdated
    }

    fun setTempBrokenListener(tempBroken: (errorCode: Int, roomID: String?) -> Unit) {
        this.tempBroken = tempBroken
    }

    /**
     * disconnect, tempBroken and reconnect share one signature, so a handler assigned to the wrong
     * property still compiles. Each override reads only its own property.
     */
    override fun onDisconnect(errorCode: Int, roomID: String?) {
        this.disconnect?.invoke(errorCode,  roomID)
    }

    /**
     * customReason reaches only the kick-out handler, so if that handler is unset the reason is
     * lost.
     */
    override fun onKickOut(reason: Int, roomID: String?, customReason: String?) {
        this.kickOut?.invoke(reason, roomID, customReason)
    }

    override fun onNetworkQuality(userID: String?, txQuality: Int, rxQuality: Int) {}

    override fun onReconnect(errorCode: Int, roomID: String?) {
        this.reconnect?.invoke(errorCode, roomID)
    }

    override fun onRecvCustomCommand(
        userID: String?,
        userName: String?,
        content: String?,
        roomID: String?
    ) {
        this.recvCustomCommand?.invoke(userID, userName, content, roomID)
    }

    override fun onRoomInfoUpdated(roomInfo: ZegoRoomInfo?, roomID: String?) {
        this.roomInfoUpdated?.invoke(roomInfo, roomID)
    }

    override fun onStreamExtraInfoUpdated(streamList: Array<ZegoStreamInfo>?, roomID: String?) {
        this.streamExtraInfoUpdated?.invoke(streamList, roomID)
    }

    override fun onStreamUpdated(stateCode: Int, streamList: Array<ZegoStreamInfo>?, roomID: String?) {
        this.streamUpdated?.invoke(stateCode, streamList, roomID)
    }

    override fun onTempBroken(errorCode: Int, roomID: String?) {
        this.tempBroken?.invoke(errorCode, roomID)
    }

    override fun onTokenWillExpired(roomID: String?, remainTimeInSecond: Int) {}
}
