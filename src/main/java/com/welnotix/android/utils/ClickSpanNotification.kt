/*
 * Single-method callback invoked with the view whose text span was clicked.
 */
package com.welnotix.android.utils

import android.view.View

fun interface ClickSpanNotification {
    fun onSpanClick(widget: View)
}
