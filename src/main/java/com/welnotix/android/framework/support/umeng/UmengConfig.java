/*
 * Holds the fixed text used for analytics tracking: public string constants for event names,
 * parameter names and parameter values, plus nested enums that each pair a Java constant with a
 * Chinese label. Nothing here runs logic or keeps state that changes. Each enum sets its label
 * field once in its constructor and hands it back through a getter, so callers pass the label
 * rather than the constant name. WelcomeActionType is the one enum that carries two strings per
 * constant.
 */
package com.welnotix.android.framework.support.umeng;

import java.io.Serializable;

/**
 * 友盟统计用到的事件名称、参数名称及参数取值。
 */
public class UmengConfig {

    /**
     * These are compile-time String constants, so Java copies their text into every class that
     * reads them. After changing a value, recompile the dependent classes, or they keep sending
     * the old text.
     */
    public static final String MOBILE_LIVE_ROOM = "手机直播间";
    public static final String START_MOBILE_LIVE = "进行手机直播";
    public static final String MOBILE_LIVE_GIFT_SEND_STATS = "手机直播礼物赠送统计";

    public static final String GUARD_CLICK = "守护点击";
    public static final String TRADITIONAL_ROOM_FOLLOW_ANCHOR = "传统直播间_关注主播";
    public static final String MOBILE_ROOM_FOLLOW_ANCHOR = "手机直播间_关注主播";

    /**
     * Names here join segments with "_" in the order room kind, panel, action. Traditional and
     * mobile rooms each get their own pair, so the same click in the two room kinds is reported as
     * two distinct names.
     */
    public static final String TRADITIONAL_ROOM_GIFT_RECHARGE_CLICK = "传统直播间_礼物面板_充值按钮点击";
    public static final String TRADITIONAL_ROOM_GIFT_NO_BALANCE_CLICK = "传统直播间_礼物面板_无余额时礼物点击";
    public static final String MOBILE_ROOM_GIFT_RECHARGE_CLICK = "手机直播间_礼物面板_充值按钮点击";
    public static final String MOBILE_ROOM_GIFT_NO_BALANCE_CLICK = "手机直播间_礼物面板_无余额时礼物点击";
    public static final String TRADITIONAL_ROOM_QUICK_WEALTH = "传统直播间_快捷入口_财富中心";

    public static final String TRADITIONAL_ROOM_LEVEL_LIMIT = "传统直播间_等级限制";


    /**
     * The text in these constants is what gets recorded. A change in spelling, spacing or
     * punctuation produces a different name rather than updating the old one.
     */
    public static final String RECHARGE = "充值";
    public static final String RECHARGE_METHOD = "充值方式";
    public static final String RECHARGE_STATE = "充值状态";
    public static final String RECHARGE_TYPE = "充值类型";
    public static final String USER_SOURCE = "用户来自";
    /**
     * Six purchase flows share a three-name pattern: lucky number buy, mount renew, mount buy,
     * member renew, member buy and the recharge page. Each has a "_成功" success name, a "_失败"
     * failure name and a separate "操作成功" operation-success name. A new flow should follow the same
     * pattern so its three outcomes stay comparable.
     */
    public static final String LUCKY_NUMBER_BUY_OP_SUCCESS = "靓号中心_购买_操作成功";
    public static final String LUCKY_NUMBER_BUY_SUCCESS = "靓号中心_购买成功";
    public static final String LUCKY_NUMBER_BUY_FAIL = "靓号中心_购买失败";

    public static final String MOUNT_CENTER_RENEW_SUCCESS = "座驾中心_续费成功";
    public static final String MOUNT_CENTER_RENEW_FAIL = "座驾中心_续费失败";
    public static final String MOUNT_CENTER_RENEW_OP_SUCCESS = "座驾中心_续费_操作成功";

    public static final String MOUNT_CENTER_BUY_SUCCESS = "座驾中心_购买成功";
    public static final String MOUNT_CENTER_BUY_FAIL = "座驾中心_购买失败";
    public static final String MOUNT_CENTER_BUY_OP_SUCCESS = "座驾中心_购买_操作成功";

    public static final String MEMBER_RENEW_SUCCESS = "会员中心_续费成功";
    public static final String MEMBER_RENEW_FAIL = "会员中心_续费失败";
    public static final String MEMBER_RENEW_OP_SUCCESS = "会员中心_续费_操作成功";

    public static final String MEMBER_BUY_SUCCESS = "会员中心_购买成功";
    public static final String MEMBER_BUY_FAIL = "会员中心_购买失败";
    public static final String MEMBER_BUY_OP_SUCCESS = "会员中心_购买_操作成功";
    public static final String BUY_OR_RENEW_VIP_STATS = "购买或续费VIP事件统计";

    public static final String RECHARGE_PAGE_RECHARGE_SUCCESS = "充值页面_充值成功";
    public static final String RECHARGE_PAGE_RECHARGE_FAIL = "充值页面_充值失败";
    public static final String RECHARGE_PAGE_OP_SUCCESS = "充值页面_操作成功";

    /**
     * Sofa grabbing has a fourth name beyond success and failure, so a failure caused by an
     * insufficient balance is counted apart from other failures.
     */
    public static final String SOFA_GRAB_SUCCESS = "抢沙发成功";
    public static final String SOFA_GRAB_FAIL = "抢沙发失败";
    public static final String SOFA_GRAB_INSUFFICIENT_BALANCE_FAIL = "抢沙发余额不足失败";
    public static final String SOFA_GRAB_EVENT_STATS = "抢沙发事件统计";

    /**
     * These three labels read as parameter names for sharing. RoomShareType below supplies one set
     * of matching share-channel labels.
     */
    public static final String SHARE_OP_TYPE = "分享操作类型";
    public static final String SHARE_OP_STATE = "分享操作状态";
    public static final String SHARE_ROOM_TYPE = "分享房间类型";

    public static final String ENTER_ROOM_ANCHOR_TYPE = "进入直播间主播类型";
    public static final String ENTER_ROOM_ANCHOR_CATEGORY_TYPE = "进入直播间主播分类类型";

    public static final String LIVE_ROOM_SHARE_STATS = "直播间分享统计";
    public static final String APPLY_LIVE_ROOM_SHARE_STATS = "申请开播直播间分享统计";

    public static final String COMPLETE_PAYEE_ACCOUNT = "完善收款账号";
    public static final String APPLY_MOBILE_BROADCAST = "申请手机开播";
    /**
     * The "/" in these labels is ordinary string text. The three constants differ only in the step
     * number before "/3".
     */
    public static final String APPLY_LIVE_1_OF_3 = "申请直播1/3";
    public static final String APPLY_LIVE_2_OF_3 = "申请直播2/3";
    public static final String APPLY_LIVE_3_OF_3 = "申请直播3/3";
    public static final String EDIT_COVER = "编辑封面";
    public static final String START_LIVE = "开始直播";
    public static final String END_LIVE = "结束直播";
    public static final String ANCHOR_CATEGORY_TYPE = "主播分类类型";
    public static final String APPLY_WITHDRAW = "申请提现";
    public static final String SEND_LIKE_STATE = "送点赞状况";
    public static final String CONTACT_MELON_QQ_SERVICE = "联系西瓜QQ客服";
    public static final String CHAT_SEND_BUTTON_CLICK_COUNT = "聊天发送消息按钮点击次数";
    public static final String GIFT_SEND_NAME = "礼物赠送的名称";
    public static final String GIFT_SEND_COUNT = "礼物赠送的数量";
    public static final String GIFT_SEND_STATS = "礼物赠送统计";
    public static final String USER_LOGIN_STATE = "用户登录状态";
    public static final String ALL_USER_LOGIN_STATE = "所有用户登录状态";
    public static final String USER_REGISTER_STATE = "用户注册状态";
    public static final String ALL_USER_REGISTER_STATE = "所有用户注册状态";
    public static final String USER_LOGIN_REGISTER_STATE = "用户登录注册状态";
    public static final String ALL_USER_LOGIN_REGISTER_STATS = "所有用户登录注册状态统计";
    public static final String LOGOUT_EVENT = "退出登录事件";
    public static final String LEMON_EXCHANGE_STATE = "柠檬兑换状态";
    public static final String AUDIO_VIDEO_SWITCH_STATS = "音视频切换统计";
    public static final String SWITCH_TO_VIDEO = "切换到视频";
    public static final String SWITCH_TO_AUDIO = "切换到音频";
    public static final String FIRST_USE_EXIT_RETURN_APP = "第一次使用退出应用回到应用";
    public static final String APP_LAUNCH_COUNT = "应用启动计数";
    public static final String MIC_APPLY = "连麦申请";
    /**
     * This label mixes ASCII and Chinese, and the comparison is exact and case-sensitive.
     * "socket连接失败" would be treated as a different name.
     */
    public static final String SOCKET_CONNECT_FAIL = "Socket连接失败";
    public static final String DANMAKU_CLICK = "弹幕点击";
    public static final String QUICK_GIFT_ENTER_GIFT_PANEL = "快捷送礼进入礼物面板";
    public static final String BOTTOM_GIFT_ENTER_GIFT_PANEL = "底部送礼进入礼物面板";
    /**
     * Guard opening follows the same success, failure and operation-success pattern as the
     * purchase flows above, scoped to traditional rooms.
     */
    public static final String TRADITIONAL_ROOM_GUARD_OPEN_SUCCESS = "传统直播间_守护_开通成功";
    public static final String TRADITIONAL_ROOM_GUARD_OPEN_FAIL = "传统直播间_守护_开通失败";
    public static final String TRADITIONAL_ROOM_GUARD_OP_SUCCESS = "传统直播间_守护_操作成功";
    public static final String LOAD_STATE = "加载状态";
    public static final String LOAD_DURATION = "加载时长";
    public static final String GIFT_POPUP_CLICK = "礼物弹出框点击";
    public static final String VIEW_ALL_CATEGORY_ANCHORS_STATS = "查看全部分类主播统计";
    public static final String CLICK_MIC_APPLY = "点击连麦申请";
    public static final String APP_USAGE_DURATION = "APP使用时长";
    public static final String APP_VIDEO_WATCH_DURATION = "APP观看视频时长";
    public static final String APP_VIDEO_LOAD_DURATION = "APP视频加载时长";
    public static final String HOME_RECOMMEND_CLICK = "首页_推荐位点击";
    public static final String SEARCH_RESULT_CLICK = "搜索_结果点击";
    public static final String BANNER_AD_CLICK = "Banner广告点击";
    public static final String ROOM_TOP_POPUP_CLICK = "直播间顶部弹窗点击状况";
    public static final String ROOM_BOTTOM_POPUP_CLICK = "直播间底部弹窗点击状况";
    public static final String MORE_CATEGORY_CLICK = "更多分类点击";
    public static final String WEALTH_CENTER_CLICK = "财富中心各项点击状况";
    public static final String RANK_PAGE_VIEW = "排行榜各页面查看状况";
    public static final String SETTINGS_PAGE_CLICK = "设置页面各项点击状况";
    public static final String NEW_USER_COUNT = "新注册用户数";
    public static final String NEW_USER_SPEAK_RATE = "新注册用户数发言率";
    public static final String NEW_USER_3DAY_SPEAK_RATE = "新注册用户三天内发言率";

    /**
     * LiveRoomPageItem below supplies labels for individual pages of the room's middle content
     * area.
     */
    public static final String ROOM_MIDDLE_CONTENT_PAGE = "直播间中间内容页";
    public static final String ROOM_SWITCH_TAB_EVENT = "房间切换选项卡事件";
    public static final String ENTER_LIVE_ROOM = "进入直播间";
    public static final String EXIT_LIVE_ROOM = "退出直播间";
    public static final String PLAZA_PAGE_LOAD = "直播广场各页面加载";
    /**
     * These three are generic outcome values with no flow prefix. A flow-specific name such as
     * MEMBER_BUY_OP_SUCCESS has different text, so the two are never equal strings.
     */
    public static final String DEFAULT_OP = "默认操作";
    public static final String OP_FAIL = "操作失败";
    public static final String OP_SUCCESS = "操作成功";

    /**
     * Several entry points that lead to the same destination each get their own name, so the jumps
     * can be counted by where they started.
     */
    public static final String LIVE_HALL_JUMP_FAMILY_ROOM_LIST = "直播大厅跳转家族房列表";
    public static final String LIVE_HALL_JUMP_SMALL_WINDOW = "直播大厅跳转小窝";
    public static final String CLOSE_ROOM_JUMP_SMALL_WINDOW = "关闭房间跳转小窝";
    public static final String ROOM_JUMP_TO_SMALL_WINDOW = "直播间跳转小窝";
    public static final String POPUP_JUMP_SMALL_WINDOW = "弹窗中跳转小窝";
    public static final String ENTER_ROOM_WATCH_VIDEO_TIME = "进入直播间并成功观看视频时间统计";
    public static final String LIVE_HALL_JUMP_SMALL_WINDOW_CHAT = "直播大厅跳转小窝聊天";
    public static final String LIVE_HALL_JUMP_SMALL_WINDOW_HALL = "直播大厅跳转小窝大厅";
    public static final String CANCEL_LOGOUT = "取消退出登录";
    public static final String CONFIRM_LOGOUT = "确定退出登录";
    public static final String SMALL_WINDOW_CHAT_SEND_MESSAGE = "小窝聊天发送消息";
    public static final String SMALL_WINDOW_CHAT_SEND_LONG_PRESS = "小窝聊天发送消息长按";
    public static final String ADD_FRIEND_STATS = "添加好友统计";

    /**
     * The on and off states are separate names rather than one name with a parameter.
     */
    public static final String DANMAKU_OPEN = "弹幕开启";
    public static final String DANMAKU_CLOSE = "弹幕关闭";

    /**
     * Nine plaza pages. Most have a "_MORE" partner whose label adds "更多"; RECENT_ROOM has none.
     * For example, HOT_ROOM.name() returns "HOT_ROOM", while HOT_ROOM.getValue() returns "热门".
     */
    public enum LivePlazaPage {
        ALL_ROOM("大厅"),
        ALL_ROOM_MORE("大厅更多"),
        HOT_ROOM("热门"),
        HOT_ROOM_MORE("热门更多"),
        LBS_ROOM("同城"),
        LBS_ROOM_MORE("同城更多"),
        RECENT_ROOM("看过"),
        ROOM_LIST("房间"),
        ROOM_LIST_MORE("房间更多"),
        /**
         * The lone semicolon ends the constant list. Java accepts the trailing comma before it, so
         * a new constant can go on the line above without touching its neighbours.
         */
        ;
        /**
         * The field is not final, but only the constructor assigns it, so each constant's label is
         * fixed once the enum class loads.
         */
        private String mValue;

        LivePlazaPage(String value) {
            mValue = value;
        }

        /**
         * Returns the Chinese label stored for this constant, not its Java name.
         */
        public String getValue() {
            return mValue;
        }
    }

    /**
     * Seventeen room menu items. RECHARGE here carries the same "充值" text as the top-level
     * RECHARGE constant and StarCoinCenterItem.RECHARGE, so the label string alone cannot tell the
     * three apart.
     */
    public enum LiveRoomPopMenuItem {
        FOCUS_STAR("关注主播"),
        STAR_ZONE("主播档案"),
        SHARE_LIVE("分享给朋友"),
        ADD_SHORTCUT("添加到桌面"),
        GIFT_PANEL("礼物面板"),
        SEND_FEATHER("送西瓜"),
        RECHARGE("充值"),
        STAR_COIN_CENTER("财富中心"),
        MODIFY_NICKNAME("修改昵称"),
        BROADCAST("广播"),
        SONG_ORDER("点歌"),
        SETTINGS("设置"),
        SLOT_MACHINE_GAME("摇奖游戏"),
        ADVICE_ME("意见反馈"),
        ACCUSE_STAR("举报主播"),
        SEND_MESSAGE("发送消息"),
        SHOW_GIFT_MARKET("展示礼物弹窗"),
        ;
        private String mValue;

        LiveRoomPopMenuItem(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Eight wealth-center entries. The field, constructor and getter mirror the other single-label
     * enums.
     */
    public enum StarCoinCenterItem {
        AWARD_MISSION("有奖任务"),
        DAILY_ATTENDANCE("每日签到"),
        UPGRAD_VIP("特权VIP"),
        MOUNT_MALL("酷炫座驾"),
        RECHARGE_RECORD("充值记录"),
        RECHARGE("充值"),
        COST_RECORD("消费记录"),
        RECEIVE_GIFT_RECORD("收礼记录");

        private String mValue;

        StarCoinCenterItem(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Three ranking pages, each with its own label.
     */
    public enum RankPage {
        RANK_STAR("明星榜"),
        WEALTH_RANK("富豪榜"),
        GIFT_RANK("礼物之星");

        private String mValue;

        RankPage(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Constants are listed in declaration order, which also sets ordinal(). Inserting an item in
     * the middle changes the ordinal of every item after it, while each getValue() label stays the
     * same.
     */
    public enum SettingsPageItem {
        MODIFY_PASSWORD("修改密码"),
        STAR_NOTIFY("开播提醒"),
        BROADCAST_TRACK("广播跑道"),
        GIFT_TRACK("礼物跑道"),
        ENTERY_MESSAGE("进场信息"),
        TEXT_MARQUEE("弹幕开关"),
        BEAUTY_CLOCK("美女闹钟"),
        APP_RECOMMEND("应用推荐"),
        ABOUT_MEME("关于西瓜聊"),
        LOGOUT("退出登录"),
        BIND_TELEPHONE("绑定手机号码"),
        VIP_HIDE("隐藏VIP"),
        GIFT_EFFECT("礼物特效开关"),
        MOUNT_EFFECT("座驾特效开关"),
        VIDEO_STREAM_EFFECT("视频流线路切换"),
        QUICK_MESAAGE("快捷消息"),
        BLACKLIST("好友黑名单"),
        FRIEND_REQUEST_MUTE("好友请求静音"),
        FRIEND_MESSAGE_MUTE("好友消息静音"),

        ;
        private String mValue;

        SettingsPageItem(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Six room page labels; MICRO_PHONE_ORDER is the only one whose label lacks the "页" suffix.
     */
    public enum LiveRoomPageItem {
        DATA_CARD_PAGE("主播资料页"),
        MULTI_PAGE("综合信息页"),
        PUBLIC_CHAT_PAGE("公聊信息页"),
        PRIVATE_CHAT_PAGE("私聊信息页"),
        AUDIENCE_PAGE("观众榜页"),
        MICRO_PHONE_ORDER("麦序"),
        ;

        private String mValue;

        LiveRoomPageItem(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * This enum mixes field-validation failures with stages of the application flow, from
     * APPLY_BEGIN through APPLY_SUCCESS or APPLY_FAIL. One value can therefore describe either a
     * wrong input or how far the flow got.
     */
    public enum AnchorModeType {
        MOBILE_FAIL("手机号码格式有误"),
        IDCARD_FAIL("身份证信息有误"),
        EMAIL_FAIL("邮箱格式有误"),
        AGENT_FAIL("经纪人ID有误"),
        VIDEO_UPLOAD_SUCCESS("视频上传成功"),
        VIDEO_UPLOAD_FAIL("视频上传失败"),
        APPLY_BEGIN("申请主播"),
        APPLY_SUCCESS("申请成功"),
        APPLY_FAIL("申请失败"),;
        private String mValue;

        AnchorModeType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * The labels cover the start, the end and the failure of account editing, plus two failures
     * for specific fields.
     */
    public enum PerfectAccountModeType {
        EDIT_BEGIN("填写资料"),
        EDIT_END("编辑成功"),
        EDIT_FAIL("编辑失败"),
        CARD_NUMBER_FAIL("银行账号有误"),
        BANK_ADDRESS_FAIL("开户行信息有误"),;
        private String mValue;

        PerfectAccountModeType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * The threshold in CASH_SMALL exists here only as label text. Nothing in this enum compares
     * amounts, so changing a limit elsewhere does not update this label.
     */
    public enum DrawCashModeType {
        CASH_BEGIN("提现操作"),
        CASH_SMALL("金额小于300"),
        CASH_NO_AMPLE("维C不足"),
        DRAW_SUCCESS("提现成功"),
        DRAW_FAIL("提现失败"),;
        private String mValue;

        DrawCashModeType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    public enum MobileGiftModeType {
        ENTRY_RECHARGE("点击余额"),
        ENTRY_RECHARGE_AUTO("余额不足"),
        FREE_GIFT("赠送免费礼物"),
        OPEN_GIFT_VIEW("打开礼物面板"),
        CLOSE_GIFT_VIEW("关闭礼物面板"),
        DRAW_SUCCESS("提现成功"),
        DRAW_FAIL("提现失败"),;
        private String mValue;

        MobileGiftModeType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Unlike most constants in this file, these names are mixed case. valueOf is case-sensitive,
     * so PayModeType.valueOf("ALIPAY") throws IllegalArgumentException, while valueOf("Alipay")
     * succeeds.
     */
    public enum PayModeType {
        Alipay("支付宝支付"),
        AlipayWeb("支付宝网页"),
        WechatPay("微信支付"),
        PayPal("贝宝支付"),
        BankCard("银联支付"),
        HandSet("手机话费充值"),
        HandSetCard("手机充值卡"),
        GameCard("游戏点卡"),
        ComputerPay("通过电脑充值"),
        ;
        private String mValue;

        PayModeType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * The label sits in mShareType, yet the getter is named getValue like the other enums, so
     * callers can treat this enum the same way.
     */
    public enum RoomShareType {
        QQ_SHARE("QQ分享"),
        QQ_ZONE_SHARE("QQ空间分享"),
        SINA_WEIBO_SHARE("Sina微博分享"),
        WECHAT_SHARE("微信分享"),
        WECHAT_FRIEND_SHARE("微信朋友圈分享"),
        MEME_FRIEND("西瓜好友分享"),
        COPY_LINK("复制链接分享");

        private String mShareType;

        RoomShareType(String value) {
            mShareType = value;
        }

        public String getValue() {
            return mShareType;
        }
    }

    /**
     * Each constant carries two strings: a Chinese label and a lowercase ASCII token.
     */
    public enum WelcomeActionType {
        LOOK_AROUND("跳过", "lookaround"),
        LOGIN("注册登录", "login"),
        QQ_LOGIN("QQ登录", "qqlogin"),
        SINA_LOGIN("sina登录", "sinalogin"),
        FAST_REGISTER("3秒注册", "fastregister"),
        QUIT("退出", "quit"),
        HOME("Home键退出", "home"),;
        private String mActionType;
        private String mActionName;

        /**
         * The first argument goes to mActionType and the second to mActionName. For LOGIN,
         * getActionType() returns "注册登录" and getActionName() returns "login", so choose the getter
         * by which form is needed.
         */
        WelcomeActionType(String value, String name) {
            mActionType = value;
            mActionName = name;
        }

        /**
         * Returns the lowercase ASCII token, for example "quit" for QUIT.
         */
        public String getActionName() {
            return mActionName;
        }

        /**
         * Returns the Chinese label, for example "跳过" for LOOK_AROUND.
         */
        public String getActionType() {
            return mActionType;
        }
    }

    /**
     * Enums are already Serializable through java.lang.Enum. Java writes only the constant's name,
     * so after deserialization mValue comes from the loaded constant, not from the stream.
     */
    public enum UserSource implements Serializable {
        SINA("新浪微博"),
        QQ("QQ互联"),
        WeiXin("微信登陆"),
        XIAOMI("小米登陆"),
        ONEPASS("手机号码验证登录"),
        ONELOGIN("手机一键安全登录"),
        OFFICIAL("官网注册");

        private String mValue;

        UserSource(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * The eight constants cover every combination of buy or renew, normal or extreme VIP, and
     * success or failure. For example, renewing an extreme VIP that fails maps to
     * Fail_Renew_Extreme_Vip with label "续费至尊VIP失败".
     */
    public enum BuyVipStatus {
        Success_Buy_Normal_Vip("购买VIP成功"),
        Fail_Buy_Normal_Vip("购买VIP失败"),
        Success_Renew_Normal_Vip("续费VIP成功"),
        Fail_Renew_Normal_Vip("续费VIP失败"),
        Success_Buy_Extreme_Vip("购买至尊VIP成功"),
        Fail_Buy_Extreme_Vip("购买至尊VIP失败"),
        Success_Renew_Extreme_Vip("续费至尊VIP成功"),
        Fail_Renew_Extreme_Vip("续费至尊VIP失败"),;
        private String mValue;

        BuyVipStatus(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }


}
