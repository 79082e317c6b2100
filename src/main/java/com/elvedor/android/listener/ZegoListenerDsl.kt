/*
 * Provides builder-style extensions on ZegoLiveRoom. Each one creates a fresh callback adapter,
 * runs the caller's block on it to fill in handlers, and only then registers it, so the handlers
 * set in the block are in place before the room can use the adapter.
 */
package com.elvedor.android.listener

import com.zego.zegoliveroom.ZegoLiveRoom

fun ZegoLiveRoom.setZegoRoomCallbackDsl(
    init: IZegoRoomCallbackDsl.() -> Unit
) {
    val listener = IZegoRoomCallbackDsl()
    listener.init()
    this.setZegoRoomCallback(listener)
}

/** 推流消息回调 */
fun ZegoLiveRoom.setZegoLivePublisherCallbackDsl(
    init: IZegoLivePublisherCallbackDsl.() -> Unit
) {
    val listener = IZegoLivePublisherCallbackDsl()
    listener.init()
    this.setZegoLivePublisherCallback(listener)
}

/** 播流消息回调 */
fun ZegoLiveRoom.setZegoLivePlayerCallbackDsl(
    init: IZegoLivePlayerCallbackDsl.() -> Unit
) {
    val listener = IZegoLivePlayerCallbackDsl()
    listener.init()
    this.setZegoLivePlayerCallback(listener)
}
