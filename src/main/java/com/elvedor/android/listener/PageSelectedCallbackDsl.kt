package com.elvedor.android.listener

import androidx.viewpager2.widget.ViewPager2

/**
 * Calls [listener] with the position of every newly selected page, whether it was chosen by
 * a swipe or set from code.
 */
fun ViewPager2.registerOnPageChangeCallbackDsl(listener: (Int) -> Unit) {
    this.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            listener(position)
        }
    })
}
