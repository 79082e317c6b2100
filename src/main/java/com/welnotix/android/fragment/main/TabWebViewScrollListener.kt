/*
 * Callbacks for when a tab is shown or dismissed.
 */
package com.welnotix.android.fragment.main

interface TabWebViewScrollListener {
    fun onTabShow()
    fun onTabDismiss()
}
