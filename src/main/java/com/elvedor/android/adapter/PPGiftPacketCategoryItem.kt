/*
 * Holds one gift category's id and name, plus a mutable selected flag.
 */
package com.elvedor.android.adapter

data class PPGiftPacketCategoryItem constructor(
    val categoryId: Int,
    val categoryName: String,
    var selected: Boolean,
)
