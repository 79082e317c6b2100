/*
 * Builds rank-list requests for each rank type and caches the last star or family result with its
 * save time. Values are stored under the type's key prefix followed by rankId. The time is stored
 * under that key plus TIME_SUFFIX. Star and family lists use the same key, so for a given type and
 * rankId only the last one saved is held.
 */
package com.welnotix.android.utils;

import com.welnotix.android.cloudapi.RankAPI;
import com.welnotix.android.cloudapi.result.FamilyRoomListResult;
import com.welnotix.android.cloudapi.result.StarRankListResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.request.Request;

/**
 * 排行榜：按榜单类型和时间维度（day/week/month...）请求，以及本地缓存最近一次的结果和时间，
 * 以便页面重建时先显示缓存、并据此决定是否刷新。
 */
public class StarRankCategoryUtils {

    /** Number of entries asked for per list. */
    private static final int RANK_COUNT = 50;
    private static final String TIME_SUFFIX = "_update_time";

    /** 对应榜单的请求 */
    public static Request<StarRankListResult> createStarRankRequest(Enums.StarRankType type, String rankId) {
        // Any type not listed here, including star ranks, gets the star rank request.
        switch (type) {
            case RANK_WEALTH_TOP:
                return RankAPI.getUserRankRequest(rankId, RANK_COUNT);
            case RANK_FEATHER_TOP:
                return RankAPI.getFeatherRankRequest(rankId, RANK_COUNT);
            case RANK_SONG_ORDER:
                return RankAPI.getSongRankRequest(rankId, RANK_COUNT);
            case RANK_LOVE_GROUP:
                return RankAPI.getIntimateRankRequest(rankId, RANK_COUNT);
            default:
                return RankAPI.getStarRankRequest(rankId, RANK_COUNT);
        }
    }

    public static StarRankListResult getCachedStarRankList(Enums.StarRankType type, String rankId) {
        // Gives null when nothing is cached for this key.
        return Cache.getCachedValueSafe(keyOf(type, rankId), null);
    }

    public static void cacheStarRankList(Enums.StarRankType type, String rankId, StarRankListResult result) {
        save(type, rankId, result);
    }

    public static FamilyRoomListResult getCachedFamilyRankList(Enums.StarRankType type, String rankId) {
        return Cache.getCachedValueSafe(keyOf(type, rankId), null);
    }

    public static void cacheFamilyRankList(Enums.StarRankType type, String rankId, FamilyRoomListResult result) {
        save(type, rankId, result);
    }

    /** 最近一次缓存的时间（毫秒），没有缓存时为0 */
    public static long getLastUpdateTime(Enums.StarRankType type, String rankId) {
        // If getKeyPrefix returns P and rankId is day, this reads the key Pday_update_time.
        Long time = Cache.getCachedValueSafe(keyOf(type, rankId) + TIME_SUFFIX, 0L);
        // Guards against the cache yielding null, so callers always get a number.
        return time == null ? 0L : time;
    }

    private static void save(Enums.StarRankType type, String rankId, Object result) {
        String key = keyOf(type, rankId);
        // The value is written first and then the timestamp, which comes from the clock at save
        // time and not from the response.
        Cache.saveObject(key, result);
        Cache.saveObject(key + TIME_SUFFIX, System.currentTimeMillis());
    }

    private static String keyOf(Enums.StarRankType type, String rankId) {
        return type.getKeyPrefix() + rankId;
    }
}
