package com.welnotix.android.fragment.live.mobile

import android.app.Activity
import android.view.View
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.utils.ZegoApiManager

/**
 * Voice seats of an audio room (and the private voice chat): publishing the user's own voice on a
 * seat, playing the other seats or the room's mixed stream, mute (own mic) and pause (what is
 * heard). A user's voice stream is "<user id>_audio"; the room's mixed stream is the room id.
 */
class LiveAudioManager {

    companion object {
        /**
         * While set, the user's voice is being published elsewhere (the private chat), so the room
         * must not publish or play its own sounds over it.
         */
        private var publishLocked = false

        @JvmStatic
        fun getPublishLocked(): Boolean = publishLocked

        @JvmStatic
        fun setPublishLocked(locked: Boolean) {
            publishLocked = locked
        }

        private fun streamOf(userId: Long): String = "${userId}_audio"
    }

    private var activity: Activity? = null
    private var isStar = false
    private var mode = 0
    private var videoView: View? = null
    private var muted = false
    private var paused = false
    private var publishing = false
    private var chatId: String? = null
    private val playingStreams = LinkedHashSet<String>()

    fun init(activity: Activity?, isStar: Boolean) {
        this.activity = activity
        this.isStar = isStar
        ZegoApiManager.getInstance().ensureInitialized()
    }

    /**
     * 1: audio room that also shows the star's video (setVideoView); 2: private voice chat.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun setVideoView(view: View?) {
        videoView = view
    }

    fun isMuted(): Boolean = muted

    fun setMuted(muted: Boolean) {
        this.muted = muted
        if (publishing) {
            ZegoApiManager.getInstance().liveRoom.enableMic(!muted)
        }
    }

    fun isPaused(): Boolean = paused

    fun setPaused(paused: Boolean) {
        this.paused = paused
        ZegoApiManager.getInstance().liveRoom.setPlayVolume(if (paused) 0 else 100)
    }

    /**
     * Takes a seat: publishes the user's voice (video only when asked).
     */
    fun startPublish(chatId: String?, seatNo: Int, inviteId: String?, video: Boolean) {
        this.chatId = chatId
        val liveRoom = ZegoApiManager.getInstance().liveRoom
        liveRoom.enableCamera(video)
        liveRoom.enableMic(!muted)
        liveRoom.startPublishing(streamOf(UserUtils.getUserId()), "seat $seatNo", 0)
        publishing = true
    }

    fun stopPublishAudioStream() {
        if (publishing) {
            ZegoApiManager.getInstance().liveRoom.stopPublishing()
            publishing = false
        }
    }

    /**
     * Plays the room's mixed stream (all seats in one) on the given view.
     */
    fun playMixStream(view: View?, roomId: String) {
        if (playingStreams.add(roomId)) {
            ZegoApiManager.getInstance().liveRoom.startPlayingStream(roomId, view)
        }
    }

    fun stopRoomStream(roomId: String) {
        if (playingStreams.remove(roomId)) {
            ZegoApiManager.getInstance().liveRoom.stopPlayingStream(roomId)
        }
    }

    /**
     * Plays the voice of each of these seated users except the current user.
     */
    fun playRemoteStreams(users: List<Message.AudioManyChat.AudioUser>?) {
        users?.forEach {
            if (it.user_id == UserUtils.getUserId()) return@forEach
            val stream = streamOf(it.user_id)
            if (playingStreams.add(stream)) {
                ZegoApiManager.getInstance().liveRoom.startPlayingStream(stream, null)
            }
        }
    }

    /**
     * The seats changed: plays the users now seated and stops those who left.
     */
    fun updatePlayingUsers(users: List<Message.AudioManyChat.AudioUser>?) {
        val wanted = users?.map { streamOf(it.user_id) }?.toSet() ?: emptySet()
        playingStreams.filter { it.endsWith("_audio") && it !in wanted }.forEach {
            playingStreams.remove(it)
            ZegoApiManager.getInstance().liveRoom.stopPlayingStream(it)
        }
        playRemoteStreams(users)
    }

    fun stopAllChatStreams() {
        playingStreams.filter { it.endsWith("_audio") }.forEach {
            playingStreams.remove(it)
            ZegoApiManager.getInstance().liveRoom.stopPlayingStream(it)
        }
    }

    /**
     * The room's voice chat started (1) or ended (0): the mixed stream plays while it runs.
     */
    fun setChatState(roomId: String, state: Int) {
        if (state == 1) {
            playMixStream(videoView, roomId)
        } else {
            stopRoomStream(roomId)
        }
    }

    fun release() {
        stopPublishAudioStream()
        playingStreams.toList().forEach { ZegoApiManager.getInstance().liveRoom.stopPlayingStream(it) }
        playingStreams.clear()
        activity = null
        videoView = null
    }
}
