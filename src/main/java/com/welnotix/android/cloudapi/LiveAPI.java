/*
 * Builds request objects for live-room features and returns them unsent, so the caller decides
 * when and how to run them: ranks, PK invitations, free gifts, lucky and command boxes, going live
 * or off, and moderation timers. Most methods create a GetMethodRequest against one of several
 * APIConfig base URLs. They attach values either as path segments through addPath, where the order
 * of the calls fixes the segment order, or as named parameters through addParam. Two methods,
 * sendSpeakLog and takeCommandBox, build a full URL string, add query parameters with
 * UrlUtils.appendParams and post a JSON body through PostJsonRequest. The class keeps no state
 * between calls, and a few methods read the current user's id or token from UserUtils instead of
 * taking it as an argument.
 */
package com.welnotix.android.cloudapi;

import android.os.Build;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.ExpenseType;
import com.welnotix.android.cloudapi.data.MobileExtraData;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.CommandBoxListResult;
import com.welnotix.android.cloudapi.result.DebugRoomResult;
import com.welnotix.android.cloudapi.result.FreeGiftQueryResult;
import com.welnotix.android.cloudapi.result.GmTvActiveResult;
import com.welnotix.android.cloudapi.result.GmTvAwardResult;
import com.welnotix.android.cloudapi.result.LiveOnResult;
import com.welnotix.android.cloudapi.result.LuckyBoxAllResult;
import com.welnotix.android.cloudapi.result.LuckyBoxGrabResult;
import com.welnotix.android.cloudapi.result.LuckyBoxOpendInfoResult;
import com.welnotix.android.cloudapi.result.MyFreeGiftInfoResult;
import com.welnotix.android.cloudapi.result.PkResult;
import com.welnotix.android.cloudapi.result.RankSpendResult;
import com.welnotix.android.cloudapi.result.ReceiveFreeGiftResult;
import com.welnotix.android.cloudapi.result.RoomInfoResult;
import com.welnotix.android.cloudapi.result.RoomRankResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.SendMessageInfoResult;
import com.welnotix.android.cloudapi.result.StarTimePKInfoResult;
import com.welnotix.android.cloudapi.result.StarTimePKStatusResult;
import com.welnotix.android.cloudapi.result.TTLResult;
import com.welnotix.android.cloudapi.result.TakeCommandResult;
import com.welnotix.android.framework.storage.environment.SecretFileUtil;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostJsonRequest;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.UserSparkResult;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class LiveAPI {
    
    /**
     * Each path constant is relative to the base URL its method passes. The same constant can pair
     * with one base in two forms, as COMMAND_BOX_PATH does with the v2 base in both a GET and a
     * POST.
     */
    private static final String PK_AGREE_PATH = "pk/argee";

    private static final String PK_REFUSE_PATH = "pk/refuse";

    private static final String TIMING_PK_STATUS_PATH = "timing_pk/status";

    private static final String TIMING_PK_INFO_PATH = "timing_pk/info";

    private static final String YEARS_2018_ROOM_PATH = "years2018/room";

    private static final String YEARS_2018_RED_PACKET_ROOMS_PATH = "years2018/red-packet/rooms";

    private static final String MATCH_PATH = "match";

    private static final String MATCH_REMAINING_TIME_PATH = "match/remaining_time";

    private static final String MATCH_CANCEL_PATH = "match/cancel";

    private static final String MATCH_COUNT_PATH = "match/count";

    private static final String TUESDAY_BOX_GRAB_PATH = "tuesday_box/grab_box";

    private static final String TUESDAY_BOX_OPEN_INFO_PATH = "tuesday_box/open_box_info";

    private static final String TUESDAY_BOX_ROOM_INFO_PATH = "tuesday_box/room_info";

    private static final String FREEGIFT_QUERY_PATH = "freegift/query";

    /**
     * This path ends with a slash, as do the receive, command-box and gm_room_plan paths. The id
     * is then added with addPath, except in takeCommandBox, which concatenates the constant
     * directly.
     */
    private static final String FREEGIFT_GEN_PATH = "freegift/gen/";

    private static final String FREEGIFT_RECEIVE_PATH = "freegift/receive/";

    private static final String COMMAND_BOX_PATH = "command-box/";

    private static final String GM_ROOM_PLAN_ACTIVITY_PATH = "gm_room_plan/activity/";

    private static final String GM_ROOM_PLAN_AWARD_PATH = "gm_room_plan/activity/award/";

    private static final String QUNXIONG_ACTIVE_PK_PATH = "qunxiong/active/pk";

    private static final String PAGE_PARAM = "page";

    private static final String SIZE_PARAM = "size";

    private static final String ROOM_VIEWER_PATH = "public/room_viewer";

    private static final String GUARDERS_PATH = "guard/guarders";

    private static final String KICK_TTL_PATH = "user/kick_ttl";

    private static final String SHUTUP_TTL_PATH = "user/shutup_ttl";
    
    private static final String RANK_PATH = "rank";
    
    private static final String TRUE_LOVE_GROUP_RANK_PATH = "true-love-group/rank";
    
    private static final String ROOM_RANKINGS_PATH = "room-rankings";
    
    private static final String ROOM_GONGHUI_RANKINGS_PATH = "room-gonghui-rankings";

    private static final String ROOM_STAR_PATH = "public/room_star";

    private static final String ROOM_INFO_PATH = "room/info";

    private static final String ROOM_ADMIN_PATH = "public/room_admin";

    private static final String EDIT_APP_PIC_URL_PATH = "room/edit_app_pic_url";

    private static final String LIVE_ON_PATH = "live/on";

    private static final String LIVE_OFF_PATH = "live/off";

    private static final String DEBUG_GET_PATH = "debug/get";

    private static final String LIVE_EXT_PATH = "live/ext";

    private static final String DEBUG_IM_SOCKET_PATH = "debug/im_socket";

    private static final String ONLINE_ADMINS_PATH = "live/online_admins";

    private static final String MY_FREE_GIFT_PATH = "userfreegift/my_free_gift";
    
    private static final String SPEAKLOGS_PATH = "speaklogs";
    
    private static final String SPEAKLOGS_QUERY_GIFT_PATH = "speaklogs/query_speak_gift";
    
    private static final String SPEAKLOGS_RECEIVE_GIFT_PATH = "speaklogs/receive_speak_gift";
    
    private static final String PK_INVITE_PATH = "pk/invite";
    
    private static final String PK_INVITE_INFO_PATH = "pk/invite_info";
    
    private static final String PK_INVITE_COUNT_PATH = "pk/invite_count";
    
    private static final String PK_CANCEL_PATH = "pk/cancel";
    
    /**
     * 真爱分组底部list
     */
    public static Request<RoomRankResult> getTrueLoveGroupRank(ExpenseType type, long anchorId, int size, int offset) {
        StringBuilder path = new StringBuilder();
        path.append(TRUE_LOVE_GROUP_RANK_PATH);
        Request<RoomRankResult> request = new GetMethodRequest<RoomRankResult>(RoomRankResult.class, APIConfig.getCryoliteApiV1Url(), path.toString());
        // Uses the v1 base URL. The type is sent as its getTypeValue() rather than the enum
        // itself. uid comes from UserUtils when the request is built, so a request built before
        // the user changes carries the earlier id.
        request.addParam("type", type.getTypeValue()).addParam("anchor_id", anchorId).addParam("size", size).addParam("uid", UserUtils.getUserId()).addParam("offset", offset);
        return request;
    }

    /**
     * 获取在线管理员
     */
    public static Request<AudienceListResult> getOnlineAdmins(String starId) {
        StringBuilder builder = new StringBuilder(ONLINE_ADMINS_PATH);

        Request<AudienceListResult> request = new GetMethodRequest<>(AudienceListResult.class, APIConfig.getApiUrl(), builder.toString());

        // starId is added as a path segment after live/online_admins rather than as a query
        // parameter.
        request.addPath(starId);

        return request;
    }

    /**
     * 领取免费礼物
     */
    public static Request<ReceiveFreeGiftResult> receiveFreeGift(String token, int giftId, long roomId) {
        StringBuilder path = new StringBuilder();
        path.append(FREEGIFT_RECEIVE_PATH);

        Request<ReceiveFreeGiftResult> request = new GetMethodRequest<ReceiveFreeGiftResult>(
                ReceiveFreeGiftResult.class, APIConfig.getCryoliteApiV5Url(), path.toString());
        // Uses the v5 base, like queryFreeGift, while generateFreeGift uses v4. access_token and
        // room_id are named parameters, and giftId is added through addPath after the
        // trailing-slash path.
        request.addParam("access_token", token);
        request.addParam("room_id", roomId);
        request.addPath(giftId);
        return request;
    }

    /**
     * 拒绝PK邀请
     *
     * @param token    用户的access_token
     * @param pkInviteId id
     * @return BaseResult
     */
    public static Request<BaseResult> refusePkInvite(String token, String pkInviteId) {

        StringBuilder path = new StringBuilder();
        path.append(PK_REFUSE_PATH);

        Request<BaseResult> request = new GetMethodRequest<>(
                BaseResult.class, APIConfig.getApiUrl(), path.toString());

        // agreePkInvite and cancelPkInvite send the same access_token and invite_id pair; only the
        // path differs.
        request.addParam("access_token", token);
        request.addParam("invite_id", pkInviteId);

        return request;
    }

    /**
     * 更新直播间额外信息
     *
     * @param ext ext
     */
    public static Request<BaseResult> setLiveExtra(String token, String ext) {
        StringBuilder path = new StringBuilder();
        path.append(LIVE_EXT_PATH);

        Request<BaseResult> request = new GetMethodRequest<>(
                BaseResult.class, APIConfig.getApiUrl(), path.toString());

        request.addParam("access_token", token);

        // 上传用户手机型号和系统api信息
        MobileExtraData data = new MobileExtraData("Android", Build.MODEL + "/" + Build.BRAND, "API " + Build.VERSION.SDK_INT, EnvironmentUtils.Config.getVersionName(), ext);
        // The value sent is the toString() of the wrapper built above. For example, a device with
        // Build.MODEL X1 and Build.BRAND acme on SDK 30 contributes X1/acme and API 30 next to the
        // app version name. Unlike startLive, ext is wrapped and sent even when it is null.
        request.addParam("ext", data.toString());

        return request;
    }

    public static Request<MyFreeGiftInfoResult> getMyFreeGiftInfo(String token) {
        StringBuilder path = new StringBuilder();
        path.append(MY_FREE_GIFT_PATH);

        Request<MyFreeGiftInfoResult> request = new GetMethodRequest<MyFreeGiftInfoResult>(
                MyFreeGiftInfoResult.class, APIConfig.getApiUrl(), path.toString());
        request.addParam("access_token", token);
        return request;
    }

    public static Request<RoomInfoResult> getRoomInfo(String token) {
        StringBuilder path = new StringBuilder();
        path.append(ROOM_INFO_PATH);

        Request<RoomInfoResult> request = new GetMethodRequest<RoomInfoResult>(
                RoomInfoResult.class, APIConfig.getApiUrl(), path.toString());
        request.addParam("access_token", token);
        return request;
    }

    public static Request<RoomStarResult> getRoomStar(long starId) {
        StringBuilder path = new StringBuilder();
        path.append(ROOM_STAR_PATH);

        Request<RoomStarResult> request = new GetMethodRequest<RoomStarResult>(
                RoomStarResult.class, APIConfig.getApiUrl(), path.toString());
        // starId is a long here and is added as the path segment after public/room_star;
        // getRoomStarSummary builds the same path.
        request.addPath(starId);
        return request;
    }

    /**
     * 发送点播留言
     */
    public static Request<UserSparkResult> sendSpeakLog(String accessToken, long starId, long consumerId, String content, boolean isPrivate) {
        // If any put throws, the exception is dropped, and postData keeps the fields added before
        // the failure.
        JSONObject postData = null;
        try {
            postData = new JSONObject();
            postData.put("access_token", accessToken);
            // starId is sent under user_id and consumerId under room_id; the JSON keys are spelled
            // exactly as the request must carry them.
            postData.put("user_id", starId);
            postData.put("room_id", consumerId);
            postData.put("terminal_type", 3);
            postData.put("private", isPrivate);
            postData.put("content", content);
        } catch (Exception e) {
        }

        // The URL is assembled by hand: with a base B it becomes B/speaklogs, and appendParams
        // then adds the token as a query parameter. The token therefore travels both in the query
        // and in the JSON body.
        String url = APIConfig.getPebbleApiV1Url() +"/"+ SPEAKLOGS_PATH;

        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        return new PostJsonRequest<>(
                UserSparkResult.class,
                UrlUtils.appendParams(url, params),
                postData);
    }

    /**
     * 推栏编辑自己推栏封面
     *
     * @param starId  roomId
     * @param userId  userId
     * @param url     图片url
     * @return BaseResult
     */
    public static Request<BaseResult> editRoomAppPicUrl(String starId, long userId, String url) {
        StringBuilder builder = new StringBuilder(EDIT_APP_PIC_URL_PATH);

        Request<BaseResult> request = new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), builder.toString());

        // starId and then userId become successive path segments, and app_pic_url is a named
        // parameter. No access token is added here; setAppPicUrl adds one.
        request.addPath(starId).addPath(userId).addParam("app_pic_url", url);

        return request;
    }

    /**
     * 获取禁言剩余时间
     */
    public static Request<TTLResult> getUserShutupTtl(String id, long userId) {
        StringBuilder builder = new StringBuilder(SHUTUP_TTL_PATH);

        Request<TTLResult> request = new GetMethodRequest<>(TTLResult.class, APIConfig.getApiUrl(), builder.toString());

        // qd takes whatever value the general parameter map holds under key f, the same lookup
        // getKickTtl uses. id and then userId are the path segments.
        request.addPath(id).addPath(userId).addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));

        return request;
    }

    /**
     * 获取房间明星信息
     */
    public static Request<RoomStarResult> getRoomStarSummary(long starId) {
        StringBuilder builder = new StringBuilder(ROOM_STAR_PATH);

        Request<RoomStarResult> request = new GetMethodRequest<>(RoomStarResult.class, APIConfig.getApiUrl(), builder.toString());

        request.addPath(starId);

        return request;
    }

    /**
     * 作为明星(普通直播)开启直播流
     *
     * @param token      用户的access_token
     * @param id         streamId
     * @param location   是否地址
     * @param liveSource 直播模式
     */
    public static Request<LiveOnResult> startLive(String token, long id, boolean location, int liveSource, int rotate, String rtmpUrl, String hlsUrl, String flvUrl, String ext, String title, boolean isHighChannel) {

        Request<LiveOnResult> request = new GetMethodRequest<>(LiveOnResult.class, APIConfig.getApiUrl(), LIVE_ON_PATH);
        // token and id both go in as path segments, token first. p and live_type are fixed values
        // sent as they are, liveSource goes out as v_type, rotate as live_cate, and isHighChannel
        // as high_profile.
        request.addPath(token).addPath(id).addParam("p", 1).addParam("live_type", 2).addParam("v_type", liveSource).addParam("live_cate", rotate).addParam("rtmp_url", rtmpUrl).addParam("hls_url", hlsUrl).addParam("flv_url", flvUrl).addParam("high_profile", isHighChannel).addParam("title", title);
        // When location is true, five values are read from SecretFileUtil under their last_ keys,
        // each defaulting to an empty string. If nothing is stored, all five parameters are still
        // sent, empty.
        if (location) {
            request.addParam("province", SecretFileUtil.getInstance().getString("last_province", ""));
            request.addParam("city", SecretFileUtil.getInstance().getString("last_city", ""));
            request.addParam("region", SecretFileUtil.getInstance().getString("last_district", ""));
            request.addParam("coordinate_x", SecretFileUtil.getInstance().getString("last_longitude", ""));
            request.addParam("coordinate_y", SecretFileUtil.getInstance().getString("last_latitude", ""));
        }
        // A null ext leaves out the ext parameter entirely, whereas setLiveExtra sends the wrapper
        // whatever ext is.
        if (ext != null) {
            // 上传用户手机型号和系统api信息
            MobileExtraData data = new MobileExtraData("Android", Build.MODEL + "/" + Build.BRAND, "API " + Build.VERSION.SDK_INT, EnvironmentUtils.Config.getVersionName(), ext);
            request.addParam("ext", data.toString());
        }
        return request;
    }

    /**
     * 作为明星(普通直播)关闭直播流
     *
     * @param starId   staId
     * @param streamId streamId
     */
    public static Request<BaseResult> stopLive(String starId, long streamId) {

        Request<BaseResult> request = new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), LIVE_OFF_PATH);
        // The path order is starId then streamId; swapping the two calls swaps the segments.
        request.addPath(starId).addPath(streamId);
        return request;
    }

    /**
     * Command box
     */
    public static Request<TakeCommandResult> takeCommandBox(String accessToken, long sendTo, String boxId, boolean isGet) {

        JSONObject postData = null;
        try {
            // The body stays an empty JSON object; everything the server receives for this call is
            // in the URL.
            postData = new JSONObject();
        } catch (Exception e) {
        }

        // Example: with base B, sendTo 42 and boxId abc, the url is B/command-box/42/abc, because
        // COMMAND_BOX_PATH already ends with a slash.
        String url = APIConfig.getCryoliteApiV2Url() + "/" + COMMAND_BOX_PATH + sendTo + "/" + boxId;

        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        // isGet is sent under the query key notice, next to the token.
        params.put("notice", isGet);
        return new PostJsonRequest<>(
                TakeCommandResult.class,
                UrlUtils.appendParams(url, params),
                postData);
    }

    /**
     * 上传IM socket调试信息
     */
    public static Request<BaseResult> getDebugImSocket(String content) {
        Request<BaseResult> request = new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), DEBUG_IM_SOCKET_PATH);
        // The debug text is sent as the info query parameter of a GET request.
        request.addParam("info", content);
        return request;
    }

    /**
     * 同意PK邀请
     *
     * @param token    用户的access_token
     * @param pkInviteId id
     */
    public static Request<BaseResult> agreePkInvite(String token, String pkInviteId) {

        Request<BaseResult> request = new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), PK_AGREE_PATH);
        // Uses the same parameter pair as refusePkInvite and cancelPkInvite, on the pk/argee path.
        request.addParam("access_token", token)
                .addParam("invite_id", pkInviteId);
        return request;
    }

    public static Request<AudienceListResult> getRoomAdmins(long starId) {

        Request<AudienceListResult> request = new GetMethodRequest<>(AudienceListResult.class, APIConfig.getApiUrl(), ROOM_ADMIN_PATH);
        // starId is the path segment after public/room_admin; no token or paging is sent.
        request.addPath(starId);
        return request;
    }

    /**
     * 请求正在观看直播间的观众
     */
    public static Request<AudienceListResult> getRoomViewers(long starId, int pageNum, int pageSize) {
        Request<AudienceListResult> request = new GetMethodRequest<>(AudienceListResult.class, APIConfig.getApiUrl(), ROOM_VIEWER_PATH);
        // Paging is by page number and page size, sent as page and size; getGuarders sends its
        // page under offset instead.
        request.addPath(starId).addParam("page", pageNum).addParam("size", pageSize);
        return request;
    }

    /**
     * 撤销PK邀请
     *
     * @param token    用户的access_token
     * @param pkInviteId id
     */
    public static Request<BaseResult> cancelPkInvite(String token, String pkInviteId) {

        Request<BaseResult> request = new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), PK_CANCEL_PATH);
        request.addParam("access_token", token)
                .addParam("invite_id", pkInviteId);
        return request;
    }
    
    public static Request<DebugRoomResult> getDebugRoom(long starId) {

        Request<DebugRoomResult> request = new GetMethodRequest<>(DebugRoomResult.class, APIConfig.getApiUrl(), DEBUG_GET_PATH);
        // starId goes out under the plain key id, not as a path segment.
        request.addParam("id", starId);
        return request;
    }
    
    /**
     * 房间用户排行
     */
    public static Request<RankSpendResult> getRoomUserRank(ExpenseType type, long anchorId, int size) {
        StringBuilder path = new StringBuilder();
        path.append(RANK_PATH);

        Request<RankSpendResult> request = new GetMethodRequest<RankSpendResult>(
                RankSpendResult.class, APIConfig.getApiUrl(), path.toString());
        // The first segment joins a fixed prefix with the type value: a type whose getTypeValue()
        // is 1 gives room_user_1, followed by anchorId as the next segment.
        request.addPath("room_user_" + type.getTypeValue());
        request.addPath(anchorId);
        request.addParam("size", size);
        return request;
    }
    
    /**
     * 房间排行
     */
    public static Request<RoomRankResult> getRoomRankings(ExpenseType type, long anchorId) {
        StringBuilder path = new StringBuilder();
        path.append(ROOM_RANKINGS_PATH);

        Request<RoomRankResult> request = new GetMethodRequest<RoomRankResult>(
                RoomRankResult.class, APIConfig.getCryoliteApiV2Url(), path.toString());
        // The segment order is anchorId then type value, the reverse of getRoomUserRank, and uid
        // is the current user's id from UserUtils.
        request.addPath(anchorId);
        request.addPath(type.getTypeValue());
        request.addParam("uid", UserUtils.getUserId());

        return request;
    }
    
    /**
     * 房间公会排行
     */
    public static Request<RoomRankResult> getGonghuiRankings(ExpenseType type, long anchorId, long gonghuiId) {
        StringBuilder path = new StringBuilder();
        path.append(ROOM_GONGHUI_RANKINGS_PATH);

        Request<RoomRankResult> request = new GetMethodRequest<RoomRankResult>(
                RoomRankResult.class, APIConfig.getCryoliteApiV2Url(), path.toString());
        // Uses the same path layout as getRoomRankings, with gonghui_id added as a named parameter
        // before uid.
        request.addPath(anchorId);
        request.addPath(type.getTypeValue());
        request.addParam("gonghui_id", gonghuiId);
        request.addParam("uid", UserUtils.getUserId());

        return request;
    }
    
    /**
     * 获取PK邀请数量
     */
    public static Request<PkResult> getPkInviteCount(final String token) {

        StringBuilder path = new StringBuilder();
        path.append(PK_INVITE_COUNT_PATH);

        Request<PkResult> request = new GetMethodRequest<PkResult>(
                PkResult.class, APIConfig.getApiUrl(), path.toString());
        // getPkInviteInfo also returns a PkResult, and only the path differs; the token is the one
        // value sent.
        request.addParam("access_token", token);
        return request;
    }

    /**
     * 获取PK邀请信息
     */
    public static Request<PkResult> getPkInviteInfo(final String token) {
        StringBuilder path = new StringBuilder();
        path.append(PK_INVITE_INFO_PATH);

        Request<PkResult> request = new GetMethodRequest<PkResult>(
                PkResult.class, APIConfig.getApiUrl(), path.toString());
        request.addParam("access_token", token);
        return request;
    }
    
    /**
     * 免费礼物排行
     */
    public static Request<RankSpendResult> getFreeGiftRank(long anchorId) {
        StringBuilder path = new StringBuilder();
        path.append(RANK_PATH);

        Request<RankSpendResult> request = new GetMethodRequest<RankSpendResult>(
                RankSpendResult.class, APIConfig.getApiUrl(), path.toString());
        // Uses the same rank path as getRoomUserRank, but with the fixed segment
        // room_free_gift_rank in place of one derived from a type.
        request.addPath("room_free_gift_rank");
        request.addPath(anchorId);
        return request;
    }
    
    /**
     * 生成免费礼物
     */
    public static Request<BaseResult> generateFreeGift(final String accessToken, int giftId, long starId) {

        StringBuilder path = new StringBuilder();
        path.append(FREEGIFT_GEN_PATH);

        Request<BaseResult> request = new GetMethodRequest<BaseResult>(
                BaseResult.class, APIConfig.getCryoliteApiV4Url(), path.toString());
        // Uses the v4 base, unlike receiveFreeGift and queryFreeGift on v5. starId goes out as
        // room_id and giftId as the segment after freegift/gen/.
        request.addParam("access_token", accessToken);
        request.addParam("room_id", starId);
        request.addPath(giftId);
        return request;
    }

    public static Request<CommandBoxListResult> getCommandBoxList(String accessToken, long starId) {
        StringBuilder path = new StringBuilder();
        path.append(COMMAND_BOX_PATH);
        Request<CommandBoxListResult> request = new GetMethodRequest<CommandBoxListResult>(
                CommandBoxListResult.class, APIConfig.getCryoliteApiV2Url(), path.toString());
        // This is the GET form of the command-box path on the v2 base, with starId as the segment
        // after command-box/ and the token as a parameter.
        request.addPath(starId);
        request.addParam("access_token", accessToken);
        return request;
    }

    public static Request<FreeGiftQueryResult> queryFreeGift(String accessToken, long starId) {

        StringBuilder path = new StringBuilder();
        path.append(FREEGIFT_QUERY_PATH);

        Request<FreeGiftQueryResult> request = new GetMethodRequest<FreeGiftQueryResult>(
                FreeGiftQueryResult.class, APIConfig.getCryoliteApiV5Url(), path.toString());
        request.addParam("access_token", accessToken);
        // starId is sent as room_id with the token; no gift id is involved in the query.
        request.addParam("room_id", starId);
        return request;
    }

    /**
     * 幸运星宝箱信息
     */
    public static Request<LuckyBoxAllResult> getLuckyBoxAll(String accessToken, long starId) {

        StringBuilder path = new StringBuilder();
        path.append(TUESDAY_BOX_ROOM_INFO_PATH);
        Request<LuckyBoxAllResult> request = new GetMethodRequest<>(
                LuckyBoxAllResult.class, APIConfig.getCryoliteApiV1Url(), path.toString());
        // The lucky-box requests use the camelCase key roomId rather than the room_id used
        // elsewhere, so the key is spelled exactly as each method sends it.
        request.addParam("access_token", accessToken)
                .addParam("roomId", starId);
        return request;
    }

    /**
     * 幸运礼盒开箱信息
     */
    public static Request<LuckyBoxOpendInfoResult> getLuckyBoxOpenedInfo(String accessToken, long starId) {

        StringBuilder path = new StringBuilder();
        path.append(TUESDAY_BOX_OPEN_INFO_PATH);
        Request<LuckyBoxOpendInfoResult> request = new GetMethodRequest<>(
                LuckyBoxOpendInfoResult.class, APIConfig.getCryoliteApiV1Url(), path.toString());
        request.addParam("access_token", accessToken).addParam("roomId", starId);
        return request;
    }

    /**
     * 获取消息奖励
     */
    public static Request<BaseResult> receiveSpeakGift(String accessToken) {

        StringBuilder path = new StringBuilder();
        path.append(SPEAKLOGS_RECEIVE_GIFT_PATH);

        Request<BaseResult> request = new GetMethodRequest<BaseResult>(
                BaseResult.class, APIConfig.getCryoliteApiV2Url(), path.toString());
        // Uses the v2 base; getSendMessageGift delegates here with the stored token.
        request.addParam("access_token", accessToken);
        return request;
    }

    /**
     * 查询自己的消息奖励
     */
    public static Request<SendMessageInfoResult> querySpeakGift(String accessToken) {

        StringBuilder path = new StringBuilder();
        path.append(SPEAKLOGS_QUERY_GIFT_PATH);

        Request<SendMessageInfoResult> request = new GetMethodRequest<SendMessageInfoResult>(
                SendMessageInfoResult.class, APIConfig.getCryoliteApiV2Url(), path.toString());
        request.addParam("access_token", accessToken);
        return request;
    }

    /**
     * 获取定时PK信息
     *
     * @param id pkid
     */
    public static Request<StarTimePKInfoResult> getStarTimePkInfo(String id) {

        StringBuilder path = new StringBuilder();
        path.append(TIMING_PK_INFO_PATH);

        Request<StarTimePKInfoResult> request = new GetMethodRequest<>(
                StarTimePKInfoResult.class, APIConfig.getLavaApiV1Url(), path.toString());
        // The timing-PK calls use the Lava v1 base, and the PK id is passed as a string under
        // pk_id.
        request.addParam("pk_id", id);
        return request;
    }

    /**
     * 获取定时PK状态
     *
     * @param id 用户ID
     */
    public static Request<StarTimePKStatusResult> getStarTimePkStatus(long id) {

        StringBuilder path = new StringBuilder();
        path.append(TIMING_PK_STATUS_PATH);

        Request<StarTimePKStatusResult> request = new GetMethodRequest<>(
                StarTimePKStatusResult.class, APIConfig.getLavaApiV1Url(), path.toString());
        // Here the id is a long sent as user_id, on the same base as getStarTimePkInfo.
        request.addParam("user_id", id);
        return request;
    }

    /**
     * gm房间的任务状态
     */
    public static Request<GmTvActiveResult> getGmTvActive(String accessToken, long activity_id) {

        StringBuilder path = new StringBuilder();
        path.append(GM_ROOM_PLAN_ACTIVITY_PATH);

        Request<GmTvActiveResult> request = new GetMethodRequest<>(
                GmTvActiveResult.class, APIConfig.getCryoliteApiV4Url(), path.toString());
        // activity_id becomes the segment after the trailing-slash activity path; getGmTvAward
        // uses the same layout under activity/award/.
        request.addPath(activity_id);
        request.addParam("access_token", accessToken);
        return request;
    }

    /**
     * gm房间的领取奖励
     */
    public static Request<GmTvAwardResult> getGmTvAward(String accessToken, long activity_id) {

        StringBuilder path = new StringBuilder();
        path.append(GM_ROOM_PLAN_AWARD_PATH);

        Request<GmTvAwardResult> request = new GetMethodRequest<>(
                GmTvAwardResult.class, APIConfig.getCryoliteApiV4Url(), path.toString());
        request.addPath(activity_id);
        request.addParam("access_token", accessToken);
        return request;
    }

    /**
     * 直播间幸运礼盒领取
     */
    public static Request<LuckyBoxGrabResult> grabLuckyBox(String accessToken, long starId, String giftBoxId, boolean isCost) {

        StringBuilder path = new StringBuilder();
        path.append(TUESDAY_BOX_GRAB_PATH);
        Request<LuckyBoxGrabResult> request = new GetMethodRequest<>(
                LuckyBoxGrabResult.class, APIConfig.getCryoliteApiV1Url(), path.toString());
        // The box id goes out as id and isCost as a boolean parameter, alongside the camelCase
        // roomId.
        request.addParam("access_token", accessToken)
                .addParam("roomId", starId)
                .addParam("id", giftBoxId)
                .addParam("isCost", isCost);
        return request;
    }

    /**
     * 获取守护信息
     */
    public static Request<RoomRankResult> getGuarders(long starId, int page, int page_size) {

        StringBuilder path = new StringBuilder();
        path.append(GUARDERS_PATH);

        Request<RoomRankResult> request = new GetMethodRequest<>(
                RoomRankResult.class, APIConfig.getCryoliteApiV1Url(), path.toString());
        // The page argument is sent under the key offset, not page, and starId under star.
        request.addParam("offset", page).addParam("star", starId).addParam("size", page_size);
        return request;
    }
    
    /**
     * 发起PK邀请
     *
     * @param token    用户的access_token
     * @return BaseResult
     */
    public static Request<BaseResult> invitePk(String token, String sendTo, String streamId) {

        Request<BaseResult> request = new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), PK_INVITE_PATH);
        // This is the only request in the class given a retry count, set to 2. sendTo goes out as
        // room_id and streamId as total.
        request.addParam("access_token", token)
               .addParam("room_id", sendTo)
               .addParam("total", streamId)
               .setRetryCount(2);
        return request;
    }

    /**
     * 被踢者
     */
    public static Request<TTLResult> getKickTtl(String starId, long consumerId) {
        StringBuilder builder = new StringBuilder(KICK_TTL_PATH);

        Request<TTLResult> request = new GetMethodRequest<>(TTLResult.class, APIConfig.getApiUrl(), builder.toString());

        // Same shape as getUserShutupTtl: starId then consumerId as path segments, and qd taken
        // from key f.
        request.addPath(starId).addPath(consumerId).addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));

        return request;
    }

    // ---- Names the callers use (MobileLiveStarFragment, GiftEffectitveNewFragment, LiveTitleView,
    // ---- CommandBoxView, MobileLivePkView); each builds the request of the method it names.

    /**
     * 领取消息奖励: {@link #receiveSpeakGift(String)} with the current user's token. The caller's
     * user id only keys the request (it passes the same id to sendRequest).
     */
    public static Request<BaseResult> getSendMessageGift(String userId) {
        // The token is read from UserUtils each time this method is called.
        return receiveSpeakGift(UserUtils.getTokenKey());
    }

    // ---- Further names the room code calls (GameTvManager, VideoFragment, MobileLiveStarFragment).

    /**
     * Sets the star's own room cover: {@link #editRoomAppPicUrl(String, long, String)} with the
     * star's id as the room, plus the token.
     */
    public static Request<BaseResult> setAppPicUrl(String accessToken, long userId, String url) {
        // userId fills both path segments: for userId 1001 they are the string 1001 and the long
        // 1001. The access token is then chained onto the request that editRoomAppPicUrl returns.
        return editRoomAppPicUrl(String.valueOf(userId), userId, url).addParam("access_token", accessToken);
    }
}
