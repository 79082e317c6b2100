/*
 * Callbacks a player sends to observers: per-stream play results, stop and error codes, readiness,
 * video size and switch results.
 */
package com.welnotix.android.framework.utils.streamPlayer

interface onStreamPlayListener {


    fun onPlayResult(streamId: String?, result: Boolean)
    fun onStreamStopped(errorCode: Int, roomId: String?)
    fun onStreamError(errorCode: Int, roomId: String?)
    fun onStreamReady()

    fun onVideoSizeChanged(streamId: String?, width: Int, height: Int)

    fun onSwitchResult(result: Boolean)
}
