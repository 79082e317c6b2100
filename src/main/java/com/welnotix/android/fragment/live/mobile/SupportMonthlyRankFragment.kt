/*
 * Monthly supporter tab: hosts the supporter detail list for ExpenseType.MONTH as
 * RankHostFragment's child.
 */
package com.welnotix.android.fragment.live.mobile

import androidx.fragment.app.Fragment
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.fragment.LiveSupportDetailFragment

/**
 * 月榜: this month's supporters of the star.
 */
class SupportMonthlyRankFragment : RankHostFragment() {

    /**
     * The expense type alone picks the period; the weekly and total tabs differ only here.
     */
    override fun createRankList(): Fragment = LiveSupportDetailFragment.newInstance(ExpenseType.MONTH)

    companion object {
        @JvmStatic
        fun newInstance(): SupportMonthlyRankFragment = SupportMonthlyRankFragment()
    }
}
