/*
 * Describes a live user as a BaseResult, with nullable profile fields and a toString that lists
 * every field.
 */
package com.welnotix.android.cloudapi.data

import com.welnotix.android.sdk.lib.request.BaseResult

import java.io.Serializable

class PPLiveUser : BaseResult(), Serializable {
    /**
     * age and sex start at 0 instead of null, so a value that is never set reads as 0, which for
     * sex is the unknown code.
     */
    var age: Int? = 0
    var city: String? = null//城市
    var follow: Boolean? = null//是否关注 0-false 1-true,
    var level: Int? = null//等级,
    var mm_no: String? = null//人气号,
    var nickname: String? = null//昵称
    var pic: String? = null//头像,
    var room_id: Int? = null//房间id
    var sex: Int? = 0//性别（0-未知，1-男，2-女）,
    var user_id: Long? = null//用户userId
    var user_type: String? = null //用户类型（random-随机匹配的用户、intimate-熟人）

    override fun toString(): String {
        return "PPLiveUser(age=$age, city=$city, follow=$follow, level=$level, mm_no=$mm_no, nickname=$nickname, pic=$pic, room_id=$room_id, sex=$sex, user_id=$user_id, user_type=$user_type)"
    }
}
