/*
 * Love group rank tab: RankHostFragment hosts the love group rank detail list as its one child
 * fragment.
 */
package com.welnotix.android.fragment.live.mobile

import androidx.fragment.app.Fragment
import com.welnotix.android.fragment.live.LoveGroupRankDetailFragment

/**
 * 真爱团榜: the star's love group.
 */
class MobileLiveLovegGroupRankFragment : RankHostFragment() {

    /**
     * Called only while the container holds no child yet.
     */
    override fun createRankList(): Fragment = LoveGroupRankDetailFragment.newInstance()

    companion object {
        @JvmStatic
        fun newInstance(): MobileLiveLovegGroupRankFragment = MobileLiveLovegGroupRankFragment()
    }
}
