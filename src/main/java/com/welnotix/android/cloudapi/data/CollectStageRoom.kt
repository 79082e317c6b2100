/*
 * Pairs a numeric room id with an action string, both non-null.
 */
package com.welnotix.android.cloudapi.data

data class CollectStageRoom(
    var room_id: Long,
    var action: String

)
