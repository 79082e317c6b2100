/*
 * Enumerates the room-list categories: home columns and labels, recommendations and star tiers.
 */
package com.welnotix.android.framework.modules.rank;

/**
 * 房间列表的类别（首页各栏目、标签、推荐等）
 */
public enum RoomListType {
    ALL,
    LATEST,
    NEW,
    RECOMMEND,
    RECOMMEND_STAR,
    NEW_STAR_RECOMMEND,
    SUPER_STAR,
    GIANT_STAR,
    BRIGHT_STAR,
    MOBILE_STAR,
    AUDIO_ROOM,
    GUESS_FAVORITE_STAR,
    HOME_BANNER,
    HOME_CATEGORY,
    HOME_LABLE,
    HOME_BOTTOM_LABLE,
    TREND_LABLE,
    XGL_HOTTAB
}
