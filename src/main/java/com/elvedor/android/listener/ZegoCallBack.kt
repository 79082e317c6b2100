package com.elvedor.android.listener

import com.zego.zegoliveroom.entity.ZegoStreamInfo

/**
 * Room events the room product passes on to the live page.
 */
interface ZegoCallBack {

    /**
     * Streams were added or removed in the room; never called with an empty list.
     *
     * @param type the room's stream update type (added / deleted)
     */
    fun onStreamUpdated(type: Int, zegoStreamInfos: Array<out ZegoStreamInfo>, s: String?)
}
