/*
 * Holds only string constants, plus a nested DeviceKey interface with three more; there is no
 * logic and no state beyond these fields. Most values are the lower-case form of the constant's
 * name, but several keep upper or mixed case. Java string comparison is case-sensitive, so each
 * value has to be used exactly as written.
 */
package com.welnotix.android.framework.storage.environment;

/**
 * static final String fields set to literals are compile-time constants: javac copies the literal
 * into every class that reads them, so changing a value here reaches those classes only after they
 * are recompiled.
 */
public class SharedPreferenceKey {
    /**
     * The value keeps the upper-case name, unlike the lower-case line below; a lower-case spelling
     * of the same words would be a different string.
     */
    public static final String LOW_SPACE_SHOW_DATA = "LOW_SPACE_SHOW_DATA";
    public static final String USER_GUIDE_CONT = "user_guide_cont";
    public static final String LAST_COUNTRY = "last_country";
    public static final String LAST_PROVINCE = "last_province";
    public static final String LAST_FULL_PROVINCE_NAME = "last_full_province_name";
    public static final String LAST_CITY = "last_city";
    public static final String LAST_DISTRICT = "last_district";
    /**
     * The value is spelled "adress", as the name is; changing the letters of the string would
     * leave anything already stored under the current text unreachable, while renaming only the
     * Java constant is harmless.
     */
    public static final String LAST_FULL_ADRESS = "last_full_adress";
    public static final String LAST_LONGITUDE = "last_longitude";
    public static final String LAST_LATITUDE = "last_latitude";
    public static final String LAST_STAR_ID = "last_star_id";
    public static final String LAST_STAR_NAME = "last_star_name";
    public static final String AUTHORIZE_INFO = "authorize_info";
    public static final String SHOW_ENTER_MESSAGE = "show_enter_message";
    public static final String FAVORITE_STAR_ONLINE_HINT = "favorite_star_online_hint";
    public static final String NEW_MESSAGE_SYSTEM_NOTIFY = "new_message_system_notify";
    public static final String FRIEND_MESSAGE_NOTIFY = "friend_message_notify";
    public static final String FRIEND_APPLY_NOTIFY = "friend_apply_notify";
    public static final String SET_NOBODY_ADD_FRIEND = "set_nobody_add_friend";
    public static final String IS_NEED_UPDATE = "is_need_update";
    public static final String PREVIOUS_CHECK_UPDATE_TIME = "previous_check_update_time";
    public static final String HAS_SEND_GIFT_GUILD_FROM_H5="HAS_SEND_GIFT_GUILD_FROM_H5";
    public static final String HAS_ENTER_LIVEROOM = "HAS_ENTER_LIVEROOM";
    /**
     * This value is a prefix of HAS_SEND_GIFT_GUILD_FROM_H5 above, so a startsWith scan over
     * stored keys, for example over Preferences.getAll(), would match both; exact lookups are
     * unaffected.
     */
    public static final String HAS_SEND_GIFT_GUILD = "HAS_SEND_GIFT_GUILD";
    public static final String FIRST_TIME_LOGIN = "first_time_login";
    public static final String HAS_CLICK_IM_LIVE_HEAD_ITEM = "HAS_CLICK_IM_LIVE_HEAD_ITEM";
    public static final String HAS_CLICK_STAR_HEAD_ITEM = "HAS_CLICK_STAR_HEAD_ITEM";
    public static final String SHOW_SIGN_DIALOG_TIME = "show_sign_dialog_time";
    public static final String RECOMM_STAR_VISIBILITY_STATE = "recomm_star_visibility_state";

    public static final String SHOW_GIFT_MARQUEE = "show_gift_marquee";
    public static final String STAR_ROOM_ID_SHARE_RECORD = "star_room_id_share_record";
    /**
     * The capital V is part of the value, so "agreement_version" would not match it.
     */
    public static final String AGREEMENT_VERSION = "agreement_Version";

    public static final String OAID_KEY = "oaid_key";

    public static final String HAS_CHANNEL_TOROOM = "HAS_CHANNEL_TOROOM";
    public static final String A_DAY_TIME = "a_day_time";
    public static final String SENSITIVE_SPEECH = "sensitive_speech";

    public static final String FIRST_REGEDIT_TIME = "first_regedit_time";
    public static final String NEWUSER_ENTERROOM_MOBILETIP = "NEWUSER_ENTERROOM_MOBILETIP";

    public static final String USER_AGREE_AGREEMENT = "USER_AGREE_AGREEMENT";

    public static final String MAIN_HAS_REQUEST_PERMISSION_TIME = "MAIN_HAS_REQUEST_PERMISSION_TIME";

    public static final String LAUNCH_HAS_REQUEST_PERMISSION = "LAUNCH_HAS_REQUEST_PERMISSION";

    public static final String SEND_GIFT_MARQUEE = "send_gift_marquee";

    public static final String FOLLOW_GUIDE_INFO = "follow_guide_info";

    public static final String CHANNEL_ID = "channel_id";
    public static final String CONNECTION_TIMEOUT = "connection_timeout";

    public static final String GIFT_RAM_ON = "gift_ram_on";
    public static final String WIFI_TIP_DONE = "wifi_tip_done";

    public static final String ROOM_STYLE_MODEL = "room_style_model";
    public static final String PUSH_CLIENT_ID = "push_client_id";
    public static final String ONE_PUSH_CLIENT_PLATFORM = "one_push_client_platform";
    public static final String NEWUSER_TIPBUBBLE_SHOW_V2 = "NEWUSER_TIPBUBBLE_SHOW_V2";
    public static final String LATEST_LOGIN_REQUEST_TIME = "latest_login_request_time";

    /**
     * Interface fields are implicitly public static final, so these behave like the class
     * constants and are read as SharedPreferenceKey.DeviceKey.IMEI_KEY; the written modifiers add
     * nothing.
     */
    public interface DeviceKey {
        public static final String IMEI_KEY = "devicekey_imei";
        /**
         * Unlike its two neighbours this value is upper case and does not mirror the constant's
         * name, so the name cannot be used to rebuild it.
         */
        public static final String IMSI_KEY = "DEVICEKEY_IMSIC";
        public static final String MAC_KEY = "devicekey_mac";
    }

    public static final String INSTALL_VERSION = "install_version";
    public static final String GAME_DOWN_URL = "game_down_url";
    public static final String IS_CLICK_GIFT = "is_click_gift";
    public static final String RECORD_PHONE_NUM = "RECORD_PHONE_NUM";
    public static final String LOGIN_USER_INFO = "login_user_info";
    public static final String HAS_SHORTCUT = "has_shortcut";
    public static final String QUICK_EDIT_TOMAIN = "QUICK_EDIT_TOMAIN";
    public static final String TINKER_DOWN_ERROR = "tinker_down_error";
    /**
     * Not final, so this is a plain static field: readers fetch its current value at run time
     * rather than an inlined copy, and any code may reassign it, changing the string for every
     * later reader.
     */
    public static String SHOW_GAME_INFO_GUIDE = "show_game_info_guide";
    /**
     * Also non-final, with the same run-time lookup and reassignment as the line above.
     */
    public static String SHOW_MEME_NEWUSER_GROUP_DIALOG = "show_meme_newuser_group_dialog";
    public static final String SHOW_MAIN_PAGE_NEW_GUIDE="show_main_page_new_guide";//首页新用户引导文案
    public static final String SHOW_LIVE_PAGE_NEW_GUIDE="show_live_page_new_guide";//星乐园新用户引导文案
    public static final String LIVE_THEME_TYPE = "live_theme_type";
    public static final String TINKER_ERROR_ID = "tinker_error_id";
    public static final String LOVE_GROUP_DESC = "love_group_desc";
    public static final String LOVE_GROUP_NAME = "love_group_name";
    public static final String LOVE_GROUP_STATE = "love_group_state";
    /**
     * The only value ending in an underscore; if text is appended to it, for example "42" giving
     * "love_group_user_free_gift_42", each result is its own entry and the bare value is none of
     * them.
     */
    public static final String LOVE_GROUP_USER_FREE_GIFT = "love_group_user_free_gift_";
    public static final String IS_FIRST_ENTRY_NEW_APP = "is_first_entry_new_app";
    /**
     * The upper-case FAV suffix is part of the value, which also extends IS_FIRST_ENTRY_NEW_APP,
     * so prefix matching would catch both.
     */
    public static final String IS_FIRST_ENTRY_NEW_APP_FAV = "is_first_entry_new_app_FAV";
    /**
     * Non-final like SHOW_GAME_INFO_GUIDE, so a reassignment anywhere changes it for all readers.
     */
    public static String SHOW_EQUIP_GUIDE="show_equip_guide";//新用户挂件使用引导
    /**
     * The value keeps the camel-case "discipleTask", so it differs from a fully lower-case
     * spelling.
     */
    public static final String  USER_COMPLETE_ALL_DISCIPLETASK = "user_complete_all_discipleTask";//用户完成日常任务全部任务
    public static final String  USER_FIRST_GUILD_MINE = "user_first_guild_mine";//装备展示引导
    /**
     * Differs from USER_FIRST_GUILD_MINE only by the trailing 2; the two are separate entries, and
     * the first value is a prefix of this one.
     */
    public static final String  USER_FIRST_GUILD_MINE2 = "user_first_guild_mine2";//装备展示引导
    public static final String  USER_FIRST_LAUNCHER = "user_first_launcher";//首次打开app
    /**
     * Non-final, as are SHOW_GAME_GUIDE below and the other plain static String fields in this
     * class.
     */
    public static String  SHOW_REDEMPTION_EQUIP_GUIDE="show_redemption_equip_guide";//新用挂件兑换引导
    public static String  SHOW_GAME_GUIDE="show_game_guide";//弹出游戏引导
    public static final String PULL_DOWN_EQUIPHEAD_COUNT = "pull_down_equiphead_count";
    public static final String FIRST_CHARGE_DIALOG_COUNT = "first_charge_dialog_count";
    public static final String SECOND_CHARGE_DIALOG_COUNT = "second_charge_dialog_count";
    public static final String FIRST_CHARGE_DIALOG_ROOM_IDS = "first_charge_dialog_room_ids";
    public static final String RECOMMEND_FOR_YOU_IN_LIVE_IDS = "recommend_for_you_in_live_ids";
    public static final String ROOM_NOTICE_IDS = "room_notice_ids";
    public static final String RED_CLICK_GAME_BAG_TIP = "RED_CLICK_GAME_BAG_TIP";
    public static final String ASSISTANT_REMIND = "assistant_remind";
    public static final String SHOW_TEXT_MARQUEE = "show_text_marquee";
    public static final String NEW_MESSAGE_VIBRATE = "new_message_vibrate";
    public static final String NEW_MESSAGE_NOTICE_VOICE = "new_message_notice_voice";
    public static final String SHIELD_PRIVATE_CHAT_TYPE = "shield_private_chat_type";
    public static final String BROKER_LIST_VIEW_SPREDED = "broker_list_view_spreded";
    public static final String FOLLOW_SHOW_GUIDE_RECORD = "FOLLOW_SHOW_GUIDE_RECORD";
    /**
     * As with LAST_FULL_ADRESS, only the exact letters of this value matter to lookups; altering
     * them would strand anything stored under the current string.
     */
    public static final String STAR_DYNAMIC_FIRST_CLOASE = "star_dynamic_first_cloase";

    public static final String IS_SHOW_NEW_USER_LUCKY_DIALOG = "IS_SHOW_NEW_USER_LUCKY_DIALOG";
    public static final String SHOWTIME_BAG_NEW_GIFT_POP = "SHOWTIME_BAG_NEW_GIFT_POP";
    public static final String SHOW_YONG_MODE_DIALOG = "show_yong_mode_dialog";
    public static final String GET_STAR_NOSHOW_TIP = "GET_STAR_NOSHOW_TIP";
    public static final String IS_SHOW_SEND_GIFT_DIALOG = "IS_SHOW_SEND_GIFT_DIALOG";
    /**
     * This value is a prefix of IS_SHOW_SEND_GIFT_DIALOG above, another pair that only exact
     * matching keeps apart.
     */
    public static final String IS_SHOW_SEND_GIFT = "IS_SHOW_SEND_GIFT";

    public static final String CURRENT_GET_GIFT_ID = "CURRENT_GET_GIFT_ID";
    public static final String LUCK_GIFT_GUIDE_COMPLETE = "LUCK_GIFT_GUIDE_COMPLETE";
    public static final String IS_SHOW_NEW_USER_FOLLOW_MSG = "IS_SHOW_NEW_USER_FOLLOW_MSG";
    public static final String MOBILE_LIVE_STARS_NUM = "mobile_live_stars_num";
    public static final String FIRST_ENTER_REDPACKET_IDS = "first_enter_redpacket_ids";
    public static final String FIRST_CHARGE_DIALOG_LAST_TIME = "first_charge_dialog_last_time";
    public static final String SECOND_CHARGE_DIALOG_LAST_TIME = "second_charge_dialog_last_time";
    public static final String IS_EVERY_DAY_FIRST_LOGIN = "IS_EVERY_DAY_FIRST_LOGIN";
    public static final String SHOW_SHAKE_NUMBER = "show_shake_number";
    public static final String FLASH_BAG_COUNTDOWN_INFO = "flash_bag_countdown_info";
    public static final String FLASH_BAG_SHOW_INFO = "flash_bag_show_info";
    public static final String THEME_WINDOW_OVERLAY = "theme_window_overlay";
    public static final String THEME_SLIDEBACK = "theme_slideback";
    public static final String USER_TASK_CHAT_COUNT = "user_task_chat_count";
    /**
     * Extends USER_TASK_CHAT_COUNT's value with "_save_time"; the WATCH_SPAN entries below follow
     * the same pattern, and in both groups the shortest value is a prefix of the longer ones.
     */
    public static final String USER_TASK_CHAT_COUNT_SAVE_TIME = "user_task_chat_count_save_time";
    public static final String USER_TASK_WATCH_SPAN= "user_task_watch_span";
    public static final String USER_TASK_WATCH_SPAN_SAVE_TIME= "user_task_watch_span_save_time";
    public static final String USER_TASK_WATCH_SPAN_REPORTED= "user_task_watch_span_reported";
    public static final String USER_FIRST_HAS_LOGIN = "user_first_has_login";
    public static final String HAS_OPEN_HOME_SUPPORT = "HAS_OPEN_HOME_SUPPORT";
    public static final String HAS_OPEN_CLIP_READ = "HAS_OPEN_CLIP_READ";
    public static final String HAS_OPEN_PRIVATE_PUSH = "HAS_OPEN_PRIVATE_PUSH";
    public static final String SEND_QUICK_SPEAK_CONT = "send_quick_speak_cont";
    public static final String HAS_BAG_OFFLINE_GIFT = "HAS_BAG_OFFLINE_GIFT";
    public static final String FIRST_SEND_MSG_INFO = "first_send_msg_info";
    public static final String XIANGXIN_STICKER_VERSION = "xiangxin_sticker_version";
    public static final String SHOW_BOX_NEW_GUIDE = "show_box_new_guide";
    public static final String NOTIFY_BOX_OUT_OF_DATE = "notify_box_out_of_date";
    public static final String FIRST_TALK_TIME = "first_talk_time";
    public static final String FIRST_GIFT_TIME = "first_gift_time";
    public static final String NOBLE_LEVEL = "noble_level";

    public static final String HUAWEI_APK = "huawei_apk";

    public static final String HAS_SHOW_OFFITIAL_TIP = "has_show_offitial_tip";
    public static final String SHOW_BROADCAST_MARQUEE = "show_broadcast_marquee";
    public static final String SHOW_SMALLGIFT_ROSE_ALERT="show_smallgift_rose_alert";
    public static final String SHOW_SENDGIFT_CHARGE_ALERT="show_sendgift_charge_alert";
    /**
     * The mixed-case "roomId" ending belongs to the value, which also extends
     * SHOW_SENDGIFT_CHARGE_ALERT's value.
     */
    public static final String SHOW_SENDGIFT_CHARGE_ALERT_ROOMID="show_sendgift_charge_alert_roomId";
    public static final String SHOW_NEWUSER_BOX_ALERT="show_newuser_box_alert";
    /**
     * Distinct from NEW_UER_LEAVE_DIALOG_SHOW_TIME further down: the letters and underscores
     * differ, so the two never refer to the same entry.
     */
    public static final String NEWUSER_LEAVE_DIALOG_SHOWTIME="NEWUSER_LEAVE_DIALOG_SHOWTIME";//新用户首次进入直播间时间
    public static final String NEWUSER_LEAVE_DIALOG_CHECKNEVERTIP="NEWUSER_LEAVE_DIALOG_CHECKNEVERTIP";//新用户不再提醒
    public static final String YOUNGTH_MODE_EXIT_TIME_STAMP="YOUNGTH_MODE_EXIT_TIME_STAMP";//青少年模式自动退出时间戳
    /**
     * Extends YOUNGTH_MODE_EXIT_TIME_STAMP's value, so a prefix scan for that one also returns
     * this.
     */
    public static final String YOUNGTH_MODE_EXIT_TIME_STAMP_PERID="YOUNGTH_MODE_EXIT_TIME_STAMP_PERID";//青少年模式时间戳重复次数
    public static final String YOUNGTH_MODE_40_DELAY_TIME_STAMP="YOUNGTH_MODE_40_DELAY_TIME_STAMP";//青少年模式弹框延时

    public static final String LOVE_DRAW_STARBOTTOM_REDPOINT = "LOVE_DRAW_STARBOTTOM_REDPOINT";
    public static final String LOVE_DRAW_ROOMBOTTOM_REDPOINT = "LOVE_DRAW_ROOMBOTTOM_REDPOINT";
    //新用户首次离开上次信息
    public static final String NEW_UER_LEAVE_DIALOG_SHOW_TIME = "NEW_UER_LEAVE_DIALOG_SHOW_TIME";
    //新用户首次离开已访问过数据
    public static final String NEW_UER_LEAVE_DIALOG_SHOW_TIME_2 = "NEW_UER_LEAVE_DIALOG_SHOW_TIME_2";
    //老用户用户首次离开上次信息
    public static final String OLD_UER_LEAVE_DIALOG_SHOW_TIME = "OLD_UER_LEAVE_DIALOG_SHOW_TIME";
    //上次预下载礼物时间
    public static final String LAST_PRE_DOWN_GIFT_TIME = "LAST_PRE_DOWN_GIFT_TIME";
    public static final String FLINT_PIC_LOAD_TIME = "flint_pic_load_time";
    public static final String DAY_TIME_MILLS_KEY = "day_time_mills_key";
    public static final String USER_LAST_LOGIN_TIME = "user_last_login_time";

    public static final String SEND_MESSAGE_GIFT_CONT = "send_message_gift_cont";
    public static final String SEND_GIFT_ID = "send_gift_id";
    public static final String SEND_CATEGORY_ID = "send_category_id";
    public static final String SEND_GIFT_COUNT = "send_gift_count";
    /**
     * The value keeps "SndMsgPutView" in mixed case, so it cannot be produced by lower-casing the
     * constant name.
     */
    public static final String SEND_MSG_BY_SNDMSGPUTVIEW = "send_msg_by_SndMsgPutView";
    public static final String SEND_MOBILE_GIFT_ID = "send_mobile_gift_id";
    public static final String SEND_MOBILE_CATEGORY_ID = "send_mobile_category_id";

    public static final String LAST_UNLOCK_BOX_INDEX = "LAST_UNLOCK_BOX_INDEX";
    public static final String HASCLICK_HEATVIEW = "HASCLICK_HEATVIEW";
    public static final String HASSHOW_SALEALERT_TIME = "HASSHOW_SALEALERT_TIME";

    public static final String LAST_FREQUENT_LOGIN_TIME = "last_frequent_login_time";
    public static final String FIRST_OPEN_MESSAGE_PANEL = "FIRST_OPEN_MESSAGE_PANEL";
    public static final String ENTER_TIME = "enter_time";
    public static final String NEW_USER_GAME_GUILD = "new_user_game_guild";
    public static final String THIRTY_TIME = "thirty_time";
    public  static final String COUNTDOWN_SALEALERT="COUNTDOWN_SALEALERT";//满减活动

    public static final String SHOW_THREE_LEFT = "SHOW_THREE_LEFT";
    public static final String GAME_FIGHT_GUIDE="game_fight_guide";
    public static final String GAME_FIGHT_ALARM="game_fight_alarm";
    public static final String GAME_FIGHT_EXIT="game_fight_exit";
    public static final String GAME_LUCK_NUM="game_luck_num";
    public static final String GAME_GUIDE_PAGE="GAME_GUIDE_PAGE";//游戏引导页
    public static final String GAME_TIPS_SHOW="game_tips_show";//是否展示过引导
    public static final String GIFT_EFFECT_ON = "gift_effect_on";//是否有礼物效果
    public static final String MOUNT_EFFECT_ON = "mount_effect_on";
    public static final String SHOW_GUIDE_SEND_MSG_TIME="show_guide_send_msg_time";//显示发消息引导时长
    public static final String SHOW_GUIDE_BAG_GIFT_TIME="show_guide_bag_gift_time";
    public static final String HAS_SHOW_PK_WISH = "HAS_SHOW_PK_WISH";

    public static final String DAY_TASK_STAR_SHOW = "DAY_TASK_STAR_SHOW";//日常任务引导观看

    public static final String OPEN_FLOATING_WINDOW = "OPEN_FLOATING_WINDOW";

    public static final String REWARD_LIMIT_ONCE = "REWARD_LIMIT_ONCE";
    public static final String REWARD_LIMIT_DAILY = "REWARD_LIMIT_DAILY";
    public static final String REWARD_LIMIT_CHILD = "REWARD_LIMIT_CHILD";
    public static final String FIRST_USER_NO_LOGIN_CID = "first_user_no_login_cid";
    /**
     * Unlike most values here, this one carries its own "_key" suffix as part of the text.
     */
    public static final String LAST_CONNECT_SERVER_TYPE_KEY = "last_connect_server_type_key";
    public static final String LAST_CONNECT_SERVER_API_HOST = "last_connect_server_api_host";
    public static final String KEYBOARD_HIDE_HEIGHT = "keyboard_hide_height";
    public static final String KEYBOARD_SHOW_HEIGHT = "keyboard_show_height";
    public static final String IS_USER_SCROLL_ROOM = "IS_USER_SCROLL_ROOM";

    public static final String THEME = "theme";
    public static final String DOWNLOAD_EMOTION_NUM="download_emotion_num";

    /**
     * An upper-case value; no other value in this class starts with the same word, so prefix scans
     * on it stay separate.
     */
    public static final String SOPHIX_LOCAL_PATCHINFO = "SOPHIX_LOCAL_PATCHINFO";

    /**
     * A new constant added anywhere in this class needs a value no other constant holds, because
     * two constants with the same string would read and write the same entry.
     */
    public static final String AUTO_PLAY_ENTRY_VIDEO = "auto_play_entry_video";
}
