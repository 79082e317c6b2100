/*
 * Process-wide singleton that keeps the star dynamics feed loaded page by page, plus a map from
 * star id to live room id. setRoomList fills the map and mergeDynamicData copies a room id onto
 * each incoming item. The room list must therefore be set before a page is merged for that page to
 * be marked. Items merged earlier are not updated when the room list changes. All access to the
 * list and map is synchronized.
 */
package com.welnotix.android.utils;

import com.welnotix.android.cloudapi.result.RoomItemListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarDynamicInfoResult;
import com.welnotix.android.cloudapi.result.StarDynamicResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主播动态（西瓜圈）的数据：列表页加载的动态在这里汇总，详情页按位置取；
 * 动态所属主播正在直播时，记下其直播间号，用于显示“直播中”和进入直播间。
 */
public class StarDynamicDataHelper {

    private static final StarDynamicDataHelper INSTANCE = new StarDynamicDataHelper();

    private final List<StarDynamicResult.DynamicData> dynamicList = new ArrayList<>();
    /** Live room id of each live star, by star id. */
    private final Map<Long, Long> liveRooms = new HashMap<>();
    private StarDynamicInfoResult.DynamicData shareData;

    public static StarDynamicDataHelper getInstance() {
        return INSTANCE;
    }

    private StarDynamicDataHelper() {
    }

    /** 当前直播中的房间（用于标记动态的主播是否在播） */
    public synchronized void setRoomList(RoomItemListResult result) {
        // Cleared before the null check, so a null result leaves no stars marked live.
        liveRooms.clear();
        if (result == null) {
            return;
        }
        for (RoomListResult.Data room : result.getDataList()) {
            if (room.getIsLive()) {
                liveRooms.put(room.getXyStarId(), room.getId());
            }
        }
    }

    /**
     * 并入新一页动态：刷新时替换，加载更多时追加（已有的同一条动态不重复）。
     *
     * @return 全部动态
     */
    public synchronized List<StarDynamicResult.DynamicData> mergeDynamicData(List<StarDynamicResult.DynamicData> items,
                                                                          boolean append) {
        if (!append) {
            dynamicList.clear();
        }
        if (items != null) {
            for (StarDynamicResult.DynamicData data : items) {
                // The room id is set on the incoming object even when it turns out to be a
                // duplicate and is not added.
                Long roomId = liveRooms.get(data.getStarId());
                if (roomId != null) {
                    data.setRoomId(String.valueOf(roomId));
                }
                // The duplicate check scans the whole list for each item. An item whose id is null
                // never counts as present, so it is always added.
                if (!containsId(data.getId())) {
                    dynamicList.add(data);
                }
            }
        }
        // A new list is returned, so callers can change it without touching the stored list. The
        // item objects themselves are shared.
        return new ArrayList<>(dynamicList);
    }

    /** 某个位置的动态，越界时为null */
    public synchronized StarDynamicResult.DynamicData getDynamicData(int position) {
        // Positions outside the range, including negative ones, give null instead of throwing.
        return position >= 0 && position < dynamicList.size() ? dynamicList.get(position) : null;
    }

    /** 正在分享的动态 */
    public void setShareData(StarDynamicInfoResult.DynamicData data) {
        this.shareData = data;
    }

    private boolean containsId(String id) {
        for (StarDynamicResult.DynamicData data : dynamicList) {
            if (id != null && id.equals(data.getId())) {
                return true;
            }
        }
        return false;
    }
}
