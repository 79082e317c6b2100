/*
 * Requests pages of family lists from FamilyAPI and caches the last result of each list type, with
 * the time it was stored. The cache keys are built from the enum constant's name: "family_list_" +
 * name holds the result and the same key + "_time" holds the timestamp in milliseconds. The merge
 * methods fold a freshly loaded star, member or topic list into a cached one in place, with the
 * fresh items first.
 */
package com.welnotix.android.utils;

import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.FamilyListResult;
import com.welnotix.android.cloudapi.result.FamilyMemberListResult;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.cloudapi.result.FamilyTopicListResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.request.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 家族列表的请求与本地缓存，以及家族详情中各列表刷新时与缓存的合并
 */
public class FamilyUtils {

    private static final String LIST_KEY_PREFIX = "family_list_";
    private static final String TIME_SUFFIX = "_time";
    /** Sort order passed with every family list request: the server's default. */
    private static final int DEFAULT_SORT = 0;

    /** 请求某类家族列表的一页 */
    public static Request<FamilyListResult> fetchFamilyList(Enums.FamilyListType type, int pageIndex, int pageSize) {
        return FamilyAPI.listFamilies(pageIndex, pageSize, type.getRequestType(), DEFAULT_SORT);
    }

    /** 缓存某类家族列表，并记下缓存时间 */
    public static void cacheFamilyList(Enums.FamilyListType type, FamilyListResult result) {
        // The result and its time are written as two separate entries, and nothing here ties them
        // together.
        Cache.saveObject(LIST_KEY_PREFIX + type.name(), result);
        Cache.saveObject(LIST_KEY_PREFIX + type.name() + TIME_SUFFIX, System.currentTimeMillis());
    }

    public static FamilyListResult getCachedFamilyList(Enums.FamilyListType type) {
        return Cache.getCachedValueSafe(LIST_KEY_PREFIX + type.name(), null);
    }

    /** 缓存时间（毫秒），没有缓存时为0 */
    public static long getCacheTime(Enums.FamilyListType type) {
        // The 0L default covers "never cached". The null check covers a stored value that comes
        // back null.
        Long time = Cache.getCachedValueSafe(LIST_KEY_PREFIX + type.name() + TIME_SUFFIX, 0L);
        return time == null ? 0L : time;
    }

    /** 刷新得到的家族主播并入缓存的列表：新数据在前，缓存中其余的排在后面 */
    public static void mergeStarList(FamilyStarListResult cached, FamilyStarListResult fresh) {
        mergeInto(cached, fresh);
    }

    public static void mergeMemberList(FamilyMemberListResult cached, FamilyMemberListResult fresh) {
        mergeInto(cached, fresh);
    }

    public static void mergeTopicList(FamilyTopicListResult cached, FamilyTopicListResult fresh) {
        mergeInto(cached, fresh);
    }

    /**
     * Updates cached in place. When either argument is null, nothing changes.
     */
    private static <T> void mergeInto(DataListResult<T> cached, DataListResult<T> fresh) {
        if (cached == null || fresh == null) {
            return;
        }
        // Fresh items come first, in their own order. Example: fresh [B, D] and cached [A, B, C]
        // give [B, D, A, C].
        List<T> merged = new ArrayList<>(fresh.getDataList());
        for (T item : cached.getDataList()) {
            // contains uses equals, so whether two items count as the same depends on the item
            // class's equals. The scan is quadratic in the list sizes.
            if (!merged.contains(item)) {
                merged.add(item);
            }
        }
        cached.setDataList(merged);
    }
}
