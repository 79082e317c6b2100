/*
 * Shows two audience lists as pages of a ViewPager with a ScrollableTabGroup above them. buildTab
 * fills parallel title, id and fragment lists, and onViewCreated builds the adapter from them on
 * the child fragment manager. It then links and styles the tab strip and passes it the titles and
 * ids. After 50 ms on the shared handler, it selects tab 0 on the strip only; the pager's current
 * item is not set.
 */
package com.welnotix.android.fragment.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.zallevan.android.R

class LiveStarAudienceFragment : BaseFragment() {

    /**
     * Entry i of titles, ids and fragments all describe tab i, so the three lists must stay the
     * same length and order.
     */
    lateinit var titles: MutableList<String>
    lateinit var ids: MutableList<String>
    lateinit var fragments: MutableList<Fragment>
    lateinit var viewPagerAdapter: FragmentViewPagerAdapter

    /**
     * Replaces the lists on each call rather than appending. It must run before onViewCreated
     * reads the lists, or the lateinit access throws.
     */
    fun buildTab() {
        titles = mutableListOf()
        ids = mutableListOf()
        fragments = mutableListOf()
        titles.add("新人")
        ids.add("A149t01b001")
        fragments.add(LiveNewUserAudienceFragment())
        titles.add("全部")
        ids.add("A149t02b001")
        fragments.add(LiveAudienceFragment())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout must contain views with the ids viewPager and scrollableTabGroup, because
        // onViewCreated looks both up.
        return inflater.inflate(R.layout.fragment_live_star_audience, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buildTab()
        viewPagerAdapter =
            FragmentViewPagerAdapter(childFragmentManager, titles.toTypedArray(), fragments)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        // fragments.size is 2, so both audience pages are kept alive off screen.
        requireView().findViewById<ViewPager>(R.id.viewPager).setOffscreenPageLimit(fragments.size)
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setTabTextBg(R.drawable.bg_rank_unselected)
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setSelectedTabTextBg(R.drawable.bg_rank_selected)
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).resetTitlesAndSubtitles(titles.toTypedArray(), ids.toTypedArray())

        // Select the first tab shortly after setup
        Manager.getInstance().handler.postDelayed({
            // Uses the nullable view, so a post that lands after the view is destroyed does
            // nothing.
            this@LiveStarAudienceFragment.view?.findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup)?.selectTab(0)
        },50)
    }

}
