/*
 * Ranking entry for one user, and since every property has a default, a no-argument constructor
 * exists.
 */
package com.welnotix.android.cloudapi.result

data class RoomRankUser(var chargeNum: String = "",
                        var imageUrl: String = "",
                        var guardType: Int = 0,
                        var decorator: RoomRankResult.RankDecorator = RoomRankResult.RankDecorator())
