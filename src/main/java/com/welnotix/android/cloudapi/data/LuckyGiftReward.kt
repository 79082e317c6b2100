/*
 * Mutable record of a user's gift, its name and picture, a reward list and a critical flag.
 */
package com.welnotix.android.cloudapi.data

data class LuckyGiftReward(
    var uid: Long,
    var giftId: Long,
    var giftName: String,
    var giftPic: String,
    var reward: List<Reward>,
    var critical: Boolean
)
