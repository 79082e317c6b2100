package com.elvedor.android.listener

import android.view.TextureView

/**
 * What the room products ask of the live (call) page.
 */
interface PPLiveRoomListener {

    /**
     * Check the camera/microphone permissions and go on with the call, or ask for them.
     */
    fun permissionVerify()

    /**
     * Cover the camera picture (camera switched off) with the avatar.
     */
    fun dimCameraCover()

    /**
     * Start publishing the own stream for a call.
     */
    fun starPublishStream(streamId: String?, pickId: String?)

    /**
     * Start playing the other side's stream in the given view.
     */
    fun startPlayingStream(streamId: String?, status: String?, mPreview: TextureView)

    /**
     * Stop publishing and playing and leave the room's media.
     */
    fun onZegoDestroy()
}
