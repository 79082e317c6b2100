/*
 * Implements every listener callback with an empty body, so subclasses override only the events
 * they need.
 */
package com.welnotix.android.framework.utils.streamPlayer

open class BaseOnStreamPlayListener : onStreamPlayListener {
    override fun onPlayResult(streamId: String?, result: Boolean) {

    }

    override fun onStreamStopped(errorCode: Int, roomId: String?) {

    }

    override fun onStreamError(errorCode: Int, roomId: String?) {

    }

    override fun onStreamReady() {

    }

    override fun onVideoSizeChanged(streamId: String?, width: Int, height: Int) {

    }

    override fun onSwitchResult(result: Boolean) {

    }
}
