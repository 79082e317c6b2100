package com.welnotix.android.utils

class Top3Item : ItemType {
    /**
     * The top-three row has item type 8.
     */
    override fun getItemType(): Int = 8
}
