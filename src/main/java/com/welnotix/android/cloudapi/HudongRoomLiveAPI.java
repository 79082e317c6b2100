/*
 * Builds, without sending it, the GET request for an interactive voice room's live info on the v1
 * base URL, with the room id carried in the path.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.HudongRoomInfoResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

public final class HudongRoomLiveAPI {

    private static final String ROOM_LIVE_INFO_PATH = "voice-room/live-info";

    /**
     * user id string
     */
    private static final String USER_ID_PARAM = "user_id";

    private static final String ACCESS_TOKEN_PARAM = "access_token";

    /**
     * 获取互动房间直播信息
     */
    public static Request<HudongRoomInfoResult> getHudongRoomLiveInfo(long roomId){

        StringBuilder path = new StringBuilder();
        path.append(ROOM_LIVE_INFO_PATH);

        Request<HudongRoomInfoResult> request = new GetMethodRequest<HudongRoomInfoResult>(
                HudongRoomInfoResult.class, APIConfig.getCryoliteApiV1Url(), path.toString());
        // roomId is added after voice-room/live-info through addPath rather than as a named
        // parameter, and no token or user id is attached.
        request.addPath(roomId);
        return request;
    }

}
