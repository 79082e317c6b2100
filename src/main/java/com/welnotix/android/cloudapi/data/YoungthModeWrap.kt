/*
 * Serializable record of three string lists and a nullable list of Banner objects.
 */
package com.welnotix.android.cloudapi.data

import java.io.Serializable

data class YoungthModeWrap(
    var namelist: List<String>,
    var videolist: List<String>,
    var piclist: List<String>,
    var bannerlist: List<Banner>?
) : Serializable
