package com.welnotix.android.framework.storage.room.entity

/**
 * Cached intimacy level between the user and a chat partner. id 0 means "not stored yet".
 */
class IntimacyLevelModel(
    var id: Long,
    var userId: String,
    var targetId: String,
    var level: Int
) {
    override fun toString(): String = "IntimacyLevelModel(id=$id, userId=$userId, targetId=$targetId, level=$level)"
}
