/*
 * Privilege checks for the gift bottom bar: any positive type counts as privileged, and
 * canSendPrivilegedGift reports whether the guard data fails that privilege.
 */
@file:JvmName("RoomGiftMultipleBottomViewKt")

package com.welnotix.android.activity.mobile.room.view

import com.welnotix.android.framework.modules.live.LiveCommonData

fun hasPrivilegeType(type: Int): Boolean {
    return type > 0
}

/**
 * 佩戴某种守护条件下   判断房间内守护是否能有资格送礼物
 * @return true 表示不满足该特权条件
 */
fun canSendPrivilegedGift(type: Int, roomid: Long, level: Int): Boolean {
    var canSend = true
    // In room mode, each love-group item for the anchor id is scanned. Otherwise the single guard
    // result is used. Type 3 needs membership and type 2 a positive type or level, and both need a
    // level at or above the one given.
    if (LiveCommonData.isRoomModeActive()) {
        val result = LiveCommonData.getLoveGroupInfo()
        result?.items?.apply {
            for (guardInRoomData in this) {
                if (guardInRoomData.anchorId == roomid && (type == 3 && guardInRoomData.isMember && guardInRoomData.loveGroupLevel >= level
                            || type == 2 && guardInRoomData.type > 0 && guardInRoomData.loveGroupLevel >= level)) {
                    canSend = false
                }
            }
        }
    } else
        LiveCommonData.getLoveGuardResult()?.let {
            canSend = !(type == 3 && it.is_member && it.love_group_level >= level
                    || type == 2 && it.level > 0 && it.love_group_level >= level)
        }
    return canSend
}
