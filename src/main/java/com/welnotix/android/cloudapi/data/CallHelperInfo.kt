/*
 * Mutable holder for one user's id, type, nickname and color, all nullable.
 */
package com.welnotix.android.cloudapi.data

class CallHelperInfo {
    var user_id: Long? = 0
    var type: Int? = 0
    var nickname: String? = null
    var color: String? = null

}
