package com.elvedor.android.listener

/**
 * Playback events the playing product passes on to the live page.
 */
interface ZegoPullCallBack {

    /**
     * The remote stream plays.
     */
    fun onPlayStreamSucceed(streamID: String?)
}
