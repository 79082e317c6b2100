package com.welnotix.android.fragment

/**
 * A child fragment of a tab that is told when its parent tab becomes visible or hidden.
 */
interface ParentVisibleCallback {

    fun onParentVisible(isVisible: Boolean)
}
