/*
 * List entry holding an optional title that always reports item type 12.
 */
package com.welnotix.android.utils

class TitleItem : ItemType {
    override fun getItemType(): Int {
        return 12
    }

    var title: String? = null
}
