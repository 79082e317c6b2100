/*
 * Holds three mutable stream URL strings, for RTMP, HLS and FLV, and is Serializable.
 */
package com.welnotix.android.cloudapi.data

import java.io.Serializable

data class LianMaiUrl(
    var rtmp_url: String,
    var hls_url: String,
    var flv_url: String
) : Serializable
