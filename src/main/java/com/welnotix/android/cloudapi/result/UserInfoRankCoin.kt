/*
 * Holds a user's coin and bean counts alongside their long totals.
 */
package com.welnotix.android.cloudapi.result

data class UserInfoRankCoin(
    var coin_count: String,
    var coin_spend_total: Long,//----用户魅力

    var bean_count: String,
    var bean_count_total: Long//----有用积分
) {
}
