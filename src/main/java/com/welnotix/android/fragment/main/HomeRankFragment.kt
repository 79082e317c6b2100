/*
 * Builds a pager of three web-based rank pages, each a HomeRankWebDetailFragment loading a URL
 * read from PropertiesUtils, and links a scrollable tab strip to it. The tab strip's visibility is
 * controlled by the child pages through TabWebViewScrollListener, which this fragment implements.
 * buildTab must fill the titles, ids and fragments lists before onViewCreated hands them to the
 * adapter and the tab strip.
 */
package com.welnotix.android.fragment.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_home_rank.*

class HomeRankFragment : BaseFragment(), TabWebViewScrollListener {

    lateinit var titles: MutableList<String>
    lateinit var ids: MutableList<String>
    var fragments: MutableList<Fragment> = mutableListOf()
    lateinit var viewPagerAdapter: FragmentViewPagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_rank, container, false)
    }

    // Fills three parallel lists so that index i in titles, ids and fragments describes the same
    // tab; each call starts from new lists, so re-creating the view does not duplicate tabs.
    fun buildTab() {
        titles = mutableListOf()
        ids = mutableListOf()
        fragments = mutableListOf()
        titles.add("主播榜")
        ids.add("A087b115")
        fragments.add(HomeRankWebDetailFragment.newInstance(PropertiesUtils.getH5_2339Flint().star_rank_url))
        titles.add("用户榜")
        ids.add("A087b116")
        fragments.add(HomeRankWebDetailFragment.newInstance(PropertiesUtils.getH5_2339Flint().user_rank_url))
        titles.add("真爱榜")
        ids.add("A087b117")
        fragments.add(HomeRankWebDetailFragment.newInstance(PropertiesUtils.getH5_2339Flint().love_rank_url))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buildTab()
        // Using childFragmentManager makes each page a child of this fragment, which is how a
        // page's parentFragment resolves to this listener.
        viewPagerAdapter = FragmentViewPagerAdapter(childFragmentManager, titles.toTypedArray(), fragments)
        viewPager.adapter = viewPagerAdapter
        // With the limit equal to the page count (three), every page stays alive while swiping, so
        // no WebView is torn down and reloaded.
        viewPager.offscreenPageLimit = fragments.size
        scrollableTabGroup.setupWithViewPager(viewPager)
        scrollableTabGroup.setTabTextBg(R.drawable.bg_homerank_unselected)
        scrollableTabGroup.setSelectedTabTextBg(R.drawable.bg_homerank_selected)
        scrollableTabGroup.resetTitlesAndSubtitles(titles.toTypedArray(), ids.toTypedArray())
        // The initial selection runs 50 ms later on the shared handler; the ?. calls skip it if
        // the view was destroyed in the meantime.
        Manager.getInstance().getHandler().postDelayed({
            scrollableTabGroup?.selectTab(0)
            viewPager?.setCurrentItem(0)
        }, 50)
    }

    override fun onTabDismiss() {
        // INVISIBLE keeps the strip's layout space, so the pager does not shift when tabs hide.
        scrollableTabGroup?.visibility = View.INVISIBLE
    }

    override fun onTabShow() {
        scrollableTabGroup?.visibility = View.VISIBLE
    }
}
