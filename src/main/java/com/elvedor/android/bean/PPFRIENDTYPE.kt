/*
 * Defines the tab labels for the friend-finding and message sections, each pairing a title with a
 * position index that restarts at zero within each group.
 */
package com.elvedor.android.bean

/**
 * @数据描述 描述了交友和消息的分类模块
 */
enum class PPFRIENDTYPE(var title: String, var index: Int) {
    /**
     * 交友模块标签
     */
    FIND("发现", 0),
    CROSS("聊过", 1),
    HIGH("优质", 2),
    NEW_PEOPLE("新人", 3),

    /**
     * 发现
     */
    RECOMMEND("推荐", 0), NEW_PICK_STAR("新人", 1), SAME_CITY("附近", 2), CHATED("聊过的人", 3),


    /**
     * 交朋消息模块标签
     */
    MESSAGE_INTIMACY("intimacy", 0),
    /**
     * These titles match the field names of PPFriendsTabInfo.
     */
    MESSAGE_FRIENDS("friends", 1),
    MESSAGE_ATTENTION("follows", 2),
    MESSAGE_FANS("fans", 3)
}
