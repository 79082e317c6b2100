/*
 * Shows one page of gifts in a multi-room gift panel, identified by tabName and pageIndex. mData
 * holds the gifts, each row's view type is the gift's gift_type, and its stable id is its
 * position. bindRecyclerView attaches this adapter to the view and keeps a reference to it.
 * selectGift, clearChecked and notifyGiftChanged match gifts by id and tabName and redraw only the
 * rows whose state changes.
 */
package com.welnotix.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.activity.mobile.room.view.RoomMultipleGiftItemView
import com.welnotix.android.cloudapi.result.GiftListResult.Gift
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.zallevan.android.R

/**
 * 多房间礼物的Adapter
 */
class RoomMultipleGiftAdapte(tabName: String, pageIndex: Int) : BaseRecyclerViewAdapter() {

    var tabName = tabName
    var pageIndex = pageIndex
    var touchListener: OnGiftItemTouchListener? = null
    var recyclerView: UltimateRecyclerView? = null
    /**
     * Assigning a new list does not notify the view by itself.
     */
    var mData: List<Gift> = ArrayList()
    var webView: DX5WebView? = null;

    init {
        setHasStableIds(true)
    }


    fun bindRecyclerView(view: UltimateRecyclerView) {
        recyclerView = view
        view.setAdapter(this)
    }

    /**
     * Every matching row is redrawn, so repeated entries with the same id and tab all update.
     */
    fun notifyGiftChanged(_gift: Gift) {
        for ((index, value) in mData.withIndex()) {
            if (value.id == _gift.id && value.tabName == _gift.tabName) {
                notifyItemChanged(index)
            }
        }
    }

    override fun getAdapterItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        return mData[position].gift_type
    }

    /**
     * Each match calls the listener with this page's index and becomes checked. Other rows that
     * were checked are cleared, so afterwards only the matches are checked on this page.
     */
    fun selectGift(gift: Gift, listener: OnSelectListener) {
        for ((index, value) in mData.withIndex()) {
            if (value.id == gift.id && value.tabName == gift.tabName) {
                listener.onSelect(pageIndex)
                value.isChecked = true
                notifyItemChanged(index)
            } else if (value.isChecked) {
                value.isChecked = false
                notifyItemChanged(index)
            }
        }
    }

    fun clearChecked() {
        for ((index, value) in mData.withIndex()) {
            if (value.isChecked) {
                value.isChecked = false
                notifyItemChanged(index)
            }
        }
    }

    fun interface OnSelectListener {
        fun onSelect(pageIndex: Int)
    }

    fun interface OnGiftItemTouchListener {
        fun onItemTouch(adapter: RoomMultipleGiftAdapte, viewHolder: RecyclerView.ViewHolder, cuPosition: Int)
    }

    override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val holder = viewHolder as RoomMultipleGiftViewHolder
        val gift = mData[position]
        // The item view is looked up on every bind and gets the gift, this adapter, the holder,
        // the position and touchListener.
        val giftItemView = holder.itemView.findViewById<RoomMultipleGiftItemView>(R.id.roomGiftItemView)
        giftItemView.bind(gift, this, viewHolder, position, touchListener)
    }

    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(
                R.layout.room_multiple_gift_adapter_item, parent, false
            )
        return RoomMultipleGiftViewHolder(view)
    }

    /**
     * Ids equal positions, which stand in for the stable ids turned on in init.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * @return false
     */
    override fun isFullItem(type: Int): Boolean {
        return false
    }

    inner class RoomMultipleGiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
