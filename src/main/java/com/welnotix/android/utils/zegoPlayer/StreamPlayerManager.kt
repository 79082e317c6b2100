/*
 * Routes every live-stream play, stop and volume call in the app through one shared player object,
 * a ZegoStreamPlayer unless reassigned. The start paths differ in what they do before playing:
 * some set a room role and call switchRoom2, one first stops the same stream and attaches a
 * listener, and each leaves audio switched on or off afterwards. The stop paths range from a bare
 * stopStream to stopping plus release(). isVolumeFromH5 is state shared by setVolume and
 * resetVolume and decides whether a restore to 100 happens.
 */
package com.welnotix.android.utils.zegoPlayer

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.TextureView
import android.view.View
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.ROOMROLE
import com.welnotix.android.framework.modules.live.playLiveTag
import com.welnotix.android.framework.utils.streamPlayer.AbstractStreamPlayer
import com.welnotix.android.framework.utils.streamPlayer.StreamOption
import com.welnotix.android.framework.utils.streamPlayer.onStreamPlayListener
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.ZegoApiManager
import com.zallevan.android.R
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

 /**
  * The lint suppression covers currentTextureView, a View held by this process-wide singleton.
  */
 @SuppressLint("StaticFieldLeak")
    object StreamPlayerManager {
        val logTag = "StreamPlayer"
        /**
         * 是否为网页调节音量
         */
        var isVolumeFromH5:Boolean = false
        /**
         * Every method below reads this property on each call, so assigning another player
         * redirects all of them; the current stream id and listeners live on the player instance.
         */
        var player: AbstractStreamPlayer = ZegoStreamPlayer()

        /**
         * 当前播放器View
         */
        var currentTextureView: TextureView? = null

        @JvmOverloads
        fun stopPlaybackWithListener(streamId: String, listener: onStreamPlayListener? =null) {
            // This id is skipped entirely: nothing is logged, stopped or unregistered.
            if (streamId == "0_stage")
                return
            LogUtils.debug(playLiveTag, "结束播放...id = $streamId")
            // An empty id skips only the stop; a given listener is still removed.
            if (!TextUtils.isEmpty(streamId)) {
                player.stopStream(streamId)
            }
            listener?.let {
                player.removeListener(it)
            }
        }

        /**
         * 模块间接口，内部停止操作也给出
         */
        @JvmStatic
        fun stopStream(streamId: String){
            // Goes through switchRoom2 rather than player.stopStream, unlike stopStreamOnly and
            // stopPlayback.
            player.switchRoom2(streamId)
        }

        /**
         * 静音操作
         */
        fun setMuted(mute:Boolean){
            player.isMuted = mute
        }
        /**
         * 恢复音量
         */
        fun resetVolume(){
            // Restores full volume only after an H5 volume change below 100 and only while
            // unmuted; the flag is not cleared here, so repeated calls reapply 100.
            if(isVolumeFromH5) {
                if (!player.isMuted) {
                    player.adjustVolume(100)
                    LogUtils.info(logTag, "resetVolume")
                }
            }
        }
        /**
         * 设置音量
         */
        fun setVolume(volume:Int,fromH5:Boolean = false){
            // An H5 request while muted changes no volume and clears the flag. Otherwise e.g.
            // setVolume(40, true) sets the flag, while setVolume(100, true) or setVolume(40)
            // clears it.
            if (fromH5 && player.isMuted) {
                StreamPlayerManager.isVolumeFromH5 = false
                return
            }
            player.adjustVolume(volume)
            if(volume < 100 && fromH5){
                StreamPlayerManager.isVolumeFromH5 = fromH5
            }else{
                StreamPlayerManager.isVolumeFromH5 = false
            }
        }
        @JvmOverloads
        fun prepareStream(streamId: String, surface: Any) {
            LogUtils.debug(playLiveTag, "准备播放...id = $streamId $surface")
            (surface as? View)?.setTag(R.id.tag_keep, 1)
            player.setRoomRole(ROOMROLE.AUDIENCE)
            // Unlike startPlayback, no switchRoom2 is called first, and audio is switched off only
            // after playing has started.
            player.startPlayingStream(streamId,surface ,null )
            player.setAudioEnabled(false)
        }

        fun playStreamWithOption(streamId:String,surface:Any?,option: StreamOption?){
            player.startPlayingStream(streamId, surface,option)
        }


        @JvmOverloads
        fun startPlayback(streamId: String, surface: Any, role: ROOMROLE = ROOMROLE.AUDIENCE, enableAudio: Boolean = false,streamOption:StreamOption? = null) {
            LogUtils.debug(playLiveTag, "准备播放...id = $streamId")
            (surface as? View)?.setTag(R.id.tag_keep, 1)
            player.setRoomRole(role)
            // Order is role, switchRoom2, start, then audio; the role is set before the switch and
            // the play.
            player.switchRoom2(streamId)
            player.startPlayingStream(streamId, surface,streamOption)
            player.setAudioEnabled(enableAudio)
        }

        @JvmOverloads
        fun playStreamWithListener(streamId: String, surface: Any, listener: onStreamPlayListener? =null) {
            (surface as? View)?.setTag(R.id.tag_keep, 1)
            var streamOption:StreamOption?=null
            // A null or empty URL leaves the option null; a non-empty URL yields an option, but
            // only an "rtmp" URL is put into backupUrls.
            val curStreamUrl = LiveCommonData.buildFlintUrl(streamId, 5)
            if (!TextUtils.isEmpty(curStreamUrl)) {
                streamOption = StreamOption()
                if (curStreamUrl?.startsWith("rtmp") == true) {
                    streamOption.backupUrls = arrayOf(curStreamUrl)
                }
            }
            // The same id is stopped before restarting, and the listener is added before the start
            // so callbacks raised by the start reach it.
            player.stopStream(streamId)
            LogUtils.debug(playLiveTag, "准备播放...id = $streamId")
            listener?.let {
                player.addListener(it)
            }
            player.setAudioEnabled(true)
            player.startPlayingStream(streamId, surface, streamOption)
        }

        /**
         * The default is read from the player when the call is made, not when the object is
         * created.
         */
        fun stopStreamOnly(streamId: String = player.mCurrentStreamId) {
            player.stopStream(streamId)
        }

        @JvmOverloads
        fun stopPlayback(streamId: String = player.mCurrentStreamId) {
            LogUtils.debug(playLiveTag, "结束播放...id = $streamId")
            // The stop needs both a non-empty id and a ready SDK, but release() runs in every
            // case.
            if(!TextUtils.isEmpty(streamId)
                    && ZegoApiManager.getInstance().sdkReady ){
                player.stopStream(streamId)
            }
            player.release()
        }

        @JvmOverloads
        fun stopCurrentStream() {
            stopPlayback(player.mCurrentStreamId)
        }

        @JvmOverloads
        fun stopPlaybackOf(streamId: String) {
            // No listener is passed, so none is removed.
            stopPlaybackWithListener(streamId)
        }

        /**
         * This and the next two wrappers all go through startPlayback; the first two fix audio to
         * off.
         */
        @JvmOverloads
        fun playStreamAsAudience(streamId: String, surface: Any) {
            startPlayback(streamId, surface, ROOMROLE.AUDIENCE, false)
        }

        @JvmOverloads
        fun playStreamWithRole(streamId: String, surface: Any, role: ROOMROLE) {
            startPlayback(streamId, surface, role, false)
        }

        @JvmOverloads
        fun playStreamWithAudio(streamId: String, surface: Any, role: ROOMROLE, enableAudio: Boolean) {
            startPlayback(streamId, surface, role, enableAudio)
        }

    @JvmOverloads
    fun playStreamOnSurface(streamId: String, surface: Any) {
            // Uses the listener-free path: audio on, prior stop of the same id, optional RTMP
            // backup URL.
            playStreamWithListener(streamId,surface)
        }
    }
