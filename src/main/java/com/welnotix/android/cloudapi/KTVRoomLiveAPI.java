/*
 * Builds the Request objects for the KTV room endpoints, all rooted at
 * APIConfig.getCryoliteApiV1Url(). Most methods are GET requests that add path segments in the
 * order of their addPath calls and send the access token as a query parameter. turnOff instead
 * builds a PostMethodRequestV2, and turnOn posts a JSON body with the token appended to the URL.
 * Callers run the returned request with execute, as the song list adapter does for picking. The
 * last two methods only reorder arguments and delegate to pickSong and takeDown.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.AudioRoomFollowStarResult;
import com.welnotix.android.cloudapi.result.AudioRoomListResult;
import com.welnotix.android.cloudapi.result.KtvRoomUserListResult;
import com.welnotix.android.cloudapi.result.MvListResult;
import com.welnotix.android.cloudapi.result.PickedSongListResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostJsonRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequestV2;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static constants and factory methods, so it keeps no state between calls.
 */
public final class KTVRoomLiveAPI {
    /**
     * Name of the query parameter that carries the caller's token in every authenticated request.
     */
    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String USER_ID_KEY = "user_id";

    /**
     * Paths are relative to the base URL; the request classes combine the two, and turnOn joins
     * them itself with a slash.
     */
    private static final String KTV_ON_PATH = "ktv/on";
    private static final String KTV_OFF_PATH = "ktv/off";
    private static final String KTV_JOIN_PATH = "ktv/join";
    private static final String KTV_EXIT_PATH = "ktv/exit";
    private static final String KTV_TAKE_DOWN_PATH = "ktv/take_down";
    private static final String CHAT_ROOM_PATH = "chat_room";
    private static final String KTV_STATUS_PATH = "ktv/status";
    private static final String KTV_MV_LIST_PATH = "ktv/mv/list";
    private static final String KTV_PICK_SONG_PATH = "ktv/pick_song";

    private static final String KTV_SING_START_PATH = "ktv/sing/start";
    private static final String KTV_SING_END_PATH = "ktv/sing/end";
    private static final String KTV_PICKED_QUEUE_PATH = "ktv/picked_queue";
    private static final String KTV_TOP_PATH = "ktv/top";
    private static final String KTV_DEL_PATH = "ktv/del";
    private static final String KTV_CUT_PATH = "ktv/cut";
    private static final String KTV_READY_PATH = "ktv/ready";
    private static final String KTV_KEEP_PUSH_PATH = "ktv/keep_push";
    private static final String KTV_KICK_PATH = "ktv/kick";
    private static final String KTV_MUTE_PATH = "ktv/mute";
    private static final String KTV_UN_MUTE_PATH = "ktv/un_mute";

    private static final String KTV_OWN_MUTE_PATH = "ktv/own_mute";
    private static final String KTV_OWN_UN_MUTE_PATH = "ktv/own_un_mute";

    private static final String KTV_LIST_PATH = "ktv/list";
    private static final String KTV_FOLLOW_PATH = "ktv/follow";
    private static final String KTV_UN_FOLLOW_PATH = "ktv/un_follow";
    private static final String KTV_IS_FOLLOW_PATH = "ktv/is_follow";

    /**
     * Adds the token as a query parameter, then the segments id and songName in that order; for id
     * 12 and song x, the segments are 12 then x.
     */
    public static Request<BaseResult> cutSong(String accessToken, long id, String songName){
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_CUT_PATH).addParam(ACCESS_TOKEN_KEY, accessToken).addPath(id).addPath(songName);
    }

    /**
     * Same shape as cutSong: token query parameter, then id and songName segments.
     */
    public static Request<BaseResult> deleteSong(String accessToken, long id, String songName){
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_DEL_PATH).addParam(ACCESS_TOKEN_KEY, accessToken).addPath(id).addPath(songName);
    }

    /**
     * Same shape as cutSong, on the keep-push path.
     */
    public static Request<BaseResult> keepPush(String accessToken, long id, String songName){
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_KEEP_PUSH_PATH).addParam(ACCESS_TOKEN_KEY, accessToken).addPath(id).addPath(songName);
    }

    /**
     * The room id is a String here and is the only path segment.
     */
    public static Request<BaseResult> follow(String accessToken, String ktv_id) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_FOLLOW_PATH).addPath(ktv_id).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * Same request shape as follow, but the response is parsed as AudioRoomFollowStarResult.
     */
    public static Request<AudioRoomFollowStarResult> isFollow(String accessToken, String ktv_id) {
        return new GetMethodRequest<>(AudioRoomFollowStarResult.class, APIConfig.getCryoliteApiV1Url(), KTV_IS_FOLLOW_PATH).addPath(ktv_id).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * Sends no token and no parameters.
     */
    public static Request<AudioRoomListResult> listRooms() {
        return new GetMethodRequest<>(AudioRoomListResult.class, APIConfig.getCryoliteApiV1Url(), KTV_LIST_PATH);
    }

    public static Request<BaseResult> exitRoom(long roomId, String accessToken) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_EXIT_PATH).addPath(roomId).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * The boolean is added as a second path segment after the room id.
     */
    public static Request<BaseResult> joinRoom(long roomId,boolean own_speaking, String accessToken) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_JOIN_PATH).addPath(roomId).addPath(own_speaking).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * The segment order is the reverse of the argument order, room first and then user; kick(5, 9,
     * t) yields segments 9 then 5.
     */
    public static Request<BaseResult> kick(long user_id, long ktv_id, String accessToken) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_KICK_PATH).addPath(ktv_id).addPath(user_id).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * Same reversal as kick: ktv_id is added before user_id.
     */
    public static Request<BaseResult> mute(long user_id, long ktv_id, String accessToken) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_MUTE_PATH).addPath(ktv_id).addPath(user_id).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * Uses a POST request, and the only parameter is the token.
     */
    public static Request<BaseResult> turnOff(String accessToken) {
        String path = APIConfig.getCryoliteApiV1Url() + "/" + KTV_OFF_PATH;
        return new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_OFF_PATH).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * Title and notice go in the JSON body, and the token goes on the URL through
     * UrlUtils.appendParams instead of in the body.
     */
    public static Request<BaseResult> turnOn(String accessToken, String title, String notice) {
        String path = APIConfig.getCryoliteApiV1Url() + "/" + KTV_ON_PATH;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("notice", notice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the token is appended to the URL as a query parameter.
        Map<String, Object> params = new HashMap<>();
        params.put(ACCESS_TOKEN_KEY, accessToken);
        return new PostJsonRequest<BaseResult>(BaseResult.class, UrlUtils.appendParams(path, params), jsonObject);
    }

    // 用户自己禁麦
    public static Request<BaseResult> ownMute(String accessToken) {
        // Adds no path segments; the token is the only parameter.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_OWN_MUTE_PATH).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * Mirror of ownMute on the un-mute path, with the token only.
     */
    public static Request<BaseResult> ownUnmute(String accessToken) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_OWN_UN_MUTE_PATH).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * Adds userId before roomId, the reverse of the argument order; takeDownUser exists to take
     * them user first.
     */
    public static Request<BaseResult> takeDown(long roomId, long userId, String accessToken) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_TAKE_DOWN_PATH).addPath(userId).addPath(roomId).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * Same reversal as mute: ktv_id is added before user_id.
     */
    public static Request<BaseResult> unmute(long user_id, long ktv_id, String accessToken) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_UN_MUTE_PATH).addPath(ktv_id).addPath(user_id).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * Sends no token; the room id is the only segment, and the response is parsed as
     * KtvRoomUserListResult.
     */
    public static Request<KtvRoomUserListResult> getRoomStatus(long roomId) {
        return new GetMethodRequest<>(KtvRoomUserListResult.class, APIConfig.getCryoliteApiV1Url(), KTV_STATUS_PATH).addPath(roomId);
    }

    /**
     * Same shape as follow, on the un-follow path.
     */
    public static Request<BaseResult> unfollow(String accessToken, String ktv_id) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_UN_FOLLOW_PATH).addPath(ktv_id).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * Adds the token query parameter, then the room id and song name segments in that order.
     */
    public static Request<BaseResult> ready(String accessToken,long roomId,String songName) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_READY_PATH).addParam(ACCESS_TOKEN_KEY, accessToken).addPath(roomId).addPath(songName);
    }

    /**
     * Same shape as cutSong, on the top path.
     */
    public static Request<BaseResult> top(String accessToken,final long id,final String name) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_TOP_PATH).addParam(ACCESS_TOKEN_KEY, accessToken).addPath(id).addPath(name);
    }

    /**
     * Sends no token; keywords, page and size all go as query parameters, with no path segments.
     */
    public static Request<MvListResult> searchMvs(String keywords, int page, int size) {
        return new GetMethodRequest<>(MvListResult.class, APIConfig.getCryoliteApiV1Url(), KTV_MV_LIST_PATH).addParam("keywords", keywords).addParam("page",page).addParam("size",size);
    }

    /**
     * Adds the song id mid before the room id ktv_id.
     */
    public static Request<BaseResult> pickSong(String accessToken,final long mid, final long ktv_id) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_PICK_SONG_PATH).addPath(mid).addPath(ktv_id).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * Sends no token; the response is parsed as PickedSongListResult.
     */
    public static Request<PickedSongListResult> getPickedQueue(long roomId) {
        return new GetMethodRequest<>(PickedSongListResult.class, APIConfig.getCryoliteApiV1Url(), KTV_PICKED_QUEUE_PATH).addPath(roomId);
    }

    /**
     * Same shape as pickSong: song id segment, then room id segment, then the token.
     */
    public static Request<BaseResult> endSing(String accessToken,final long mid, final long ktv_id) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_SING_END_PATH).addPath(mid).addPath(ktv_id).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * Same shape as endSing, on the sing-start path.
     */
    public static Request<BaseResult> startSing(String accessToken,final long mid, final long ktv_id) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), KTV_SING_START_PATH).addPath(mid).addPath(ktv_id).addParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * 点歌 with the room id before the song id (the song list's argument order); same request as
     * {@link #pickSong(String, long, long)}.
     */
    public static Request<BaseResult> pickSongInRoom(String accessToken, long ktvId, long mid) {
        // Swaps the two ids back into pickSong's order; pickSongInRoom(t, 7, 42) calls pickSong(t,
        // 42, 7), giving segments 42 then 7.
        return pickSong(accessToken, mid, ktvId);
    }

    // ---- Names KtvRoomUserListView and KtvPickedSongListFragment call; each builds the request of
    // ---- the existing call it names (user id first, then the KTV room).

    /** Same request as {@link #takeDown(long, long, String)}. */
    public static Request<BaseResult> takeDownUser(long userId, long roomId, String accessToken) {
        // takeDownUser(3, 8, t) calls takeDown(8, 3, t), which adds segments 3 then 8, so the user
        // id comes first in the path.
        return takeDown(roomId, userId, accessToken);
    }
}
