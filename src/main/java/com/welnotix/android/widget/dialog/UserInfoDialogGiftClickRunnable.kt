/*
 * Runs after the gift click delay. It builds a gift target from the selected user and the live
 * friend list, then sends two notifications: one to close the live rank dialog and one carrying
 * the target under SELECT_SEND_GIFT.
 */
package com.welnotix.android.widget.dialog

import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.AudienceUtils

internal class UserInfoDialogGiftClickRunnable(private val owner: UserInfoDialogGiftClickListener) : Runnable {

    override fun run() {
        val to = AudienceUtils.buildTo(
            owner.owner.`mSelectedUserInfo`,
            LiveCommonData.getFriendList()
        )
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_DISMISS_LIVE_RANK_DIALOG)
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT, to)
        // The user-info dialog is dismissed last, after the selected user has been read and both
        // notifications have gone out.
        owner.owner.dismiss()
    }
}
