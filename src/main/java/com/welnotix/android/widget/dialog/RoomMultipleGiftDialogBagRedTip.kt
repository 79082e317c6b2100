/*
 * Updates the bag badge on the gift dialog from the unread count kept in local storage.
 */
package com.welnotix.android.widget.dialog

import android.view.View
import com.welnotix.android.framework.storage.room.AppRoomSqlManager
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RoomMultipleGiftDialog.checkBagRedTip() {
    // The count is read on the caller's dispatcher, and only the view updates switch to Main. The
    // query therefore runs on whatever thread the calling coroutine uses.
    val unReadCount: Long = AppRoomSqlManager.sumUnLookCount()

    withContext(Dispatchers.Main) {

        // A count of zero or less hides the badge. Counts above 99 are capped in the text: 150
        // shows "99+", while 42 shows "42".
        if (unReadCount > 0L) {

            if (unReadCount > 99L) {
                findViewById<RoundTextView>(R.id.tvBagNumRedTip)?.text = "99+"
            } else {
                findViewById<RoundTextView>(R.id.tvBagNumRedTip)?.text = unReadCount.toString()
            }

            findViewById<RoundTextView>(R.id.tvBagNumRedTip)?.visibility = View.VISIBLE
        } else {
            findViewById<RoundTextView>(R.id.tvBagNumRedTip)?.visibility = View.GONE
        }

    }
}
