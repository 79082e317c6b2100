/*
 * Holds one page of gifts from one category, plus its position fields.
 */
package com.elvedor.android.adapter

import com.welnotix.android.cloudapi.result.PPGiftItem

data class PPGiftPacketDialogPagerItem(
    val categoryId: Int,
    val categoryPagePosition: Int,
    val categoryPageSize: Int,
    val list: List<PPGiftItem>
)
