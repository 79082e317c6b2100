package com.welnotix.android.utils

class MoreItem : ItemType {
    /**
     * The "show more" row has item type 15.
     */
    override fun getItemType(): Int = 15
}
