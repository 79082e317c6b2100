/*
 * A callable completion action for the entry effect. Invoking it posts an AddInRoomHideRunnable,
 * which reads this object's mp4View, child and manager to tear the effect down.
 */
package com.welnotix.android.activity.mobile.room

import android.view.View
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.sdk.core.download.Manager
import com.tencent.qgame.animplayer.AnimView

class AddInRoomPostAction(
    val mp4View: AnimView?,
    val child: View,
    val manager: GiftTrackManager,
    val enterRoomModel: Message.EnterRoomModel,
    val mp4Url: String
) : () -> Unit {
    override fun invoke() {
        Manager.getInstance().postToMainThread(AddInRoomHideRunnable(this))
    }
}
