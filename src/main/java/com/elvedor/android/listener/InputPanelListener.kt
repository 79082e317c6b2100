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
