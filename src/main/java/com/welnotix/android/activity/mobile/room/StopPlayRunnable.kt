package com.welnotix.android.activity.mobile.room

import com.welnotix.android.cloudapi.data.SwfInfo

internal class StopPlayRunnable(
    private val info: SwfInfo,
    private val manager: RoomGiftPlayManager
) : Runnable {

    override fun run() {
        // Ends the gift's animation through the manager when this runs.
        manager.stopAnim()
    }
}
