/*
 * Orders friend application entries by ascending status, with ties broken by timeStamp. For
 * example, an entry with status 1 sorts before one with status 2, whatever their times.
 * FriendApplyActivity sorts its list in place with the shared STATUS_COMPARATOR.
 */
package com.welnotix.android.activity.friend

import com.welnotix.android.cloudapi.result.FriendApplyListResult

class FriendApplyStatusComparator<T> : Comparator<FriendApplyListResult.Data> {
    override fun compare(ralFriendApplyMsg: FriendApplyListResult.Data, cacheFriendApplyMsg: FriendApplyListResult.Data): Int {
        return if (ralFriendApplyMsg.status > cacheFriendApplyMsg.status) {
            1
        } else if (ralFriendApplyMsg.status < cacheFriendApplyMsg.status) {
            -1
        } else if (ralFriendApplyMsg.status == cacheFriendApplyMsg.status) {
            // Entries with equal status put the later timeStamp first, so 200 sorts before 100.
            // Equal timestamps give 0.
            if (ralFriendApplyMsg.timeStamp < cacheFriendApplyMsg.timeStamp) {
                1
            } else if (ralFriendApplyMsg.timeStamp > cacheFriendApplyMsg.timeStamp) {
                -1
            } else {
                0
            }
        } else {
            0
        }
    }

    companion object {
        /**
         * The comparator holds no state, so this one instance serves every sort.
         */
        val STATUS_COMPARATOR = FriendApplyStatusComparator<Any>()
    }
}
