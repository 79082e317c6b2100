/*
 * Holds one ranking entry that Java serialization can write whole.
 */
package com.welnotix.android.cloudapi.data

import java.io.Serializable

data class StarPKRank(
    var room_id: String,
    var uid: String,
    var index: Int,
    var result: Int,
    var rank: Int,
    var score: Long
) : Serializable
