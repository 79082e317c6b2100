package com.welnotix.android.framework.utils

import android.graphics.Bitmap
import com.tencent.qgame.animplayer.inter.IFetchResource
import com.tencent.qgame.animplayer.mix.Resource

/**
 * Holds image and text pairs for user and anchor plus vapText. Every field is mutable.
 * Handed straight to AnimView.setFetchResource (the enter-room animation), it answers the image
 * tags from the avatars Mp4Utils has cached by URL and the text tags from its texts.
 */
data class FetchData(var imgUser: String, var imgAnchor: String, var textUser: String, var textAnchor: String, var vapText: String) : IFetchResource {

    override fun fetchImage(resource: Resource, result: (Bitmap?) -> Unit) {
        when {
            resource.tag.contains("imgUser") || resource.tag == "[userimg]" -> result(Mp4Utils.getCachedBitmap(imgUser))
            resource.tag.contains("imgAnchor") || resource.tag == "[zhuboimg]" -> result(Mp4Utils.getCachedBitmap(imgAnchor))
            else -> result(null)
        }
    }

    override fun fetchText(resource: Resource, result: (String?) -> Unit) {
        when (resource.tag) {
            "textUser", "[textUser]" -> result(textUser)
            "textAnchor", "[textAnchor]" -> result(textAnchor)
            "[text]" -> result(vapText)
            else -> result("")
        }
    }

    override fun releaseResource(resources: List<Resource>) {
    }
}
