/*
 * Wraps a gift so the manager can play it later, such as when posted to a handler.
 */
package com.welnotix.android.activity.mobile.room

import com.welnotix.android.cloudapi.data.SwfInfo

internal class OnDataChangedPlayRunnable(
    private val info: SwfInfo,
    private val manager: RoomGiftPlayManager
) : Runnable {

    override fun run() {
        manager.playGift(info)
    }
}
