/*
 * Exposes the room id, host nickname, host picture and official-room flag for any implementing
 * type.
 */
package com.welnotix.android.cloudapi.result;

/**
 * 可以进入的直播间（推荐、广告、关注的主播等），给新手红包和任务引导跳转用
 */
public interface LiveRoomInfo {

    long getLiveRoomId();

    String getLiveUserNickname();

    String getLiveUserPic();

    /**
     * 是否是官方直播间
     */
    boolean isGmRoom();
}
