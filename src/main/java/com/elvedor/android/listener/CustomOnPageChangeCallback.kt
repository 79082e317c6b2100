/*
 * Sends each ViewPager2 page selection to one of two optional handlers, depending on whether a
 * user drag is in progress. Scroll-state changes set that flag, and onPageSelected reads it.
 */
package com.elvedor.android.listener

import androidx.viewpager2.widget.ViewPager2

class CustomOnPageChangeCallback : ViewPager2.OnPageChangeCallback() {
    var isDragging = false
    var scrollPageSelected: ((Int) -> Unit)? = null
    var tapPageSelected: ((Int) -> Unit)? = null

    fun setScrollPageSelectedListener(
            scrollPageSelected: ((Int) -> Unit)? = null
    ) {
        this.scrollPageSelected = scrollPageSelected
    }

    fun setTapPageSelectedListener(
            tapPageSelected: ((Int) -> Unit)? = null
    ) {
        this.tapPageSelected = tapPageSelected
    }

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        // The settling state is not handled, so the flag stays true from the start of a drag until
        // the pager is idle. A swipe that settles onto a new page therefore still goes to the
        // scroll handler.
        when (state) {
            ViewPager2.SCROLL_STATE_DRAGGING -> isDragging = true
            ViewPager2.SCROLL_STATE_IDLE -> isDragging = false
        }
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        if (isDragging) {
            scrollPageSelected?.invoke(position)
        } else {
            tapPageSelected?.invoke(position)
        }
    }
}
