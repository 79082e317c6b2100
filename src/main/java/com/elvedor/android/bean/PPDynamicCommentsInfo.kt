/*
 * One entry of PPDynamicInfo.comments; every field is nullable, so absent data stays null.
 */
package com.elvedor.android.bean

import java.io.Serializable

class PPDynamicCommentsInfo : Serializable {
    var id: String? = null
    var nickname //当前评论人
            : String? = null
    var text: String? = null
    var timestamp: Long? = null
    var pic: String? = null
    var level: Int? = null
    var user_id //当前评论人
            : Long? = null
    var age: Int? = null
    var sex: Int? = null
}
