/*
 * Orders users by the level that LevelUtils derives from finance.coinSpendTotal, highest first.
 * Equal levels return 0. For example, levels 1 and 4 give 1, so the level-4 user sorts ahead.
 */
package com.welnotix.android.fragment.main

import com.welnotix.android.cloudapi.result.FriendListResult
import com.welnotix.android.framework.utils.LevelUtils
import java.util.Comparator

internal object UpdateFriendListByCoinSpendComparator : Comparator<FriendListResult.User> {
    override fun compare(o1: FriendListResult.User, o2: FriendListResult.User): Int {
        val star1 = LevelUtils.getLevelInfo(o1.finance.coinSpendTotal).getLevel().toInt()
        val star2 = LevelUtils.getLevelInfo(o2.finance.coinSpendTotal).getLevel().toInt()

        return when {
            star1 == star2 -> 0
            star1 > star2 -> -1
            else -> 1
        }
    }
}
