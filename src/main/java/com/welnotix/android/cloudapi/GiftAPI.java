/*
 * Static factories for gift, bag, bell, fortune, love-barrage and red-packet requests, all on
 * APIConfig.getApiUrl(); every one returns a GetMethodRequest with its inputs as path segments or
 * query parameters. Many attach "qd", taken from the "f" entry of
 * EnvironmentUtils.GeneralParameters.getParameterMap(), and the gift-sending calls pass stageId as
 * policy_flag. The multi-receiver builders join receiver ids into a comma-separated star_list and
 * pick their parameter set from ShowConfig.isMarqueeEnabled(). A final block maps the argument
 * orders callers use onto the earlier builders, delegating where the request is the same.
 */
package com.welnotix.android.cloudapi;

import android.text.TextUtils;

import com.ishumei.smantifraud.SmAntiFraud;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.GiftUserInterface;
import com.welnotix.android.cloudapi.result.BagGiftResult;
import com.welnotix.android.cloudapi.result.BellGiftListResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.MultipleGiftResult;
import com.welnotix.android.cloudapi.result.RecommStarResult;
import com.welnotix.android.cloudapi.result.RedPacketGiftInfoResult;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.RedPacketResult;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

import java.util.List;
import java.util.Map;

/**
 * Holds only constants and static builders; no instance state.
 */
public final class GiftAPI {

    /**
     * Gift catalogue path, fetched with no token by getGiftList.
     */
    private static final String GIFT_LIST_PATH = "show/gift_list_v3";
    private static final String BELL_GIFT_LIST_PATH = "show/bell_gift_list";
    /**
     * Shared by sendGift and its wrappers; token, star and gift follow as path segments.
     */
    private static final String SEND_GIFT_PATH = "room/send_gift";
    private static final String SEND_GUIDE_GIFT_PATH = "room/send_guide_gift";
    private static final String BAG_INFO_PATH = "user/bag_info_v2";
    /**
     * Bag-gift path used by sendBagGift and sendLuckyGift, with token, item id and room as
     * segments.
     */
    private static final String BAG_GIFT_PATH = "room/bag_gift";
    private static final String BELL_SEND_PATH = "bell/send";
    private static final String LOVE_BARRAGE_PATH = "lovegroup/send_barrage";
    private static final String SEND_FORTUNE_PATH = "fortune/send_fortune";
    private static final String STAR_RANK_PATH = "recommstar/star_rank";
    private static final String PACKET_LIST_PATH = "activity/packet_list";
    private static final String REDPACKET_SEND_PATH = "redpacket/send";
    private static final String REDPACKET_DRAW_PRIZE_PATH = "redpacket/drawPrize";
    private static final String ROOM_PACKET_PATH = "activity/room_packet";
    /**
     * Used by consumeFreeGift and, through it, sendFreeGift.
     */
    private static final String CONSUME_FREE_GIFT_PATH = "userfreegift/consume_free_gift";

    // 接口参数
    public static final String ACCESS_TOKEN_PARAM = "access_token";
    /**
     * Header name whose value comes from EnvironmentUtils.Config.getChannel() on every sendGift
     * branch.
     */
    public static final String PACKAGE_QD_HEADER = "mm-package-qd";
    /**
     * id1 to id4 are positional query names: sendLoveBarrage uses all four, and getRecommStars
     * uses id1.
     */
    private static final String ID1_PARAM = "id1";
    private static final String ID2_PARAM = "id2";
    private static final String ID3_PARAM = "id3";
    private static final String ID4_PARAM = "id4";
    private static final String COUNT_PARAM = "count";
    private static final String USER_ID_PARAM = "user_id";
    private static final String MARQUEE_PARAM = "marquee";
    private static final String PICK_TAG_PARAM = "pick_tag";

    /**
     * 获取礼物列表
     */
    public static Request<GiftListResult> getGiftList() {
        // No token or qd, so every caller gets the same list.
        return new GetMethodRequest<GiftListResult>(GiftListResult.class, APIConfig.getApiUrl(), GIFT_LIST_PATH);
    }

    /**
     * 获取铃铛礼物列表
     */
    public static Request<BellGiftListResult> getBellGiftList() {
        return new GetMethodRequest<BellGiftListResult>(
                BellGiftListResult.class, APIConfig.getApiUrl(), BELL_GIFT_LIST_PATH);
    }

    /**
     * 送引导礼物
     */
    public static Request<BaseResult> sendGuideGift(final String accessToken, final long starId) {
        // Token and room go as query parameters here, while sendGift puts them in the path.
        return new GetMethodRequest<BaseResult>(
                BaseResult.class, APIConfig.getApiUrl(), SEND_GUIDE_GIFT_PATH)
                .addParam(ACCESS_TOKEN_PARAM, accessToken)
                .addParam("room_id", starId);
    }

    /**
     * 获取背包礼物列表
     *
     * @param accessToken 令牌
     */
    public static Request<BagGiftResult> getBagGifts(String accessToken) {
        // The token is a path segment. qd is whatever the parameter map holds for "f", which is
        // null when that key is absent.
        return new GetMethodRequest<BagGiftResult>(BagGiftResult.class, APIConfig.getApiUrl(), BAG_INFO_PATH)
                .addPath(accessToken).addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /**
     * 赠送礼物
     *
     * @param starId      被赠与者ID
     * @param giftId      礼物ID
     * @param userId      用户ID
     * @param count       赠送数量
     * @param accessToken 令牌
     * @param marquee     跑道
     * @param isPickHot   星房互动
     */
    public static Request<BaseResult> sendGift(int stageId, String accessToken, long starId, long giftId, long userId,
                                               long count, boolean marquee, boolean isPickHot) {

        // isPickHot is tested first, so marquee has no effect when it is true. This branch adds
        // pick_tag: LiveCommonData.pageTitle, or "SEND_GIFT" when that title is null or empty.
        if (isPickHot) {
            return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), SEND_GIFT_PATH)
                    .addPath(accessToken)
                    .addPath(starId)
                    .addPath(giftId)
                    .addParam(COUNT_PARAM, count)
                    .addParam(USER_ID_PARAM, userId)
                    .addParam(PICK_TAG_PARAM, TextUtils.isEmpty(LiveCommonData.pageTitle) ? "SEND_GIFT" : LiveCommonData.pageTitle)
                    .addParam("policy_flag", stageId)
                    .addParam(MARQUEE_PARAM, "no")
                    .addHeader(PACKAGE_QD_HEADER, EnvironmentUtils.Config.getChannel())
                    .addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
        } else {
            // The marquee and non-marquee branches build the same request except for the marquee
            // parameter.
            if (marquee) {
                return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), SEND_GIFT_PATH)
                        .addPath(accessToken)
                        .addPath(starId)
                        .addPath(giftId)
                        .addParam(COUNT_PARAM, count)
                        .addParam(USER_ID_PARAM, userId)
                        .addParam("policy_flag", stageId)
                        .addParam(MARQUEE_PARAM, "no")
                        .addHeader(PACKAGE_QD_HEADER, EnvironmentUtils.Config.getChannel())
                        .addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
            } else {
                return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), SEND_GIFT_PATH)
                        .addPath(accessToken)
                        .addPath(starId)
                        .addPath(giftId)
                        .addParam(COUNT_PARAM, count)
                        .addParam(USER_ID_PARAM, userId)
                        .addParam("policy_flag", stageId)
                        .addHeader(PACKAGE_QD_HEADER, EnvironmentUtils.Config.getChannel())
                        .addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
            }
        }
    }

    /**
     * 群发赠送礼物 type是赠送还是铃铛赠送
     */
    public static Request<MultipleGiftResult> sendMultiGift(int stageId, String accessToken, final List<GiftUserInterface> selectUsers,
                                                            long giftId, long count, long multiReceiverRoomId, final String type) {
        // Joins receiver ids with commas and no trailing comma; ids 11, 22, 33 give "11,22,33", an
        // empty list gives "", and a null list throws NullPointerException at size().
        StringBuilder starList = new StringBuilder();
        for (int i = 0; i < selectUsers.size(); i++) {
            starList.append(selectUsers.get(i).getGiftUserId());
            if (i != selectUsers.size() - 1) {
                starList.append(",");
            }
        }
        // With the marquee disabled in ShowConfig, marquee=no is added; otherwise the parameter is
        // left out.
        if (!ShowConfig.isMarqueeEnabled()) {
            // The path is written inline with a .json suffix rather than through a constant;
            // bag_gift.json is the bag variant of the multi-receiver send.
            return new GetMethodRequest<MultipleGiftResult>(MultipleGiftResult.class, APIConfig.getApiUrl(), "multireceiver/bag_gift.json")
                    .addParam("access_token", accessToken)
                    .addParam("star_list", starList.toString())
                    .addParam(MARQUEE_PARAM, "no")
                    .addParam("gift_id", giftId)
                    .addParam(COUNT_PARAM, count)
                    .addParam("policy_flag", stageId)
                    .addParam("multi_type", type)
                    .addParam("companion_room_id", multiReceiverRoomId);
        } else {
            return new GetMethodRequest<MultipleGiftResult>(MultipleGiftResult.class, APIConfig.getApiUrl(), "multireceiver/bag_gift.json")
                    .addParam("access_token", accessToken)
                    .addParam("star_list", starList.toString())
                    .addParam("gift_id", giftId)
                    .addParam(COUNT_PARAM, count)
                    .addParam("policy_flag", stageId)
                    .addParam("multi_type", type)
                    .addParam("companion_room_id", multiReceiverRoomId);
        }
    }


    /**
     * pk跨房
     */
    public static Request<MultipleGiftResult> sendMultiPkGift(String accessToken, final List<GiftUserInterface> selectUsers,
                                                              long giftId, long count, long multiReceiverRoomId) {
        // Same star_list joining as sendMultiGift.
        StringBuilder starList = new StringBuilder();
        for (int i = 0; i < selectUsers.size(); i++) {
            starList.append(selectUsers.get(i).getGiftUserId());
            if (i != selectUsers.size() - 1) {
                starList.append(",");
            }
        }
        // multi_type is fixed to "multi_pk" and no policy_flag is sent, unlike sendMultiGift.
        if (!ShowConfig.isMarqueeEnabled()) {
            return new GetMethodRequest<MultipleGiftResult>(MultipleGiftResult.class, APIConfig.getApiUrl(), "multireceiver/bag_gift.json")
                    .addParam("access_token", accessToken)
                    .addParam("star_list", starList.toString())
                    .addParam(MARQUEE_PARAM, "no")
                    .addParam("gift_id", giftId)
                    .addParam(COUNT_PARAM, count)
                    .addParam("multi_type", "multi_pk")
                    .addParam("companion_room_id", multiReceiverRoomId);
        } else {
            return new GetMethodRequest<MultipleGiftResult>(MultipleGiftResult.class, APIConfig.getApiUrl(), "multireceiver/bag_gift.json")
                    .addParam("access_token", accessToken)
                    .addParam("star_list", starList.toString())
                    .addParam("gift_id", giftId)
                    .addParam(COUNT_PARAM, count)
                    .addParam("multi_type", "multi_pk")
                    .addParam("companion_room_id", multiReceiverRoomId);
        }
    }

    /**
     * Same parameters as sendMultiGift but on multireceiver/send_gift.json instead of
     * bag_gift.json.
     */
    public static Request<MultipleGiftResult> sendMultiReceiverGift(int stageId, String accessToken, final List<GiftUserInterface> selectUsers,
                                                                    long giftId, long count, long multiReceiverRoomId, final String type) {
        // Comma join of receiver ids, as in the other multi-receiver builders.
        StringBuilder starList = new StringBuilder();
        for (int i = 0; i < selectUsers.size(); i++) {
            starList.append(selectUsers.get(i).getGiftUserId());
            if (i != selectUsers.size() - 1) {
                starList.append(",");
            }
        }
        // The marquee=no parameter appears only when ShowConfig reports the marquee disabled.
        if (!ShowConfig.isMarqueeEnabled()) {
            return new GetMethodRequest<MultipleGiftResult>(MultipleGiftResult.class, APIConfig.getApiUrl(), "multireceiver/send_gift.json")
                    .addParam(ACCESS_TOKEN_PARAM, accessToken)
                    .addParam("star_list", starList.toString())
                    .addParam(MARQUEE_PARAM, "no")
                    .addParam("gift_id", giftId)
                    .addParam(COUNT_PARAM, count)
                    .addParam("multi_type", type)
                    .addParam("policy_flag", stageId)
                    .addParam("companion_room_id", multiReceiverRoomId);
        } else {
            return new GetMethodRequest<MultipleGiftResult>(MultipleGiftResult.class, APIConfig.getApiUrl(), "multireceiver/send_gift.json")
                    .addParam(ACCESS_TOKEN_PARAM, accessToken)
                    .addParam("star_list", starList.toString())
                    .addParam("gift_id", giftId)
                    .addParam(COUNT_PARAM, count)
                    .addParam("policy_flag", stageId)
                    .addParam("multi_type", type)
                    .addParam("companion_room_id", multiReceiverRoomId);
        }
    }

    /**
     * pk跨房群发送礼
     */
    public static Request<MultipleGiftResult> sendMultiPkReceiverGift(String accessToken, final List<GiftUserInterface> selectUsers,
                                                                      long giftId, long count, long multiReceiverRoomId) {
        // Comma-joined receiver ids, as above.
        StringBuilder starList = new StringBuilder();
        for (int i = 0; i < selectUsers.size(); i++) {
            starList.append(selectUsers.get(i).getGiftUserId());
            if (i != selectUsers.size() - 1) {
                starList.append(",");
            }
        }
        // A single request with no branch; multi_type is fixed to "multi_pk" and no policy_flag is
        // sent.
        return new GetMethodRequest<MultipleGiftResult>(MultipleGiftResult.class, APIConfig.getApiUrl(), "multireceiver/send_gift.json")
                .addParam("access_token", accessToken)
                .addParam("star_list", starList.toString())
                .addParam(MARQUEE_PARAM, !ShowConfig.isMarqueeEnabled())
                .addParam("gift_id", giftId)
                .addParam(COUNT_PARAM, count)
                .addParam("multi_type", "multi_pk")
                .addParam("companion_room_id", multiReceiverRoomId);
    }

    /**
     * 使用背包中礼物
     */
    public static Request<BaseResult> sendBagGift(int stageId, String accessToken, long id, long roomId, long starId, long count, boolean marquee) {
        // Path order is token, bag item id, room; starId goes as user_id. The two branches differ
        // only in the marquee parameter.
        if (marquee) {
            return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), BAG_GIFT_PATH)
                    .addPath(accessToken)
                    .addPath(id)
                    .addPath(roomId)
                    .addParam(USER_ID_PARAM, starId)
                    .addParam(COUNT_PARAM, count)
                    .addParam("policy_flag", stageId)
                    .addParam(MARQUEE_PARAM, "no")
                    .addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
        } else {
            return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), BAG_GIFT_PATH)
                    .addPath(accessToken)
                    .addPath(id)
                    .addPath(roomId)
                    .addParam("policy_flag", stageId)
                    .addParam(USER_ID_PARAM, starId)
                    .addParam(COUNT_PARAM, count)
                    .addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
        }
    }

    /**
     * Positional query names: id1 room, id2 star, id3 gift, id4 the barrage text; no policy_flag
     * is sent.
     */
    public static Request<BaseResult> sendLoveBarrage(String accessToken, long roomId, long starId, int giftId, String barrage) {
        return new GetMethodRequest<BaseResult>(
                BaseResult.class, APIConfig.getApiUrl(), LOVE_BARRAGE_PATH).
                addParam(ACCESS_TOKEN_PARAM, accessToken).
                addParam(ID1_PARAM, roomId).
                addParam(ID2_PARAM, starId).
                addParam(ID3_PARAM, giftId).
                addParam(ID4_PARAM, barrage).
                addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /**
     * 赠送铃铛礼物
     */
    public static Request<BaseResult> sendBellGift(int stageId, final String accessToken, final long roomId, final long starId, final long giftId, final long count) {
        // The receiving star goes as to_id, not user_id as in sendGift.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), BELL_SEND_PATH)
                .addParam(ACCESS_TOKEN_PARAM, accessToken)
                .addParam("room_id", roomId)
                .addParam("gift_id", giftId)
                .addParam("to_id", starId)
                .addParam("policy_flag", stageId)
                .addParam(COUNT_PARAM, count)
                .addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /**
     * 赠送财富
     */
    public static Request<BaseResult> sendFortune(int stageId, String accessToken, long starId, long count) {
        // Token and star are path segments and count is a query parameter, like sendGift but with
        // no gift id.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), SEND_FORTUNE_PATH)
                .addPath(accessToken)
                .addPath(starId)
                .addParam(COUNT_PARAM, count)
                .addParam("policy_flag", stageId)
                .addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /**
     * The amount travels under the query name comsume_amount, spelled as the server receives it.
     * No qd is attached.
     */
    public static Request<BaseResult> consumeFreeGift(int stageId ,String accessToken , long roomId , long userId ,long consumeAmount){
        return new GetMethodRequest<BaseResult>(BaseResult.class , APIConfig.getApiUrl() , CONSUME_FREE_GIFT_PATH)
                .addParam("access_token",accessToken)
                .addParam("room_id",roomId)
                .addParam("user_id",userId)
                .addParam("policy_flag",stageId)
                .addParam("comsume_amount",consumeAmount);
    }
    /**
     * 获取红包列表
     */
    public static Request<RedPacketListResult> getRedPacketList() {
        // No token or room, so the list is the same for every caller.
        return new GetMethodRequest<RedPacketListResult>(RedPacketListResult.class, APIConfig.getApiUrl(), PACKET_LIST_PATH);
    }

    /**
     * 领取抽奖奖品
     */
    public static Request<RedPacketResult> drawRedPacketPrize(String accessToken, long starId, String redPacketId, Map<String, Object> extras) {
        // The device id is read once, before the request is built, and sent in the x-att-deviceid
        // header.
        String deviceId = SmAntiFraud.getDeviceId();
        Request<RedPacketResult> request = new GetMethodRequest<RedPacketResult>(RedPacketResult.class, APIConfig.getApiUrl(), REDPACKET_DRAW_PRIZE_PATH)
                .addParam("access_token", accessToken)
                .addParam("room_id", starId)
                .addParam("s", redPacketId)
                .addHeader("x-att-deviceid", deviceId)
                .addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));

        // A null extras map is skipped. Otherwise each entry is added after the fixed parameters,
        // in the map's iteration order.
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                request.addParam(entry.getKey(), entry.getValue());
            }
        }

        // Returns the same request object that the loop added the extras to.
        return request;
    }

    /**
     * 获取艺人星榜是单推黑马
     *
     * @param targetId 用户ID
     */
    public static Request<RecommStarResult> getRecommStars(long targetId) {
        // targetId travels as id1, with qd and no token.
        return new GetMethodRequest<RecommStarResult>(RecommStarResult.class, APIConfig.getApiUrl(), STAR_RANK_PATH)
                .addParam(ID1_PARAM, targetId)
                .addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /**
     * 发送红包
     * @param type           红包类型
     * @param praiseType     赞赏类型
     */
    public static Request<BaseResult> sendRedPacket(final String accessToken, final long starId, final long redPacketId,
                                                    final int count, final int type, final int praiseType) {
        // id is the red-packet id; type and praise_type are sent as given, with count.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), REDPACKET_SEND_PATH)
                .addParam(ACCESS_TOKEN_PARAM, accessToken)
                .addParam("room_id", starId)
                .addParam("id", redPacketId)
                .addParam("type", type)
                .addParam("praise_type", praiseType)
                .addParam(COUNT_PARAM, count)
                .addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /**
     * 获取房间红包礼物信息
     */
    public static Request<RedPacketGiftInfoResult> getRoomPacketInfo(long roomId) {
        // Keyed by room only; no token.
        return new GetMethodRequest<RedPacketGiftInfoResult>(RedPacketGiftInfoResult.class, APIConfig.getApiUrl(), ROOM_PACKET_PATH)
                .addParam("room_id", roomId)
                .addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    // ---- Names the callers use (RequestUtils, RedPacketView, AudioRoomGiftListDialog). Where an
    // ---- existing method builds the same request, the call goes through it.

    /**
     * 房间内赠送礼物: {@link #sendGift} with the star as receiver (user_id) and num as count.
     * catchNum is only the number of gift images the caller throws on screen and is not sent.
     */
    public static Request<BaseResult> sendRoomGift(int stageId, String accessToken, long starId, long giftId, long num,
                                                   int catchNum, boolean marquee, boolean isPickHot) {
        // starId fills both the star path segment and the user_id parameter, so receiver and room
        // star are the same user.
        return sendGift(stageId, accessToken, starId, giftId, starId, num, marquee, isPickHot);
    }

    /**
     * 信鸽集星礼物: {@link #sendGift} without marquee or pick tag. Argument order is the caller's
     * (star, count, gift); catchNum is not sent, as in {@link #sendRoomGift}.
     */
    public static Request<BaseResult> sendPaidGift(int stageId, String accessToken, long starId, long num, long giftId, int catchNum) {
        // Arguments are reordered onto sendGift's (giftId, count) order. With marquee and
        // isPickHot both false, sendGift takes its plain branch.
        return sendGift(stageId, accessToken, starId, giftId, starId, num, false, false);
    }

    /** 赠送财富: same request as {@link #sendFortune(int, String, long, long)}. */
    public static Request<BaseResult> sendSimpleGift(int stageId, String accessToken, long starId, int num) {
        // The int num widens to sendFortune's long count; the request is otherwise identical.
        return sendFortune(stageId, accessToken, starId, num);
    }

    /**
     * 赠送免费礼物: the consume-free-gift call with the room and receiver both the star, the
     * gift id as gift_id and catchNum as the consumed amount.
     */
    public static Request<BaseResult> sendFreeGift(int stageId, String accessToken, long starId, long giftId, int catchNum) {
        // starId is both room_id and user_id and catchNum is widened to the consumed amount.
        // gift_id is added to the request consumeFreeGift returns.
        return consumeFreeGift(stageId, accessToken, starId, starId, catchNum)
                .addParam("gift_id", giftId);
    }

    /**
     * 赠送幸运礼物 from the bag: the bag-gift path with token, bag item and room as path segments,
     * like {@link #sendBagGift}; luckyType and the bag's remaining count go as lucky_type and
     * bag_num.
     */
    public static Request<BaseResult> sendLuckyGift(String accessToken, long bagId, long starId, int luckyType, int giftNum, int bagGiftNum) {
        // starId is both the third path segment and user_id. No policy_flag is sent, unlike
        // sendBagGift.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), BAG_GIFT_PATH)
                .addPath(accessToken)
                .addPath(bagId)
                .addPath(starId)
                .addParam(USER_ID_PARAM, starId)
                .addParam(COUNT_PARAM, giftNum)
                .addParam("lucky_type", luckyType)
                .addParam("bag_num", bagGiftNum)
                .addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /** 礼物详情 by gift id. */
    public static Request<BaseResult> requestGiftInfo(String accessToken, long giftId) {
        // Plain GET with the token and gift_id; the result is parsed as BaseResult.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), GIFT_INFO_PATH)
                .addParam(ACCESS_TOKEN_PARAM, accessToken)
                .addParam("gift_id", giftId);
    }

    /**
     * Declared after requestGiftInfo; as a constant String it is inlined at compile time, so where
     * it is declared does not change the value used.
     */
    private static final String GIFT_INFO_PATH = "show/gift_info";

}
