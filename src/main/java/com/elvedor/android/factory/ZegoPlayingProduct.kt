/*
 * Declares the playback contract that PPZegoPlayingProduct implements: start or stop a stream, set
 * audio and video by status, register a pull callback, release.
 */
package com.elvedor.android.factory

import android.view.TextureView

import com.elvedor.android.listener.ZegoPullCallBack

interface ZegoPlayingProduct {
    /**
     * 开始拉流步骤
     */
    fun startPlayingStream(streamId: String?, status: String?, mPreview: TextureView)
    fun stopPlaying(streamID: String)
    fun updatePlayStreamState(status: String?, streamId: String?)
    fun release()
    fun registerCallBack(callback: ZegoPullCallBack?)
}
