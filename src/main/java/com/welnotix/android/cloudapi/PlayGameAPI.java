/*
 * Builds guild management and room-rank requests against the Lava v1 host. The PUT and DELETE
 * calls build their path from gonghuies, the guild id, a role segment and the user id. They read
 * the access token from UserUtils when the method is called, so a stored request keeps that token.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.SocietyRoomRankResult;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.DeleteMethodRequest;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PutMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

public class PlayGameAPI {

    private static final String GONGHUI_PATH = "gonghuies";
    private static final String MEMBERS_PATH = "members";
    private static final String SECOND_MASTERS_PATH = "second-masters";
    private static final String PROFILE_PATH = "profile";
    private static final String WEAR_PATH = "wear";
    private static final String TREASURES_PATH = "treasures";
    private static final String TYROS_PATH = "tyros";
    private static final String FRAGMENT_LOGS_PATH = "fragment-logs";
    private static final String ROOM_RANKS_PATH = "gonghuies/room-ranks";

    public static final String FIRST_WEEK = "first-week";
    public static final String LAST_WEEK = "last-week";

    /**
     * 修改公会副会长
     */
    public static final Request<BaseResult> updateSecondMaster(long gonghuiId, long userId) {
        // Path segments are added in call order, giving
        // gonghuies/{gonghuiId}/second-masters/{userId}; the addQueryParam call between them sets
        // the access_token query parameter.
        return new PutMethodRequest<>(BaseResult.class, APIConfig.getLavaApiV1Url())
                .addPath(GONGHUI_PATH)
                .addPath(gonghuiId)
                .addPath(SECOND_MASTERS_PATH)
                .addQueryParam("access_token", UserUtils.getTokenKey())
                .addPath(userId);
    }

    /**
     * 删除公会副会长
     */
    public static final Request<BaseResult> deleteSecondMaster(long gonghuiId, long userId) {
        // Same path and token as updateSecondMaster, but sent as a DELETE instead of a PUT.
        return new DeleteMethodRequest<>(BaseResult.class, APIConfig.getLavaApiV1Url())
                .addPath(GONGHUI_PATH)
                .addPath(gonghuiId)
                .addPath(SECOND_MASTERS_PATH)
                .addQueryParam("access_token", UserUtils.getTokenKey())
                .addPath(userId);
    }

    /**
     * 删除公会成员
     */
    public static final Request<BaseResult> deleteMember(long gonghuiId, long userId) {
        // Uses members instead of second-masters as the third segment; otherwise the same as
        // deleteSecondMaster.
        return new DeleteMethodRequest<>(BaseResult.class, APIConfig.getLavaApiV1Url())
                .addPath(GONGHUI_PATH)
                .addPath(gonghuiId)
                .addPath(MEMBERS_PATH)
                .addQueryParam("access_token", UserUtils.getTokenKey())
                .addPath(userId);
    }

    //排行
    public static Request<SocietyRoomRankResult> getRoomRanks(long gonghuiId, String date){
        // ROOM_RANKS_PATH already holds two segments, so the path becomes
        // gonghuies/room-ranks/{gonghuiId}/{date}; no access token is added.
        return new GetMethodRequest<>(SocietyRoomRankResult.class, APIConfig.getLavaApiV1Url(), ROOM_RANKS_PATH)
                .addPath(gonghuiId)
                .addPath(date);
    }
}
