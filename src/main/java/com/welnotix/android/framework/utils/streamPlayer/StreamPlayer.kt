/*
 * Player contract covering audio, video and volume control, room role, starting and stopping
 * streams by id, entering and switching rooms, and release.
 */
package com.welnotix.android.framework.utils.streamPlayer

import com.welnotix.android.framework.modules.live.ROOMROLE

interface StreamPlayer {
    fun setAudioEnabled(enable: Boolean)
    fun setVideoEnabled(enable: Boolean)
    fun adjustVolume(rate: Int)
    fun setRoomRole(role: ROOMROLE)
    fun startPlayingStream(streamId: String, surface: Any?, option: StreamOption? = null)
    fun stopStream(streamId: String)
    fun enterRoom(roomId: String)
    fun switchRoom2(roomId: String)
    fun release()
}
