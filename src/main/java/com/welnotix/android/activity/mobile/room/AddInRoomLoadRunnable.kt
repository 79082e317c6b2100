/*
 * Starts playing the MP4 at url on the AnimView through Mp4Utils. The listener it builds calls the
 * supplied function from its first two callbacks and does nothing in the others.
 */
package com.welnotix.android.activity.mobile.room

import android.view.ViewGroup
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.utils.FetchData
import com.welnotix.android.framework.utils.MIAnimListener
import com.welnotix.android.framework.utils.Mp4Utils
import com.tencent.qgame.animplayer.AnimView

class AddInRoomLoadRunnable(
    private val group: ViewGroup,
    private val view: AnimView,
    private val data: FetchData,
    private val function: () -> Unit,
    private val manager: GiftTrackManager,
    private val model: Message.EnterRoomModel,
    private val url: String
) : Runnable {
    override fun run() {
        // The first lambda ignores its two arguments. Passing function again as the second
        // callback means either of those paths runs the same action.
        Mp4Utils.startPlayMp4WithUrl(url, view, data, MIAnimListener({ _, _ ->
            function()
        }, function, {
        }, { _, _ ->

        }, {
        }, { _ ->

        }, data))
    }
}
