/*
 * Holds one video-wall message parsed by Gson, with sender, receiver, gift and impression-tag
 * data, each mapped from the JSON key named in its annotation.
 */
package com.welnotix.android.cloudapi.data

import com.google.gson.annotations.SerializedName

/**
 * Every constructor field is a nullable var, so a key missing from the JSON leaves that field null
 * and callers must check it before use.
 */
data class PPVideoWallMessage(
    @SerializedName("business_type")
    var business_type: String?,
    @SerializedName("type")
    var type: Int?,
    //房主id
    @SerializedName("from_id")
    var from_id: Int?,
    //房主昵称
    @SerializedName("from_name")
    var from_name: String?,
    //房主图片
    @SerializedName("from_img")
    var from_img: String?,
    @SerializedName("to_id")
    var to_id: Int?,
    @SerializedName("to_name")
    var to_name: String?,
    @SerializedName("to_img")
    var to_img: String?,
    @SerializedName("gift_id")
    var gift_id: Int?,
    @SerializedName("gift_count")
    var gift_count: Int?,
    @SerializedName("gift_name")
    var gift_name: String?,
    @SerializedName("timestamp")
    var timestamp: Long?,
    @SerializedName("show_info_ids")
    var show_info_ids: List<Int>?,
    @SerializedName("time")
    var time: Long?,
    //印象礼物发送者id
    @SerializedName("user_id")
    var user_id: Int?,
    //印象礼物发送者头像
    @SerializedName("pic")
    var pic: String?,
    //印象礼物发送者昵称
    @SerializedName("nickname")
    var nickname: String?,
    //印象标签
    @SerializedName("prop_name")
    var prop_name: String?
) {
    /**
     * This field is declared in the body, so it stays out of the data-class equals, hashCode,
     * toString and copy, and it starts as false.
     */
    var instantMessage: Boolean = false
}
