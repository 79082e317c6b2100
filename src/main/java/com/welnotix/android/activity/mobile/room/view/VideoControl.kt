/*
 * Defines what a room view must provide to drive live video: turn video on and off, start, stop
 * and release it, expose the local TextureView, and bind a TextureView to a stream id. The sound
 * level, URL playback, rank, member and lock callbacks default to no-ops. The remote view getter
 * throws unless it is overridden.
 */
package com.welnotix.android.activity.mobile.room.view

import android.view.TextureView
import com.welnotix.android.cloudapi.data.RankChangeData
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo

interface VideoControl {
    fun enableVideo(open:Boolean)
    fun startVideo()
    fun stopVideo()
    fun getLocalTextureView():TextureView
    fun releaseVideo()

    fun onSoundLevelUpdate2(zegoSoundLevelInfos: Array<ZegoSoundLevelInfo>?) {}

    fun playUrl(url: String){
    }

    fun onRankChanged(data: RankChangeData){}

    fun onMemberChanged(data: StageRoomInfoResult.MembersBean?){}
    /**
     * Implementations without a remote view can leave this as is; calling it then throws
     * NoSuchMethodError.
     */
    fun getRemoteTextureView():TextureView{
        throw NoSuchMethodError();
    };

    fun setLocked(lock : Boolean){}
    fun bindTextureView(taget: TextureView, stramId: Long)
}
