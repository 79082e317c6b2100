/*
 * Reads cached room list results from Cache under a key made of a fixed prefix plus the list
 * type's enum name. A null type, a missing entry or a cached object of another class all give
 * null.
 */
package com.welnotix.android.framework.utils;

import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.storage.cache.Cache;

/**
 * 各类房间列表的缓存结果
 */
public final class RoomResultUtils {

    private static final String KEY_PREFIX = "room_list_result_";

    private RoomResultUtils() {
    }

    /** 最近一次缓存的该类房间列表，没有时为 null */
    public static DataListResult getRoomListResult(RoomListType type) {
        if (type == null) {
            return null;
        }
        Object cached = Cache.getCachedObject(KEY_PREFIX + type.name());
        return cached instanceof DataListResult ? (DataListResult) cached : null;
    }
}
