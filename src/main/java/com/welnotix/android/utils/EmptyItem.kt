package com.welnotix.android.utils

class EmptyItem : ItemType {
    /**
     * A ranked slot without a user has item type 10; it shows only its rank.
     */
    override fun getItemType(): Int = 10
}
