/*
 * Manager rank tab: RankHostFragment hosts the room's management list as its child fragment.
 */
package com.welnotix.android.fragment.live.mobile

import androidx.fragment.app.Fragment
import com.welnotix.android.fragment.live.ManagementRankFragment

/**
 * 管理榜: the room's managers.
 */
class LiveManagerRankFragment : RankHostFragment() {

    /**
     * Built with the plain constructor; it runs only when no restored child exists.
     */
    override fun createRankList(): Fragment = ManagementRankFragment()

    companion object {
        @JvmStatic
        fun newInstance(): LiveManagerRankFragment = LiveManagerRankFragment()
    }
}
