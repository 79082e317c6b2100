/*
 * Helpers over cached followed-star data. They pick a random live room to enter, format
 * elapsed-time labels, tell whether a user is followed, and write live-state changes back into the
 * cached followed and recently viewed lists. Room selection prefers live followed rooms and falls
 * back to the cached plaza recommend and hot lists, returning 0 when nothing qualifies. The static
 * refresh flag is only stored and returned here, so the code that sets it and the code that reads
 * it must agree on when to reset it.
 */
package com.welnotix.android.utils;

import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.data.PlazaData;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 已关注使用的工具类
 */
public class FollowedStarUtils {
    /**
     * Java default is false until setNeedRefresh is called; the flag is shared by every caller in
     * the process.
     */
    private static boolean needRefresh;

    /**
     * Returns 0 when no candidate room is found, or when an exception is thrown before an id is
     * chosen, so callers must treat 0 as no room.
     */
    public static long getRandomLiveRoomId() {
        FavStarListResult favData = Cache.getFavStarList();
        boolean hasLive = false;
        long roomId = 0;
        List<FavStar.StarInfo> liveRooms = new ArrayList<>();
        if (favData != null && favData.getData() != null) {
            List<FavStar.StarInfo> starInfoList = favData.getData().getStarInfoList();
            for (int i = 0; i < starInfoList.size(); i++) {
                FavStar.Room room = starInfoList.get(i).getRoom();
                // 按直播间类型过滤
                boolean result = room.getExtension_type() == LiveCommonData.modeUnset || room.getExtension_type() == 0;
                // Only live rooms whose extension type is modeUnset or 0 become candidates;
                // hasLive records that at least one was collected, which decides whether the plaza
                // fallback runs.
                if (room.isLive() && result) {
                    liveRooms.add(starInfoList.get(i));
                    hasLive = true;
                }
            }
        }
        try {
            if (hasLive) {
                // 从liveRooms中随机选取一个直播间
                int arrayIndex = (int) (Math.random() * liveRooms.size());
                // Math.random() is in [0,1), so the floored index always falls in 0..size-1; for
                // example, with 3 rooms and 0.7 the product is 2.1, giving index 2.
                roomId = liveRooms.get(arrayIndex).getRoom().getId();
            } else {
                // 从广场推荐和热门直播间中选取
                PlazaData plazaData = Cache.getPlazaData();
                List<RoomListResult.Data> allLiveRooms = new ArrayList<>();
                List<RoomListResult.Data> list = new ArrayList<>();
                if (plazaData != null) {
                    // Recommend rooms are appended before hot rooms, and a room present in both
                    // lists is added twice, so it is twice as likely to be picked.
                    allLiveRooms.addAll(plazaData.getRecommandRoomList());
                    allLiveRooms.addAll(plazaData.getHotRoomList());
                    for (int i = 0; i < allLiveRooms.size(); i++) {
                        RoomListResult.Data data = allLiveRooms.get(i);
                        // 按直播间类型过滤
                        boolean result = data.getExtension_type() == LiveCommonData.modeUnset || data.getExtension_type() == 0;
                        // GM rooms are excluded here; the followed-room branch above makes no such
                        // check.
                        if (data.getIsLive() && !data.isGmRoom() && result) {
                            list.add(data);
                        }
                    }

                    if (list.size() > 0) {
                        // 随机选取一个直播间
                        int arrayIndex = (int) (Math.random() * list.size());
                        roomId = list.get(arrayIndex).getId();
                    }
                }
            }
        }catch (Exception e){
            // Any exception during the fallback or the pick is logged and swallowed, and roomId
            // keeps whatever value it had.
            LogUtils.logException("exceptionStackTrace", e, true);
        }
        return roomId;
    }

    /**
     * 时间显示
     */
    public static String getTimeAgoText(boolean isFollowed, long timeStamp) {
        String strTime = "";
        // The date is formatted before the timeStamp check and is used only to compare against
        // yesterday's date string.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(timeStamp);
        if (timeStamp > 0) {
            long now = System.currentTimeMillis();
            long time = now - timeStamp;

            // A non-positive timeStamp, or one at or after the current time, yields an empty
            // string.
            if (time > 0) {
                long minutes = time / 1000 / 60;
                // For followed stars the raw minute count is returned, skipping the yesterday,
                // hour and day buckets.
                if (isFollowed) {
                    return String.format("%d分钟前", minutes);
                }
                // The yesterday check runs before the minute buckets, so a time from late
                // yesterday shows 昨天 even if it was under an hour ago.
                if (date.equals(com.welnotix.android.sdk.lib.util.TimeUtils.getYesterdayString())) {
                    strTime = "昨天";
                } else if (minutes < 60) {
                    strTime = String.format("%d分钟前", minutes);
                } else if (60 <= minutes && 60 * 24 > minutes) {
                    strTime = String.format("%d小时前", minutes / 60);
                } else {
                    // The day count adds one to the whole days: 1500 minutes is 25 hours, 1 whole
                    // day, plus 1 gives 2天前.
                    strTime = String.format("%d天前", (minutes / 60) / 24 + 1);
                }
            }
        }
        return strTime;
    }

    /**
     * 最后开播时间显示
     */
    public static String getLastLiveText(boolean isFollowed, long timeStamp) {
        // Uses the same bucketing as getTimeAgoText with last-live prefixes; followed stars get
        // the live duration in minutes instead.
        String strTime = "";
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(timeStamp);
        if (timeStamp > 0) {
            long now = System.currentTimeMillis();
            long time = now - timeStamp;

            if (time > 0) {
                long minutes = time / 1000 / 60;
                if (isFollowed) {
                    return String.format("已开播: %d分钟", minutes);
                }
                if (date.equals(com.welnotix.android.sdk.lib.util.TimeUtils.getYesterdayString())) {
                    strTime = "最后开播: 昨天";
                } else if (minutes < 60) {
                    strTime = String.format("最后开播: %d分钟前", minutes);
                } else if (60 <= minutes && 60 * 24 > minutes) {
                    strTime = String.format("最后开播: %d小时前", minutes / 60);
                } else {
                    strTime = String.format("最后开播: %d天前", (minutes / 60) / 24 + 1);
                }
            }
        }
        return strTime;
    }

    /**
     * 是否需要刷新
     */
    public static boolean getNeedRefresh() {
        return needRefresh;
    }

    /**
     * 是否已关注
     */
    public static boolean isFollowedStar(long userId) {
        // The signed-in user's own id also counts as followed.
        return userId == UserUtils.getUserId() || AppUtils.getFavStarIds().contains(userId);
    }

    /**
     * 设置是否需要刷新
     */
    public static void setNeedRefresh(boolean needRefresh) {
        FollowedStarUtils.needRefresh = needRefresh;
    }

    /**
     * Sets the live flag in both cached lists. Followed entries are matched by room id, and
     * recently viewed entries by star id.
     */
    public static void updateStarLiveState(long starId, boolean isLive) {
        // 缓存已关注
        FavStarListResult favData = Cache.getFavStarList();
        if (favData != null) {
            List<FavStar.StarInfo> starInfoList = favData.getData().getStarInfoList();
            for (FavStar.StarInfo starInfo : starInfoList) {
                // Every followed entry whose room id matches is updated, not only the first one.
                if (starInfo.getRoom().getId() == starId) {
                    starInfo.getRoom().setIsLive(isLive);
                }
            }
        }

        // 缓存最近浏览
        RecentlyViewStarListResult recentlyViewStarList = Cache.getRecentlyViewStarList();
        if (recentlyViewStarList != null) {
            Iterator<RecentlyViewStarListResult.User> iterator = recentlyViewStarList.getUsers().iterator();
            while (iterator.hasNext()) {
                RecentlyViewStarListResult.User user = iterator.next();
                if (user.getStarId() == starId) {
                    user.setLive(isLive);
                    // Stops at the first matching recently viewed user, so any later duplicate
                    // keeps its old state.
                    return;
                }
            }
        }
    }

    /**
     * Does nothing when either the cached followed list or the given result is null.
     */
    public static void syncLiveStatus(RoomListResult roomListResult) {
        FavStarListResult favData = Cache.getFavStarList();
        if (favData == null || roomListResult == null) {
            return;
        }
        for (RoomListResult.Data data : roomListResult.getDataList()) {
            // The followed list is fetched again for each room, and each followed entry whose user
            // id equals the room data id gets its live flag and visitor count overwritten.
            List<FavStar.StarInfo> starInfoList = favData.getData().getStarInfoList();
            for (FavStar.StarInfo starInfo : starInfoList) {
                if (starInfo.getUser().getId() == data.getId()) {
                    starInfo.getRoom().setIsLive(data.getIsLive());
                    starInfo.getRoom().setVisitorCount(data.getRealVisitorCount());
                }
            }
        }
    }
}
