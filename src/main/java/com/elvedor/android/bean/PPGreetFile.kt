/*
 * Describes a stored greeting: its id, content, status, audio length and greeting type.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

class PPGreetFile : BaseResult() {

    var id : String? =null
    var content:String? =null
    var status: String?=null
    var audio_time: Int? =null
    var greet_type: String? =null
}
