package com.welnotix.android.activity

import com.welnotix.android.cloudapi.result.UserBadgeResult

class UserZoneActivitySortUserBadgeComparator : Comparator<UserBadgeResult.Data> {
    companion object {
        val AWARD_FIRST = UserZoneActivitySortUserBadgeComparator()
    }

    override fun compare(obj1: UserBadgeResult.Data, obj2: UserBadgeResult.Data): Int {
        if (obj1.ismAward() && !obj2.ismAward()) {
            return -1
        } else if (obj2.ismAward() && !obj1.ismAward()) {
            return 1
        } else {
            return 0
        }
    }
}
