/*
 * Holds the free usage counts of a new-user gift bag, which Gson fills from upper-case JSON keys.
 */
package com.welnotix.android.cloudapi.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Each count is null when the JSON has no matching key.
 */
data class  NewUserGiftBag(
    @SerializedName("FREE_IM_TIMES") var freeImTimes: Int?,
    //陪心情次数
    @SerializedName("FREE_PICK_TIMES") var freePickTimes: Int?,
    //跟TA聊次数
    @SerializedName("FRESS_CHAT_UP_TIMES") var freeChatUpTimes: Int?,
    //速配大厅次数
    @SerializedName("FATE_SPEED_MATCH_TIMES") var fateSpeedMatchTimes: Int?,
): Serializable{

}
