/*
 * List response of id and content pairs, with string constants that name property keys. Each Data
 * has getters only, so its fields are set just by deserialization. A constant relates to an entry
 * only by comparison with getId, and this class performs no lookup itself.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PropertiesListResult extends DataListResult<PropertiesListResult.Data> {

    private static final long serialVersionUID = 8735286694614411097L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 6266060943443678302L;
        @SerializedName("_id")
        private String mId;

        @SerializedName("content")
        private String mContent;

        /**
         * Returns content as a raw string; any further parsing depends on the key it was read
         * under.
         */
        public String getContent() {
            return this.mContent;
        }

        public String getId() {
            return this.mId;
        }
    }

    /**
     * Keys in this first group are camelCase, and the keys from REPORT_TIP on are snake_case.
     * String equality is case-sensitive, so each must be compared exactly as written.
     */
    public static final String OOMREPORT = "oomReport";
    public static final String H5_GIFT_RECREATE_TIMES = "h5RecreateTimes";
    public static final String STRAIGHT_WAY_TO_PK = "straightWayToPK";
    public static final String PATRONSON = "patronsOn";
    public static final String HOOK_STACK_SIZE = "hookStackSize";
    public static final String WEBVIEW_CACHE = "webviewCache";
    public static final String SVGA_RECYCLE = "svgaRecycle";
    /**
     * The constant name differs from its key "open_egg", so look entries up through the constant
     * rather than by retyping the name.
     */
    public static final String EGG_REWARD = "open_egg";//砸彩蛋的礼物的id
    public static final String ZEGO_AV_CONFIG = "zegoAvConfig";

    public static final String REPORT_TIP = "report_tip";//举报提示语
    /**
     * The key begins with "smscode", not with the constant's own prefix.
     */
    public static final String SNDSMS_GEEVERIFY_SWITCH = "smscode_geeverify_switch";//获取验证码是否开启滑动认证

    public static final String MESSAGE_GUIDE = "message_guide";
    public static final String TELEPHONE_PREFIX_CODE = "telephone_prefix_code"; // 获取验证码手机号前缀
    public static final String LABEL_CLASSIFICATION = "label_classification";
    public static final String INVITE_CONFIG = "invite_config";
    public static final String MOBILE_SYSTEM_MESSAGE = "mobile_system_message";
    public static final String FREE_GIFT = "free_gift";//免费礼物的id
    public static final String VIDEO_PHONE_LEVEL = "video_phone_level";//视频通话等级限制
    public static final String PAY_NUM_IN_LIVE = "pay_num_in_live";
    /**
     * The _v2 suffix is part of the key text here and on the next line, so matching must include
     * it.
     */
    public static final String SOCKET_IP = "socket_ip_v2";//socket链接的ip
    public static final String WEBSOCKET_NETWORK_ADDRESS = "socket_network_point_v2";
    public static final String ROOM_AD_ID = "room_ad_id";//直播间广告ID
    public static final String MOBILE_GIFT_ANIMATION = "mobile_gift_animation";//移动端礼物动画
    public static final String FIRST_RECHARGE_PRICE_LIST = "first_recharge_price_list";//首充的价格梯度配置

    public static final String LOVE_GROUP_HELP = "love_group_help";
    public static final String LOVE_GROUP_EXP = "love_group_exp";
    public static final String RECHARGE_BANNER = "recharge_banner";
    public static final String SIGN_CHEST = "sign_chest";
    public static final String SECOND_RECHARGE_PRICE_LIST = "second_recharge_price_list";
    public static final String FIRST_CHARGE_TIP = "first_charge_tip";
    /**
     * Unlike the other keys, this one contains a hyphen, and it must be compared verbatim.
     */
    public static final String GAME_CENTER_REAL_NAME_AUTH = "game_center_real-name_auth";
    public static final String QQ_GROUP_NUMBER = "qq_group_number";
    public static final String GAME_CENTER_BANNER = "game_center_banner";
    public static final String SURVEY_CONFIG = "survey_config";//调查入口开关
    public static final String PLAY_GAME = "play_game_h5";
    public static final String PLAY_VIDEO = "play_video";
    public static final String HOME_RECOMMEND_INTEVAL = "home_recommend_interval";//首页推荐间隔
    /**
     * COIN_100, COIN_250 and COIN_500 are three separate keys. The number is part of the key text,
     * not a value to parse.
     */
    public static final String COIN_100 = "coin_100";//价格档次
    public static final String COIN_250 = "coin_250";//价格档次
    public static final String COIN_500 = "coin_500";//价格档次
    public static final String SHARE = "share";
    public static final String DAGUAN_RECOMM_DISPLAY_FLAG = "daguan_recomm_display_flag";//大管家推荐开关
    public static final String GAME_SWITCH = "game_switch";//游戏开关
    public static final String SHOOT_GAME = "shoot_game";//游戏开关
    public static final String BROADCAST_WITH_AGRO = "broadcast_with_agro";
    public static final String PLAY_ANIM_WAY = "play_anim_way";
}
