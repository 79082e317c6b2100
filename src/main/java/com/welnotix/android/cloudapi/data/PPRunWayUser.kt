/*
 * Holds one user entry decoded from a server JSON response by Gson, with each JSON key bound
 * through SerializedName to the property of the same name. Values include profile details, follow
 * and online status, two sort keys and verification flags.
 */
package com.welnotix.android.cloudapi.data

import com.google.gson.annotations.SerializedName

/**
 * Every one of the 22 properties is nullable, so a key missing from the JSON leaves that property
 * null. As a data class it compares, copies and prints over all 22 fields.
 */
data class PPRunWayUser(
    @SerializedName("user_id")
    val user_id: Int?,//用户ID
    @SerializedName("nickname")
    val nickname: String?,//昵称
    @SerializedName("pic")
    val pic: String?,//用户头像
    @SerializedName("user_type")
    val user_type: String?,//用户类型
    @SerializedName("sex")
    val sex: Int?,//性别
    @SerializedName("mm_no")
    val mm_no: Int?,//米米号
    @SerializedName("city")
    val city: String?,//城市
    @SerializedName("age")
    val age: Int?,//年龄
    @SerializedName("level")
    val level: Int?,//财富等级
    @SerializedName("follow")
    val follow: Boolean?,//是否关注
    @SerializedName("pick_star")
    val pick_star: Int?,//选ta点播星币
    @SerializedName("text")
    val text: String?,//关注提示
    @SerializedName("look_times")
    val look_times: String?,//围观次数
    @SerializedName("online_status")
    val online_status: Int?,//在线状态
    @SerializedName("sort")
    val sort: Int?,//排序
    @SerializedName("sort_second")
    val sort_second: Int?,//排序2
    @SerializedName("last_time_text")
    val last_time_text: String?,//离线时间
    @SerializedName("say_hello")
    val say_hello: Boolean?,//能否打招呼
    @SerializedName("identity_auth")
    val identity_auth: Boolean?,//是否经过了身份认证
    @SerializedName("real_people_auth")
    val real_people_auth: Boolean?,//是否经过了真人认证
    @SerializedName("visitor_time")
    val visitor_time: Int?,//访客时间
    @SerializedName("remark")
    val remark: String?//用户备注
)
