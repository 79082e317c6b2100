/*
 * Serializable banner record; Gson reads banner_type into bannerType, which stays 0 when the key
 * is absent.
 */
package com.elvedor.android.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PPActivityBannerInfo : Serializable {
    var desc: String? = null
    var pic: String? = null
    var url: String? = null
    @SerializedName("banner_type")
    var bannerType = 0
}
