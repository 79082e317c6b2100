/*
 * Base for stream players that tracks the current room and stream, keeps one timing record per
 * stream id, holds listeners and runs a failure watchdog on a Handler. startPlayingStream posts a
 * message carrying the interned stream id with a 15-second delay. stopStream removes that message,
 * and if it fires first, handleMessage logs and reports a pull failure. switchRoom2 and release
 * drop every pending message and reset the state, while listeners survive both.
 */
package com.welnotix.android.framework.utils.streamPlayer

import android.os.Handler
import android.os.Message
import com.welnotix.android.cloudapi.data.VideoQualityRepBean
import com.welnotix.android.framework.modules.live.playLiveTag
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils

abstract class AbstractStreamPlayer : StreamPlayer, Handler.Callback {

    protected var mStarted = false

    protected var mVolume = 0

    val mTag: String = "StreamPlayer"
    protected var mQuality: VideoQualityRepBean? = null

    protected var mStartTime: Long = 0
    protected var mPosition: Long = 0
    protected var mStopTime: Long = 0
    protected var mRoomEnterTime: Long = 0
    val mMessageType = 1
    var mCurrentStreamId = ""
    var mCurrentRoomId = ""
    // True while several streams play side by side (the seats of a shenhao room), not one room stream.
    var isMultiPlay = false
    protected var mThreadHold = PropertiesUtils.getPullStreamLowestFps()
    val mListeners: MutableList<onStreamPlayListener> = ArrayList()
    protected var mRecords: MutableMap<String, StreamRecoder> = LinkedHashMap()
    /**
     * Built with the constructing thread's Looper, so the player must be created on a Looper
     * thread, and messages are handled there.
     */
    var mHandler = Handler(this)

    // Muting turns the audio off
    var isMuted = false
        set(muted) {
            field = muted
            setAudioEnabled(!muted)
        }

    protected fun resetState() {
        mCurrentRoomId = ""
        mCurrentStreamId = ""
        mRoomEnterTime = 0
        // Runs after the entry time is zeroed, so the stop time becomes zero as well.
        mStopTime = mRoomEnterTime
        mRecords.clear()
    }

    protected fun recordRoomEntry(roomId: String) {
        mCurrentRoomId = roomId
        mRoomEnterTime = System.currentTimeMillis()
    }

    fun removeListener(listener: onStreamPlayListener) {
        mListeners.remove(listener)
    }

    fun resetStreamStats(streamId: String) {
        val recoder = mRecords[streamId]
        recoder?.let {
            it.startTime = 0
            it.bufferTime = 0
            it.totalTime = 0
        }
    }

    fun startRecorder(streamId: String) {
        // Reuses an existing record and only restarts its start time, so buffer and total time are
        // kept.
        var recoder = mRecords[streamId]
        if (recoder == null) {
            recoder = StreamRecoder()
            mRecords[streamId] = recoder
        }
        recoder.streamId = streamId
        recoder.startTime = System.currentTimeMillis()
    }

    override fun stopStream(streamId: String) {
        // Cleared whatever id is passed, even if a different stream is current.
        mCurrentStreamId = ""
        mRecords.remove(streamId)
        // Removes only the pending failure report for this stream id.
        mHandler.removeMessages(mMessageType, streamId.intern())
    }

    override fun release() {
        mHandler.removeCallbacksAndMessages(null)
        resetState()
    }

    // Reports a pull failure if the stream has not been stopped within 15 seconds
    override fun startPlayingStream(streamId: String, surface: Any?, streamOption: StreamOption?) {
        mCurrentStreamId = streamId
        startRecorder(streamId)
        val message = Message.obtain()
        message.what = mMessageType
        // Interned so that the reference-equality match in removeMessages finds this exact object
        // when the stream is stopped.
        message.obj = streamId.intern()
        mHandler.sendMessageDelayed(message, 15000)
    }

    override fun enterRoom(roomId: String) {
        recordRoomEntry(roomId)
    }

    override fun switchRoom2(roomId: String) {
        mHandler.removeCallbacksAndMessages(null)
        resetState()
        recordRoomEntry(roomId)
        // This record is keyed by the room id, not by a stream id.
        startRecorder(roomId)
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == mMessageType) {
            val `object` = msg.obj
            if (`object` != null && `object` is String) {
                var streamId: String = `object`
                LogUtils.error(playLiveTag, "app判断拉流失败  streamId=$streamId")
                SensorsUtils.currentInstance.reportPullFlowFailure(streamId, -1, "meme")
            }
        }
        // Returning false lets the Handler also run its own handleMessage.
        return false
    }

    fun addListener(listener: onStreamPlayListener) {
        mListeners.add(listener)
    }

    fun clearListeners() {
        mListeners.clear()
    }

    /**
     * As an inner class, each record holds a reference to the enclosing player.
     */
    inner class StreamRecoder {
        var active = false
        var status = 0
        var startTime: Long = 0
        var bufferTime: Long = 0
        var totalTime: Long = 0
        var streamId = ""
    }
}
