/*
 * Callback for a long press on a row, returning a Boolean.
 */
package com.welnotix.android.framework.utils.okhttp.ui

import android.view.View

interface OnItemLongClickListener {
    fun onItemLongClick(view: View?, position: Int): Boolean
}
