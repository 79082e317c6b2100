/*
 * Shows two detail pages in a ViewPager under a ScrollableTabGroup, and opens on the second page.
 * onViewCreated first calls buildTab to fill three parallel lists. It then wraps the titles and
 * fragments in an adapter on the child fragment manager, styles the tab strip and hands it the
 * titles and ids. After 50 ms on the shared handler, it selects index 1 in both the tab strip and
 * the pager.
 */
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

class LiveSociatyDialogFragment : BaseFragment() {

    /**
     * titles, ids and fragments are parallel: entry i of each belongs to tab i, so a new tab must
     * be added to all three in the same order.
     */
    lateinit var titles: MutableList<String>
    lateinit var ids: MutableList<String>
    lateinit var fragments: MutableList<Fragment>
    lateinit var viewPagerAdapter: FragmentViewPagerAdapter

    /**
     * Assigns fresh lists on every call, so a repeat call still yields two tabs, not four. It must
     * run before the adapter is built, because the lateinit lists are unset until then.
     */
    fun buildTab() {
        titles = mutableListOf()
        ids = mutableListOf()
        fragments = mutableListOf()
        titles.add("上期")
        ids.add("A149t06b001")
        // Both pages use the same detail fragment type and differ only in the ExpenseType given to
        // newInstance.
        fragments.add(LiveSociatyDialogDetailFragment.newInstance(ExpenseType.SOCIETY_LAST))
        titles.add("本期")
        ids.add("A149t06b002")
        fragments.add(LiveSociatyDialogDetailFragment.newInstance(ExpenseType.SOCIETY_CURRENT))
    }

    companion object {
        @JvmStatic
        fun newInstance(): LiveSociatyDialogFragment {
            return LiveSociatyDialogFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_sociaty_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buildTab()
        // childFragmentManager ties the page fragments to this fragment's own lifecycle.
        viewPagerAdapter =
            FragmentViewPagerAdapter(childFragmentManager, titles.toTypedArray(), fragments)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        // The limit equals the page count (2 here), so both pages stay created while the user
        // swipes between them.
        requireView().findViewById<ViewPager>(R.id.viewPager).setOffscreenPageLimit(fragments.size)
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setTabTextBg(R.drawable.bg_rank_unselected)
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setSelectedTabTextBg(R.drawable.bg_rank_selected)
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).resetTitlesAndSubtitles(titles.toTypedArray(), ids.toTypedArray())

        // Switch to the second tab shortly after setup
        Manager.getInstance().handler.postDelayed({
            // The post can run after the view is gone; getView() then returns null and the
            // callback does nothing.
            val root = getView() ?: return@postDelayed
            root.findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup)?.selectTab(1)
            // Index 1 is the second entry added in buildTab; the tab strip and the pager are both
            // set to it.
            root.findViewById<ViewPager>(R.id.viewPager)?.currentItem = 1
        },50)
    }

}
