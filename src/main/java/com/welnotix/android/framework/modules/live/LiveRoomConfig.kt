package com.welnotix.android.framework.modules.live

import com.welnotix.android.cloudapi.result.BigrRoomItemResult

/**
 * 直播间配置文件
 */

val playLiveTag: String = "play_live"
val giftTag: String = "gift"
val lianmaiTag: String = "lianmai_v3"
val multiScrollTag: String = "multi_scroll"
// liveRoomMode 直播间的类型: single单人，multi多人
var liveRoomMode : Int = LiveCommonData.modeUnset
var bigrRoomItem: BigrRoomItemResult? = null
// 是否多人直播间 还是单人直播间 liveRoomMode
val singleRoomMode: Int = 1
val stageRoomMode: Int = 2
/**
 * Gift types reuse the numbers 1 and 2 of the room modes, so the two sets must be kept apart.
 */
val soloGiftType: Int = 1
val groupGiftType: Int = 2
val interactRoomMode : Int = 3
val pkRoomMode: Int = 4

/**
 * Extension type of the room the user last started (LiveCommonData.ROOM_EXTENSION_TYPE for an
 * extension room); modeUnset when none.
 */
var extensionType: Int = LiveCommonData.modeUnset

/**
 * The big room to reopen for an extension room: bigrRoomItem, or an empty result when none is
 * stored.
 */
val roomInfo: BigrRoomItemResult
    get() = bigrRoomItem ?: BigrRoomItemResult()
