/*
 * Hides the entry animation view, detaches the child from the enter-room track, then hides the
 * track itself.
 */
package com.welnotix.android.activity.mobile.room

import android.view.View

class AddInRoomHideRunnable(private val owner: AddInRoomPostAction) : Runnable {
    override fun run() {
        owner.mp4View?.visibility = View.GONE
        owner.manager.enterRoomTrack?.removeView(owner.child)
        owner.manager.enterRoomTrack?.visibility = View.GONE
    }
}
