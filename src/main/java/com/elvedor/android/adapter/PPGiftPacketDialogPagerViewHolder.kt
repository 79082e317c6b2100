/*
 * Looks up the eight gift slots of a page once, when the holder is created, so binding can reach
 * them by index.
 */
package com.elvedor.android.adapter

import android.view.View

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvedor.android.view.PPGiftItemView
import com.zallevan.android.R

class PPGiftPacketDialogPagerViewHolder(root: View) : BaseViewHolder(root) {
    /**
     * List order decides which slot shows each gift: indexes 0–3 are gift_item_11 to 14, and
     * indexes 4–7 are gift_item_21 to 24.
     */
    val giftItemViews = listOf<PPGiftItemView>(
        root.findViewById(R.id.gift_item_11),
        root.findViewById(R.id.gift_item_12),
        root.findViewById(R.id.gift_item_13),
        root.findViewById(R.id.gift_item_14),
        root.findViewById(R.id.gift_item_21),
        root.findViewById(R.id.gift_item_22),
        root.findViewById(R.id.gift_item_23),
        root.findViewById(R.id.gift_item_24),
    )
}
