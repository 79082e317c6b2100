/*
 * Collects the strings an analytics layer works with: event names and property keys as static
 * String fields, Chinese display texts wrapped in nested enums, and mutable static fields that
 * carry the current page, channel and payment context from one event to the next. Nothing here
 * sends an event. The one method on the outer class, setFallbackValue, writes one of those context
 * fields. The mutable fields are process-wide shared state, so the value a reader sees is whatever
 * the last writer stored. Enum constants turn into their texts through getValue, while name() and
 * valueOf still work with the constant identifiers.
 */
package com.welnotix.android.framework.support.sensors;

/**
 * Every field and method is static, so callers use the class by its name. Its implicit public
 * constructor makes objects that hold nothing.
 */
public class SensorsConfig {
    /**
     * Starts false, and nothing in this class sets it. Being public and non-final, it changes only
     * when other code assigns it.
     */
    public static boolean Initialized = false;
    /**
     * A static final String set from a literal is a compile-time constant. The compiler copies its
     * text into each class that reads it, so a changed value here needs those classes rebuilt.
     * Such constants may also serve as switch case labels.
     */
    public static final String HomePage = "home_page";//首页
    public static final String WatchHistory = "watch_history";//观看记录
    public static final String MessageCenter = "message_center";//消息中心
    /**
     * The dollar sign is part of the key text. ElementContentKeyRaw and ElementContentKey below
     * hold the same $element_content text, while ElementContent has no dollar sign, so it is a
     * different key.
     */
    public static final String ElementIdKey = "$element_id";
    public static final String ElementContentKeyRaw = "$element_content";
    public static final String LiveMobileRoom = "live_mobile_room";//手机直播间
    public static final String PrivilegeOperation = "privilege_operation";//特权操作
    public static final String StarLiveOpen = "star_live_open";//主播开播通知
    public static final String OperationMessage = "operation_message";//运营消息
    public static final String MessageSent = "message_sent";//消息发送
    public static final String MessageReceive = "message_receive";//消息接收
    /**
     * Unlike most values here, these two texts begin with a capital letter. String keys compare
     * case-sensitively, so the exact casing is part of the value.
     */
    public static final String MobilePhoneBindingInitiating = "Mobile_phone_binding_initiating";//手机绑定发起
    public static final String NewCellPhoneBinding = "New_Cell_phone_binding";//新的手机绑定
    public static final String GetIntoHomepage = "get_into_homepage";//进入首页
    public static final String GetIntoRecommend = "get_into_recommend";//点击进入推荐
    public static final String SmallProgramPopUp = "small_program_pop_up";//弹窗
    public static final String TouchAdvertisement = "touch_advertisement";//首页_触屏广告
    public static final String NewLiveMobileRoom = "new_live_mobile_room";//新手机直播间
    public static final String FollowModule = "follow_module";//关注模块
    public static final String LiveRoomDataCard = "live_room_data_card"; //直播间资料卡
    public static final String MobileLiveRoomDataCard = "moblie_live_room_data_card"; //手机直播间资料卡相关
    public static final String MobileLiveStartProperty = "moblie_live_start_property";//手机直播间开播属性统计
    public static final String StarZoneEntry = "star_zone_entry";//主播主页入口统计
    public static final String RedPacketHomeBtnClick = "red_packet_home_btn_click";//红包首页按钮点击
    public static final String ClickBanner = "click_banner";//首页滚动图片点击
    public static final String ClickIflytekBanner = "click_iflytek_banner";//讯飞语音首页banner按钮点击上报
    public static final String SubmitRedEnvelopeForm = "submit_red_envelope_form";//领取红包提交按钮
    public static final String VideoChannel = "video_channel";//视频流的来源渠道--用户点击进入了哪个直播间。
    /**
     * WatchDuration is not final, so it is not a constant expression. Readers fetch its current
     * value at run time, it cannot be a switch case label, and any code may reassign it. The same
     * holds for the other non-final keys further down, such as Platform, AppVersion, DeviceId,
     * Level and EventSeqId.
     */
    public static String WatchDuration = "watch_duration";//观看直播时长
    public static final String DisplayContentsConcretely = "display_contents_concretely";//展示内容具体信息
    public static final String LocationAcquirement = "location_acquirement";//经纬度获取
    public static final String LongitudeLatitudeLog = "longitude_latitude_log";//经纬度获取结果上报
    public static final String LongitudeX = "longitude_x";
    public static final String LongitudeY = "longitude_y";
    public static final String ChargeLemon = "charge_lemon";//观众充值柠檬
    public static final String LemonAmount = "lemon_amount";//充值柠檬数量
    public static final String Game = "game";//游戏上报
    public static final String ClickGame = "click_game";
    public static final String Clock = "clock";//时间属性新增字段
    public static final String Timestamps = "timestamps";//时间戳
    public static final String ThirdLogin = "third_login";//第三方登录信息
    public static final String Recharge = "recharge";//充值记录
    public static final String Register = "register";//账号注册
    public static final String RegisterTime = "register_time";
    public static final String Sign = "sign";
    public static final String Share = "share";
    public static final String Notice = "notice";
    public static final String Chat = "chat";
    public static final String FirstChat = "first_chat";
    public static final String FirstChatContent = "first_chat_content";
    public static final String Mobile = "mobile";

    /**
     * These are Chinese texts meaning operation succeeded, operation failed and default operation.
     */
    public static final String OperationSuccess = "操作成功";
    public static final String OperationFailed = "操作失败";
    public static final String DefaultOperation = "默认操作";

    public static final String Title = "title";//页面标题

    /**
     * AndroidPlatform and OsAndroid both hold Android, and Platform and PlatformValue both hold
     * platform. Of these, only Platform is non-final, so it alone can change at run time.
     */
    public static final String AndroidPlatform = "Android";
    public static String Platform = "platform";
    public static final String Channel = "channel";

    public static final String Account = "account";
    public static final String LoginType = "logintype";

    public static final String ShareTypeKey = "share_type";
    public static final String SharePlatform = "sharePlatform";

    /**
     * room_id and roomId are different texts, so a value stored under one key is not found under
     * the other.
     */
    public static final String RoomIdKey = "room_id";
    public static final String RoomId = "roomId";

    public static final String GameTypeKey = "game_type";
    /**
     * This key is the camel-case videoChannel, while the VideoChannel field above holds the
     * snake-case event name video_channel.
     */
    public static final String VideoChannelKey = "videoChannel";
    public static final String VideoClassify = "videoClassify";
    public static final String LiveType = "live_type";
    public static final String Clarity = "clarity";

    public static final String PositionId = "positionId";
    public static final String BannerName = "bannerName";
    public static final String StarId = "starId";
    public static final String StarName = "starName";
    public static final String PopUpName = "pop_up_name";
    public static final String RoomTypeKey = "roomType";

    public static final String StartApp ="start_app";
    public static final String OsAndroid = "Android";
    public static final String LiveingStart = "livingStart";//开播
    public static final String LiveingEnd = "livingEnd";//关播


    public static String AppVersion = "app_version";
    public static String NetworkType = "network_type";
    public static final String Os = "OS";
    public static final String Ip = "ip";
    public static String DeviceId = "device_id";
    public static String NewUser = "new_user";
    public static final String PackageVersion = "package_version";

    public static final String Qdid = "qdid";
    public static final String Qdname = "qdname";
    public static final String LoginTime = "login_time";//登录时间
    public static final String Sec = "sec"; //停留时长（秒）
    public static String Level = "level"; //等级
    public static final String PlatformValue = "platform";
    public static String EventDuration ="event_duration"; //事件时间耗时
    /**
     * Same text as ElementContentKeyRaw. String.equals treats the two as equal, and because both
     * are literals they are also the same interned object.
     */
    public static final String ElementContentKey = "$element_content";
    public static final String ElementContent = "element_content";
    public static final String SearchLabel = "search_label";

    public static final String IsLianmain = "is_lianmain"; //是否为连麦状态
    public static String EnterTime = "enter_time";//进入时间
    public static String VerifySuccessEvent = "Verify_the_success_of_the_event"; //验证成功事件
    public static String VerificationEventInitiation = "Verification_event_initiation"; //验证事件发起
    public static final String StartWatching = "startWatching";
    public static final String Leaveroom = "leaveroom";
    public static final String UserMemeid = "user_memeid"; //用户id
    public static String Followed = "followed"; //是否关注主播
    /**
     * SourceRoomName and SourceRoomTag start out with the same SourceRoom text. Both are
     * non-final, so they stay equal only until one of them is reassigned.
     */
    public static String SourceRoomName = "SourceRoom"; //来源直播间名称
    public static String SourceRoomTag = "SourceRoom"; //来源直播间标签

    public static final String Type = "type";//类型

    public static String EventSeqId = "event_seq_id";

    public static final String FirstLoadTime = "first_load_time";
    public static final String FirstConnectTime = "first_connect_time";
    public static final String Cdn = "cdn";
    public static final String Tera = "TERA";

    /**
     * These Cached fields start as empty strings, not null. They are public and not final, so any
     * code may overwrite them at any time.
     */
    // ---------------------------------------------------------------- 埋点中随页面切换而变的当前值

    /** 进入直播间的入口（渠道值加位置） */
    public static String enterSensorPoint = "";
    /** 进入直播间的视频渠道（VideoChannelType 的值） */
    public static String videoChannelType = "";
    /**
     * These ten channel fields, from currentVideoChannel to roomVideoChannelType, each start empty
     * and are independent. Writing one leaves the others unchanged, so a reader gets a value only
     * from the field its writer actually set.
     */
    public static String currentVideoChannel = "";
    public static String CurrentVideoChannel = "";
    public static String videoChannel = "";
    public static String VideoChannelSource = "";
    public static String enterChannelType = "";
    public static String LATEST_CHANNEL_TYPE = "";
    public static String cachedVideoChannelType = "";
    public static String roomVideoChannelType = "";
    /** 当前页面 */
    public static String currentPageName = "";
    /** 充值入口（PayChannelType 的值） */
    public static String payChannelType = "";
    /**
     * Separate from payChannelType and currentPayChannel. Each of the three holds whatever was
     * last written to it.
     */
    public static String payChannel = "";
    /** 礼物面板当前分类名 */
    public static String giftTabName = "";
    /** 事件序号，随支付请求上报 */
    public static String rechargeEventSeqId = "0";
    /**
     * Starts at zero, and this class never changes it.
     */
    public static long EventSeq = 0L;
    /** 进房前暂存的视频渠道 */
    public static String TempVideoChannel = "";
    /** 当前用户是否首充（支付页取到后写入） */
    public static boolean isFirstRecharge = false;
    /**
     * Like the channel fields above, these start empty and change only when other code assigns
     * them.
     */
    public static String enterFormId = "";
    public static String enterPkRoomChannel = "";
    public static String currentPayChannel = "";
    public static String currentPageChannel = "";
    /** 事件名：验证绑定手机号 */
    public static final String VerificationBindingPhoneNumber = "verification_binding_phone_number";

    /**
     * This group has ten fields, CachedValue through FallbackValue. Only FallbackValue has a
     * setter, which turns null into an empty string. The others take null if code assigns it to
     * them directly.
     */
    public static String CachedValue ="";
    public static String CachedText ="";
    public static String CachedPage ="";
    public static String CachedEntry ="";
    public static String CachedExtra ="";
    public static String CachedName ="";
    public static String CachedTag ="";
    public static String CachedLabel ="";
    public static String CachedSource ="";
    public static String FallbackValue ="";
    /**
     * Empty is final, so unlike FallbackValue it stays the empty string for good and can be used
     * to reset the mutable fields.
     */
    public static final String Empty ="";

    public static final String BusinessChannels ="business_channels";
    public static final String ClickAction ="click_action";

    public static final String TinkerPatchUpdate ="tinker_patch_update";
    public static final String TinkerPatchDown ="tinker_patch_down";
    public static final String TinkerPatchError ="tinker_patch_error";
    public static final String ClientType = "client_type";
    public static final String ClientId = "client_id";


    /**
     * Both start false, and this class never reads or writes them after that.
     */
    public static boolean Reported = false;
    public static boolean Tracked = false;


    // stores the given value, an empty string when it is null
    public static void setFallbackValue(String fallbackValue) {
        // The null test runs before the store, so this setter never leaves FallbackValue null. For
        // example, setFallbackValue(null) stores "" and setFallbackValue("abc") stores abc. An
        // empty argument passes the test and is stored as is. A direct write to the public field
        // skips this check.
        boolean value = fallbackValue != null;
        if (value) {
            FallbackValue = fallbackValue;
        } else {
            FallbackValue = "";
        }
    }

    //快捷发言按钮
    public static enum QuickSpeechType {
        /**
         * There is only one constant. Java accepts the comma before the lone semicolon, so another
         * constant can be added without editing this line.
         */
        QUICK_SPEECH_SUCCESS("快捷发言成功"), //快捷发言成功
        ;
        /**
         * Every enum below has this same shape. The constructor stores one display text in mValue,
         * and getValue returns it unchanged. mValue is private and written only by the
         * constructor, so each constant's text is fixed once the enum is loaded. Enum.valueOf
         * needs the constant name, such as QUICK_SPEECH_SUCCESS, and throws
         * IllegalArgumentException if given the Chinese text.
         */
        private String mValue;
        private QuickSpeechType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //首页大页签的点击
    public static enum HomePageType {
        /**
         * The texts take the form tab, underscore, item. Each HOT_ constant's text starts with 精选_
         * and each NEW_ constant's with 最新_, while HOT and NEW themselves have no underscore. A
         * prefix test on the text therefore groups the entries by tab.
         */
        HOT("精选"), //精选
        HOT_Nearby("精选_附近"),
        HOT_MemeStar("精选_西瓜之星"),
        HOT_Mobile("精选_手机直播"),
        HOT_RankList("精选_排行榜"),
        HOT_Replace("精选_换一换"),
        HOT_MoreMobile("精选_人气手机直播更多"),
        HOT_MoreVipRecommend("精选_贵宾推荐更多"),
        HOT_MoreFreshman("精选_优秀新人更多"),
        HOT_FreeGift("精选_免费礼物更多"),
        HOT_ForMore("精选_查看更多"),
        NEW("最新"),   //最新
        NEW_NewLive("最新_刚开播"),
        NEW_Freshman("最新_新人"), //新人
        NEW_Gift("最新_收礼物"),
        History("历史记录"), //历史记录
        Search("搜索"), //搜索
        Home_Lable("首页标签分类"), //首页标签分类
        ;
        private String mValue;
        private HomePageType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //验证短信手机号选择
    public static enum VerifyPhonenNumberType {
        /**
         * Each text names the place where phone verification was started, except DIALOG_SHOW,
         * whose text means number of triggers.
         */
        LIVE_ROOM("直播间"), //直播间
        SETTING("个人中心设置"), //设置
        THIRD_REGISTER_LOGIN("第三方注册/登录"), //第三方登录
        MODIFY_ICON("修改头像"), //修改头像
        MODIFY_NAME("修改昵称"), //修改昵称
        DAY_SIGN("签到"), //签到
        DIALOG_SHOW("触发次数"), //弹窗出现频率
        ;
        private String mValue;
        private VerifyPhonenNumberType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //短信发送
    public static enum MessageSentType {
        /**
         * The texts mean forgot password, bind account, complete phone number and register
         * account, matching the four reasons a message is sent.
         */
        FORGET_PASSWORD("忘记密码"), //忘记密码
        BOUNLD_ACCOUNT("绑定账号"), //绑定账号
        VERIFY_ACCOUNT("完善手机号"), //验证账号
        REGISTER_ACCOUNT("注册账号"), //注册账号
        ;
        private String mValue;
        private MessageSentType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //运营消息 操作
    public static enum OperationMessageType {
        MESSAGE_CHECK("消息查看"), //消息查看
        MESSAGE_DETAIL("消息详情"), //消息详情
        ;
        private String mValue;
        private OperationMessageType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //主播开播 操作
    public static enum StarLiveOpenType {
        LIVE_OPEN_NOTICE("开播提醒"), //开播提醒
        ENTRY_ROOM("进直播间"), //进直播间
        ;
        private String mValue;
        private StarLiveOpenType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //消息中心  操作
    public static enum MessageCenterType {
        FRIEND_LIST("好友列表"), //好友列表
        SYSTEM_MESSAGE("系统消息"), //系统消息
        OPERATION_MESSAGE("官方小么"), //官方小么
        FRIEND_APPLY("好友申请"), //好友申请
        STAR_LIVE_OPEN("主播开播通知"), //主播开播通知
        FRIEND_CHAT("好友聊天"), //好友聊天
        BANNER_MESSAGE("活动福利"), //活动福利
        ;
        private String mValue;
        private MessageCenterType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //特权操作
    public static enum PrivilegeOperationType {
        SHUTUP_ROOM("全场禁言"), //全场禁言
        RECOMMEND_STAR("主播推荐"), //主播推荐
        RECOMMEND_HOT("热门普通推荐"), //热门普通推荐
        RECOMMEND_HOT_HIGH("热门高级推荐"), //热门高级推荐
        RECOMMEND_NEW("新人普通推荐"), //新人普通推荐
        RECOMMEND_NEW_HIGH("新人高级推荐"), //新人高级推荐
        ;
        private String mValue;
        private PrivilegeOperationType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //手机直播间
    public static enum LiveMobileRoomType {
        ONLINE("在线"), //在线
        SHOW_SPEAK_PANEL("发言板"), //发言板
        SHOW_PRIVATE("@切换"), //@切换
        /**
         * MORE_CLEAR_SCREEN and MORE_CLEAR carry the identical text 更多-清屏, so getValue returns the
         * same string for both. Scanning values() in order for that text finds MORE_CLEAR_SCREEN
         * first.
         */
        MORE_CLEAR_SCREEN("更多-清屏"), //更多
        MORE_SWITCH_SCREEN("更多-切换屏幕"), //更多
        SHARE("分享"), //分享
        GIFT("礼物"), //礼物
        GIFT_RECHARGE("礼物充值"), //礼物充值
        ACTIVITY_GIFT("活动礼物"), //活动礼物
        STAR_INFO("主播信息"), //主播信息
        MARQUEE("跑道"), //跑道
        MORE_ALL("更多-总"), //更多
        MORE_CLEAR("更多-清屏"), //更多
        MORE_GAME("更多-游戏"), //更多
        TOUCH_CLEAR("手势-清屏"), //手势
        TOUCH_SWITCH_ROOM("手势-切换直播间"), //手势
        CONTRIBUTION_LIST("贡献榜"), //贡献榜
        GUARD_LIST("守护"), //守护
        USER_LIST("观众榜"), //观众榜
        ;
        private String mValue;
        private LiveMobileRoomType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //个人中心
    public static enum PersonalCenterType {
        /**
         * Declaration order sets ordinal(). ACCOUNT_SWITCH is 0 and SETTING is 16, so inserting a
         * constant in the middle shifts the ordinal of every constant after it.
         */
        ACCOUNT_SWITCH("账号切换"),
        SIGN("签到"),
        AVATAR("头像"),
        START_LIVE("我要开播"),
        LEVEL_INFO("等级信息"),
        RECHARGE("充值"),
        DRAW_CASH_OR_EXCHANGE("提现兑换"),
        SURVEY("有奖问卷"),
        FRIEND_INVITE("邀请赚钱"),
        VIP_CENTER("会员中心"),
        CUTE_NUM_BUY("靓号商城"),
        MOUNT_BUY("座驾商城"),
        BADGE("徽章成就"),
        HELP("帮助"),
        PRIVILEGE("我的特权"),
        ASSETS("我的资产"),
        SETTING("设置"),
        ;
 
        private String mValue;
        private PersonalCenterType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //关注模块
    public static enum FollowModuleType {
        STAR("主播"),
        GUARD("守护"),
        MANAGE("管理"),
        LOVEGROUP("真爱团"),
        FAMILY("家族"),
        ;
        private String mValue;
        private FollowModuleType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //房间类型
    public static enum RoomType {
        /**
         * The texts describe room filters: settled within 15 days, went live within one hour,
         * received gifts within 30 minutes, and nearest to me.
         */
        COME_WITHIN_15_DAYS("15日内入驻"),
        BEGIN_WITHIN_ONE_HOUR("1小时内开播"),
        RECEIVE_GIFT_WITHIN_30_MINUTES("30分钟收礼"),
        LOCAL_CITY("离我最近"),
        ;
        private String mValue;
        private RoomType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //游戏类型
    public static enum GameType {
        /**
         * Several of these texts reappear after 传统直播间_ in PayChannelType's game entries, but not
         * all match. There poker is 德州扑克 instead of 德州, and HUNDREDBEEF's counterpart is 百人牛牛
         * instead of 牛牛.
         */
        FOOTBALL("足球"),
        SLOT("砸蛋"),
        FLOP("翻牌"),
        GOLD_FURNACE("炼金炉"),
        POKER("德州"),
        HUNDREDBEEF("牛牛"),
        FISH("捕鱼")
        ;
        private String mValue;
        private GameType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    /**
     * Declared without the static keyword. Nested enums are implicitly static, so it behaves
     * exactly like the enums above that say static.
     */
    public enum PayType {
        ALIPAY("支付宝"),
        WECHAT_PAY("微信"),
        PAYPAL("贝宝"),
        BANK_CARD("银行卡"),
        HANDSET("话费短信"),
        CARD_PAY("话费卡点卡"),
        ;
        private String mValue;
        private PayType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    /**
     * Each text has the form area_entry. The 传统直播间 prefix marks traditional live room entries and
     * 手机直播间 marks mobile live room ones, while the first four entries carry no area prefix.
     */
    public enum PayChannelType {
        PERSONAL("个人中心"),
        VIP("会员中心"),
        CUTE_NUMBER("靓号商城"),
        MOUNT("座驾商城"),
        LIVE_GIFT_PANEL("传统直播间_礼物面板"),
        LIVE_GIFT_SEND("传统直播间_礼物赠送"),
        LIVE_WEALTH("传统直播间_财富中心"),
        LIVE_FOOTBALL_GAME("传统直播间_足球"),
        LIVE_SLOT_GAME("传统直播间_砸蛋"),
        LIVE_FLOP_GAME("传统直播间_翻牌"),
        LIVE_POKER_GAME("传统直播间_德州扑克"),
        LIVE_HUNDRED_BEEF_GAME("传统直播间_百人牛牛"),
        LIVE_BROADCAST("传统直播间_广播"),
        LIVE_SOFA("传统直播间_抢座"),
        LIVE_SONG_ORDER("传统直播间_点歌"),
        LIVE_GUARDIAN("传统直播间_守护"),
        LIVE_CHAT("传统直播间_发言"),
        MOBILE_LIVE_GIFT_PANEL("手机直播间_礼物面板"),
        MOBILE_LIVE_GIFT_SEND("手机直播间_礼物赠送"),
        MOBILE_LIVE_CHAT("手机直播间_发言"),
        ;
        private String mValue;
        private PayChannelType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    /**
     * These values are short codes, not display texts. Declaration order does not follow code
     * order: PICK_OTHER's Aj052 sits between Aj020 and Aj021, and RECOMM_BROCASTER_TOP8 holds the
     * three-character Aj0. Neither ordinal() nor sorting by text gives the code sequence. There is
     * no reverse map, so turning a code back into a constant means scanning values() and comparing
     * getValue.
     */
    public enum VideoChannelType {
        PUSH_ENTER("Aj001"),
        SPLASH_ENTER("Aj002"),
        NEARBY("Aj003"),
        NEW_STAR("Aj004"),
        JUST_LIVE("Aj005"),
        MORE_MOBILE_STAR_HOT("Aj006"),
        RECOMM_BROCASTER_TOP8("Aj0"),
        RECOMM_BROCASTER_AFTER8("Aj015"),
        ACTIVE_ENTER("Aj016"),
        BOTTOM_RECOMM("Aj017"),
        PICK_NVSHEN("Aj018"), //按分类找女神
        PICK_HAOSHENGYIN("Aj019"),//按分类找好声音
        PICK_REWU("Aj020"),//按分类找热舞
        PICK_OTHER("Aj052"),//按分类找其他
        LIANMAI("Aj021"),
        HISTORY("Aj022"), //选中历史记录
        SIGN_ENTER("Aj023"),
        NEW_USER_PEDPACKET("Aj024"),
        MY_LIVE_RECOMMEND("Aj025"),
        MY_LIVE_FAV("Aj026"),
        SLIDE_SWITCH_ROOM("Aj027"),
        BROKER_LIST("Aj028"),//经纪人入口
        LIANMAI_ENTER("Aj029"),
        MARQUEE_ONCLICK("Aj030"),
        BACK_ROOM("Aj031"),
        CLOSE_MEET("Aj032"),
        FAV("Aj033"),//关注直播间
        EMPTY_MEET("Aj034"),
        MANAGER("Aj035"),
        GUARD("Aj036"),
        LOVE_GROUP("Aj037"),
        USER_TASK("Aj038"),
        USER_TASK_SIGN("Aj039"),
        ACCOUNT_SIGN_ENTER("Aj040"),
        SEARCH("Aj041"),
        SEARCH_RECOMMEND_WORD("Aj042"),
        SEARCH_RECOMMEND_MALA("Aj043"),
        SEARCH_RECOMMEND_GUIBING("Aj044"),
        SEARCH_RECOMMEND_ZHOUXING("Aj045"),
        RANK_SHOUYI("Aj046"),
        RANK_ZHENAI("Aj047"),
        RANK_ZHOUXING("Aj048"),
        FAMILY("Aj049"),
        ZONE_NOLIVE("Aj050"),
        FAMILY_DETAIL("Aj051"),
        CATEGORY_TALKSHOW("Aj053"),
        GUESS_YOU_LIKE("Aj054"),
        GUESS_YOU_LIKE_LIST("Aj055"),
        STAR_LIST("Aj056"),
        HOUR_RANK("Aj058"),
        ALL_NET_FIRST("Aj059"),
        GO_TO_WATCH("Aj060"),
        BACK_TO_FIGHT("Aj061"),
        CATEGORY_NEWPEOPLE("Aj062"), //新人主播
        LEAVE_DIALOG_FOLLOW("Aj063"),
        LEAVE_DIALOG_ALL("Aj064"),
        IM_HEAD_CLICK("Aj065"),//聊天
        LIVE_RANK("Aj066"),//首页收益榜
        GLOABL_SEARCH("Aj067"),//全局搜索
        ;
        private String mValue;
        private VideoChannelType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

     //分享类型
    public static enum ShareType {
        LIVE_START("开播"),
        LIVE_END("关播"),
        LIVE("直播间"),
        STAR_UPGRADE("主播升级"),
        USER_UPGRADE("用户升级"),
        ACTIVITY("活动"),
        /**
         * SIGN here and PersonalCenterType.SIGN both give 签到. They are constants of different
         * enums, so comparing them with == or equals is false even though their texts match.
         */
        SIGN("签到"),
        ;
        private String mValue;
        private ShareType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //分享平台
    public static enum SharePlatformType {
        MEME_FRIEND("西瓜好友"),
        QQ_FRIEND("QQ好友"),
        QQ_ZONE("QQ空间"),
        WEIXIN_FRIEND("微信好友"),
        WEIXIN_FRIEND_CIRCLE("朋友圈"),
        SINA_WEIBO("新浪微博"),
        ;
        private String mValue;
        private SharePlatformType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //账号渠道
    public static enum AccountType {
        /**
         * Two of these texts are lowercase Latin and the rest are Chinese. String.equals on
         * getValue is case-sensitive, so a lookup must match the text exactly.
         */
        WEIXIN("微信"),
        QQ("qq"),
        SINA_WEIBO("微博"),
        CMMCC("一键登录"),
        LOCAL("本地"),
        FACEBOOK("facebook"),
        HUAWEI("华为"),
        XIAOMI("小米");

        private String mValue;
        private AccountType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //手机直播间开播属性
    public static enum MoblieLiveStartPropertyType {
        /**
         * The texts mean indoor, outdoor, smooth and high definition.
         */
        INDOOR("室内"),
        OUTDOOR("室外"),
        FLUENCY("流畅"),
        HIGH_DEFINITION("高清"),
        ;
        private String mValue;
        private MoblieLiveStartPropertyType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //手机直播间 用户弹窗相关
    public static enum MoblieLiveRoomDataCardType {
        STAR_DATA_CARD_CHECK("主播资料卡查看"),
        STAR_ZONE("主播主页"),
        STAR_INFORM("主播-举报"),
        STAR_FAV("主播-关注"),
        STAR_ADD_FRIEND("主播-加好友"),
        STAR_TO_TA("主播-@Ta"),
        USER_DATA_CARD_CHECK("用户资料卡查看"),
        USER_ZONE("用户主页"),
        USER_ADD_FRIEND("用户-加好友"),
        USER_T0_TA("用户-@Ta"),
        USER_KICKED_OUT("用户-踢飞"),
        USER_SHUT_UP("用户-禁言"),
        USER_ADMIN("用户-管理员"),
        ;
        private String mValue;
        private MoblieLiveRoomDataCardType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //传统直播间 用户弹窗相关
    public static enum LiveRoomDataCardType {
        /**
         * Six constants share both name and text with the user entries of
         * MoblieLiveRoomDataCardType. USER_SEND_GIFT exists only here and USER_ADMIN only there.
         * The two remain separate types, so moving between them has to go through name() or
         * getValue.
         */
        USER_DATA_CARD_CHECK("用户资料卡查看"),
        USER_ZONE("用户主页"),
        USER_ADD_FRIEND("用户-加好友"),
        USER_T0_TA("用户-@Ta"),
        USER_SEND_GIFT("用户-送礼"),
        USER_KICKED_OUT("用户-踢飞"),
        USER_SHUT_UP("用户-禁言"),
        ;
        private String mValue;
        private LiveRoomDataCardType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //主播主页入口
    public static enum StarZoneEntryType {
        /**
         * The text 主播主页 equals that of MoblieLiveRoomDataCardType.STAR_ZONE, so the text alone
         * does not show which enum produced it.
         */
        STAR_ZONE("主播主页"),
        PHOTO_WALL("照片墙"),
        ACCUSE_STAR("举报"),
        ADD_FRIEND("添加好友"),
        TA_LIVE_ROOM_ENTRY("访问Ta的直播间")
        ;
        private String mValue;
        private StarZoneEntryType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }

    //是否类型
    public static enum ResultType {
        /**
         * Besides YES and NO there is a third constant, TOTAL, whose text 总 means total. A switch
         * over this type must handle three values, not two.
         */
        YES("是"),
        NO("否"),
        TOTAL("总")
        ;
        private String mValue;
        private ResultType(String value) {
            this.mValue = value;
        }
        public String getValue() {
            return this.mValue;
        }
    }
}
