/*
 * Holds one runway message whose type string tells a gift event from an egg-smash event. Every
 * field is nullable, and giftCount is read from the "gift_count" key.
 */
package com.welnotix.android.cloudapi.data

import com.google.gson.annotations.SerializedName

/**
 * 陪陪跑道消息：送礼（SNED_GIFT）和砸蛋（SMASH_EGG）
 */
data class PPRunWayMessage(
    var type: String?,
    var from: User?,
    var to: User?,
    //砸蛋的用户
    var user: User?,
    var gift: Gift?,
    @SerializedName("gift_count")
    var giftCount: Long?,
    //ELEMENTARY_EGG、INTERMEDIATE_EGG、ADVANCED_EGG
    var egg_type: String?,
    //可以显示昵称的用户 id，为空时都显示
    var show_nickname: LongArray?
) {
    /**
     * One shape serves from, to and user.
     */
    data class User(
        var user_id: Long?,
        var nickname: String?,
        var pic: String?
    )

    data class Gift(
        var id: Long?,
        var name: String?
    )
}
