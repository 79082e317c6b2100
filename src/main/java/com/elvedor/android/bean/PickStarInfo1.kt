/*
 * Lighter pick-star record with a String id and a read flag that defaults to false, while all
 * other fields stay null until filled.
 */
package com.elvedor.android.bean

class PickStarInfo1 {

    var id: String? = null
    var nickname: String = ""
    var pic: String? = null

    //0离线 1 在线
    var online_status: Int? = null
    var time: Int? = null

    var type: String? = null

    var user_id: Long? = null

    var chat_up: Boolean? = null

    var say_hello: Boolean? = null

    var read: Boolean = false

    var timestamp: Long? = null

}
