/*
 * Carries a new greeting's content, type, audio length, width and height, all optional.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

class PPGreetRequest : BaseResult() {

    var content:String? =null
    var greet_type: String? = null
    var audio_time: Int? = null
    var width: Float? = null
    var height: Float? = null
}
