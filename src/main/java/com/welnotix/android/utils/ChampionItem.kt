package com.welnotix.android.utils

class ChampionItem : ItemType {
    /**
     * The champion row of the last period has item type 7.
     */
    override fun getItemType(): Int = 7
}
