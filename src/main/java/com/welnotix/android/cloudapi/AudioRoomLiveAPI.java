/*
 * Builds request objects for audio chat-room operations: going live and ending the show, taking
 * and leaving seats, moderating other users, following the room, invitations, private chat, room
 * lists and gifts. Most methods pick a base URL from APIConfig, give a fixed path, append ids as
 * extra path segments and add the caller's access token as a parameter. The result class passed in
 * types each request. Most are GET builders; closeRoom uses PostMethodRequestV2 and openRoom posts
 * a JSON body. The trailing methods reorder arguments or delegate to GiftAPI for the callers that
 * use them.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.ArtistsListResult;
import com.welnotix.android.cloudapi.result.AudioRoomChatUserListResult;
import com.welnotix.android.cloudapi.result.AudioRoomFollowStarResult;
import com.welnotix.android.cloudapi.result.AudioRoomListResult;
import com.welnotix.android.cloudapi.result.AudioRoomPrivateStatusResult;
import com.welnotix.android.cloudapi.result.HudongRoomListResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostJsonRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequestV2;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间
 */
public final class AudioRoomLiveAPI {

    private static final String USER_ID_PARAM = "user_id";
    /**
     * Name under which every authenticated builder sends the caller's token.
     */
    private static final String ACCESS_TOKEN_PARAM = "access_token";
    /**
     * 开播
     */
    private static final String CHAT_ROOM_ON_PATH = "chat_room/on";
    /**
     * 结束直播
     */
    private static final String CHAT_ROOM_OFF_PATH = "chat_room/off";
    /**
     * 上麦
     */
    private static final String CHAT_ROOM_JOIN_PATH = "chat_room/join";
    /**
     * 下麦
     */
    private static final String CHAT_ROOM_EXIT_PATH = "chat_room/exit";
    /**
     * 强制下麦
     */
    private static final String CHAT_ROOM_TAKE_DOWN_PATH = "chat_room/take_down";
    /**
     * 聊天室
     */
    private static final String CHAT_ROOM_PATH = "chat_room";
    /**
     * 获取房间内状态
     */
    private static final String CHAT_ROOM_STATUS_PATH = "chat_room/status";
    /**
     * 踢出
     */
    private static final String CHAT_ROOM_KICK_PATH = "chat_room/kick";
    /**
     * 禁言
     */
    private static final String CHAT_ROOM_MUTE_PATH = "chat_room/mute";
    /**
     * 取消禁言
     */
    private static final String CHAT_ROOM_UN_MUTE_PATH = "chat_room/un_mute";
    /**
     * 自己禁言
     */
    private static final String CHAT_ROOM_OWN_MUTE_PATH = "chat_room/own_mute";
    /**
     * 自己取消禁言
     */
    private static final String CHAT_ROOM_OWN_UN_MUTE_PATH = "chat_room/own_un_mute";
    /**
     * 语音房列表
     */
    private static final String CHAT_ROOM_LIST_PATH = "chat_room/list";
    /**
     * 热门语音房列表
     */
    private static final String HUDONG_LIST_PATH = "hot/hudong_list";
    /**
     * 表演者列表
     */
    private static final String CHAT_ROOM_ARTISTS_PATH = "chat_room/artists";
    /**
     * 关注房主
     */
    private static final String CHAT_ROOM_FOLLOW_PATH = "chat_room/follow";
    /**
     * 取消关注房主
     */
    private static final String CHAT_ROOM_UN_FOLLOW_PATH = "chat_room/un_follow";
    /**
     * 是否关注房主
     */
    private static final String CHAT_ROOM_IS_FOLLOW_PATH = "chat_room/is_follow";
    /**
     * 拒绝房主的邀请
     */
    private static final String CHAT_ROOM_INVITE_REFUSE_PATH = "chat_room/invite/refuse";
    /**
     * 接受房主的邀请
     */
    private static final String CHAT_ROOM_INVITE_AGREE_PATH = "chat_room/invite/agree";
    /**
     * 邀请私聊
     */
    private static final String PRIVATE_CHAT_INVITE_PATH = "chat_room/private_chat/invite";
    /**
     * 同意私聊
     */
    private static final String PRIVATE_CHAT_CONFIRM_PATH = "chat_room/private_chat/confirm";
    /**
     * 拒绝私聊
     */
    private static final String PRIVATE_CHAT_REFUSE_PATH = "chat_room/private_chat/refuse";
    /**
     * 停止私聊
     */
    private static final String PRIVATE_CHAT_STOP_PATH = "chat_room/private_chat/stop";
    /**
     * 获取私聊状态
     */
    private static final String PRIVATE_CHAT_STATUS_PATH = "chat_room/private_chat/status";
    /**
     * 推送私聊状态
     */
    private static final String PRIVATE_CHAT_PUSH_STATUS_PATH = "chat_room/private_chat/push_status";
    /**
     * 包场
     */
    private static final String BAO_CHANG_PATH = "voice-room/bao-chang";

    /**
     * The room id is appended as a path segment after the follow path, and the token is added as a
     * parameter.
     */
    public static Request<BaseResult> followRoom(String accessToken, String roomId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_FOLLOW_PATH).addPath(roomId).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    public static Request<BaseResult> acceptRoomInvite(String accessToken, String roomId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_INVITE_AGREE_PATH).addPath(roomId).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    public static Request<BaseResult> refuseRoomInvite(String accessToken, String roomId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_INVITE_REFUSE_PATH).addPath(roomId).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    /**
     * Same shape as followRoom, but the request is typed by AudioRoomFollowStarResult instead of
     * BaseResult.
     */
    public static Request<AudioRoomFollowStarResult> isFollowingRoom(String accessToken, String roomId) {
        return new GetMethodRequest<>(AudioRoomFollowStarResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_IS_FOLLOW_PATH).addPath(roomId).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    /**
     * Sends neither a token nor any id.
     */
    public static Request<AudioRoomListResult> getRoomList() {
        return new GetMethodRequest<>(AudioRoomListResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_LIST_PATH);
    }

    /**
     * The room id goes in as a path segment, and no token is sent.
     */
    public static Request<AudioRoomChatUserListResult> getRoomChatUsers(long roomId) {
        return new GetMethodRequest<>(AudioRoomChatUserListResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_STATUS_PATH).addPath(roomId);
    }

    public static Request<BaseResult> exitRoom(long roomId, String accessToken) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_EXIT_PATH).addPath(roomId).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    /**
     * Segments go room first, then user; the moderation calls below use the opposite order.
     */
    public static Request<BaseResult> joinRoom(long roomId, long userId, String accessToken) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_JOIN_PATH).addPath(roomId).addPath(userId).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    /**
     * The user id is appended before the room id, the reverse of joinRoom; requestKick lets
     * callers pass the user first without swapping.
     */
    public static Request<BaseResult> kickRoomUser(long roomId, long userId, String accessToken) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_KICK_PATH).addPath(userId).addPath(roomId).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    public static Request<BaseResult> muteRoomUser(long roomId, long userId, String accessToken) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_MUTE_PATH).addPath(userId).addPath(roomId).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    public static Request<BaseResult> closeRoom(String accessToken) {
        String url = APIConfig.getCryoliteApiV1Url() + "/" + CHAT_ROOM_OFF_PATH;
        // Built from base and path like the GET calls, but as PostMethodRequestV2, with only the
        // token as a parameter.
        return new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_OFF_PATH).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    public static Request<BaseResult> openRoom(String accessToken, String title, String announcement, String rtmp, String flv, String hls) {
        // PostJsonRequest takes one full URL, so the base and path are joined here with a slash
        // and the token is appended to that URL afterwards.
        String url = APIConfig.getCryoliteApiV1Url() + "/" + CHAT_ROOM_ON_PATH;
        // The body holds live_title and notice at the top level, with the three stream URLs nested
        // under pull_urls.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("live_title", title);
            jsonObject.put("notice", announcement);
            JSONObject pullUrl = new JSONObject();
            pullUrl.put("rtmp_url", rtmp);
            pullUrl.put("hls_url", hls);
            pullUrl.put("flv_url", flv);
            jsonObject.put("pull_urls", pullUrl);
        } catch (JSONException e) {
            // If a put fails, the exception is only logged, and the request is still built with
            // the fields set so far.
            LogUtils.logException("exceptionStackTrace", e, true);
        }
        Map<String, Object> params = new HashMap<>();
        params.put(ACCESS_TOKEN_PARAM, accessToken);
        // The token travels in the URL through UrlUtils.appendParams, not in the JSON body.
        url = UrlUtils.appendParams(url, params);
        return new PostJsonRequest<>(BaseResult.class, url, jsonObject);
    }

    /**
     * No room or user id is sent here, only the token.
     */
    public static Request<BaseResult> muteSelfInRoom(String accessToken) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_OWN_MUTE_PATH).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    public static Request<BaseResult> unmuteSelfInRoom(String accessToken) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_OWN_UN_MUTE_PATH).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    public static Request<BaseResult> takeDownRoomUser(long roomId, long userId, String accessToken) {
        // User then room, the same order as kick and mute.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_TAKE_DOWN_PATH).addPath(userId).addPath(roomId).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    public static Request<BaseResult> unmuteRoomUser(long roomId, long userId, String accessToken) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_UN_MUTE_PATH).addPath(userId).addPath(roomId).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    public static Request<BaseResult> invitePrivateChat(String accessToken, String roomId, String inviteUserId) {
        // The token is added before the path segments here; the segments are room, then invited
        // user.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), PRIVATE_CHAT_INVITE_PATH).addParam(ACCESS_TOKEN_PARAM, accessToken).addPath(roomId).addPath(inviteUserId);
    }

    public static Request<BaseResult> confirmPrivateChat(String accessToken, String roomId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), PRIVATE_CHAT_CONFIRM_PATH).addParam(ACCESS_TOKEN_PARAM, accessToken).addPath(roomId);
    }

    public static Request<BaseResult> refusePrivateChat(String accessToken, String roomId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), PRIVATE_CHAT_REFUSE_PATH).addParam(ACCESS_TOKEN_PARAM, accessToken).addPath(roomId);
    }

    public static Request<BaseResult> pushPrivateChatStatus(String accessToken, boolean status, String roomId) {
        // The boolean goes out as a parameter named status, next to the room segment.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), PRIVATE_CHAT_PUSH_STATUS_PATH).addParam(ACCESS_TOKEN_PARAM, accessToken).addParam("status", status).addPath(roomId);
    }

    public static Request<AudioRoomPrivateStatusResult> getPrivateChatStatus(String accessToken, String roomId) {
        return new GetMethodRequest<AudioRoomPrivateStatusResult>(AudioRoomPrivateStatusResult.class, APIConfig.getCryoliteApiV1Url(), PRIVATE_CHAT_STATUS_PATH).addParam(ACCESS_TOKEN_PARAM, accessToken).addPath(roomId);
    }

    public static Request<BaseResult> stopPrivateChat(String accessToken, String roomId) {
        // Same shape as confirm and refuse: token parameter, then the room segment.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), PRIVATE_CHAT_STOP_PATH).addParam(ACCESS_TOKEN_PARAM, accessToken).addPath(roomId);
    }

    public static Request<BaseResult> unfollowRoom(String accessToken, String roomId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_UN_FOLLOW_PATH).addPath(roomId).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    public static Request<HudongRoomListResult> getHudongRoomList() {
        // This is the only builder here that uses the v3 base URL; it sends no token.
        return new GetMethodRequest<>(HudongRoomListResult.class, APIConfig.getCryoliteApiV3Url(), HUDONG_LIST_PATH);
    }

    public static Request<ArtistsListResult> getRoomArtists(long roomId) {
        // After the room id, a fixed segment artist_ids is appended.
        return new GetMethodRequest<ArtistsListResult>(ArtistsListResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_ARTISTS_PATH).addPath(roomId).addPath("artist_ids");
    }

    public static Request<BaseResult> requestBaoChang(String accessToken, long roomId, long userId, int time, boolean result) {
        // Three segments in order room, user, time; the boolean result goes out as the parameter
        // bag.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), BAO_CHANG_PATH).addPath(roomId).addPath(userId).addPath(time).addParam(ACCESS_TOKEN_PARAM, accessToken).addParam("bag", result);
    }

    // ---- Names the audio/KTV room views call (AudioRoomUserListView, AudioLianMaiStatePopMenu,
    // ---- KtvRoomUserListView, AudioRoomAppointmentDlg, AudioRoomPrivateChatActivity,
    // ---- RequestUtils). Each builds the request of the existing call it names; the argument
    // ---- order is the caller's.

    /** Same request as {@link #kickRoomUser(long, long, String)}; the user comes first here. */
    public static Request<BaseResult> requestKick(long userId, long roomId, String accessToken) {
        // Swaps back into kickRoomUser's room-then-user argument order; the URL segments still end
        // up user then room.
        return kickRoomUser(roomId, userId, accessToken);
    }

    /** Same request as {@link #muteRoomUser(long, long, String)}; the user comes first here. */
    public static Request<BaseResult> requestMute(long userId, long roomId, String accessToken) {
        // The same swap as requestKick, so the segments are user then room.
        return muteRoomUser(roomId, userId, accessToken);
    }

    /** Same request as {@link #unmuteRoomUser(long, long, String)}; the user comes first here. */
    public static Request<BaseResult> requestUnmute(long userId, long roomId, String accessToken) {
        return unmuteRoomUser(roomId, userId, accessToken);
    }

    /** Same request as {@link #takeDownRoomUser(long, long, String)}; the user comes first here. */
    public static Request<BaseResult> requestTakeDown(long userId, long roomId, String accessToken) {
        return takeDownRoomUser(roomId, userId, accessToken);
    }

    /**
     * 换麦位: moves the caller to seat {@code sort} in the room. Path segments are room, then seat,
     * like joinRoom.
     */
    public static Request<BaseResult> requestChangeSeat(long roomId, int sort, String accessToken) {
        // sort is appended as given, after the room id; no range check is made here.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), CHAT_ROOM_CHANGE_SEAT_PATH)
                .addPath(roomId).addPath(sort).addParam(ACCESS_TOKEN_PARAM, accessToken);
    }

    private static final String CHAT_ROOM_CHANGE_SEAT_PATH = "chat_room/change_seat";

    /**
     * 语音房送礼. With isHaveGift the gift comes from the bag ({@link GiftAPI#sendBagGift}, giftId
     * as the bag item); otherwise it is bought ({@link GiftAPI#sendGift}). The star's room is the
     * receiver either way; no marquee flag is sent.
     */
    public static Request<BaseResult> sendGift(String accessToken, long starId, long giftId, int num, boolean isHaveGift) {
        if (isHaveGift) {
            // The leading 0, starId in two positions and the final false are passed to GiftAPI as
            // written; num is not checked here.
            return GiftAPI.sendBagGift(0, accessToken, giftId, starId, starId, num, false);
        }
        // sendGift takes starId before giftId, while sendBagGift takes giftId before starId, so
        // each call keeps its own argument order.
        return GiftAPI.sendGift(0, accessToken, starId, giftId, starId, num, false, false);
    }

}
