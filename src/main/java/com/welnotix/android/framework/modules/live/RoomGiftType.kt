/*
 * Pairs each room mode value with the tag used for multi-person gifts; some different rooms share
 * a mode.
 */
package com.welnotix.android.framework.modules.live

enum class RoomGiftType(var mode: Int, var giftMultipleType: String) {
    // 单人直播间
    SINGLE_ROOM(singleRoomMode,  ""),
    // 多人直播间 公屏多人
    STAGE_ROOM(stageRoomMode, "stage"), //公屏
    INTERACT_ROOM(interactRoomMode, "stage"), // 私密
    // 多人直播间 深浩多人
    SHEN_HAO_ROOM(interactRoomMode, "bigr"),
    PK_ROOM(pkRoomMode, "multi_pk"),
    NONE(-1, "")
}
