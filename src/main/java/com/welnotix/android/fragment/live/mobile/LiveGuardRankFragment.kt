/*
 * Guard rank tab: RankHostFragment puts the guard list from createRankList into its container
 * once.
 */
package com.welnotix.android.fragment.live.mobile

import androidx.fragment.app.Fragment
import com.welnotix.android.fragment.live.GuardDeatilFragment

/**
 * 守护榜: the star's guards.
 */
class LiveGuardRankFragment : RankHostFragment() {

    /**
     * Called only while the container holds no child, so a restored list is kept.
     */
    override fun createRankList(): Fragment = GuardDeatilFragment.newInstance()

    companion object {
        @JvmStatic
        fun newInstance(): LiveGuardRankFragment = LiveGuardRankFragment()
    }
}
