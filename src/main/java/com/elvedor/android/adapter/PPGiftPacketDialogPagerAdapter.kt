/*
 * Lays out pages of gifts, up to eight per page, and highlights the one chosen gift.
 * setNewInstance replaces the pages and shows an empty layout when there are none. setSelectedGift
 * stores the choice and redraws all pages, so convert can compare each gift's id with it.
 * findByCategory maps a category id to the first page of that category.
 */
package com.elvedor.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.welnotix.android.cloudapi.result.PPGiftItem
import com.zallevan.android.R

class PPGiftPacketDialogPagerAdapter :
    BaseQuickAdapter<PPGiftPacketDialogPagerItem, PPGiftPacketDialogPagerViewHolder>(0) {

    override fun convert(holder: PPGiftPacketDialogPagerViewHolder, item: PPGiftPacketDialogPagerItem) {
        val pagerGifts = item.list
        holder.giftItemViews.forEachIndexed { index, giftView ->
            if (index < pagerGifts.size) {
                giftView.visibility = View.VISIBLE
                pagerGifts[index].run {
                    giftView.setItemData(this)
                    giftView.isSelected = id == selectedGift?.id
                }
            } else {
                giftView.visibility = View.INVISIBLE
            }
        }
    }

    private var selectedGift: PPGiftItem? = null

    override fun setNewInstance(list: MutableList<PPGiftPacketDialogPagerItem>?) {
        super.setNewInstance(list)
        if (list.isNullOrEmpty()) {
            setEmptyView(R.layout.layout_gift_empty_pp)
        }
    }

    fun setSelectedGift(data: PPGiftItem?) {
        this.selectedGift = data
        notifyDataSetChanged()
    }

    fun findByCategory(categoryId: Int): Pair<Int, PPGiftPacketDialogPagerItem> {
        var index = 0
        // Needs non-empty data because data[0] is read first. If no page matches, index stays 0
        // while item ends as the last page.
        var item: PPGiftPacketDialogPagerItem = data[0]
        for (i in 0 until data.size) {
            item = data[i]
            if (categoryId == item.categoryId) {
                index = i
                break
            }
        }
        return Pair(index, item)
    }

    /**
     * The superclass gets layout id 0, so the holder is built here from the pager page layout.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): PPGiftPacketDialogPagerViewHolder {
        val v = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.layout_gift_pager_pp_item, parent, false)
        return PPGiftPacketDialogPagerViewHolder(v)
    }
}
