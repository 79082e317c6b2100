/*
 * Shows a row of category tabs and keeps one marked as selected through each item's selected flag.
 * Callers pick a tab by position or by category id; both rewrite the flags and then redraw every
 * row, so convert only reads the flag.
 */
package com.elvedor.android.adapter

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zallevan.android.R

class PPGiftPacketDialogCategoryAdapter :
    BaseQuickAdapter<PPGiftPacketCategoryItem, BaseViewHolder>(R.layout.layout_gift_packet_category_item, null) {
    override fun convert(holder: BaseViewHolder, item: PPGiftPacketCategoryItem) {

        (holder.getView<TextView>(R.id.tvCategoryName)).run {
            text = item.categoryName
            // Selected tabs use opaque white at 16sp; the others use half-transparent white at
            // 14sp.
            if (item.selected) {
                setTextColor(Color.WHITE)
                textSize = 16f
            } else {
                setTextColor(Color.parseColor("#80FFFFFF"))
                textSize = 14f
            }
        }
    }

    fun setSelectedPosition(position: Int) {
        // Returns early if the target is already selected; an out-of-range position falls through
        // and clears every flag.
        if (position >= 0 && data.size > position && data[position].selected) {
            return
        }
        data.forEachIndexed { index, ppGiftPacketCategoryItem ->
            ppGiftPacketCategoryItem.selected = index == position
        }
        notifyDataSetChanged()
    }

    fun selectCategory(categoryId: Int) {
        var isDirty = false
        for (it in data) {
            if (categoryId == it.categoryId) {
                // isDirty depends only on the item whose id matches; if no id matches, every flag
                // is cleared but no redraw happens.
                isDirty = !it.selected
                // already selected: stop without refreshing
                if (!isDirty) {
                    break
                }
            }
            it.selected = categoryId == it.categoryId
        }
        if (isDirty) {
            notifyDataSetChanged()
        }
    }
}
