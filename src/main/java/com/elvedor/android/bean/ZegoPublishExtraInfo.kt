/*
 * Gson maps the call_status and pick_id JSON keys onto the camel-case properties.
 */
package com.elvedor.android.bean

import com.google.gson.annotations.SerializedName

class ZegoPublishExtraInfo {

    @SerializedName("call_status")
    var callStatus: String? = null

    @SerializedName("pick_id")
    var pickId: String? = null

}
