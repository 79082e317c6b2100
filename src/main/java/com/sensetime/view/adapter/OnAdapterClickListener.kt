/*
 * Callback that receives the clicked view and the adapter position of its row.
 */
package com.sensetime.view.adapter

import android.view.View

fun interface OnAdapterClickListener {
    fun onItemClick(v: View?, position: Int)
}
