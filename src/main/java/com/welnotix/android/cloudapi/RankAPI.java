/*
 * Builds GET requests for ranking lists. Most go to APIConfig.getApiUrl() under rank paths whose
 * name joins a list type to a time range. The two week-star pages go to
 * APIConfig.getCryoliteApiV1Url() instead. The feather, song, star, user and intimacy builders
 * first pass the range through validateRange, which throws IllegalArgumentException for anything
 * other than hour, day, week, month or total. getFamilyRankRequest skips that check and only
 * distinguishes week from everything else.
 */
package com.welnotix.android.cloudapi;

import android.text.TextUtils;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.FamilyRoomListResult;
import com.welnotix.android.cloudapi.result.RankPageResult;
import com.welnotix.android.cloudapi.result.StarRankListResult;
import com.welnotix.android.cloudapi.result.WeekGiftRankResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

public final class RankAPI {
    /**
     * getIntimateRankRequest is the only method that sends this query name. The family builder
     * sends its count as size instead.
     */
    private static final String limitParam = "limit";
    public static final String rangeHour = "hour";
    public static final String rangeDay = "day";
    public static final String rangeWeek = "week";
    /**
     * validateRange does not accept this value, so passing it to the feather, song, star, user or
     * intimacy builders throws. getFamilyRankRequest accepts it and maps it to
     * rank/last_family_rank.
     */
    public static final String rangeLastWeek = "last_week";
    public static final String rangeMonth = "month";
    public static final String rangeTotal = "total";
    private static final String rankPath = "rank";

    /**
     * The builders here take their count or limit from the caller, not from this constant.
     */
    public static final int rankLimit = 99;
    private static final String todayIntimatePath = "lovegrouprank/today_intimate";

    private static final String allIntimatePath = "lovegrouprank/all_intimate";
    private static final String weekIntimatePath = "lovegrouprank/week_intimate";
    private static final String monthIntimatePath = "lovegrouprank/month_intimate";
    private static final String latestGiftRankPath = "gift_rank/latest.js";
    private static final String versionParam = "v";
    /**
     * 获取排行榜汇总页
     * @return 排行榜汇总
     */
    public static Request<RankPageResult> getAllRankRequest() {
        // A fixed request with no parameters: path rank/all_rank followed by the segment 3.
        return new GetMethodRequest<RankPageResult>(RankPageResult.class, APIConfig.getApiUrl(), "rank/all_rank").addPath("3");
    }

    private static void validateRange(String rangeId)
    {
        // equals is called on the constants, so a null rangeId matches none of them and ends in
        // the IllegalArgumentException rather than a NullPointerException. The empty block means a
        // valid range simply returns.
        if (rangeHour.equals(rangeId)
                || rangeDay.equals(rangeId)
                || rangeWeek.equals(rangeId)
                || rangeMonth.equals(rangeId)
                || rangeTotal.equals(rangeId))
        {

        }
        else
        {
            throw new IllegalArgumentException("rangeId must be RANGE_HOUR_ID, RANGE_DAY_ID, RANGE_WEEK_ID, RANGE_MONTH_ID, RANGE_TOTAL_ID");
        }
    }

    /**
     * 获取家族排行榜
     * @param rangeId 取值为全局常量中的时间维度取值
     * @param limit 返回条数
     * @return 家族排行榜
     */
    public static Request<FamilyRoomListResult> getFamilyRankRequest(String rangeId, int limit) {
        String bodyPath;
        // No validateRange call here, and equals is called on rangeId itself, so null throws a
        // NullPointerException. Only week selects rank/family_rank; every other value, including
        // last_week or day, selects rank/last_family_rank.
        if(rangeId.equals(rangeWeek))
            bodyPath = "rank/family_rank";
        else
            bodyPath = "rank/last_family_rank";
        // The count is sent as query parameter size. For example, week with 20 gives
        // rank/family_rank with size=20.
        return new GetMethodRequest<FamilyRoomListResult>(FamilyRoomListResult.class, APIConfig.getApiUrl(), bodyPath).addQueryParam("size", limit);
    }

    /**
     * 获取羽毛排行榜
     * @param rangeId 取值为全局常量中的时间维度取值
     * @param count 返回条数
     * @return 羽毛排行榜
     */
    public static Request<StarRankListResult> getFeatherRankRequest(String rangeId, int count) {
        validateRange(rangeId);
        // Example: rangeId day with count 10 adds the segments feather_day and then 10 after rank.
        return new GetMethodRequest<StarRankListResult>(StarRankListResult.class, APIConfig.getApiUrl(), "rank")
                .addPath("feather_" + rangeId)
                .addPath(count);
    }

    /**
     * 获取周星榜本周榜
     * @return 周榜
     */
    public static Request<WeekGiftRankResult> getWeekStarRankPageRequest() {
        // Differs from getLastWeekStarRankPageRequest only in the week query value: 0 here, -1
        // there.
        return new GetMethodRequest<WeekGiftRankResult>(WeekGiftRankResult.class, APIConfig.getCryoliteApiV1Url(), "week-star").addPath("rank-page").addQueryParam("week", 0);
    }

    /**
     * 获取周星榜上周榜
     * @return 周榜
     */
    public static Request<WeekGiftRankResult> getLastWeekStarRankPageRequest() {
        return new GetMethodRequest<WeekGiftRankResult>(WeekGiftRankResult.class, APIConfig.getCryoliteApiV1Url(), "week-star").addPath("rank-page").addQueryParam("week", -1);
    }

    /**
     * 亲密度榜
     */
    public static Request<StarRankListResult> getIntimateRankRequest(String rangeId, int limit) {
        String bodyPath = allIntimatePath;
        // Validation runs first, so a null or empty rangeId throws IllegalArgumentException before
        // any path is chosen.
        validateRange(rangeId);

        // hour and total pass validation but match none of the branches, so they keep
        // allIntimatePath. For example, hour with limit 50 requests lovegrouprank/all_intimate
        // with limit=50.
        if (TextUtils.isEmpty(rangeId)) {
            bodyPath = allIntimatePath;
        } else if (rangeDay.equals(rangeId)) {
            bodyPath = todayIntimatePath;
        } else if (rangeWeek.equals(rangeId)) {
            bodyPath = weekIntimatePath;
        } else if (rangeMonth.equals(rangeId)) {
            bodyPath = monthIntimatePath;
        }
        return new GetMethodRequest<StarRankListResult>(StarRankListResult.class, APIConfig.getApiUrl(), bodyPath).addQueryParam(limitParam, limit);
    }

    /**
     * 获取点歌排行榜
     * @param rangeId 取值为全局常量中的时间维度取值
     * @param count 返回条数
     * @return 点歌排行榜
     */
    public static Request<StarRankListResult> getSongRankRequest(String rangeId, int count) {
        validateRange(rangeId);
        // Same shape as the feather builder with prefix song_. Example: total with 30 adds
        // song_total then 30.
        return new GetMethodRequest<StarRankListResult>(StarRankListResult.class, APIConfig.getApiUrl(), "rank")
                .addPath("song_" + rangeId)
                .addPath(count);
    }

    /**
     * 获取明星排行榜
     * @param rangeId 取值为全局常量中的时间维度取值
     * @param count 返回条数
     * @return 明星排行榜
     */
    public static Request<StarRankListResult> getStarRankRequest(String rangeId, int count) {
        validateRange(rangeId);
        // Example: month with 99 adds the segments star_month then 99 after rank.
        return new GetMethodRequest<StarRankListResult>(StarRankListResult.class, APIConfig.getApiUrl(), "rank")
                .addPath("star_" + rangeId)
                .addPath(count);
    }

    /**
     * 获取用户排行榜
     * @param rangeId 取值为全局常量中的时间维度取值
     * @param count 返回条数
     * @return 用户排行榜
     */
    public static Request<StarRankListResult> getUserRankRequest(String rangeId, int count) {
        validateRange(rangeId);
        // Example: hour with 5 adds user_hour then 5. last_week is rejected by validateRange
        // before the request is built.
        return new GetMethodRequest<StarRankListResult>(StarRankListResult.class, APIConfig.getApiUrl(), "rank")
                .addPath("user_" + rangeId)
                .addPath(count);
    }
}
