package com.welnotix.android.activity.im.provider

import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey

/**
 * Jump from a tapped star help message: a jump that went through closes the IM page; the other outcomes
 * keep it open.
 */
internal class MemeStarHelpItemClickListener : ImProviderManager.GoLiveRoomListener {

    override fun jumpSuccess() {
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_IMPAGE)
    }

    override fun jumpFailed() {
    }

    override fun hasInRoom() {
    }
}
