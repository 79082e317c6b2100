/*
 * Hosts one detail fragment per Photo in a ViewPager2, each created from photos by position.
 * setData replaces the list and bumps generation, which is packed into every item id, so ids from
 * the earlier list no longer pass containsItem and their fragments are dropped rather than reused.
 */
package com.elvedor.android.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import com.welnotix.android.cloudapi.data.Photo
import com.elvedor.android.fragment.PPVideoDetailFragment

class PPVideoAdapter(fragment: Fragment) :
    FragmentStateAdapter(fragment) {
    val tag = "RoomPager2Adapter"

    var photos = mutableListOf<Photo>()

    private var generation = 0L

    override fun getItemId(position: Int): Long {
        // Generation fills the high 32 bits and the position the low 32 bits; generation 2 at
        // position 5 gives (2 shl 32) or 5.
        return (generation shl 32) or position.toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        // True only for ids of the current generation whose position is still inside the list.
        return (itemId ushr 32) == generation && (itemId and 0xFFFFFFFFL) < photos.size
    }

    override fun onBindViewHolder(
        holder: FragmentViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {

        if (payloads.isEmpty()) {
            this.onBindViewHolder(holder, position)
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun createFragment(position: Int): Fragment {
        return PPVideoDetailFragment.createWithVideo(photos[position])
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    fun setData(list: ArrayList<Photo>) {
        photos.clear()
        photos.addAll(list)
        generation++
        notifyDataSetChanged()
    }
}
