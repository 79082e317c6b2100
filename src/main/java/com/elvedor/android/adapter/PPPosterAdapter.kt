/*
 * Pages a list of fragments through a FragmentStatePagerAdapter, and replaceFragments swaps the
 * whole list and then refreshes.
 */
package com.elvedor.android.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

class PPPosterAdapter(fragmentManager: FragmentManager, behavior: Int)
    : FragmentStatePagerAdapter(fragmentManager, behavior) {

    var fragments: MutableList<Fragment> = mutableListOf()

    fun replaceFragments(data: MutableList<Fragment>) {
        fragments.clear()
        fragments.addAll(data)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Returning POSITION_NONE makes the pager drop and recreate its pages on notifyDataSetChanged,
     * so fragments from the old list are not kept after replaceFragments.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}
