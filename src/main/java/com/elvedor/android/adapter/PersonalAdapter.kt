/*
 * Pages one PPPersonalInfoFragment per user-id string in a ViewPager2. Item ids come from each
 * string's hashCode, and containsItem uses the same derivation, so FragmentStateAdapter keeps the
 * fragment of any id still present after prependFragments or replaceData. fromType is passed to
 * every new fragment.
 */
package com.elvedor.android.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.elvedor.android.fragment.PPPersonalInfoFragment

class PersonalAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle, fromType: Int) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    var fromType = 0
    val data: ArrayList<String> = ArrayList()
    val createdFragmentIds = ArrayList<Long>()

    fun prependFragments(fragments: ArrayList<String>) {
        data.addAll(0, fragments)
        notifyDataSetChanged()
    }

    init {
        this.fromType = fromType
    }

    override fun getItemCount(): Int = data.size

    override fun getItemId(position: Int): Long {
        // Equal strings give equal ids, so a user who stays in the list keeps their existing
        // fragment after a data change.
        return data[position].hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean = data.any { it.hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment {
        // toLong throws NumberFormatException if an entry is not a decimal number.
        val userId = data[position].toLong()
        val fragment = PPPersonalInfoFragment.newInstance(userId, fromType)
        // Records the hashCode of each created fragment; replaceData empties the list but does not
        // destroy any fragment.
        createdFragmentIds.add(fragment.hashCode().toLong())
        return fragment
    }

    fun replaceData(newData: ArrayList<String>) {
        data.clear()
        data.addAll(newData)
        createdFragmentIds.clear()
        notifyDataSetChanged()
    }
}
