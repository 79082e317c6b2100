package com.welnotix.android.fragment.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.zallevan.android.R

import kotlin.jvm.JvmStatic

/**
 * Hosts a pager with two guardian ranking tabs, each a GuardianRankDetailFragment for one
 * ExpenseType. buildTab fills three lists that share indexes: tab titles, tab ids and fragments.
 * onViewCreated feeds the titles and fragments to the pager adapter, and the titles and ids to the
 * tab group. It then links the tab group to the pager. A short delayed task finally selects the
 * first tab and page.
 */
class GuardianRankFragment : BaseFragment() {
    lateinit var viewPagerAdapter: FragmentViewPagerAdapter
    lateinit var titles: MutableList<String>
    lateinit var ids: MutableList<String>
    lateinit var fragments: MutableList<Fragment>
    /**
     * Entries must be added to all three lists together so that index i in each refers to the same
     * tab. Each call replaces the lists with new ones.
     */
    fun buildTab() {
        this.titles = ArrayList()
        this.fragments = ArrayList()
        this.ids = ArrayList()

        // The first tab added is the one selected by the delayed task in onViewCreated.
        this.titles.add("  锦衣卫  ")
        this.ids.add("A148t02b002")
        this.fragments.add(GuardianRankDetailFragment.newInstance(ExpenseType.GUARDIAN_JYW))
        this.titles.add("四大守护")
        this.ids.add("A148t02b001")
        this.fragments.add(GuardianRankDetailFragment.newInstance(ExpenseType.GUARDIAN_FOUR))

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guardian_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buildTab()
        // The titles array and the fragment list must have the same length and order, which
        // buildTab ensures.
        viewPagerAdapter = FragmentViewPagerAdapter(getChildFragmentManager(), this.titles.toTypedArray(), this.fragments)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        // The limit equals the page count (2 here), so both ranking pages are kept alive while
        // either one is shown.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = this.fragments.size
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setTabTextBg(R.drawable.bg_rank_unselected)
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setSelectedTabTextBg(R.drawable.bg_rank_selected)
        // Titles and ids are passed as matching arrays; their order matches the pager's pages.
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).resetTitlesAndSubtitles(this.titles.toTypedArray(), this.ids.toTypedArray())
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        // Posted 50 ms later on the shared handler rather than run at once. The fragment's view is
        // looked up again with a null check, because the view may be gone when the task runs.
        Manager.getInstance().handler.postDelayed(object : Runnable {
            override fun run() {
                val MScrollableTabGroup: ScrollableTabGroup? = this@GuardianRankFragment.view?.findViewById(R.id.scrollableTabGroup)
                if (MScrollableTabGroup != null) {
                    MScrollableTabGroup.selectTab(0)
                }
                val MViewPager: ViewPager? = this@GuardianRankFragment.view?.findViewById(R.id.viewPager)
                if (MViewPager != null) {
                    MViewPager.currentItem = 0
                }
            }
        }, 50L)
    }

    companion object {
        @JvmStatic
        fun newInstance(): GuardianRankFragment {
            return GuardianRankFragment()
        }
    }
}
