package com.welnotix.android.widget.friend;

/**
 * 私聊页右上角菜单项
 */
public enum FriendOptionsMenuItem {
    /** 进入主页 */
    ENTRY_ZONE,
    /** 关注 */
    FAV_STAR,
    /** 屏蔽开播提醒 */
    SHIELD_STAR_LIVE_MESSAGE,
    /** 打开开播提醒 */
    OPEN_STAR_LIVE_MESSAGE,
    /** 加好友 */
    ADD_FRIENDSHIP,
    /** 删除好友 */
    REMOVE_FRIENDSHIP,
    /** 拉黑 */
    ADD_TO_BLACK_LIST,
    /** 清除记录 */
    CLEAR_MESSAGE
}
