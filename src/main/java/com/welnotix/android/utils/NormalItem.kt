package com.welnotix.android.utils

class NormalItem : ItemType {
    /**
     * Normal rows have item type 6.
     */
    override fun getItemType(): Int = 6
}
