/*
 * Holds the string keys and path fragments the client uses to look up remote configuration, and
 * builds GET requests typed to JsonObjectSerializable against the base URL from
 * APIConfig.getFlintAppsUrl(). fetchWechatMiniProgram requests one fixed key. fetchStates appends
 * a caller-supplied segment after the private states path. getHost picks between the publicChannel
 * and testPublic names according to APIConfig.getEnvironment(). Those two names are mutable
 * statics that getHost reads at call time, so an assignment anywhere in the process changes what
 * every later caller gets.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.JsonObjectSerializable;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

/**
 * Every member is static, so the class is used without instances. The values are plain strings
 * with no type or validation attached, and a key only means something to the code that looks it
 * up.
 */
public class PropertiesAPI {

    public static final String payDiffChannelConfig = "pay_diff_channel_config";//渠道支付路线配置 pay_diff_channel_config
    public static final String sparkWordCupPath = "spark/word_cup";//世界杯配置

    /**
     * Like sparkWordCupPath and clientPublicPath, this value contains a '/' separator, so it names
     * a nested path rather than a single flat key like most constants here.
     */
    public static final String spark2018Path = "spark/2018years";
    public static final String platformName = "android";
    
    //应用配置
    private static final String statesPath = "states";

    /**
     * fetchWechatMiniProgram uses this as the only path of its request, so changing the string
     * changes the URL that request targets.
     */
    public static final String wechatMiniProgram = "wechat_miniProgam";

    public static final String clientPublicPath = "meme/client_public";

    public static final String zallevanDiffChannelConfig = "zallevan_diff_channel_config";

    /**
     * 支付配置
     */
    public static final String payActivityNum = "pay_activity_num";

    public static final String payCustomNum = "pay_custom_num";

    public static final String payRebate = "pay_rebate";

    public static final String unionApplyUrl = "unionApplyUrl";

    /**
     * This field is not final, and getHost returns whatever it holds at the moment of the call.
     * Reassigning it therefore redirects every later getHost result for environments 1 and 3.
     */
    public static String publicChannel = "public";
    /**
     * getHost returns this for environment 4 and for any environment other than 1 or 3. Like
     * publicChannel, it is read fresh on each call.
     */
    public static String testPublic = "test-public";
    public static final String kibana = "Kibana";
    public static final String memoryThreshold = "memoryThreshold";
    public static final String payItemDescConfig = "pay_item_desc_config";//充值说明

    //环信开关
    public static final String howeSwitchClose = "howe_switch_close";

    //是否使用h265
    public static final String useH265List = "use_h265_list";

    public static final String maxGiftQueue = "max_gift_queue";

    //环信私信聊天弹窗提示
    public static final String newUserTipMessage = "new_user_tip_message";

    //环信关注弹窗提示
    public static final String autoReplyMessage = "auto_reply_message";

    //收藏弹窗提示
    public static final String followStarMsg = "follow_star_msg";

    public static final String gameInviteShow = "game_invite_show";

    public static final String appPublic = "app_public";

    public static final String memoryWarn = "memory_warn";

    public static final String identityIcon = "identity_icon";

    public static final String giftBagAlertImages = "gift_bag_alert_images";

    public static final String giftNumberInputList = "gift_number_input_list";
    public static final String giftNumberDecInputList = "gift_number_dec_input_list";

    //获取环信开关状态
    public static final String imChatVersionSwitch = "im_chat_version_switch";

    public static final String wvActivity = "wv_activity";

    public static final String xiangxinModules = "xiangxin_modules";

    /**
     * Also not final, like flintUpdateConfig and zallevan, so readers see any value assigned
     * after the class loads.
     */
    public static String hybridLink = "hybrid_link";

    public static final String userTaskData = "user_task_data";

    public static final String mixTop8 = "mix_top8";

    public static final String mmAndroidLicense = "mm_android_license";

    public static final String imPayTipDialog = "im_pay_tip_dialog";

    //支付配置
    public static final String channelPayConfig = "channel_pay_config";

    //androidTinker升级
    public static final String androidTinker = "android_tinker";

    public static final String zallevanReviewMode = "zallevan_reviewMode";

    public static final String guideSendMsg = "guide_sendMsg";

    public static final String inviteClipConfig = "invite_clip_config";

    public static final String settingGameIcons = "setting_game_icons";

    public static final String giftBoardMarqueeVisiblePrice = "gift_board_marqueue_visible_price";

    public static final String rank = "rank";
    public static String flintUpdateConfig = "flint_update_config";
    public static final String followGuideConfig = "follow_guide_config";
    public static final String beautyData = "beautyData";
    public static final String hideStage = "hide_stage";
    public static final String extensionTypeRoomGifts = "extension_type_room_gifts";
    public static final String loginCheck = "login_check";
    public static final String hideLoginFourItem = "hide_login_four_item";
    public static final String loginCheckNext = "login_check_next";
    public static final String homeRefreshPageSize = "home_refresh_page_size";
    public static final String homeNewOrderCount = "home_new_order_count";
    public static final String preDownPicList = "pre_down_pic_list";
    public static final String channelJumpRoom = "channel_jump_room";
    public static final String pullStreamPrefix = "pullstreamPrefix";
    public static final String guildFightingGame = "guild_fighting_game";
    public static final String retainInfo = "retain_info";
    public static final String homePage = "home_page";
    public static final String youthTimeLockMin = "youth_time_lock_min";
    public static final String newUserTaskAlert = "new_user_task_alert";
    public static final String pullStreamLowestFps = "pullStreamLowestFps";
    public static final String gameEquipUrl = "gameEquipUrl";
    public static final String youngthMode = "youngth_mode";
    public static final String imDisableGiftlist = "im_disable_giftlist";
    public static final String youngMode = "youngMode";
    public static final String publicChatTimeIntervalLimit = "public_chat_time_interval_limit";
    public static final String guardEnterRoomConfig = "guard_enter_room_config";
    public static final String monsterGame = "monster_game";
    public static final String starTaskEntryToggle = "star_task_entry_toggle";
    public static final String androidFirstRechargeText = "android_first_recharge_text";
    public static final String channelJumpConfig = "channel_jump_config";
    public static final String newUserShowTitleInPay = "newUser_showTitle_inPay";
    public static final String mainPlazzTabShow = "main_plazz_tab_show";
    public static String zallevan = "zallevan";
    public static final String promoterConfig = "promoter_config";
    public static final String h52339 = "h5_2339";
    public static final String dailyTaskCars = "daily_task_cars";
    public static final String sopHixPatchConfig = "sopHixPatchConfig";
    public static final String redPacketEnable = "red_packet_enable";
    public static final String pkGameBloodInit = "pk_game_blood_init";
    public static final String lianmaiMixStream = "lianmai_mix_stream";
    public static final String doublePkTip = "double_pk_tip";
    public static final String homeRecomTime = "home_recom_time";
    public static final String messageNoticeShowTime = "message_notice_showTime";
    public static final String quickTalkConfig = "quick_talk_config";
    /**
     * This holds three slash-separated segments, unlike the flat underscore keys around it.
     */
    public static final String qiandaoGiftInfoPath = "meme/qiandao/qiandaoGiftInfo";
    public static final String redPacketJinliEnable = "red_packet_jinli_enable";
    public static final String jinlStartTime = "jinl_start_time";
    public static final String redPacketNeedLimited = "red_packet_need_limited";
    public static final String redPacketLimitedQd = "red_packet_limited_qd";
    public static final String videoQualityReport = "video_quality_report";
    public static final String festivalTimeStamp = "festival_timeStamp";
    public static final String socketUrl = "socket_url";
    public static final String searchConfig = "search_config";
    public static final String act2339 = "act_2339";
    public static final String hybridMemeyule = "hybrid_memeyule";
    public static final String howeSwitchCloseNew = "howe_switch_close_new";
    public static final String tuhaoRecom = "tuhao-recom";
    public static final String channelJumpMap = "channel_jump_map";
    public static final String anchorIdentityAuthTime = "anchor_identity_auth_time";
    public static final String urlHeaderAddDeviceId = "url_heder_add_deviceid";
    public static final String zegoLogUploadInfo = "zegoLogUploadInfo";
    public static final String multiPkStarList = "multi_pk_star_list";
    public static final String showFirstChargeDialog = "show_first_charge_dialog";
    public static final String dailyTaskMedals = "daily_task_medals";
    public static final String additionalSvgaDownloadList = "additional_svga_download_list";
    public static final String anchorNewUserTaskAlert = "anchor_new_user_task_alert";
    //IM会话ID列表
    public static final String imConversionIdList = "im_conversion_id_list";
    public static final String zallevanHotTabShow = "zallevan_hotTab_show";
    public static final String mmGameResourceUrl = "mm_game_resource_url";
    public static final String homeNavColors = "home_nav_colors";
    public static final String mainHomeScrollTabColors = "main_home_scrolltab_colors";

    /**
     * Takes no input. Each call creates a new request object and calls APIConfig.getFlintAppsUrl()
     * again, so a base URL changed between calls is picked up. The path is the wechatMiniProgram
     * key.
     */
    public static Request<JsonObjectSerializable> fetchWechatMiniProgram(){
        return new GetMethodRequest<JsonObjectSerializable>(JsonObjectSerializable.class, APIConfig.getFlintAppsUrl(), wechatMiniProgram);
    }

    /**
     * Chains addPath(intus) after the private statesPath, so the caller's value becomes the
     * segment that follows states. intus is passed on without any check here, so what null or
     * empty input does depends on addPath.
     */
    public static Request<JsonObjectSerializable> fetchStates(String intus) {
        return new GetMethodRequest<JsonObjectSerializable>(JsonObjectSerializable.class, APIConfig.getFlintAppsUrl(), statesPath).addPath(intus);
    }

    //按运行环境选择配置频道
    public static String getHost(){
        // getEnvironment() is called again in each branch, up to three times. Values 3 and 1 give
        // publicChannel, while 4 and every other value give testPublic, because the 4 branch and
        // the final else return the same field. Example: environment 2 fails all three tests and
        // returns testPublic.
        if(APIConfig.getEnvironment() == 3){
            return publicChannel;
        }else if(APIConfig.getEnvironment() == 4){
            return testPublic;
        }else if (APIConfig.getEnvironment() == 1){
            return publicChannel;
        }else {
            return testPublic;
        }
    }

}
