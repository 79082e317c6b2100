/*
 * Pages through rooms in a ViewPager2, creating a detail fragment for each position from the room
 * at that index. The item count follows the rooms list, but assigning a new list does not notify
 * the pager.
 */
package com.welnotix.android.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder

import com.welnotix.android.activity.mobile.room.BroadCastRoomDetailFragment
import com.welnotix.android.cloudapi.result.RoomListResult

class ScollAllRoomAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    val tag = "ScollAllRoomAdapter"

    override fun onBindViewHolder(
        holder: FragmentViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun createFragment(position: Int): Fragment {
        // position must be a valid index into rooms.
        return BroadCastRoomDetailFragment.newInstance(rooms[position])
    }

    override fun getItemCount(): Int {
        return rooms.size
    }

    var rooms : List<RoomListResult.Data> = ArrayList()
}
