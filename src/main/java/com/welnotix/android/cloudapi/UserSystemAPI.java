/*
 * Holds static factories that build typed requests for account and profile data, SMS codes, phone,
 * email and password changes, album photos, finance records and withdrawals, anchor application
 * and brokers, and live-room privileges. Each method picks a base URL from APIConfig (getApiUrl,
 * getUserUrl or getAmberApiV1Url), pairs it with a path constant, attaches arguments with addPath
 * or addParam, and returns a new Request typed by its result class. The class has no mutable state
 * of its own. Two SMS methods read the current token from UserUtils.getTokenKey, and the WeChat
 * exchange uses an absolute URL instead of a base plus path.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.result.AgentResult;
import com.welnotix.android.cloudapi.result.BindNumberGiftResult;
import com.welnotix.android.cloudapi.result.BrokerStarsListResult;
import com.welnotix.android.cloudapi.result.BrokerStarsTotalResult;
import com.welnotix.android.cloudapi.result.CashRecordResult;
import com.welnotix.android.cloudapi.result.CheckIDCardResult;
import com.welnotix.android.cloudapi.result.FirstChargeResult;
import com.welnotix.android.cloudapi.result.ForceKissCountResult;
import com.welnotix.android.cloudapi.result.GeeTestInfoResult;
import com.welnotix.android.cloudapi.result.HornResult;
import com.welnotix.android.cloudapi.result.MyPrerogativeResult;
import com.welnotix.android.cloudapi.result.ReceiveSendGiftRecordResult;
import com.welnotix.android.cloudapi.result.RechargeRecordListResult;
import com.welnotix.android.cloudapi.result.ShieldStarLiveNoticeResult;
import com.welnotix.android.cloudapi.result.SmsCodeResult;
import com.welnotix.android.cloudapi.result.UploadTokenResult;
import com.welnotix.android.cloudapi.result.UserArchiveResult;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.cloudapi.result.WXAccessTokenResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.DeleteMethodRequest;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.ValidUnameResult;

import java.util.Map;

/**
 * 用户体系接口：账号与资料、手机号和密码、相册、财务记录、特权
 */
public final class UserSystemAPI {

    /**
     * This is the parameter name used when an endpoint takes the token as a named parameter. Other
     * endpoints take the token through addPath instead, so check which style a method uses before
     * changing it.
     */
    private static final String ACCESS_TOKEN = "access_token";
    private static final String MOBILE = "mobile";
    private static final String TYPE = "type";
    private static final String PAGE = "page";
    private static final String SIZE = "size";
    /**
     * 手机号区号：true 为国内（+86）
     */
    private static final String IS_CHINA = "is_china";
    /**
     * sendVerifyCode, requestSmsCode and sendBankInfoCode send the dialling code under
     * prefix_code. sendNewSmsCode and the bind, verify and password methods send only the is_china
     * flag instead.
     */
    private static final String PREFIX_CODE = "prefix_code";
    private static final String SMS_CODE = "sms_code";

    // ---------------------------------------------------------------- 资料

    private static final String USER_INFO_PATH = "user/info";
    /**
     * These two paths sit under zone/ rather than user/, and both methods that use them are keyed
     * by user id instead of a token.
     */
    private static final String USER_ARCHIVE_PATH = "zone/user_archive";
    private static final String USER_BADGES_PATH = "zone/user_badges";
    private static final String VIP_HIDING_PATH = "user/vip_hiding";
    private static final String VALID_UNAME_PATH = "users/valid_uname";
    private static final String MY_PREROGATIVES_PATH = "user/prerogatives";
    private static final String HORN_INFO_PATH = "user/horn_info";
    private static final String STAR_NOTICE_PATH = "user/star_notice";
    private static final String WHISPER_PATH = "user/whisper";

    // ---------------------------------------------------------------- 手机号 / 邮箱 / 密码

    private static final String SEND_SMS_CODE_PATH = "sms/send_code";
    /**
     * Only sendNewSmsCode uses this path. Unlike the first send_code path, it sends is_china and
     * the token from UserUtils rather than prefix_code.
     */
    private static final String SEND_NEW_SMS_CODE_PATH = "sms/v2/send_code";
    private static final String SEND_LOGIN_SMS_CODE_PATH = "sms/login_code";
    private static final String SEND_BANK_SMS_CODE_PATH = "sms/bank_info_code";
    private static final String CHECK_MOBILE_PATH = "user/check_mobile";
    private static final String BIND_MOBILE_PATH = "user/bind_mobile";
    private static final String COMPLETE_MOBILE_PATH = "user/complete_mobile";
    private static final String VERIFY_MOBILE_PATH = "user/verify_mobile";
    private static final String ONE_LOGIN_BIND_PATH = "user/one_login_bind";
    private static final String CHANGE_PASSWORD_PATH = "user/change_pwd";
    private static final String UPDATE_PASSWORD_PATH = "user/update_pwd";
    private static final String CHECK_EMAIL_PATH = "user/check_email";
    private static final String BIND_EMAIL_PATH = "user/bind_email";
    /**
     * The GeeTest config request carries no token or other parameter.
     */
    private static final String GEETEST_CONFIG_PATH = "geetest/config";

    // ---------------------------------------------------------------- 相册

    private static final String UPLOAD_TOKEN_PATH = "photo/upload_token";
    /**
     * Uploading and deleting share this path; the POST and DELETE request classes are what tell
     * the two calls apart.
     */
    private static final String ALBUM_PHOTO_PATH = "photo/album";

    // ---------------------------------------------------------------- 财务记录 / 提现

    private static final String GIFT_LOG_PATH = "user/gift_log";
    private static final String GIFT_RECORDS_PATH = "user/gift_records";
    private static final String COST_LOG_PATH = "user/cost_log";
    private static final String RECHARGE_RECORDS_PATH = "user/recharge_records";
    private static final String CASH_RECORDS_PATH = "user/cash_records";
    private static final String EXCHANGE_LOG_PATH = "user/exchange_log";
    private static final String EXCHANGE_PROFIT_PATH = "user/exchange_profit";
    private static final String WITHDRAW_PROFIT_PATH = "user/withdraw_profit";
    private static final String FIRST_CHARGE_PATH = "user/first_charge_gift";
    private static final String UPDATE_BANK_PATH = "user/bank_info";

    // ---------------------------------------------------------------- 主播申请 / 经纪人

    private static final String CHECK_SFZ_PATH = "user/check_sfz";
    private static final String ID_CARD_OCR_PATH = "user/id_card_ocr";
    private static final String BROKER_LIST_PATH = "broker/list";
    private static final String BROKER_STAR_TOTAL_PATH = "broker/star_total";
    private static final String BROKER_STAR_LIST_PATH = "broker/star_list";

    // ---------------------------------------------------------------- 直播间特权

    private static final String SHUTUP_ROOM_PATH = "privileges/shutup_room";
    private static final String FORCE_KISS_PATH = "privileges/force_kiss";
    private static final String FORCE_KISS_TIMES_PATH = "privileges/force_kiss_times";

    /**
     * 微信授权换取 access_token
     */
    private static final String WX_ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";

    /**
     * Only the static factories are meant to be used, so no instance is ever created.
     */
    private UserSystemAPI() {
    }

    // ================================================================ 资料

    /**
     * 当前登录用户的资料
     */
    public static Request<UserInfoResult> getUserInfo(String token) {
        // This call uses getUserUrl rather than getApiUrl and passes the token through addPath.
        return new GetMethodRequest<UserInfoResult>(UserInfoResult.class, APIConfig.getUserUrl(), USER_INFO_PATH)
                .addPath(token);
    }

    /**
     * 用户档案（用户卡片、个人主页）
     */
    public static Request<UserArchiveResult> getUserArchive(long userId) {
        // The lookup is keyed by user id with no token, so it can fetch any user's archive, not
        // only the caller's.
        return new GetMethodRequest<UserArchiveResult>(UserArchiveResult.class, APIConfig.getApiUrl(), USER_ARCHIVE_PATH)
                .addPath(userId);
    }

    /**
     * 用户勋章
     */
    public static Request<UserBadgeResult> getUserBadges(long userId) {
        return new GetMethodRequest<UserBadgeResult>(UserBadgeResult.class, APIConfig.getApiUrl(), USER_BADGES_PATH)
                .addPath(userId);
    }

    /**
     * 设置神秘人（进场和榜单隐身）
     */
    public static Request<BaseResult> setVipHiding(String token, boolean hiding) {
        // The boolean is sent as a number, so setVipHiding(token, true) sends vip_hiding=1 and
        // false sends vip_hiding=0.
        return new PostMethodRequest<BaseResult>(BaseResult.class, APIConfig.getUserUrl(), VIP_HIDING_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam("vip_hiding", hiding ? 1 : 0);
    }

    /**
     * 校验登录账号（萌号或手机号）是否存在
     */
    public static Request<ValidUnameResult> validateUsername(String userName) {
        // This goes to the getAmberApiV1Url base under users/ (plural), unlike the user/ paths,
        // and needs no token.
        return new GetMethodRequest<ValidUnameResult>(ValidUnameResult.class, APIConfig.getAmberApiV1Url(), VALID_UNAME_PATH)
                .addParam("uname", userName);
    }

    /**
     * 我的特权
     */
    public static Request<MyPrerogativeResult> requestMyPrerogatives(String token) {
        return new GetMethodRequest<MyPrerogativeResult>(MyPrerogativeResult.class, APIConfig.getApiUrl(), MY_PREROGATIVES_PATH)
                .addPath(token);
    }

    /**
     * 喇叭个数
     */
    public static Request<HornResult> getHornInfo(String token) {
        return new GetMethodRequest<HornResult>(HornResult.class, APIConfig.getApiUrl(), HORN_INFO_PATH)
                .addPath(token);
    }

    /**
     * 开关某个主播的开播提醒
     */
    public static Request<ShieldStarLiveNoticeResult> setNotice(String token, long starId, boolean open) {
        // The toggle is sent as open=1 or open=0; for example, setNotice(t, 42, false) sends
        // star_id=42 and open=0.
        return new PostMethodRequest<ShieldStarLiveNoticeResult>(ShieldStarLiveNoticeResult.class, APIConfig.getApiUrl(), STAR_NOTICE_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam("star_id", starId)
                .addParam("open", open ? 1 : 0);
    }

    /**
     * 直播间悄悄话（同时写入服务端私信记录）
     */
    public static Request<BaseResult> sendWhisper(String token, long toUserId, long roomId, String message) {
        // The receiver, room and text are sent as to_id, room_id and content next to the token.
        return new PostMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), WHISPER_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam("to_id", toUserId)
                .addParam("room_id", roomId)
                .addParam("content", message);
    }

    // ================================================================ 短信验证码

    /**
     * 发送短信验证码
     *
     * @param prefixCode  区号
     * @param geeParams   极验校验结果，没有时为 null
     */
    public static Request<SmsCodeResult> sendVerifyCode(SmsCodeType type, String prefixCode, String mobile, Map<String, ?> geeParams) {
        // The SMS purpose comes from type.getValue, and the number is split into prefix_code and
        // mobile.
        Request<SmsCodeResult> request = new PostMethodRequest<SmsCodeResult>(SmsCodeResult.class, APIConfig.getAmberApiV1Url(), SEND_SMS_CODE_PATH)
                .addParam(TYPE, type.getValue())
                .addParam(PREFIX_CODE, prefixCode)
                .addParam(MOBILE, mobile);
        // GeeTest fields are merged only when a map is given; a null map leaves just the type,
        // prefix_code and mobile parameters.
        if (geeParams != null) {
            request.addParams(geeParams);
        }
        return request;
    }

    /**
     * 验证码登录时发送短信验证码
     */
    public static Request<SmsCodeResult> requestSmsCode(SmsCodeType type, String prefixCode, String mobile, Map<String, ?> geeParams) {
        // The parameters and null handling match sendVerifyCode exactly; only the path differs, so
        // changes to one should be checked against the other.
        Request<SmsCodeResult> request = new PostMethodRequest<SmsCodeResult>(SmsCodeResult.class, APIConfig.getAmberApiV1Url(), SEND_LOGIN_SMS_CODE_PATH)
                .addParam(TYPE, type.getValue())
                .addParam(PREFIX_CODE, prefixCode)
                .addParam(MOBILE, mobile);
        if (geeParams != null) {
            request.addParams(geeParams);
        }
        return request;
    }

    /**
     * 发送短信验证码（新接口，区分国内外号码）
     */
    public static Request<SmsCodeResult> sendNewSmsCode(boolean isChina, String mobile, SmsCodeType type, Map<String, ?> geeParams) {
        // The token comes from UserUtils.getTokenKey rather than an argument, so the value sent
        // depends on the login state held there. is_china is sent as a boolean instead of a
        // dialling code.
        Request<SmsCodeResult> request = new PostMethodRequest<SmsCodeResult>(SmsCodeResult.class, APIConfig.getAmberApiV1Url(), SEND_NEW_SMS_CODE_PATH)
                .addParam(ACCESS_TOKEN, com.welnotix.android.framework.utils.UserUtils.getTokenKey())
                .addParam(IS_CHINA, isChina)
                .addParam(MOBILE, mobile)
                .addParam(TYPE, type.getValue());
        if (geeParams != null) {
            request.addParams(geeParams);
        }
        return request;
    }

    /**
     * 完善收款信息时验证主播手机号
     */
    public static Request<SmsCodeResult> sendBankInfoCode(String mobile, String prefixCode) {
        // This also reads the token from UserUtils.getTokenKey, but it sends prefix_code like the
        // first-version SMS methods and never takes GeeTest fields.
        return new PostMethodRequest<SmsCodeResult>(SmsCodeResult.class, APIConfig.getAmberApiV1Url(), SEND_BANK_SMS_CODE_PATH)
                .addParam(ACCESS_TOKEN, com.welnotix.android.framework.utils.UserUtils.getTokenKey())
                .addParam(MOBILE, mobile)
                .addParam(PREFIX_CODE, prefixCode);
    }

    /**
     * 极验配置
     */
    public static Request<GeeTestInfoResult> getGeeTestConfig() {
        // The request has no parameters, so it can be built before the user has logged in.
        return new GetMethodRequest<GeeTestInfoResult>(GeeTestInfoResult.class, APIConfig.getAmberApiV1Url(), GEETEST_CONFIG_PATH);
    }

    // ================================================================ 手机号 / 邮箱 / 密码

    /**
     * 手机号是否已注册
     */
    public static Request<BaseResult> checkMobile(String mobile) {
        // Only the raw number is sent, with no is_china or prefix_code, and no token.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getAmberApiV1Url(), CHECK_MOBILE_PATH)
                .addParam(MOBILE, mobile);
    }

    /**
     * 绑定手机号
     */
    public static Request<BindNumberGiftResult> bindMobile(String token, boolean isChina, String mobile, String smsCode) {
        // bindMobile, completeMobileInfo and verifyMobile send identical parameters and share
        // BindNumberGiftResult. Only the path differs, so a parameter change usually applies to
        // all three.
        return new PostMethodRequest<BindNumberGiftResult>(BindNumberGiftResult.class, APIConfig.getAmberApiV1Url(), BIND_MOBILE_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam(IS_CHINA, isChina)
                .addParam(MOBILE, mobile)
                .addParam(SMS_CODE, smsCode);
    }

    /**
     * 完善手机号（第三方登录账号补绑）
     */
    public static Request<BindNumberGiftResult> completeMobileInfo(String token, boolean isChina, String mobile, String smsCode) {
        return new PostMethodRequest<BindNumberGiftResult>(BindNumberGiftResult.class, APIConfig.getAmberApiV1Url(), COMPLETE_MOBILE_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam(IS_CHINA, isChina)
                .addParam(MOBILE, mobile)
                .addParam(SMS_CODE, smsCode);
    }

    /**
     * 验证已绑定的手机号
     */
    public static Request<BindNumberGiftResult> verifyMobile(String token, boolean isChina, String mobile, String smsCode) {
        return new PostMethodRequest<BindNumberGiftResult>(BindNumberGiftResult.class, APIConfig.getAmberApiV1Url(), VERIFY_MOBILE_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam(IS_CHINA, isChina)
                .addParam(MOBILE, mobile)
                .addParam(SMS_CODE, smsCode);
    }

    /**
     * 一键登录取号后绑定手机号
     *
     * @param oneLoginToken 一键登录返回的取号凭证
     * @param processId     一键登录的流水号，没有时为 null
     */
    public static Request<BindNumberGiftResult> requestBindMobile(String token, boolean isChina, String oneLoginToken, String processId) {
        // One-click binding replaces mobile and sms_code with the one_login_token credential;
        // is_china is still sent.
        Request<BindNumberGiftResult> request = new PostMethodRequest<BindNumberGiftResult>(BindNumberGiftResult.class, APIConfig.getAmberApiV1Url(), ONE_LOGIN_BIND_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam(IS_CHINA, isChina)
                .addParam("one_login_token", oneLoginToken);
        // process_id is left out entirely when it is null rather than being sent empty.
        if (processId != null) {
            request.addParam("process_id", processId);
        }
        return request;
    }

    /**
     * 用旧密码修改密码
     */
    public static Request<BaseResult> changePassword(String token, String oldPassword, String newPassword) {
        // This needs both the old and the new password plus the token, unlike updatePassword,
        // which works without one.
        return new PostMethodRequest<BaseResult>(BaseResult.class, APIConfig.getAmberApiV1Url(), CHANGE_PASSWORD_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam("old_pwd", oldPassword)
                .addParam("new_pwd", newPassword);
    }

    /**
     * 用短信验证码重设密码
     *
     * @param smsCode 验证码，已校验过时为 null
     */
    public static Request<BaseResult> updatePassword(String mobile, boolean isChina, String smsCode, String password) {
        // There is no token here; the account is identified by mobile plus is_china, which lets a
        // logged-out user reset a password.
        Request<BaseResult> request = new PostMethodRequest<BaseResult>(BaseResult.class, APIConfig.getAmberApiV1Url(), UPDATE_PASSWORD_PATH)
                .addParam(MOBILE, mobile)
                .addParam(IS_CHINA, isChina)
                .addParam("pwd", password);
        // sms_code is added only when non-null, so the request for an already verified code
        // carries just mobile, is_china and pwd.
        if (smsCode != null) {
            request.addParam(SMS_CODE, smsCode);
        }
        return request;
    }

    /**
     * 邮箱是否可用
     */
    public static Request<BaseResult> checkEmail(String email) {
        // The address is the only parameter; there is no token.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getAmberApiV1Url(), CHECK_EMAIL_PATH)
                .addParam("email", email);
    }

    /**
     * 绑定邮箱
     */
    public static Request<BaseResult> bindEmail(String token, String email) {
        return new PostMethodRequest<BaseResult>(BaseResult.class, APIConfig.getAmberApiV1Url(), BIND_EMAIL_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam("email", email);
    }

    /**
     * 微信授权码换取 access_token 和 openid
     */
    public static Request<WXAccessTokenResult> getWxAccessToken(String appId, String secret, String code) {
        // This uses the constructor that takes a full URL and no path constant, so the request
        // goes to the WeChat endpoint rather than an APIConfig base. grant_type is always
        // authorization_code.
        return new GetMethodRequest<WXAccessTokenResult>(WXAccessTokenResult.class, WX_ACCESS_TOKEN_URL)
                .addParam("appid", appId)
                .addParam("secret", secret)
                .addParam("code", code)
                .addParam("grant_type", "authorization_code");
    }

    // ================================================================ 相册

    /**
     * 相册上传签名
     */
    public static Request<UploadTokenResult> getUploadToken(String token) {
        // The upload credential is fetched with the token passed through addPath.
        return new GetMethodRequest<UploadTokenResult>(UploadTokenResult.class, APIConfig.getApiUrl(), UPLOAD_TOKEN_PATH)
                .addPath(token);
    }

    /**
     * 登记已上传的相册照片
     *
     * @param photoUrl 照片地址
     * @param shortUrl 照片在存储里的短路径，删除时用
     */
    public static Request<BaseResult> uploadAlbumPhoto(String token, String photoUrl, String shortUrl) {
        // shortUrl is stored under short_url, and deleteAlbumPhoto later sends that same value to
        // remove the photo.
        return new PostMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), ALBUM_PHOTO_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam("url", photoUrl)
                .addParam("short_url", shortUrl);
    }

    /**
     * 删除相册照片
     */
    public static Request<BaseResult> deleteAlbumPhoto(String token, String shortUrl) {
        // The photo is identified by short_url only, the value given earlier to uploadAlbumPhoto,
        // not by its full URL.
        return new DeleteMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), ALBUM_PHOTO_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam("short_url", shortUrl);
    }

    // ================================================================ 财务记录 / 提现

    /**
     * 收礼记录
     */
    public static Request<ReceiveSendGiftRecordResult> getGiftLog(String token, int page, int size) {
        // getGiftLog and getGiftRecords take the same token, page and size parameters and return
        // the same result type; they differ only in path.
        return new GetMethodRequest<ReceiveSendGiftRecordResult>(ReceiveSendGiftRecordResult.class, APIConfig.getApiUrl(), GIFT_LOG_PATH)
                .addPath(token)
                .addParam(PAGE, page)
                .addParam(SIZE, size);
    }

    /**
     * 礼物明细
     */
    public static Request<ReceiveSendGiftRecordResult> getGiftRecords(String token, int page, int size) {
        return new GetMethodRequest<ReceiveSendGiftRecordResult>(ReceiveSendGiftRecordResult.class, APIConfig.getApiUrl(), GIFT_RECORDS_PATH)
                .addPath(token)
                .addParam(PAGE, page)
                .addParam(SIZE, size);
    }

    /**
     * 送礼（消费）记录
     *
     * @param latestTime 上一页最后一条的时间，第一页为 0
     */
    public static Request<ReceiveSendGiftRecordResult> getCostLog(String token, int page, int size, long latestTime) {
        // Besides page and size, this sends latest_time, so paging is anchored to the time of the
        // last record already loaded.
        return new GetMethodRequest<ReceiveSendGiftRecordResult>(ReceiveSendGiftRecordResult.class, APIConfig.getApiUrl(), COST_LOG_PATH)
                .addPath(token)
                .addParam(PAGE, page)
                .addParam(SIZE, size)
                .addParam("latest_time", latestTime);
    }

    /**
     * 充值记录
     */
    public static Request<RechargeRecordListResult> getRechargeRecords(String token, int page, int size) {
        // This uses the same token, page and size pattern as the other record lists, typed as
        // RechargeRecordListResult.
        return new GetMethodRequest<RechargeRecordListResult>(RechargeRecordListResult.class, APIConfig.getApiUrl(), RECHARGE_RECORDS_PATH)
                .addPath(token)
                .addParam(PAGE, page)
                .addParam(SIZE, size);
    }

    /**
     * 提现记录
     */
    public static Request<CashRecordResult> getCashRecords(String token, int page, int size) {
        // Cash records and exchange records share CashRecordResult and the same paging parameters;
        // they differ only in path.
        return new GetMethodRequest<CashRecordResult>(CashRecordResult.class, APIConfig.getApiUrl(), CASH_RECORDS_PATH)
                .addPath(token)
                .addParam(PAGE, page)
                .addParam(SIZE, size);
    }

    /**
     * 兑换记录
     */
    public static Request<CashRecordResult> getExchangeLog(String token, int page, int size) {
        return new GetMethodRequest<CashRecordResult>(CashRecordResult.class, APIConfig.getApiUrl(), EXCHANGE_LOG_PATH)
                .addPath(token)
                .addParam(PAGE, page)
                .addParam(SIZE, size);
    }

    /**
     * 收益兑换柠檬
     *
     * @param bean 兑换的维C数
     */
    public static Request<BaseResult> getExchangeProfit(String token, int bean) {
        // The amount is sent as bean; for example, getExchangeProfit(t, 100) posts bean=100 with
        // access_token.
        return new PostMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), EXCHANGE_PROFIT_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam("bean", bean);
    }

    /**
     * 收益提现
     *
     * @param bankCardId 提现到的银行卡，用默认收款信息时为 ""
     */
    public static Request<CashRecordResult> getWithdrawProfit(String token, long amount, String bankCardId) {
        // The amount is a long, sent as is, and bank_card_id is always added even when it is
        // empty.
        return new PostMethodRequest<CashRecordResult>(CashRecordResult.class, APIConfig.getApiUrl(), WITHDRAW_PROFIT_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam("amount", amount)
                .addParam("bank_card_id", bankCardId);
    }

    /**
     * 首充礼包
     */
    public static Request<FirstChargeResult> getFirstCharge(String token) {
        // The token is passed through addPath, and no other parameters are sent.
        return new GetMethodRequest<FirstChargeResult>(FirstChargeResult.class, APIConfig.getApiUrl(), FIRST_CHARGE_PATH)
                .addPath(token);
    }

    /**
     * 完善收款信息
     */
    public static Request<BaseResult> updateBank(String token, BankInfoParam bankInfo) {
        // This reads all four getters of bankInfo, so a null bankInfo throws NullPointerException
        // before any request is built. Fields that were never set are passed as null.
        return new PostMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), UPDATE_BANK_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam("bank_user_name", bankInfo.getBankUserName())
                .addParam("bank_id", bankInfo.getBankId())
                .addParam("bank_name", bankInfo.getBankName())
                .addParam("bank_location", bankInfo.getBankLocation());
    }

    // ================================================================ 主播申请 / 经纪人

    /**
     * 身份证号是否可用
     */
    public static Request<BaseResult> checkApplySfz(String token, String idCardNumber) {
        // This is a GET, but the token goes in as access_token rather than through addPath, next
        // to the number under sfz.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), CHECK_SFZ_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam("sfz", idCardNumber);
    }

    /**
     * 身份证照片识别
     *
     * @param side      "face" 正面，"back" 反面
     * @param imagePath 照片在存储里的路径
     */
    public static Request<CheckIDCardResult> checkIdCardOcr(String token, String side, String imagePath) {
        // side and path are sent as given; the expected side values are those listed in the
        // javadoc above.
        return new PostMethodRequest<CheckIDCardResult>(CheckIDCardResult.class, APIConfig.getApiUrl(), ID_CARD_OCR_PATH)
                .addParam(ACCESS_TOKEN, token)
                .addParam("side", side)
                .addParam("path", imagePath);
    }

    /**
     * 可选的经纪公司
     */
    public static Request<AgentResult> getBrokerList() {
        // The broker list is fetched with no token or parameters.
        return new GetMethodRequest<AgentResult>(AgentResult.class, APIConfig.getApiUrl(), BROKER_LIST_PATH);
    }

    /**
     * 经纪人名下主播汇总
     *
     * @param isAgentManage true 为经纪人管理视角
     */
    public static Request<BrokerStarsTotalResult> getStarTotal(String token, String startTime, String endTime, boolean isAgentManage) {
        // The date range goes out as stime and etime strings, and the view flag as agent_manage 1
        // or 0.
        return new GetMethodRequest<BrokerStarsTotalResult>(BrokerStarsTotalResult.class, APIConfig.getApiUrl(), BROKER_STAR_TOTAL_PATH)
                .addPath(token)
                .addParam("stime", startTime)
                .addParam("etime", endTime)
                .addParam("agent_manage", isAgentManage ? 1 : 0);
    }

    /**
     * 经纪人名下主播列表
     *
     * @param searchId 按主播 id 搜索，不搜索时为空
     */
    public static Request<BrokerStarsListResult> getStarList(String token, int page, int size, String startTime, String endTime, String searchId, boolean isAgentManage) {
        // This adds paging and search_id to the parameters of getStarTotal. search_id is always
        // sent, even when empty.
        return new GetMethodRequest<BrokerStarsListResult>(BrokerStarsListResult.class, APIConfig.getApiUrl(), BROKER_STAR_LIST_PATH)
                .addPath(token)
                .addParam(PAGE, page)
                .addParam(SIZE, size)
                .addParam("stime", startTime)
                .addParam("etime", endTime)
                .addParam("search_id", searchId)
                .addParam("agent_manage", isAgentManage ? 1 : 0);
    }

    // ================================================================ 直播间特权

    /**
     * 全房间禁言（贵族特权）
     */
    public static Request<BaseResult> shutupRoom(String token, long starId) {
        // The token goes first and the star id second, both through addPath.
        return new PostMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), SHUTUP_ROOM_PATH)
                .addPath(token)
                .addPath(starId);
    }

    /**
     * 强吻主播
     */
    public static Request<ForceKissCountResult> sendForceKiss(long starId, String token) {
        // The argument order is (starId, token), the reverse of shutupRoom, but the token is still
        // added first.
        return new PostMethodRequest<ForceKissCountResult>(ForceKissCountResult.class, APIConfig.getApiUrl(), FORCE_KISS_PATH)
                .addPath(token)
                .addPath(starId);
    }

    /**
     * 强吻剩余次数
     */
    public static Request<ForceKissCountResult> getForceKissRemainingTimes(String token) {
        // This uses the same result type as sendForceKiss and only needs the token.
        return new GetMethodRequest<ForceKissCountResult>(ForceKissCountResult.class, APIConfig.getApiUrl(), FORCE_KISS_TIMES_PATH)
                .addPath(token);
    }

    /**
     * 收款信息
     */
    public static class BankInfoParam {
        /**
         * The four fields start as null and are set only through the setters; updateBank reads
         * them all when building its request.
         */
        private String bankUserName;
        private String bankId;
        private String bankName;
        private String bankLocation;

        public String getBankUserName() {
            return bankUserName;
        }

        public void setBankUserName(String bankUserName) {
            this.bankUserName = bankUserName;
        }

        /**
         * 银行卡号
         */
        public String getBankId() {
            return bankId;
        }

        public void setBankId(String bankId) {
            this.bankId = bankId;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankLocation() {
            return bankLocation;
        }

        public void setBankLocation(String bankLocation) {
            this.bankLocation = bankLocation;
        }
    }
}
