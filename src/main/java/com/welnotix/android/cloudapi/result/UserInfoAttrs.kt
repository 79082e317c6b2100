/*
 * Pairs a user's finance data with an optional rank decorator.
 */
package com.welnotix.android.cloudapi.result

data class UserInfoAttrs(
    var finance: UserInfoRankCoin,
    var decorator: RoomRankResult.RankDecorator?
)
