/*
 * Builds a two-page hourly ranking screen in which each tab is a LiveHourRankFragment for a
 * different ExpenseType. buildTab must run first because it fills the lateinit title, id and
 * fragment lists that the adapter and tab group read next. Fifty milliseconds after setup, a
 * posted task chooses the starting tab from the user's star level.
 */
package com.welnotix.android.fragment.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.sdk.core.download.Manager
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_live_hour_scroll_page.*
import kotlinx.android.synthetic.main.fragment_live_hour_scroll_page.view.*

/**
 * 时间榜单
 */
class LiveHourScrollPageFragment : BaseFragment() {
    /** Tab数据  */
    lateinit var titles: MutableList<String>

    /** TabIds  */
    lateinit var ids: MutableList<String>

    /** Fragments  */
    lateinit var fragments: MutableList<Fragment>

    /** ViewPager适配器  */
    lateinit var viewPagerAdapter: FragmentViewPagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_hour_scroll_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // titles, ids and fragments are lateinit, so reading them before buildTab throws
        // UninitializedPropertyAccessException.
        buildTab()
        viewPagerAdapter = FragmentViewPagerAdapter(childFragmentManager, titles.toTypedArray(), fragments)
        view.viewPager.adapter = viewPagerAdapter
        // The limit equals the page count (2), so both rank pages stay alive once created instead
        // of being rebuilt when the user swipes.
        view.viewPager.offscreenPageLimit = fragments.size
        view.scrollableTabGroup.setupWithViewPager(view.viewPager)
        //设置Tab背景
        view.scrollableTabGroup.setTabTextBg(R.drawable.bg_rank_unselected)
        view.scrollableTabGroup.setSelectedTabTextBg(R.drawable.bg_rank_selected)
        // titles and ids are parallel arrays, so index 0 pairs the first title with the first id,
        // in the page order set by buildTab.
        view.scrollableTabGroup.resetTitlesAndSubtitles(titles.toTypedArray(), ids.toTypedArray())

        // The posted task may run after the view is gone; the ?. lookups then resolve to null and
        // the selection is skipped.
        Manager.getInstance().handler.postDelayed({
            // Star level 19 or lower opens page 0 and anything higher opens page 1. For example,
            // level 5 gives page 0 and level 20 gives page 1.
            if (LiveCommonData.getStarLevel() <= 19) {
                scrollableTabGroup?.selectTab(0)
                viewPager?.currentItem = 0
            } else {
                scrollableTabGroup?.selectTab(1)
                viewPager?.currentItem = 1
            }
        },50)
    }

    /**
     * 创建Tab所需数据
     */
    fun buildTab() {
        // New lists on each call keep a second call from duplicating tabs. Insertion order below
        // sets the tab order.
        titles = ArrayList()
        ids = ArrayList()
        fragments = ArrayList()
        titles.add("新星榜")
        ids.add("A165b006")
        fragments.add(LiveHourRankFragment.newInstance(ExpenseType.HOUR_RANK_NEWSTAR))

        titles.add("明星榜")
        ids.add("A165b007")
        fragments.add(LiveHourRankFragment.newInstance(ExpenseType.HOUR_RANK))
    }
}
