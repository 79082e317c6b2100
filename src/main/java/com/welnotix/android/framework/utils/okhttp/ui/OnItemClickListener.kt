/*
 * Callback for a tap on the adapter row at position.
 */
package com.welnotix.android.framework.utils.okhttp.ui

import android.view.View

interface OnItemClickListener {
    fun onItemClick(view: View,position: Int)
}
