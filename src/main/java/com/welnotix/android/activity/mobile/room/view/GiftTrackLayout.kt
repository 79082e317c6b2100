/*
 * Wraps the room gift-track area by inflating its layout and handing the inner RelativeLayout to a
 * GiftTrackManager. Height, clear and stop calls are forwarded to that manager, and each is
 * skipped while it is null.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.welnotix.android.activity.mobile.room.GiftTrackManager
import com.zallevan.android.R

class GiftTrackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var giftTrackManager: GiftTrackManager? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_room_gift, this)
        giftTrackManager = GiftTrackManager(findViewById<RelativeLayout>(R.id.giftLayout))
    }

    fun setTrackHeight(height: Int) {
        giftTrackManager?.updateLayoutMargins(height)
    }

    fun clearTracks() {
        giftTrackManager?.clearAll()
    }

    /**
     * Calls the manager's onDestroy but keeps the reference, so later calls still reach the same
     * manager.
     */
    fun stopTracks() {
        giftTrackManager?.onDestroy()
    }
}
