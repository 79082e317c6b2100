/*
 * Lets a caller choose a view type for the item at a position.
 */
package com.welnotix.android.framework.utils.okhttp.utils

interface MultiTypeSupport<T> {
    fun getItemType(data: List<T?>?, position: Int): Int
}
