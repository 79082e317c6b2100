package com.elvedor.android.listener

import androidx.viewpager2.widget.ViewPager2

/**
 * The callback is configured before registration, so its lambdas apply from the first event.
 */
fun ViewPager2.registerOnPageChangeCallbackDls(
    init: CustomOnPageChangeCallback.() -> Unit
) {
    val listener = CustomOnPageChangeCallback()
    listener.init()
    this.registerOnPageChangeCallback(listener)
}

/**
 * Told by PPInputMessageView when its input panel collapses (after a send or when the keyboard
 * goes down), so the host can swap its bottom controls back in.
 */
interface InputPanelListener {
    fun hideInputPanel()
}
