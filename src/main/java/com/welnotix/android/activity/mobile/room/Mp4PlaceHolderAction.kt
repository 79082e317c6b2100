/*
 * Builds a callback that makes the animation view visible and starts the manager's MP4 animation,
 * for use as a queued action.
 */
package com.welnotix.android.activity.mobile.room

import android.view.View
import com.welnotix.android.framework.utils.FetchData
import com.welnotix.android.framework.utils.MIAnimListener
import com.tencent.qgame.animplayer.AnimView

class Mp4PlaceHolderAction(
    private val view: AnimView,
    private val manager: RoomGiftPlayManager,
    private val fetchData: FetchData,
    private val path: String,
    private val listener: MIAnimListener
) : () -> Unit {

    /**
     * Visibility is set before the start so the first frames draw on screen.
     */
    override fun invoke() {
        view.visibility = View.VISIBLE
        manager.startAnim(manager.mp4Type)
    }
}
