package com.welnotix.android.framework.storage.room.entity

/**
 * Unread ("red dot") count of one bag gift for one user: how many of it arrived since the user last
 * looked at the bag.
 */
class GiftRedCountEntity(
    var userId: Long,
    var giftId: Long,
    var unLookCount: Long
) {
    override fun toString(): String = "GiftRedCountEntity(userId=$userId, giftId=$giftId, unLookCount=$unLookCount)"
}
