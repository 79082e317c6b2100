/*
 * Orders users by the star level that LevelUtils derives from finance.benefitTotal, highest level
 * first. Equal levels compare as 0. For example, levels 5 and 2 give -1, so the level-5 user comes
 * first.
 */
package com.welnotix.android.fragment.main

import com.welnotix.android.cloudapi.result.FriendListResult
import com.welnotix.android.framework.utils.LevelUtils
import java.util.Comparator

internal object UpdateFriendListByBenefitComparator : Comparator<FriendListResult.User>{
    override fun compare(o1: FriendListResult.User, o2: FriendListResult.User): Int {
        val star1 = LevelUtils.getStarLevelInfo(o1.finance.benefitTotal).getLevel().toInt()
        val star2 = LevelUtils.getStarLevelInfo(o2.finance.benefitTotal).getLevel().toInt()
        return when {
            star1 == star2 -> 0
            star1 > star2 -> -1
            else -> 1
        }
    }
}
