/*
 * Feeds a ViewPager2 from a mutable list of fragments and uses each fragment's hashCode as its
 * stable id. itemIds records the ids of fragments created so far, and containsItem checks it. This
 * lets ViewPager2 tell which saved fragments still belong to the data after a removal or reset.
 */
package com.elvedor.android.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class PPMainAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    val itemIds = ArrayList<Long>()

    private val fragments = ArrayList<Fragment>()

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
        notifyDataSetChanged()
    }

    fun addFragments(fragments: ArrayList<Fragment>) {
        // New fragments go in front of the existing ones, which shifts their positions.
        this.fragments.addAll(0, fragments)
        notifyDataSetChanged()
    }

    override fun containsItem(itemId: Long): Boolean {
        return itemIds.contains(itemId)
    }

    override fun createFragment(position: Int): Fragment {
        val fragment = fragments[position]
        // An id enters itemIds only once its fragment is created, so containsItem does not report
        // a fragment that was never shown.
        itemIds.add(fragment.hashCode().toLong())
        return fragment
    }

    /**
     * Returns the live backing list, not a copy.
     */
    fun getData(): ArrayList<Fragment> {
        return fragments
    }

    fun removeFragment(position: Int) {
        val removedId = fragments.removeAt(position).hashCode().toLong()
        itemIds.removeAll { it == removedId }
        notifyItemRangeChanged(position, fragments.size)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }

    fun setNewData(data: List<Fragment>) {
        this.fragments.clear()
        this.fragments.addAll(data)
        itemIds.clear()
        notifyDataSetChanged()
    }

}
