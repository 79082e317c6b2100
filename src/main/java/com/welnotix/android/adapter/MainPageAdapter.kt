/*
 * Feeds a ViewPager2 from a list of prebuilt Fragment instances, using each fragment's hashCode as
 * its item id. itemIds records the ids handed out by createFragment, so containsItem can tell the
 * base adapter which ids are still current. setFragments clears that record and removeFragment
 * drops the removed id. Every method that changes the list then calls notifyDataSetChanged.
 */
package com.welnotix.android.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.util.ArrayList

class MainPageAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle)
    : FragmentStateAdapter(fragmentManager, lifecycle) {

    val data: ArrayList<Fragment> = ArrayList()
    val itemIds: ArrayList<Long> = ArrayList()

    fun addFragment(fragment: Fragment) {
        data.add(fragment)
        notifyDataSetChanged()
    }

    fun addFragments(fragments: ArrayList<Fragment>){
        // Inserts at the front, so existing fragments shift to later positions.
        this.data.addAll(0, fragments)
        notifyDataSetChanged()
    }

    /**
     * Reports only ids recorded by createFragment since the last setFragments. removeFragment takes
     * the removed fragment's id out.
     */
    override fun containsItem(itemId: Long): Boolean {
        return itemIds.contains(itemId)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemId(position: Int): Long {
        // The id depends on the fragment instance, so a fragment keeps its id when moved. It must
        // match the value createFragment records for containsItem to agree.
        return data[position].hashCode().toLong()
    }

    override fun createFragment(position: Int): Fragment {
        val itemId = data[position].hashCode().toLong()
        // The same id can be added more than once if a fragment is created again, which is why
        // removeFragment uses removeAll.
        itemIds.add(itemId)
        return data[position]
    }

    fun removeFragment(position: Int){
        val removedId = data.removeAt(position).hashCode().toLong()
        itemIds.removeAll { it == removedId }
        notifyItemRangeChanged(position, data.size)
        notifyDataSetChanged()
    }

    fun setFragments(data: ArrayList<Fragment>) {
        this.data.clear()
        // After the ids are cleared, containsItem reports nothing until createFragment runs for
        // the new fragments.
        this.data.addAll(data)
        itemIds.clear()
        notifyDataSetChanged()
    }
}
