/*
 * Holds the profile fields of one friend entry.
 */
package com.elvedor.android.bean

class PPFriendsInfo {

    var id: Long = 0
    var pic: String? = null
    /**
     * Unlike the other nullable fields, age starts at 0 instead of null.
     */
    var age: Int? = 0
    var constellation: Int? = null
    var label: List<String>? = null
    var autograph: String? = null
    var sex: Int? = null
    var location: String? = null
    var nickname: String? = null
    /**
     * This field is non-null and defaults to 0, as does online_status.
     */
    var intimacy_level: Int=0
    var mm_no: String? = null
    var birthday: String? = null
    var online_status: Int=0
}
