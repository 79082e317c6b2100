/*
 * Shows the two guild ranking periods as pages of a pager that is switched only by radio buttons.
 * onViewCreated creates one detail fragment per period and sets its rankType before the pager
 * adapter gets it. It then wires the radio group so each button selects its page.
 */
package com.welnotix.android.fragment.live.mobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.framework.base.BaseFragment
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_live_society_rank.*

/**
 * 公会排行
 */
class LiveSocietyRankFragment : BaseFragment() {

    var rankTitles: Array<String>? = null
    var rankFragments: ArrayList<Fragment>? = null
    lateinit var pageAdapter: FragmentViewPagerAdapter

    companion object {
        @JvmStatic
        fun newInstance(): LiveSocietyRankFragment {
            return LiveSocietyRankFragment()
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_society_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Titles line up by index with rankFragments: index 0 is this week and index 1 is last
        // week.
        rankTitles = arrayOf("本周排行", "上周排行")
        val firstWeekFragment =  LiveSocietyRankDetailFragment.create()
        firstWeekFragment.rankType = "first-week"
        val lastWeekFragment =  LiveSocietyRankDetailFragment.create()
        lastWeekFragment.rankType = "last-week"
        rankFragments = arrayListOf(firstWeekFragment, lastWeekFragment)

        // Swiping is turned off so the visible page stays in step with the checked radio button.
        viewPager.setCanScroll(false)
        pageAdapter = FragmentViewPagerAdapter(childFragmentManager, rankTitles, rankFragments)
        viewPager.adapter = pageAdapter

        radioGroup.setOnCheckedChangeListener { radioGroup, checkId ->
            when (checkId) {
                R.id.mThisWeekBut -> {
                    // Passing false switches pages without a scroll animation.
                    viewPager.setCurrentItem(0, false)
                }
                R.id.mLastWeekBut -> {
                    viewPager.setCurrentItem(1, false)
                }
                else -> {}
            }

        }
        // Checking this button fires the listener above, which opens page 0 at start.
        mThisWeekBut.isChecked = true
    }

}
