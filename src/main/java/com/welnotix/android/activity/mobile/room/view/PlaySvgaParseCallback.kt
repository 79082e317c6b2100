package com.welnotix.android.activity.mobile.room.view

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * Plays a parsed PK animation on its view, loop times (0 repeats until stopped).
 */
class PlaySvgaParseCallback(
    private val svgaImageView: SVGAImageView,
    private val loop: Int
) : SVGAParser.ParseCompletion {

    override fun onComplete(videoItem: SVGAVideoEntity) {
        svgaImageView.loops = loop
        svgaImageView.setVideoItem(videoItem)
        svgaImageView.startAnimation()
    }

    override fun onError() {
    }
}
