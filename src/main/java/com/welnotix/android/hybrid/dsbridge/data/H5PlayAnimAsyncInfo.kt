package com.welnotix.android.hybrid.dsbridge.data

import com.welnotix.android.hybrid.dsbridge.CompletionHandler

/**
 * Animation asked for by ui.animation.playAsync. type "URL" plays svgaUrl (else mp4Url), "GIFT"
 * and "CAR" look up the animation of the gift or mount with this id. loop is the number of plays.
 */
class H5PlayAnimAsyncInfo {
    var type: String = ""
    var id: Long = 0
    var svgaUrl: String = ""
    var mp4Url: String = ""
    var loop: Int = 1

    /**
     * Told when the animation has ended; not part of the page's JSON.
     */
    @Transient
    var handler: CompletionHandler<Any>? = null
}
