/*
 * Maps numeric result codes to named constants, each carrying a fixed code and a Chinese message
 * text. Callers turn a raw code into a constant with fromCode, then read getCode or getDescription
 * from it. Declaration order matters, because fromCode scans the constants in that order and
 * returns the first match. Codes that match no constant collapse to ERROR_GENERAL.
 */
package com.welnotix.android.cloudapi;

public enum ResultCode {
    /**
     * SUCCESS (1) and ERROR_GENERAL (0) are the only codes below 2 that are not negative.
     * ERROR_GENERAL also serves as the fallback for unknown codes, so fromCode(0) and an unmatched
     * code give the same constant.
     */
    SUCCESS(1, "请求成功"),
    ERROR_GENERAL(0, "异常"),
    /**
     * The two negative codes sit apart from every other code, which are all positive.
     */
    UNABLE_CONNECT_TO_SERVER(-1, "网络请求失败，请检查网络!"),
    UNABLE_PARSE_DATA(-2, "数据解析异常!"),
    NOT_ENOUGH_MONEY(30412, "没有足够的柠檬"),
    NOT_ENOUGH_MONEY_NEW(9002, "没有足够的柠檬"),
    REGISTER_TOO_FREQUENT(30423, "您注册太频繁了，请先休息一会!"),
    MISSION_UNFINISHED(30417, "任务未完成"),
    AUTH_CODE_ERROR(30419, "验证码错误"),
    FREEZE_USER(30418, "用户被冻结"),
    FREEZE_DEVICE(30421, "恶意访问，ip或设备被禁"),
    ACCESS_TOKEN_EXPIRED(30405, "Token失效"),
    NEED_BIND_MOBILE(30444, "需要绑定手机"),
    ERROR_NEED_VIP(30422, "只有VIP才有赠送资格"),
    /**
     * Code 30413 is also declared later by ERROR_RED_PACKET_GRAB_HF. Because this constant comes
     * first, fromCode(30413) returns PERMISSION_DENIED.
     */
    PERMISSION_DENIED(30413, "权限不足"),
    VERIFYING(30443, "已提交申请，审核中"),
    ALREADY_CREATED(30442, "已经创建了一个"),
    UNMATCHED_NORM(30612, "家族徽章不能为空或者长度不能大于2"),
    ERROR_AUTHENTICATION(30301, "授权失败"),
    ERROR_USERNAME_OR_PASSWORD(30302, "用户名或密码错误"),
    ERROR_USER_LIMIT(30900, "用户已被限制"),
    ERROR_VALUE_EXIST(30307, "数据已经存在"),
    USERNAME_EXIST(30408, "用户名已存在"),
    USERNAME_NOT_EXIST(30308, "用户名不存在"),
    ERROR_USERNAME_FORMAT(30409, "用户名格式错误"),
    ERROR_PASSWORD_FORMAT(30411, "密码为8～20位字母，必须包含大小写"),
    ERROR_PHONE_NUM_FORMAT(30432, "手机号码格式错误"),
    /**
     * Code 30431 is shared with MODIFY_IMAGE_ILLEGAL. fromCode(30431) returns this earlier
     * constant.
     */
    ERROR_SMS_AUTH_CODE(30431, "短信验证码无效"),
    PHONE_NUM_EXIST(30433, "手机号码已存在"),
    EMAIL_EXIST(30434, "邮箱已存在"),
    SMS_AUTH_TOO_QUICK(30435, "短信验证间隔太短"),
    PHONE_NUM_NOT_EXIST(30436, "手机号码不存在"),
    SMS_MSEEAGE_OVERRUN(30437, "短信验证码每日次数超过限制"),
    PARAMETER_NOT_VALID(30406, "参数无效"),
    IP_LIMIT(30424, "今日已无可用次数!"),
    ERROR_NO_MOUNT(30430, "必须已经拥有此座驾之后才可操作"),
    GROUP_MEMBER_FULL(30703, "该小窝人数已满，请您重新选择其他小窝加入！"),
    ALREADY_HAVE_CUTE_NUM(30490, "您已经有靓号了"),
    ERROR_RED_PACKET_SIGN_CODE(30511, "签名错误"),
    ERROR_RED_PACKET_USER_NOT_IN_ROOM(30515, "用户不在直播间内"),
    ERROR_RED_PACKET_GRAB_HF(30413, "抽取红包间隔太短"),
    ERROR_RED_PACKET_GRAB_COMMPLETE(30513, "红包抽完"),
    ERROR_RED_PACKET_GRAB_ERROR(30512, "不能抽取自己送的红包"),
    ERROR_BLACKLIST(30607, "对方已经将您加入黑名单"),
    ERROR_MAX_PERMISSION(30610, "当天加好友超过限制"),
    GROUP_APPLY_DUPLICATE(30704, "已提交过小窝申请"),
    GROUP_MIC_BUSY(30790, "麦上已经有人"),
    GROUP_MIC_NONE(30791, "此麦上无人"),
    GROUP_KICK_MIC(30792, "被抱下麦后3分钟内无法重新上麦"),
    REGISTER_EMAIL_EXIST(30414, "邮箱已存在"),
    MODIFY_NICKNAME_ILLEGAL(30451, "昵称涉及敏感信息，修改失败"),
    MODIFY_IMAGE_ILLEGAL(30431, "图片涉及敏感信息，上传失败"),
    ERROR_OCCUR_SHUT_UP(30471, "暂时无法进行该操作"),
    ERROR_BEYOND_RESTRIC(30472, "超过每日推荐次数"),
    ERROR_ERR_PASSWORD_MAX_5(30402, "用户名或密码错误，超过5次错误，对应账号将被冻结"),
    ERROR_ERR_PASSWORD_RETRY_30S(30403, "密码输入错误过多，账号已被冻结，请30分钟后重试"),
    ERROR_ACCOUNT_TEMP_FREEZE(30404, "账号已被临时冻结，请稍后再试，若有疑议，请联系客服"),
    FREE_GIFT_GET_USERINFO_ERROR(32000, "无法获得用户进入房间时间"),
    FREE_GIFT_NOT_IN_ROOM(32001, "用户不在直播间"),
    FREE_GIFT_SIGN_ERROR(32002, "签名错误"),
    FREE_GIFT_NOT_LIVE(32003, "主播还未开播"),
    FREE_GIFT_NOT_READY(32004, "还未到达领取时间"),
    FREE_GIFT_NONE(32005, "免费礼物下线"),
    DEVICE_IN_USE(97686, "设备使用中，请稍后！"),
    USER_NOT_FANS(33001, "用户不是该主播粉丝"),
    HEAD_ICON_EDIT_MAX(80001, "今日头像更换次数已达上限，请明日再试"),
    USER_NICKNAME_EDIT_MAX(80101, "今日修改昵称次数已达上限，请明日再试"),

    ERROR_CODE_30800(30800, "主播为非直播状态"),// 主播为非直播状态
    ERROR_CODE_30801(30801, "有未处理的邀请或已在游戏中"),// 有未处理的邀请或已在游戏中
    ERROR_CODE_30802(30802, "对手有未处理的邀请或已在游戏中"),// 对手有未处理的邀请或已在游戏中
    ERROR_CODE_30803(30803, "对手必须是主播"),// 对手必须是主播
    ERROR_CODE_30805(30805, "对方主播不在直播中"),//  对方主播不在直播中
    ERROR_CODE_30806(30806, "已取消PK邀请"),// 已取消PK邀请
    ERROR_CODE_30807(30807, "操作无效"),// 操作无效
    ERROR_CODE_30809(30809, "您已用完今日挑战场次"),// 您已用完今日挑战场次
    ERROR_CODE_30810(30810, "邀请火拼主播已超过每日火拼限制"),// 邀请火拼主播已超过每日火拼限制
    ERROR_CODE_30811(30811, "主播不符合火拼等级要求"),// 主播不符合火拼等级要求

    BAD_USER_LOGIN(1004, "恶意用户登录"),
    ERROR_CODE_1005(1005, "密码不正确"),
    ERROR_CODE_4002(4002, "短信验证码不正确"),
    ERROR_CODE_401(401, "Token失效 刷新Token"),
    ERROR_CODE_1505(1505, "登录过期,请重新登录"),
    /**
     * The HH:MM text is part of the stored message and is returned unchanged by getDescription,
     * since nothing in this enum substitutes values into it.
     */
    ERROR_CODE_1007(1007, "你的账号于 HH:MM 在另一台设备登录了西瓜。如非本人操作，则密码可能已泄露，请联系客服（QQ：100000000）进行修改密码"),
    SEND_SOME_STAR_ONLY(33010, "主播专属礼物，无法送给其他人"),
    ERROR_CODE_1006(1006, "您的账号已注销，请用其它账号登录"),
    ERROR_CODE_1000(1000, "账号不存在"),
    ERROR_CODE_STAR_CANNOT_GRAB_REDPACKET(30517, "主播不能抢红包哦，把机会留给用户吧"),

    // 手机注册相关
    ERROR_CODE_1101(1101, "手机号未设置密码"),

    // 签到接口返回
    ERROR_CODE_2600(2600, "今日已经签到"),
    ERROR_CODE_2601(2601, "未连续签到请先重置签到"),
    ERROR_CODE_2602(2602, "连续请求签到接口"),

    ERROR_CODE_30519(30519, "超过红包上限啦~ "),
    ERROR_CODE_30539(30539, "极验证失败~ "),
    ERROR_CODE_QQCANCEL(10001, "取消QQ登录"),
    ERROR_CODE_QQERROR(10002, "QQ登录出错"),
    ERROR_CODE_WECHATERROR(100051, "微信登录失败"),
    ERROR_CODE_PHONE_ERROR(4714, "联系电话错误")
    ;


    /**
     * Both fields are set only in the constructor and have no setters, so each constant's code and
     * text stay fixed for its lifetime.
     */
    private int mCode;
    private String mDescription;

    ResultCode(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    // Returns the first constant with the given code, or ERROR_GENERAL if none matches
    public static ResultCode fromCode(int code) {
        // values() returns a fresh array in declaration order on each call, so every lookup is a
        // linear scan over all constants. Moving a constant with a shared code ahead of its twin
        // changes which one this returns.
        for (ResultCode resultCode : values()) {
            if (resultCode.getCode() == code) {
                return resultCode;
            }
        }

        // The input code is not kept. For example, fromCode(12345) yields ERROR_GENERAL, whose
        // getCode() is 0 rather than 12345.
        return ResultCode.ERROR_GENERAL;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Returns the message given in the constant's declaration, exactly as written there.
     */
    public String getDescription() {
        return mDescription;
    }
}
