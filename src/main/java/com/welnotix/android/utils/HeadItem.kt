package com.welnotix.android.utils

class HeadItem : ItemType {
    /**
     * The head row (first page, header block) has item type 14.
     */
    override fun getItemType(): Int = 14
}
