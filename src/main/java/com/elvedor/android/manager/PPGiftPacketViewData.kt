/*
 * Holds a category item list and a pager item list together as one value compared by content.
 */
package com.elvedor.android.manager

import com.elvedor.android.adapter.PPGiftPacketCategoryItem
import com.elvedor.android.adapter.PPGiftPacketDialogPagerItem

data class PPGiftPacketViewData(val categoryList: List<PPGiftPacketCategoryItem>, val pagerList: List<PPGiftPacketDialogPagerItem>)
