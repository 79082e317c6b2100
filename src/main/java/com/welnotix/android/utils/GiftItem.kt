package com.welnotix.android.utils

import com.welnotix.android.cloudapi.data.GiftUserInterface
import com.welnotix.android.framework.modules.live.RoomGiftType

/**
 * 一条送礼：送给谁、送几个，以及送礼所在的房间类型
 *
 * @param user      送礼对象
 * @param count     礼物数量
 * @param roomType  房间类型
 */
class GiftItem(
    val user: GiftUserInterface,
    val count: Long,
    val roomType: RoomGiftType
)
