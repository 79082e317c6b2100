/*
 * Passes each SVGACallback event on to the optional BaseSVGACallback; the finish event is the only
 * one that also does work of its own here.
 */
package com.welnotix.android.activity.mobile.room.view

import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.welnotix.android.activity.mobile.room.RoomGiftPlayManager

/**
 * Ends a PK animation: the view is cleared when asked, and the caller's callback hears every event.
 */
class PlaySvgaCallback(
    private val clearAfterStop: Boolean,
    private val svgaImageView: SVGAImageView,
    private val baseSVGACallback: RoomGiftPlayManager.BaseSVGACallback?
) : SVGACallback {

    override fun onPause() {
        baseSVGACallback?.onPause()
    }

    override fun onFinished() {
        // The view is cleared before the caller's onFinished runs, so the caller always gets the
        // view in its cleared state.
        if (clearAfterStop) {
            svgaImageView.clear()
        }
        baseSVGACallback?.onFinished()
    }

    override fun onRepeat() {
        baseSVGACallback?.onRepeat()
    }

    override fun onStep(frame: Int, percentage: Double) {
        baseSVGACallback?.onStep(frame, percentage)
    }
}
