/*
 * Comparator that puts awarded badges before badges without an award. Two badges with the same
 * award state compare as 0, so a stable sort keeps their order. AWARD_FIRST is a shared instance.
 */
package com.welnotix.android.activity

import com.welnotix.android.cloudapi.result.UserBadgeResult

class UserZoneActivitySortUserBadgeComparator : Comparator<UserBadgeResult.Data> {
    companion object {
        val AWARD_FIRST = UserZoneActivitySortUserBadgeComparator()
    }

    override fun compare(badge1: UserBadgeResult.Data, badge2: UserBadgeResult.Data): Int {
        if (badge1.ismAward() && !badge2.ismAward()) {
            return -1
        } else if (badge2.ismAward() && !badge1.ismAward()) {
            return 1
        } else {
            return 0
        }
    }
}
