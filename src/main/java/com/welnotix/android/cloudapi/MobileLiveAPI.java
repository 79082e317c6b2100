/*
 * Builds request objects for the mobile live-streaming backend without sending them: room and gift
 * lists, lian_mai invitations and sessions, matching, multi-seat voice chat (many_chat), guild
 * recommendations and battle-kings rooms. Each static method returns a configured Request, and its
 * result class tells the request layer how to parse the reply. Most calls are GETs whose arguments
 * become query parameters on a path under one of the APIConfig hosts. The start, stop, close and
 * invite calls instead POST a JSON body and put access_token on the URL query through
 * UrlUtils.appendParams. The class holds no state, so its methods can be called in any order.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.AudioUserChatListResult;
import com.welnotix.android.cloudapi.result.BattleKingsResult;
import com.welnotix.android.cloudapi.result.BrokerStarListResult;
import com.welnotix.android.cloudapi.result.LianMaiInviteListResult;
import com.welnotix.android.cloudapi.result.LianMaiInviteResult;
import com.welnotix.android.cloudapi.result.LianMaiLoadStarResult;
import com.welnotix.android.cloudapi.result.LianMaiLogsResult;
import com.welnotix.android.cloudapi.result.LianMaiRankResult;
import com.welnotix.android.cloudapi.result.LianMaiStatusResult;
import com.welnotix.android.cloudapi.result.MobileGiftListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.UploadPicResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostJsonRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机直播相关api
 */
public final class MobileLiveAPI {
    /**
     * Each many_chat sub-path below is built by appending a segment to this root, so renaming the
     * root moves all of them; for example, MANY_CHAT_JOIN_PATH becomes "many_chat/join".
     */
    private static final String MANY_CHAT_PATH = "many_chat";
    private static final String MANY_CHAT_JOIN_PATH = MANY_CHAT_PATH + "/join";
    private static final String MANY_CHAT_CLOSE_PATH = MANY_CHAT_PATH + "/close";
    private static final String MANY_CHAT_KICK_PATH = MANY_CHAT_PATH + "/kick";
    private static final String MANY_CHAT_MUTE_PATH = MANY_CHAT_PATH + "/mute";
    private static final String MANY_CHAT_UN_MUTE_PATH = MANY_CHAT_PATH + "/un_mute";
    private static final String MANY_CHAT_STATUS_PATH = MANY_CHAT_PATH + "/status";
    private static final String MANY_CHAT_EXIT_PATH = MANY_CHAT_PATH + "/exit";


    /**
     * Query parameter names for the room-list requests; each method sets the values it sends under
     * these names.
     */
    private static final String LIVE_TYPE_KEY = "live_type";
    private static final String PAGE_KEY = "page";
    private static final String SIZE_KEY = "size";
    private static final String SORT_KEY = "sort";
    private static final String LIVE_KEY = "live";
    private static final String APP_LIVE_KEY = "app_live";
    private static final String LIVE_CATE_KEY = "live_cate";

    private static final String USER_ID_KEY = "user_id";
    private static final String CID_KEY = "cid";

    /**
     * Some of these keys, such as LIAN_MAI_ID_KEY and V_TYPE_KEY, are also JSON body field names
     * in the POST calls, so renaming one changes both the query string and the body.
     */
    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String LIAN_MAI_ID_KEY = "lian_mai_id";
    private static final String MATCH_TYPE_KEY = "match_type";
    private static final String CHAT_ID_KEY = "chat_id";
    private static final String SEAT_NO_KEY = "seat_no";
    private static final String STAR_ID_KEY = "star_id";
    private static final String V_TYPE_KEY = "v_type";

    /**
     * The rank path is resolved against the Spark host, while the other lian_mai paths are
     * resolved against the Cryolite v1 URL.
     */
    private static final String LIAN_MAI_RANK_PATH = "lian_mai/rank";

    /**
     * Resolved against the Lava v1 host in getBattleKingsRooms.
     */
    private static final String BATTLE_KINGS_ROOMS_PATH = "battle-kings/rooms";

    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int DEFAULT_LIVE_TYPE = 2;
    /**
     * Both list paths sit under the Cryolite API base, not the v1 URL; getNewRoomList uses the
     * second one and adds user and category filters.
     */
    private static final String ROOM_LIST_PATH = "public/room_list";
    private static final String NEW_ROOM_LIST_PATH = "public/new_room_list";
    private static final String GIFT_LIST_PATH = "show/gift_list";
    private static final String UPLOAD_SFZ_PATH = "user/upload_sfz";
    private static final String FREEGIFT_TIME_PATH = "freegift/time";
    private static final String FREEGIFT_SEND_PATH = "freegift/send";
    private static final String GUILD_RECOMM_PATH = "rooms/guild_recomm";

    /**
     * invite, start and stop are POSTed with a JSON body; the rest are GETs with query parameters,
     * and all use the Cryolite v1 URL.
     */
    private static final String LIAN_MAI_INVITE_PATH = "lian_mai/invite";
    private static final String LIAN_MAI_LOAD_STAR_PATH = "lian_mai/load_star";
    private static final String LIAN_MAI_AGREE_PATH = "lian_mai/agree";
    private static final String LIAN_MAI_REFUSE_PATH = "lian_mai/refuse";
    private static final String LIAN_MAI_CANCEL_PATH = "lian_mai/cancel";
    private static final String LIAN_MAI_FORCE_CANCEL_PATH = "lian_mai/force_cancel";
    private static final String LIAN_MAI_START_PATH = "lian_mai/start";
    private static final String LIAN_MAI_STOP_PATH = "lian_mai/stop";
    private static final String LIAN_MAI_STATUS_PATH = "lian_mai/status";
    private static final String LIAN_MAI_INFO_PATH = "lian_mai/info";
    private static final String LIAN_MAI_INVITE_LIST_PATH = "lian_mai/invite_list";
    private static final String LIAN_MAI_LOGS_PATH = "lian_mai/logs";
    private static final String LIAN_MAI_DETAIL_LOGS_PATH = "lian_mai/detail_logs";

    /**
     * startMatch and cancelMatch send the same two query parameters, access_token and match_type,
     * and differ only in which of these paths they use.
     */
    private static final String MATCH_PATH = "match";
    private static final String MATCH_CANCEL_PATH = "match/cancel";

    private static final int ROOM_TYPE_DEFAULT = 2;


    /**
     * user/upload_sfz/{user_id}/{sfz_type} 上传身份证照片
     */
    static public PostMethodRequest<UploadPicResult> uploadSfzPic(String userId, int sfzType, String filePath) {
        // Formats the URL as base/user/upload_sfz/{userId}/{sfzType}; for example, userId "42" and
        // sfzType 1 give .../user/upload_sfz/42/1 because %d writes sfzType as a plain decimal.
        // The file is added as the "image" file parameter, and new File does not check that the
        // path exists, so this method returns normally even for a bad path.
        return new PostMethodRequest<UploadPicResult>(UploadPicResult.class, String.format("%s/%s/%s/%d", APIConfig.getCryoliteApiBase(), UPLOAD_SFZ_PATH, userId, sfzType)).addFileParam("image", new File(filePath));
    }

    /**
     * lian_mai/load_star 获取连麦星星信息
     */
    public static Request<LianMaiLoadStarResult> loadLianMaiStar(long starId) {
        // Uses the literal key "star_id", which is the same string as STAR_ID_KEY. starId is a
        // long here, while the many_chat methods take it as a String.
        return new GetMethodRequest<>(LianMaiLoadStarResult.class, APIConfig.getCryoliteApiV1Url(), LIAN_MAI_LOAD_STAR_PATH).addQueryParam("star_id", starId);
    }

    /**
     * appLive is sent unchanged as app_live; the gift list path is under the Cryolite base rather
     * than the v1 URL.
     */
    public static Request<MobileGiftListResult> getGiftList(int appLive) {
        return new GetMethodRequest<>(MobileGiftListResult.class, APIConfig.getCryoliteApiBase(), GIFT_LIST_PATH)
                .addQueryParam(APP_LIVE_KEY, appLive);
    }

    /**
     * 获取带分类的直播间房间列表
     */
    public static Request<RoomListResult> getRoomListWithCategory(int page, int size, int sort) {
        // live_type is fixed at 2, live_cate at 2 and live at the string "true", so callers choose
        // only paging and sort. For page 1, size 20 and sort 0, the query carries live_type=2,
        // sort=0, page=1, size=20, live_cate=2 and live=true.
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getCryoliteApiBase(), ROOM_LIST_PATH)
                .addQueryParam(LIVE_TYPE_KEY, 2)
                .addQueryParam(SORT_KEY, sort)
                .addQueryParam(PAGE_KEY, page)
                .addQueryParam(SIZE_KEY, size)
                .addQueryParam(LIVE_CATE_KEY, 2)
                .addQueryParam(LIVE_KEY, "true");
    }

    /**
     * 获取直播间房间列表
     */
    public static Request<RoomListResult> getRoomList(int page, int size, int sort) {
        // Identical to getRoomListWithCategory except that no live_cate parameter is sent.
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getCryoliteApiBase(), ROOM_LIST_PATH)
                .addQueryParam(LIVE_TYPE_KEY, 2)
                .addQueryParam(SORT_KEY, sort)
                .addQueryParam(PAGE_KEY, page)
                .addQueryParam(SIZE_KEY, size)
                .addQueryParam(LIVE_KEY, "true");
    }

    /**
     * GET public/new_room_list
     * 参数：用户id、星星分类cid、sort、page、size，live_type 固定为2
     */
    public static Request<RoomListResult> getNewRoomList(long userId, long cid, int page, int size, int sort, int livetype) {
        // userId and cid are added as query parameters on the new_room_list path. sort, page and
        // size pass through unchanged, and live is the string "true".
        return new GetMethodRequest<>(RoomListResult.class, APIConfig.getCryoliteApiBase(), NEW_ROOM_LIST_PATH)
                .addQueryParam(USER_ID_KEY, userId)
                .addQueryParam(CID_KEY, cid)
                .addQueryParam(LIVE_TYPE_KEY, 2)
                .addQueryParam(SORT_KEY, sort)
                .addQueryParam(PAGE_KEY, page)
                .addQueryParam(SIZE_KEY, size)
                .addQueryParam(LIVE_KEY, "true");
    }

    /**
     * 连麦排行
     */
    public static Request<LianMaiRankResult> getLianMaiRank(String lianMaiId) {
        // The lian_mai id is the only query parameter. getLianMaiRankBySize builds the same
        // request and adds size.
        return new GetMethodRequest<>(LianMaiRankResult.class, APIConfig.getSparkApiUrl(), LIAN_MAI_RANK_PATH)
                .addQueryParam(LIAN_MAI_ID_KEY, lianMaiId);
    }

    /**
     * 连麦排行，带参数size
     */
    public static Request<LianMaiRankResult> getLianMaiRankBySize(String lianMaiId, int size) {
        // The literal "size" is the same string as SIZE_KEY.
        return new GetMethodRequest<>(LianMaiRankResult.class, APIConfig.getSparkApiUrl(), LIAN_MAI_RANK_PATH)
                .addQueryParam(LIAN_MAI_ID_KEY, lianMaiId).addQueryParam("size", size);
    }

    /**
     * 开始匹配
     */
    public static Request<BaseResult> startMatch(String accessToken, String matchType) {
        // matchType is sent unchanged as a string, and the reply is parsed only as a BaseResult.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), MATCH_PATH)
                .addQueryParam(ACCESS_TOKEN_KEY, accessToken)
                .addQueryParam(MATCH_TYPE_KEY, matchType);
    }

    /**
     * 取消匹配
     */
    public static Request<BaseResult> cancelMatch(String accessToken, String matchType) {
        // Differs from startMatch only in its path, match/cancel.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), MATCH_CANCEL_PATH)
                .addQueryParam(ACCESS_TOKEN_KEY, accessToken)
                .addQueryParam(MATCH_TYPE_KEY, matchType);
    }

    /**
     * 开始多人语音交友
     */
    public static Request<BaseResult> startManyChat(String accessToken, String type, String streamId, String rtmpUrl, String hlsUrl, String flvUrl) {
        // pull_urls is created inside the try and nested under the key pull_urls, next to type and
        // stream_id.
        JSONObject pull_urls = null;
        JSONObject requestJsonObject = new JSONObject();
        // If a put throws JSONException, the stack trace is printed and the request is still built
        // from the fields set before the failure. A null value does not throw, because org.json's
        // put with a null value removes the key, so that field is left out of the body.
        try {
            requestJsonObject.put("type", type);
            requestJsonObject.put("stream_id", streamId);
            pull_urls = new JSONObject();
            pull_urls.put("rtmp_url", rtmpUrl);
            pull_urls.put("hls_url", hlsUrl);
            pull_urls.put("flv_url", flvUrl);
            requestJsonObject.put("pull_urls", pull_urls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The POST goes to the many_chat root itself rather than a sub-path; closing uses
        // many_chat/close.
        String url = APIConfig.getCryoliteApiV1Url() + "/" + MANY_CHAT_PATH;
        Map<String, Object> map = new HashMap<>();
        map.put(ACCESS_TOKEN_KEY, accessToken);
        // The access token is put on the URL query rather than in the JSON body; appendParams
        // returns the extended URL, which is why url is reassigned.
        url = UrlUtils.appendParams(url, map);
        return new PostJsonRequest<>(BaseResult.class, url, requestJsonObject);
    }

    /**
     * 停止多人语音交友
     */
    public static Request<BaseResult> closeManyChat(String accessToken, int v_type, String rtmpUrl, String hlsUrl, String flvUrl) {
        JSONObject pull_urls = null;
        JSONObject requestJsonObject = new JSONObject();
        try {
            // The body holds v_type and the three pull URLs but, unlike startManyChat, has no type
            // or stream_id.
            requestJsonObject.put(V_TYPE_KEY, v_type);
            pull_urls = new JSONObject();
            pull_urls.put("rtmp_url", rtmpUrl);
            pull_urls.put("hls_url", hlsUrl);
            pull_urls.put("flv_url", flvUrl);
            requestJsonObject.put("pull_urls", pull_urls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token is handled as in startManyChat: it goes on the URL query, not in the body.
        String url = APIConfig.getCryoliteApiV1Url() + "/" + MANY_CHAT_CLOSE_PATH;
        Map<String, Object> map = new HashMap<>();
        map.put(ACCESS_TOKEN_KEY, accessToken);
        url = UrlUtils.appendParams(url, map);
        return new PostJsonRequest<>(BaseResult.class, url, requestJsonObject);
    }


    /**
     * 踢人下麦
     */
    public static Request<BaseResult> kickManyChatUser(String accessToken, String userId) {
        // kick, mute and unmute send the same query parameters, access_token and user_id, and
        // differ only in their path.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), MANY_CHAT_KICK_PATH)
                .addQueryParam(ACCESS_TOKEN_KEY, accessToken)
                .addQueryParam(USER_ID_KEY, userId);
    }

    /**
     * 禁麦
     */
    public static Request<BaseResult> muteManyChatUser(String accessToken, String userId) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), MANY_CHAT_MUTE_PATH)
                .addQueryParam(ACCESS_TOKEN_KEY, accessToken)
                .addQueryParam(USER_ID_KEY, userId);
    }

    /**
     * 获取麦位
     */
    public static Request<AudioUserChatListResult> getManyChatStatus(String starId) {
        // No access token is sent; the seat list is requested by star_id alone and parsed as
        // AudioUserChatListResult.
        return new GetMethodRequest<>(AudioUserChatListResult.class, APIConfig.getCryoliteApiV1Url(), MANY_CHAT_STATUS_PATH)
                .addQueryParam(STAR_ID_KEY, starId);
    }

    /**
     * 解除禁麦
     */
    public static Request<BaseResult> unmuteManyChatUser(String accessToken, String userId) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), MANY_CHAT_UN_MUTE_PATH)
                .addQueryParam(ACCESS_TOKEN_KEY, accessToken)
                .addQueryParam(USER_ID_KEY, userId);
    }

    /**
     * 加入多人语音麦位
     *
     * @param starId      星星id
     * @param seatNo      麦位号
     */
    public static Request<BaseResult> joinManyChat(String accessToken, String starId, int seatNo) {
        // seatNo is sent as an int query parameter. starId is a String here, while loadLianMaiStar
        // takes a long.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), MANY_CHAT_JOIN_PATH)
                .addQueryParam(ACCESS_TOKEN_KEY, accessToken)
                .addQueryParam(STAR_ID_KEY, starId)
                .addQueryParam(SEAT_NO_KEY, seatNo);
    }

    /**
     * 退出多人语音
     */
    public static Request<BaseResult> exitManyChat(String accessToken, String starId) {
        // Sends the same token and star_id as joinManyChat, but no seat number.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), MANY_CHAT_EXIT_PATH)
                .addQueryParam(ACCESS_TOKEN_KEY, accessToken)
                .addQueryParam(STAR_ID_KEY, starId);
    }

    /**
     * 获取公会推荐主播 (GET rooms/guild_recomm)
     */
    public static Request<BrokerStarListResult> getGuildRecommRooms(long rid) {
        // rid is passed with addPath rather than addQueryParam, so no query key is attached to it.
        return new GetMethodRequest<>(BrokerStarListResult.class, APIConfig.getCryoliteApiV1Url(), GUILD_RECOMM_PATH)
                .addPath(rid);
    }

    /**
     * POST lian_mai/invite
     */
    public static Request<LianMaiInviteResult> inviteLianMai(String accessToken, long inviteStarId,
                                                             String livePlatformType, String lianMaiGame,
                                                             boolean needTop3List, boolean enableReward) {
        // invite_stars is the whole request body despite its name. The invited star is wrapped in
        // a one-element JSON array under the key invite_stars, so inviteStarId 1001 gives
        // "invite_stars":[1001].
        JSONObject invite_stars = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(inviteStarId);
        String url = APIConfig.getCryoliteApiV1Url() + "/" + LIAN_MAI_INVITE_PATH;

        try {
            invite_stars.put("invite_stars", jsonArray);
            invite_stars.put("type", livePlatformType);
            invite_stars.put("game", lianMaiGame);
            // The JSON names differ from the parameter names: needTop3List is sent as need_topic
            // and enableReward as need_punish.
            invite_stars.put("need_topic", needTop3List);
            invite_stars.put("need_punish", enableReward);
            Map<String, Object> map = new HashMap<>();
            map.put(ACCESS_TOKEN_KEY, accessToken);
            // The token is sent twice: in the body under access_token, and on the URL query
            // through appendParams on the next lines.
            invite_stars.put(ACCESS_TOKEN_KEY, accessToken);
            url = UrlUtils.appendParams(url, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new PostJsonRequest<>(LianMaiInviteResult.class, url, invite_stars);
    }

    /**
     * GET lian_mai/agree
     */
    public static Request<BaseResult> agreeLianMai(String accessToken, String lianMaiId) {
        // agree, cancel and refuse all take access_token and lian_mai_id and differ only in their
        // path.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), LIAN_MAI_AGREE_PATH)
                .addQueryParam(ACCESS_TOKEN_KEY, accessToken)
                .addQueryParam(LIAN_MAI_ID_KEY, lianMaiId);
    }

    /**
     * GET lian_mai/cancel
     */
    public static Request<BaseResult> cancelLianMai(String accessToken, String lianMaiId) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), LIAN_MAI_CANCEL_PATH)
                .addQueryParam(ACCESS_TOKEN_KEY, accessToken)
                .addQueryParam(LIAN_MAI_ID_KEY, lianMaiId);
    }

    /**
     * GET lian_mai/force_cancel
     */
    public static Request<BaseResult> forceCancelLianMai(String accessToken, String starId) {
        // The session is identified by star_id rather than lian_mai_id.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), LIAN_MAI_FORCE_CANCEL_PATH)
                .addQueryParam(ACCESS_TOKEN_KEY, accessToken)
                .addQueryParam(STAR_ID_KEY, starId);
    }

    /**
     * GET lian_mai/refuse
     */
    public static Request<BaseResult> refuseLianMai(String accessToken, String lianMaiId) {
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), LIAN_MAI_REFUSE_PATH)
                .addQueryParam(ACCESS_TOKEN_KEY, accessToken)
                .addQueryParam(LIAN_MAI_ID_KEY, lianMaiId);
    }


    /**
     * POST lian_mai/start
     */
    public static Request<BaseResult> startLianMai(String accessToken, String lianMaiId, String streamId,
                                                   String rtmpUrl, String hlsUrl, String flvUrl) {
        // The body carries lian_mai_id, stream_id and a nested pull_urls object; as in
        // startManyChat, a null URL argument drops its key.
        JSONObject requestJsonObject = new JSONObject();
        try {
            requestJsonObject.put(LIAN_MAI_ID_KEY, lianMaiId);
            requestJsonObject.put("stream_id", streamId);
            JSONObject pull_urls = new JSONObject();
            pull_urls.put("rtmp_url", rtmpUrl);
            pull_urls.put("hls_url", hlsUrl);
            pull_urls.put("flv_url", flvUrl);
            requestJsonObject.put("pull_urls", pull_urls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // POSTs to lian_mai/start, with the token only on the query string.
        String url = APIConfig.getCryoliteApiV1Url() + "/" + LIAN_MAI_START_PATH;
        Map<String, Object> map = new HashMap<>();
        map.put(ACCESS_TOKEN_KEY, accessToken);
        url = UrlUtils.appendParams(url, map);

        return new PostJsonRequest<>(BaseResult.class, url, requestJsonObject);
    }

    /**
     * POST lian_mai/stop
     */
    public static Request<BaseResult> stopLianMai(String accessToken, String lianMaiId, int v_type,
                                                  String rtmpUrl, String hlsUrl, String flvUrl) {
        // Uses v_type in place of stream_id, but otherwise matches startLianMai's body and URL
        // handling.
        JSONObject requestJsonObject = new JSONObject();
        try {
            requestJsonObject.put(LIAN_MAI_ID_KEY, lianMaiId);
            requestJsonObject.put(V_TYPE_KEY, v_type);
            JSONObject pull_urls = new JSONObject();
            pull_urls.put("rtmp_url", rtmpUrl);
            pull_urls.put("hls_url", hlsUrl);
            pull_urls.put("flv_url", flvUrl);
            requestJsonObject.put("pull_urls", pull_urls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = APIConfig.getCryoliteApiV1Url() + "/" + LIAN_MAI_STOP_PATH;
        Map<String, Object> map = new HashMap<>();
        map.put(ACCESS_TOKEN_KEY, accessToken);
        url = UrlUtils.appendParams(url, map);

        return new PostJsonRequest<>(BaseResult.class, url, requestJsonObject);
    }

    /**
     * GET lian_mai/status
     */
    public static Request<LianMaiStatusResult> getLianMaiStatus(long starId) {
        // The starId argument is sent under the user_id key, not star_id.
        return new GetMethodRequest<>(LianMaiStatusResult.class, APIConfig.getCryoliteApiV1Url(), LIAN_MAI_STATUS_PATH)
                .addQueryParam(USER_ID_KEY, starId);
    }

    /**
     * GET lian_mai/info
     */
    public static Request<LianMaiInviteResult> getLianMaiInfo(String lianMaiId) {
        // No token is sent, and the reply is parsed as LianMaiInviteResult, the same result type
        // that inviteLianMai returns.
        return new GetMethodRequest<>(LianMaiInviteResult.class, APIConfig.getCryoliteApiV1Url(), LIAN_MAI_INFO_PATH)
                .addQueryParam(LIAN_MAI_ID_KEY, lianMaiId);
    }

    /**
     * GET lian_mai/invite_list
     */
    public static Request<LianMaiInviteListResult> getLianMaiInviteList(String accessToken) {
        // The access token is the only query parameter.
        return new GetMethodRequest<>(LianMaiInviteListResult.class, APIConfig.getCryoliteApiV1Url(), LIAN_MAI_INVITE_LIST_PATH)
                .addQueryParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * GET lian_mai/logs
     */
    public static Request<LianMaiLogsResult> getLianMaiLogs(String accessToken) {
        // Takes the same single token parameter as invite_list but parses the reply into
        // LianMaiLogsResult.
        return new GetMethodRequest<>(LianMaiLogsResult.class, APIConfig.getCryoliteApiV1Url(), LIAN_MAI_LOGS_PATH)
                .addQueryParam(ACCESS_TOKEN_KEY, accessToken);
    }

    /**
     * GET lian_mai/detail_logs
     */
    public static Request<BaseResult> getLianMaiDetailLogs(String accessToken, String lianMaiId) {
        // The reply is parsed as a plain BaseResult rather than a dedicated result type.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), LIAN_MAI_DETAIL_LOGS_PATH)
                .addQueryParam(ACCESS_TOKEN_KEY, accessToken)
                .addQueryParam(LIAN_MAI_ID_KEY, lianMaiId);
    }

    /**
     * 巅峰对战房间列表
     */
    public static Request<BattleKingsResult> getBattleKingsRooms(long rid) {
        // Uses the Lava v1 host; as in getGuildRecommRooms, rid is passed with addPath.
        return new GetMethodRequest<>(BattleKingsResult.class, APIConfig.getLavaApiV1Url(), BATTLE_KINGS_ROOMS_PATH)
                .addPath(rid);
    }

    // ---- Names the audio-chat views call (RoomAudioListView, AudioAudienceListView,
    // ---- AudioLianMaiStatePopMenu, GiftEffectitveNewFragment); each is the many-chat request it
    // ---- names.
}
