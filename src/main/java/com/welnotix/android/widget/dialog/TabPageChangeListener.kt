/*
 * Keeps the dialog's selected gift in step with a gift pager's page changes. The first selection
 * event only sets the dialog's chooseDefaultFirstGift flag. Each later event selects the first
 * gift of the new page, but only when the dialog's current tab matches this pager's tab or is
 * empty.
 */
package com.welnotix.android.widget.dialog

import android.text.TextUtils
import androidx.viewpager.widget.ViewPager
import com.welnotix.android.activity.mobile.room.view.RoomMultipleGiftPager
import java.util.concurrent.CopyOnWriteArrayList

internal class TabPageChangeListener(
    private val pager: RoomMultipleGiftPager,
    private val dialog: RoomMultipleGiftDialog,
    private val tabViews: CopyOnWriteArrayList<*>
) :
    ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // The first selection only marks the default gift as chosen.
        //当前礼物底部选中礼物时，切换tab选中的礼物改为对应tab的第一个礼物
        if (!dialog.chooseDefaultFirstGift) {
            dialog.chooseDefaultFirstGift = true
        } else {
            // When the dialog's current tab names a different pager, the selection stays
            // unchanged.
            if (dialog.currentTabName == pager.tabName || TextUtils.isEmpty(dialog.currentTabName)) {
                // A null gift at index 0 leaves the selection unchanged.
                pager.getGiftAt(position, 0)?.apply {
                    dialog.setSelectGift(this)
                }
            }
        }
    }

    override fun onPageScrollStateChanged(pos: Int) {

    }

}
