/*
 * Static factories that each build and return one configured request, for red-packet, koi, WeChat
 * binding, mini-game login and monster-fight endpoints. Each result is a GetMethodRequest,
 * PostJsonRequest or PutJsonRequest for the caller to run. The URL is an APIConfig base (the v1 or
 * v3 URL, or the general API URL) plus a path constant. GET calls give the base and path to
 * GetMethodRequest and then chain addPath and addParam. POST and PUT calls join the full URL
 * themselves and attach access_token through UrlUtils.appendParams. The class holds only
 * constants; the token comes from a parameter or from UserUtils.getTokenKey() at build time.
 */
package com.welnotix.android.cloudapi;

import com.ishumei.smantifraud.SmAntiFraud;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.GuildSummonsResult;
import com.welnotix.android.cloudapi.result.GameEquipTreasureResult;
import com.welnotix.android.cloudapi.result.GameUrlResult;
import com.welnotix.android.cloudapi.result.MonsterAttackResult;
import com.welnotix.android.cloudapi.result.MonsterGotProp;
import com.welnotix.android.cloudapi.result.MonsterInfoResult;
import com.welnotix.android.cloudapi.result.MonsterSampleInfo;
import com.welnotix.android.cloudapi.result.RedPacketUserInfoResult;
import com.welnotix.android.cloudapi.result.StarRoomPkResult;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.ChangeNingmengResult;
import com.welnotix.android.sdk.lib.request.CurJinliWinResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.MyJinliQuanResult;
import com.welnotix.android.sdk.lib.request.NewUserOpenRedPacketResult;
import com.welnotix.android.sdk.lib.request.PostJsonRequest;
import com.welnotix.android.sdk.lib.request.PutJsonRequest;
import com.welnotix.android.sdk.lib.request.RedPacketStarLiveListResult;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.StarPacketResult;
import com.welnotix.android.sdk.lib.request.WithDrawLimitResult;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏相关API
 */
public final class GameAPI {

    // 接口路径
    //绑定微信
    private static final String WEIXIN_PATH = "red-packet/weixin";
    //发言
    private static final String SPOKEN_PATH = "red-packet/spoken";
    //锦鲤
    private static final String KOI_PATH = "red-packet/koi";
    //转账选项
    private static final String TRANSFER_ITEMS_PATH = "red-packet/transfers/items";
    //新人红包
    private static final String NEW_USER_RED_PACKETS_PATH = "users/new-user-red-packets";
    //打开分享的礼包
    private static final String NEW_USER_SHARE_EXTRA_PATH = "users/new-user-red-packets/share-extra";
    //星房信息
    private static final String RED_PACKET_ROOMS_PATH = "red-packet/rooms";
    //用户锦鲤券
    private static final String USER_KOI_PATH = "red-packet/users/koi";
    //获取锦鲤中奖用户
    private static final String KOI_LUCKY_TICKET_PATH = "red-packet/koi/lucky-ticket";
    //房间星数信息
    private static final String ROOM_STAR_PATH = "public/room_star";
    //红包信息
    private static final String RED_PACKET_USER_PATH = "red-packet/user";
    //提现限额
    private static final String WITHDREW_LIMITS_PATH = "red-packet/withdrew/limits";
    //红包转账接口
    private static final String TRANSFERS_PATH = "red-packet/transfers";
    //红包提现接口
    private static final String WITHDREW_PATH = "red-packet/withdrew";

    //钓鱼接口
    private static final String FISHING_LOGIN_PATH = "fishing/login_h5";
    /**
     * Resolved against APIConfig.getApiUrl(), as the fishing path is, not against the v1 or v3
     * base.
     */
    private static final String FISHKAIXIN_LOGIN_PATH = "fishkaixin/login";

    //打小怪兽
    private static final String MONSTER_CURRENT_PATH = "/ultraman/monsters/current";

    //获取热点怪兽信息
    private static final String MONSTER_CUR_INFO_PATH = "/ultraman/monsters/cur-info";

    //攻击怪兽
    private static final String MONSTER_ATTACK_PATH = "ultraman/monsters/attack";

    //神器商店
    private static final String EQUIP_TREASURES_PATH = "ultraman-equips/treasures";

    //怪兽样本
    private static final String MONSTER_SAMPLES_PATH = "ultraman/monsters/samples";

    //用户获得的道具
    private static final String USER_GOT_PROPS_PATH = "ultraman/monsters/user-got-props";

    //公会召集
    private static final String GUILD_SUMMONS_PATH = "ghz/summons";

    //接口参数
    private static final String STAR_ID_PARAM = "id1"; //主播ID

    /**
     * Login path for getPokerLandlordUrl, built on the general API URL with the current user's
     * token.
     */
    private static final String POKER_LANDLORD_LOGIN_PATH = "pokerlandlord/login";

    /**
     * 绑定微信
     */
    public static Request<BaseResult> bindWechat(String accessToken, String appId, String openId) {
        // org.json's put declares the checked JSONException, so the body is filled inside try.
        // Anything put before an exception stays in the object that is sent.
        JSONObject postObj = null;
        try {
            postObj = new JSONObject();
            postObj.put("appid", appId);
            postObj.put("open_id", openId);
        } catch (Exception e) {
        }
        // The token is concatenated straight into the query string here, while most other calls
        // pass it through UrlUtils.appendParams or addParam.
        final String url = APIConfig.getCryoliteApiV3Url() + "/" + WEIXIN_PATH + "?access_token=" + accessToken;
        // PUT with body {appid, open_id}; the only PUT in this class.
        return new PutJsonRequest<BaseResult>(
                BaseResult.class,
                url,
                postObj);
    }

    /**
     * 发言
     */
    public static Request<BaseResult> postSpoken(String accessToken) {
        // The body is an empty JSON object; the token travels in the query string.
        JSONObject postObj = null;
        try {
            postObj = new JSONObject();
        } catch (Exception e) {
        }
        // Base, a slash and the path are joined by hand here because PostJsonRequest takes a
        // finished URL, unlike GetMethodRequest's base-and-path form.
        final String url = APIConfig.getCryoliteApiV3Url() + "/" + SPOKEN_PATH;
        Map<String, Object> params = new HashMap<>();
        params.put("access_token",accessToken);
        // The x-att-deviceid header is read from SmAntiFraud.getDeviceId() when the request is
        // built, not when it is sent.
        return new PostJsonRequest<BaseResult>(
                BaseResult.class,
                UrlUtils.appendParams(url, params),
                postObj).addHeader("x-att-deviceid",SmAntiFraud.getDeviceId());
    }

    /**
     * 获取锦鲤中锦鲤的用户
     */
    public static Request<CurJinliWinResult> getKoiWinInfo(){
        // Same request type value 2 as getKoiLuckyTicket; no token or user id is attached.
        return new GetMethodRequest<CurJinliWinResult>(
                CurJinliWinResult.class,
                APIConfig.getCryoliteApiV3Url(),
                KOI_PATH).setRequestType(2);
    }

    /**
     * 获取转账选项
     */
    public static Request<ChangeNingmengResult> getTransferItems(){
        // Carries no token, so the transfer options come back the same for every caller.
        return new GetMethodRequest<ChangeNingmengResult>(
                ChangeNingmengResult.class,
                APIConfig.getCryoliteApiV3Url(),
                TRANSFER_ITEMS_PATH);
    }

    /**
     * 新人礼包打开普通红包
     */
    public static Request<NewUserOpenRedPacketResult> openNewUserShareRedPacket(String redPacketId,String accessToken) {
        JSONObject postObj = null;
        try {
            postObj = new JSONObject();
        } catch (Exception e) {
        }
        // redPacketId is appended raw as the last path segment after share-extra, before the
        // access_token query is added.
        final String url = APIConfig.getCryoliteApiV3Url() + "/" + NEW_USER_SHARE_EXTRA_PATH+"/"+redPacketId;
        Map<String, Object> params = new HashMap<>();
        params.put("access_token",accessToken);
        return new PostJsonRequest<NewUserOpenRedPacketResult>(NewUserOpenRedPacketResult.class, UrlUtils.appendParams(url,params),
                postObj);
    }

    /**
     * 获取钓鱼游戏地址
     * @return GameUrlResult
     */
    public static Request<GameUrlResult> getFishingGameUrl() {
        // The token is read from UserUtils at build time, so a request built before login carries
        // that moment's value.
        return new GetMethodRequest<GameUrlResult>(
                GameUrlResult.class,
                APIConfig.getApiUrl(),
                FISHING_LOGIN_PATH)
                .addParam("access_token", UserUtils.getTokenKey());
    }

    /**
     * Same shape as getFishingGameUrl; only the login path differs.
     */
    public static Request<GameUrlResult> getFishkaixinGameUrl() {
        return new GetMethodRequest<GameUrlResult>(
                GameUrlResult.class,
                APIConfig.getApiUrl(),
                FISHKAIXIN_LOGIN_PATH)
                .addParam("access_token", UserUtils.getTokenKey());
    }
    /**
     * 获取公会召集信息
     */
    public static Request<GuildSummonsResult> getGuildSummons(String ghid){
        // ghid becomes a path segment after ghz/summons on the v1 base, and the token is added as
        // a query parameter.
        return new GetMethodRequest<GuildSummonsResult>(
                GuildSummonsResult.class,
                APIConfig.getCryoliteApiV1Url(),
               GUILD_SUMMONS_PATH).addPath(ghid)
                .addParam("access_token", UserUtils.getTokenKey());
    }

    /**
     * 斗地主游戏链接
     */
    public static Request<GameUrlResult> getPokerLandlordUrl(){
        // Same shape as the fishing and fishkaixin login requests, on the pokerlandlord path.
        return new GetMethodRequest<GameUrlResult>(
                GameUrlResult.class,
                APIConfig.getApiUrl(),
                POKER_LANDLORD_LOGIN_PATH)
                .addParam("access_token", UserUtils.getTokenKey());
    }

    /**
     * 获取用户获得的道具
     */
    public static Request<MonsterGotProp> getUserGotProps(String sid){
        // Sends uid from UserUtils and the caller's sid as query parameters and carries no access
        // token.
        return new GetMethodRequest<>(
                MonsterGotProp.class,
                APIConfig.getCryoliteApiV1Url(),
                USER_GOT_PROPS_PATH)
                .addParam("uid", UserUtils.getUserId())
                .addParam("sid",sid);
    }


    /**
     * 热点怪兽的状态
     */
    public static Request<MonsterInfoResult> getCurrentMonsterInfo(){
        // Identifies the user by uid only; no token is added.
        return new GetMethodRequest<MonsterInfoResult>(
                MonsterInfoResult.class,
                APIConfig.getCryoliteApiV1Url(),
                MONSTER_CUR_INFO_PATH)
                .addParam("uid", UserUtils.getUserId());
    }

    /**
     * 怪兽样本
     */
    public static Request<MonsterSampleInfo> getMonsterSamples(){
        // POST with an empty JSON body; the only input is the current token in the query.
        String url = APIConfig.getCryoliteApiV1Url() + "/" + MONSTER_SAMPLES_PATH;
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", UserUtils.getTokenKey());
        return new PostJsonRequest<MonsterSampleInfo>(MonsterSampleInfo.class, UrlUtils.appendParams(url, params),
                new JSONObject());
    }

    /**
     * 获取我的锦鲤信息
     */
    public static Request<MyJinliQuanResult> getMyKoiTicket(){
        // The current user id is appended as a path segment, e.g. id 42 gives
        // .../red-packet/users/koi/42; no token is sent.
        return new GetMethodRequest<MyJinliQuanResult>(
                MyJinliQuanResult.class,
                APIConfig.getCryoliteApiV3Url(),
                USER_KOI_PATH).addPath(UserUtils.getUserId());
    }

    /**
     * 获取红包房间列表
     */
    public static Request<RedPacketStarLiveListResult> getRedPacketRoomStarList(long starId){
        // starId is the path segment after red-packet/rooms. The same base path with a packet id
        // appended is the POST in getRedPacketRoomPacket.
        return new GetMethodRequest<RedPacketStarLiveListResult>(
                RedPacketStarLiveListResult.class,
                APIConfig.getCryoliteApiV3Url(),
                RED_PACKET_ROOMS_PATH).addPath(starId);
    }

    /**
     * 获取用户红包信息
     */
    public static Request<RedPacketUserInfoResult> getRedPacketUserInfo(String accessToken){
        // The caller supplies the token rather than reading it from UserUtils.
        return new GetMethodRequest<RedPacketUserInfoResult>(
                RedPacketUserInfoResult.class,
                APIConfig.getCryoliteApiV3Url(),
                RED_PACKET_USER_PATH).addParam("access_token",accessToken);
    }

    /**
     * 打开新人红包
     */
    public static Request<NewUserOpenRedPacketResult> openNewUserRedPacket(String accessToken) {
        // Empty body; the new-user packet is identified by the token alone.
        JSONObject postObj = null;
        try {
            postObj = new JSONObject();
        } catch (Exception e) {
        }
        final String url = APIConfig.getCryoliteApiV3Url() + "/" + NEW_USER_RED_PACKETS_PATH;
        Map<String, Object> params = new HashMap<>();
        params.put("access_token",accessToken);
        return new PostJsonRequest<NewUserOpenRedPacketResult>(NewUserOpenRedPacketResult.class, UrlUtils.appendParams(url, params),
                postObj);
    }

    /**
     * 获取主播信息
     *
     * @param starId 主播ID
     */
    public static Request<StarRoomPkResult> getStarRoomPk(long starId) {
        // The star id goes as query parameter id1 (STAR_ID_PARAM) on the general API URL.
        return new GetMethodRequest<StarRoomPkResult>(StarRoomPkResult.class, APIConfig.getApiUrl(), ROOM_STAR_PATH)
                .addParam(STAR_ID_PARAM, starId);
    }

    /**
     * 抢红包
     *
     * @param packetId 红包ID
     */
    public static Request<StarPacketResult> getRedPacketRoomPacket(long starId, String packetId, String accessToken) {
        JSONObject postObj = null;
        try {
            postObj = new JSONObject();
        } catch (Exception e) {
        }
        // The path is rooms/{starId}/{packetId}; for example star 7 and packet "p1" give
        // .../red-packet/rooms/7/p1 before the token query.
        final String url = APIConfig.getCryoliteApiV3Url() + "/" + RED_PACKET_ROOMS_PATH + "/" + starId + "/" + packetId;
        Map<String, Object> params = new HashMap<>();
        params.put("access_token",accessToken);
        return new PostJsonRequest<StarPacketResult>(StarPacketResult.class,UrlUtils.appendParams(url,params),postObj);
    }

    /**
     * 获取锦鲤中奖人
     */
    public static Request<CurJinliWinResult> getKoiLuckyTicket(){
        // Same request type value as getKoiWinInfo but on the lucky-ticket path.
        return new GetMethodRequest<CurJinliWinResult>(
                CurJinliWinResult.class,
                APIConfig.getCryoliteApiV3Url(),
                KOI_LUCKY_TICKET_PATH).setRequestType(2);
    }

    /**
     * 获取红包提现信息
     */
    public static Request<WithDrawLimitResult> getWithdrawLimits(String accessToken){
        // Token passed in by the caller, as with the other v3 red-packet reads.
        return new GetMethodRequest<WithDrawLimitResult>(
                WithDrawLimitResult.class,
                APIConfig.getCryoliteApiV3Url(),
                WITHDREW_LIMITS_PATH).addParam("access_token",accessToken);
    }

    /**
     * 攻击怪物
     * @param combo 正在累积的连击数
     * @param monsterId 怪兽id
     */
    public static Request<MonsterAttackResult> attackMonster(long starId, int combo,
                                                             String monsterId, boolean miss) {
        // Body fields: room_id from starId, num_of_bullets from the combo count, monster_id and
        // the miss flag.
        JSONObject postObj = null;
        try {
            postObj = new JSONObject();
            postObj.put("room_id", starId);
            postObj.put("num_of_bullets", combo);
            postObj.put("monster_id", monsterId);
            postObj.put("miss", miss);
        } catch (Exception e) {
        }
        // Same endpoint as attackMonsterWithItems; only the body shape differs.
        final String url = APIConfig.getCryoliteApiV1Url() + "/" + MONSTER_ATTACK_PATH;
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", UserUtils.getTokenKey());
        return new PostJsonRequest<>(MonsterAttackResult.class, UrlUtils.appendParams(url, params), postObj);
    }

    /**
     * 按伤害明细攻击怪兽
     */
    public static Request<MonsterAttackResult> attackMonsterWithItems(long starId, String monsterId,
                                                                      List<? extends MonsterAttackResult.ItemsBean> items) {
        // Body always has room_id and monster_id. The items array is added only when the list is
        // non-null and non-empty, so an empty list sends no items key.
        JSONObject postObj = null;
        try {
            postObj = new JSONObject();
            postObj.put("room_id", starId);
            postObj.put("monster_id", monsterId);
            if (items != null) {
                if (items.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    // Each element becomes {damage, crit} in list order; two beans give a
                    // two-element array.
                    for (int i = 0; i < items.size(); i++) {
                        MonsterAttackResult.ItemsBean itemsBean = items.get(i);
                        JSONObject itemObj = new JSONObject();
                        itemObj.put("damage", itemsBean.getDamage());
                        itemObj.put("crit", itemsBean.isCrit());
                        jsonArray.put(itemObj);
                    }
                    postObj.put("items", jsonArray);
                }
            }
        } catch (Exception e) {
        }
        // The token comes from UserUtils, not from a parameter.
        final String url = APIConfig.getCryoliteApiV1Url() + "/" + MONSTER_ATTACK_PATH;
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", UserUtils.getTokenKey());
        return new PostJsonRequest<>(MonsterAttackResult.class,  UrlUtils.appendParams(url, params), postObj);
    }

    /**
     * 神器商店
     */
    public static Request<GameEquipTreasureResult> getEquipTreasures() {
        // POST with an empty body; the shop list depends only on the token in the query.
        String url = APIConfig.getCryoliteApiV1Url() + "/" + EQUIP_TREASURES_PATH;
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", UserUtils.getTokenKey());
        return new PostJsonRequest<>(GameEquipTreasureResult.class, UrlUtils.appendParams(url, params),
                new JSONObject());
    }
    /**
     * 转账
     */
    public static Request<BaseResult> transferRedPacket(String accessToken,String count) {
        // amount is sent as the caller's string, unparsed, so formatting such as "1.50" reaches
        // the server as written.
        JSONObject postObj = null;
        try {
            postObj = new JSONObject();
            postObj.put("amount", count);
        } catch (Exception e) {
        }
        final String url = APIConfig.getCryoliteApiV3Url() + "/" + TRANSFERS_PATH;
        Map<String, Object> params = new HashMap<>();
        params.put("access_token",accessToken);
        return new PostJsonRequest<BaseResult>(BaseResult.class, UrlUtils.appendParams(url, params),
                postObj);
    }

    /**
     * 提现
     */
    public static Request<BaseResult> withdrawRedPacket(String accessToken,String count) {
        // Same body shape as transferRedPacket, {amount}, on the withdrew path.
        JSONObject postObj = null;
        try {
            postObj = new JSONObject();
            postObj.put("amount", count);
        } catch (Exception e) {
        }
        final String url = APIConfig.getCryoliteApiV3Url() + "/" + WITHDREW_PATH;
        Map<String, Object> params = new HashMap<>();
        params.put("access_token",accessToken);
        return new PostJsonRequest<BaseResult>(BaseResult.class, UrlUtils.appendParams(url, params),
                postObj);
    }

}
