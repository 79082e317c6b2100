/*
 * Weekly supporter tab: hosts the supporter detail list for ExpenseType.WEEK as RankHostFragment's
 * child.
 */
package com.welnotix.android.fragment.live.mobile

import androidx.fragment.app.Fragment
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.fragment.LiveSupportDetailFragment

/**
 * 周榜: this week's supporters of the star.
 */
class SupportWeeklyRankFragment : RankHostFragment() {

    /**
     * The expense type alone picks the period; the monthly and total tabs differ only here.
     */
    override fun createRankList(): Fragment = LiveSupportDetailFragment.newInstance(ExpenseType.WEEK)

    companion object {
        @JvmStatic
        fun newInstance(): SupportWeeklyRankFragment = SupportWeeklyRankFragment()
    }
}
