/*
 * Reacts to the outcome of a jump to a star's live room: on success it broadcasts
 * ISSUE_DISMISS_LIVE_RANK_DIALOG through DataChangeNotification and closes the user info dialog,
 * while failure and already-in-room do nothing.
 */
package com.welnotix.android.widget.dialog

import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey

internal class StarChatGoLiveRoomListener(
    private val owner: UserInfoDialogNew
) : ImProviderManager.GoLiveRoomListener {
    override fun jumpSuccess() {
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_DISMISS_LIVE_RANK_DIALOG)
        owner.dismiss()
    }

    override fun jumpFailed() {
    }

    override fun hasInRoom() {
    }
}
