/*
 * Builds the ordered identity icon key lists used by chat, gift and room-entry messages. The order
 * is read from PropertiesUtils.getIdentityIconList() once, on first use, through lazy delegates,
 * so later config changes are not seen. Both feed lists put the special keys first, then drop the
 * keys a message type does not use.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string

import com.welnotix.android.sdk.lib.util.PropertiesUtils

/**
 * 身份key
 */

private val iconKeys = listOf("operator",
        "cost_level",
        "admin",
        "guard",
        "rich_level",
        "new",
        "star",
        "noble_level",
        "enter_name",
        "guild",
        "mm_no",
        "vip",
        "family",
        "medal")

fun getIconKeys(): List<String> {
    return iconKeys
}

/**
 * 身份图标支持排序的id有效key
 */
private val supportSortDataLazy = lazy {
    val list = ArrayList<String>()
    // Config entries keep their order and any key not in iconKeys is dropped. Only a null config
    // falls back to the full iconKeys list; an empty config gives an empty list. Example:
    // [level{user:[rich_level, foo]}, guard] yields [rich_level, guard].
    PropertiesUtils.getIdentityIconList()?.let {
        for (orders in it) {
            // A "level" entry is not a key itself; its params.user entries are expanded in its
            // place, so one entry can add several keys.
            if (orders.key == "level") {
                orders.params?.let { params ->
                    params.user?.let { users ->
                        for (s in users) {
                            if (iconKeys.contains(s.key)) {
                                list.add(s.key)
                            }
                        }
                    }
                }
            } else {
                if (iconKeys.contains(orders.key)) {
                    list.add(orders.key)
                }
            }
        }
    } ?: list.addAll(iconKeys)
    list
}

/**
 * 身份图标支持排序的id有效key
 */
fun getSupportSortData(): List<String> {
    return supportSortDataLazy.value
}

private val specialKeys = listOf("platform", "is48NewUser")

fun getSpecialKeys(): List<String> {
    return specialKeys
}

/**
 * 提取出来的有效数据
 * 赠送礼物用
 */
private val feedGiftAndChatMsgLazy = lazy {
    (getSpecialKeys() + getSupportSortData()).filter { it != "enter_name" }
}

/**
 * 赠送礼物用
 */
fun getFeedGiftAndChatMsg(): List<String> {
    // With the example above this gives [platform, is48NewUser, rich_level, guard], since only
    // enter_name is removed.
    return feedGiftAndChatMsgLazy.value
}

/**
 * 提取出来的有效数据
 * 进入房间用
 */
private val feedEnterRoomMsgLazy = lazy {
    (getSpecialKeys() + getSupportSortData()).filter { it != "medal" && it != "vip" }
}

/**
 * 进入房间用
 */
fun getFeedEnterRoomMsg(): List<String> {
    return feedEnterRoomMsgLazy.value
}
