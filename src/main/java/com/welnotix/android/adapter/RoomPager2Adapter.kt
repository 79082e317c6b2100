/*
 * Backs a ViewPager2 with one BroadCastRoomDetailFragment per room entry in the mutable items
 * list. Callers change the list through setData, appendData, prependData or addHeaderAndFooter.
 * Each of these changes items in place, notifies the adapter and then passes only the new entries
 * to the empty onDataChanged hook. When useDiff is true, appending and prepending snapshot the old
 * list and let DiffUtil work out the updates; otherwise broad notifications are sent. Each page's
 * view type is its entry's extension_type, and binding and detach events are logged.
 */
package com.welnotix.android.adapter

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import com.welnotix.android.activity.mobile.room.BroadCastRoomDetailFragment
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.sdk.lib.util.LogUtils

class RoomPager2Adapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    val logTag = "RoomPager2Adapter"

    /**
     * Chooses between DiffUtil-based updates and broad notifications, but only in appendData and
     * prependData; setData and addHeaderAndFooter always refresh everything.
     */
    var useDiff: Boolean = false

    /**
     * The only source for item count, view type and fragment creation, so a prepend shifts every
     * existing index.
     */
    var items: MutableList<RoomListResult.Data> = mutableListOf()
    /**
     * oldList must be a copy taken before items changed; passing the live list as old would
     * compare it with itself and yield no updates.
     */
    private fun dispatchDiff(oldList: List<RoomListResult.Data>, newList: List<RoomListResult.Data>) {
        val calculateDiff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Identity needs both id and timestamp to match, so an entry whose timestamp
                // changed is reported as a removal plus an insertion.
                return oldList[oldItemPosition].id == newList[newItemPosition].id && oldList[oldItemPosition].timestamp == newList[newItemPosition].timestamp
            }

            override fun getOldListSize() =
                oldList.size


            override fun getNewListSize(): Int {
                return items.size
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Only xyStarId is compared, so changes in other fields of a matched entry are not
                // reported as content changes.
                return oldList[oldItemPosition].xyStarId == newList[newItemPosition].xyStarId
            }

        }, true)
        calculateDiff.dispatchUpdatesTo(this)
    }


    fun appendData(list: List<RoomListResult.Data>) {
        if (useDiff) {
            // The copy is needed because items is changed in place by the following addAll.
            val oldList = mutableListOf<RoomListResult.Data>()
            oldList.addAll(items)
            items.addAll(list)
            val newList = mutableListOf<RoomListResult.Data>()
            newList.addAll(items)
            dispatchDiff(oldList, items)
        } else {
            items.addAll(list)
            notifyDataSetChanged()
        }
        // The hook gets only the appended entries, not the whole list.
        onDataChanged(list)
    }

    fun prependData(list: List<RoomListResult.Data>) {
        if (useDiff) {
            val oldList = mutableListOf<RoomListResult.Data>()
            oldList.addAll(items)
            // New entries go in front in their own order, e.g. items [C, D] with list [A, B]
            // become [A, B, C, D].
            items.addAll(0, list)
            val newList = mutableListOf<RoomListResult.Data>()
            newList.addAll(items)
            dispatchDiff(oldList, newList)
        } else {
            val lastIndex = list.size - 1
            items.addAll(0, list)
            notifyItemRangeChanged(0, lastIndex)
        }
        onDataChanged(list)
    }

    fun setData(list: List<RoomListResult.Data>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
        onDataChanged(list)
    }

    /**
     * Empty hook, called after each data change with only the entries just added.
     */
    fun onDataChanged(list: List<RoomListResult.Data>) {

    }

    /**
     * Head entries go in front and foot entries at the end, e.g. items [B] with head [A] and foot
     * [C] give [A, B, C]; the hook then runs once per list.
     */
    fun addHeaderAndFooter(headlist: List<RoomListResult.Data>, footList: List<RoomListResult.Data>) {
        items.addAll(0, headlist)
        items.addAll(footList)
        notifyDataSetChanged()
        onDataChanged(headlist)
        onDataChanged(footList)
    }

    /**
     * position must lie within items; the fragment is built from the entry currently at that
     * index.
     */
    override fun createFragment(position: Int): Fragment {
        LogUtils.info(logTag, "createFragment:${position}   ${items[position]}")
        return BroadCastRoomDetailFragment.newInstance(items[position])
    }

    override fun getItemCount(): Int = items.size
    override fun getItemViewType(position: Int): Int = items[position].extension_type
    /**
     * An empty payload list triggers a full bind through the two-argument overload, and the
     * superclass is still called with the payloads afterwards.
     */
    override fun onBindViewHolder(holder: FragmentViewHolder, position: Int, payloads: MutableList<Any>) {
        LogUtils.info(logTag, "onBindViewHolder:${position}   ${items[position]}")
        if (payloads.isEmpty())
            onBindViewHolder(holder, position)
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onViewDetachedFromWindow(holder: FragmentViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // adapterPosition is -1 (NO_POSITION) when the holder's item is no longer in the adapter.
        LogUtils.info(logTag, "onViewDetachedFromWindow:${holder.adapterPosition}")
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        LogUtils.info(logTag, "onDetachedFromRecyclerView")

    }
}
