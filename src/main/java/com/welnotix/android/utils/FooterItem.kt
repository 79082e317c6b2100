/*
 * Footer row model reporting item type 11, with optional text.
 */
package com.welnotix.android.utils

class FooterItem : ItemType {
    override fun getItemType(): Int = 11
    var text: String? = null
}
