/*
 * Shows a single tab holding a favorites page inside a pager, with a scrollable tab strip linked
 * to it. The tab titles and the page list are kept as parallel fields on the fragment.
 */
package com.zallevan.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.fragment.main.MyFavFragment
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.widget.common.NestedViewPager
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.zallevan.android.R

class XglMeetFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {


    /**
     * Parallel to fragments: each title sits at the same index as its page.
     */
    val tabs = arrayOf("看看")
    val fragments = ArrayList<Fragment>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_xgl_meet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // fragments is a field, so it survives a rebuilt view. The isEmpty check keeps a second
        // page from being added when the view is created again.
        if (fragments.isEmpty()) fragments.add(MyFavFragment())

        val adapter = FragmentViewPagerAdapter(childFragmentManager, tabs, fragments)
        requireView().findViewById<NestedViewPager>(R.id.view_pager).setAdapter(adapter)
        requireView().findViewById<NestedViewPager>(R.id.view_pager).setOffscreenPageLimit(fragments.size)
        // The strip is given the same tabs array as the adapter, and setupWithViewPager links its
        // selection to the pager.
        requireView().findViewById<ScrollableTabGroup>(R.id.tab_layout).let {
            it.setTabTextBg(R.drawable.bg_xgl_scroll_tab_unselect)
            it.setSelectedTabTextBg(R.drawable.bg_xgl_scroll_tab_select)
            it.resetTitles(tabs)
            it.setupWithViewPager(requireView().findViewById<NestedViewPager>(R.id.view_pager))
        }

    }

    override fun onRefresh() {

    }


}
