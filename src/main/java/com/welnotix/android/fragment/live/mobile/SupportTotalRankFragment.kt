/*
 * Total supporter tab: hosts the supporter detail list for ExpenseType.TOTAL as RankHostFragment's
 * child.
 */
package com.welnotix.android.fragment.live.mobile

import androidx.fragment.app.Fragment
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.fragment.LiveSupportDetailFragment

/**
 * 总榜: all-time supporters of the star.
 */
class SupportTotalRankFragment : RankHostFragment() {

    /**
     * The expense type alone picks the period; the weekly and monthly tabs differ only here.
     */
    override fun createRankList(): Fragment = LiveSupportDetailFragment.newInstance(ExpenseType.TOTAL)

    companion object {
        @JvmStatic
        fun newInstance(): SupportTotalRankFragment = SupportTotalRankFragment()
    }
}
