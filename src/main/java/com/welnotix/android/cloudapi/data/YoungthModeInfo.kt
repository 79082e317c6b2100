/*
 * Mutable record of three strings: a name, a video URL and a picture URL.
 */
package com.welnotix.android.cloudapi.data

data class YoungthModeInfo(
        var name: String,
        var videoUrl: String,
        var pictureUrl: String)
