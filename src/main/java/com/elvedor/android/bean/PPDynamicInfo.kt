/*
 * Serializable post record with author details, text, a Photo list in files and a
 * PPDynamicCommentsInfo list in comments.
 */
package com.elvedor.android.bean

import com.welnotix.android.cloudapi.data.Photo

import java.io.Serializable

class PPDynamicInfo : Serializable {
    var id: Long? = null
    var nickname: String? = null
    var sex: Int? = null
    var level: Int? = null
    var age: Int? = null
    var text: String? = null
    var timestamp: Long? = null //动态发布时间
    var comments: List<PPDynamicCommentsInfo>? = null
    var pic: String? = null
    var files: ArrayList<Photo>? = null
    var audit: Int? = null
    /**
     * This is non-null with a default of 0, so a missing author id reads as 0 rather than null.
     */
    var user_id: Long = 0 //动态作者id
    var likes_count: Int? = null //点赞数量
    var self_like: Boolean? = false //是否点赞
    var no_bility: String? = null

    /**
     * These flags default to false but stay nullable, so test them with == true.
     */
    var say_hello: Boolean? = false //显示招呼
    var chat_up: Boolean? = false  //显示搭讪
    var hot: Boolean? = false //显示热门
}
