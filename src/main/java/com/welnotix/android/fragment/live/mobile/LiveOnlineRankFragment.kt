/*
 * Online rank tab: RankHostFragment hosts the room's audience list in its container as a child
 * fragment.
 */
package com.welnotix.android.fragment.live.mobile

import androidx.fragment.app.Fragment
import com.welnotix.android.fragment.live.LiveAudienceFragment

/**
 * 在线榜: the audience online in the room.
 */
class LiveOnlineRankFragment : RankHostFragment() {

    /**
     * Called only while the container holds no child.
     */
    override fun createRankList(): Fragment = LiveAudienceFragment.newInstance()

    companion object {
        @JvmStatic
        fun newInstance(): LiveOnlineRankFragment = LiveOnlineRankFragment()
    }
}
