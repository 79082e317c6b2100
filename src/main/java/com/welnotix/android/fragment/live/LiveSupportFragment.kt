/*
 * Shows a gift contribution ranking as swipeable tabs for this session, this week and this month,
 * plus an all-time tab when the room's flags allow it. buildTab fills three parallel lists: tab
 * titles, tracking ids and page fragments. onViewCreated hands these lists to a
 * FragmentViewPagerAdapter on the ViewPager and to the ScrollableTabGroup, so buildTab must run
 * first. After setup, a delayed task selects the first tab.
 */
package com.welnotix.android.fragment.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.fragment.LiveSupportDetailFragment
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.zallevan.android.R
import androidx.fragment.app.Fragment

/**
 * 送礼贡献榜：本场、本周、本月，满足条件时另有总榜
 */
class LiveSupportFragment : BaseFragment() {
    /**
     * Filled only by buildTab. Index i in ids, titles and fragments describes the same tab, so any
     * tab added must go into all three lists in the same order.
     */
    lateinit var viewPagerAdapter: FragmentViewPagerAdapter
    lateinit var ids: MutableList<String>
    lateinit var titles: MutableList<String>
    lateinit var fragments: MutableList<Fragment>

    fun buildTab() {
        titles = mutableListOf()
        ids = mutableListOf()
        fragments = mutableListOf()
        titles.add("本场")
        ids.add("A149t01b001")
        fragments.add(LiveSupportDetailFragment.createFragment(ExpenseType.LIVE))
        titles.add("本周")
        ids.add("A149t02b001")
        fragments.add(LiveSupportDetailFragment.createFragment(ExpenseType.WEEK))
        titles.add("本月")
        ids.add("A149t03b001")
        fragments.add(LiveSupportDetailFragment.createFragment(ExpenseType.MONTH))
        // The fourth, all-time tab appears only when the room is not a mobile room and both
        // auto-scroll and room mode are on. Otherwise there are exactly three tabs.
        if (!LiveCommonData.isMobileRoom() && LiveCommonData.isAutoScroll() && LiveCommonData.isRoomModeActive()) {
            titles.add("总榜")
            ids.add("A149t04b001")
            fragments.add(LiveSupportDetailFragment.createFragment(ExpenseType.TOTAL))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before the adapter is built, because the lateinit lists throw if they are read
        // before buildTab assigns them.
        buildTab()
        viewPagerAdapter = FragmentViewPagerAdapter(childFragmentManager, titles.toTypedArray(), fragments)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        // The limit equals the tab count (3 or 4), so every page stays alive once created instead
        // of being rebuilt when the user swipes away from it.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = fragments.size

        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setupWithViewPager(
            requireView().findViewById<ViewPager>(R.id.viewPager)
        )
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).apply {
            setTabTextBg(R.drawable.bg_rank_unselected)
            setSelectedTabTextBg(R.drawable.bg_rank_selected)
        }.resetTitlesAndSubtitles(titles.toTypedArray(), ids.toTypedArray())

        // 稍后选中第一个标签
        Manager.getInstance().handler.postDelayed({
            // Reads view through ?. so the callback does nothing if the fragment's view was
            // destroyed during the 50 ms delay.
            this@LiveSupportFragment.view?.findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup)?.selectTab(0)
        }, 50)
    }


    companion object {
        @JvmStatic
        fun newInstance(): LiveSupportFragment = LiveSupportFragment()
    }
}
