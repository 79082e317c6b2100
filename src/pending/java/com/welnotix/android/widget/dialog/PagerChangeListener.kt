package com.welnotix.android.widget.dialog

import androidx.viewpager.widget.ViewPager
import com.welnotix.android.activity.mobile.room.view.RoomMultipleGiftPager

/**
 * Sub-page changes inside one gift tab of RoomMultipleGiftDialog: the first gift of the sub-page
 * turned to becomes the selected gift, as when a tab is turned to.
 */
internal class PagerChangeListener(
    private val page: RoomMultipleGiftPager,
    private val dialog: RoomMultipleGiftDialog,
    private val pageList: List<RoomMultipleGiftPager>
) : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Only the tab on screen changes the selection.
        if (pageList.indexOf(page) != dialog.currentPagePosition) return
        page.getGiftAt(position, 0)?.let { dialog.setSelectGift(it) }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
