/*
 * Builds a ranking screen with two tabs, one LoveRankDetailFragment for the weekly period and one
 * for the total, shown in a ViewPager linked to a scrollable tab bar. When the view is created,
 * buildTab fills the title and fragment lists, and the adapter and tab bar are built from them.
 * The first tab is then selected after a short delay.
 */
package com.welnotix.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.sdk.core.download.Manager
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_live_support.*

class LoveRankFragment : BaseFragment() {

    lateinit var titles: MutableList<String>
    lateinit var ids: MutableList<String>
    lateinit var fragments: MutableList<Fragment>
    lateinit var viewPagerAdapter: FragmentViewPagerAdapter

    // Creates fresh lists on every call. The adapter pairs titles and fragments by index, so each
    // title must be added right next to its fragment.
    fun buildTab() {
        titles = mutableListOf()
        // Nothing is ever added to ids, so the tab bar receives an empty subtitle array.
        ids = mutableListOf()
        fragments = mutableListOf()

        titles.add("本周")
        fragments.add(LoveRankDetailFragment.newInstance(ExpenseType.WEEK))

        titles.add("累计")
        fragments.add(LoveRankDetailFragment.newInstance(ExpenseType.TOTAL))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buildTab()
        viewPagerAdapter = FragmentViewPagerAdapter(childFragmentManager, titles.toTypedArray(), fragments)
        viewPager.adapter = viewPagerAdapter
        // Setting the limit to the page count (2 here) keeps both rank pages alive while the user
        // swipes between them.
        viewPager.offscreenPageLimit = fragments.size
        scrollableTabGroup.setupWithViewPager(viewPager)
        scrollableTabGroup.setTabTextBg(R.drawable.bg_rank_unselected)
        scrollableTabGroup.setSelectedTabTextBg(R.drawable.bg_rank_selected)
        scrollableTabGroup.resetTitlesAndSubtitles(titles.toTypedArray(), ids.toTypedArray())

        // Waits 50 ms before selecting the first tab. The ?. skips the call if the tab view is
        // gone by the time the delay ends.
        Manager.getInstance().handler.postDelayed({
            scrollableTabGroup?.selectTab(0)
        }, 50)
    }

    companion object {
        @JvmStatic
        fun newInstance(): LoveRankFragment {
            return LoveRankFragment()
        }
    }

}
