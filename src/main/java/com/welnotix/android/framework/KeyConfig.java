/*
 * Holds fixed string and numeric keys for third-party services (customer-service sessions,
 * sharing, one-tap login, account login, anti-fraud) and the ShareType enum of sharing channels.
 * All fields are compile-time constants, and the private constructor keeps the class from being
 * instantiated.
 */
package com.welnotix.android.framework;

/**
 * 第三方服务的密钥与客服入口配置
 * <p>
 * 这里的值是占位符，发布时替换成各平台申请到的值。
 */
public final class KeyConfig {

    /** 分享渠道 */
    public enum ShareType {
        /**
         * Declaration order sets each channel's ordinal, so any code that stores or compares
         * ordinals depends on this order.
         */
        WECHAT,
        WECHAT_FRIENDS,
        QQ,
        QZONE,
        SINA_WEIBO,
        MEME_FRIEND,
        BROAD_CAST,
        COPY_LINK
    }

    /** 客服会话（普通用户） */
    public static final String KF_SESSION_ONE = "KF_SESSION_ONE_PLACEHOLDER";
    /** 客服会话（其他用户类型） */
    public static final String KF_SESSION_TWO = "KF_SESSION_TWO_PLACEHOLDER";
    /** 主播客服 */
    public static final String KEFU_ZHUBO = "KEFU_ZHUBO_PLACEHOLDER";
    /** 公会客服 */
    public static final String KEFU_GONGHUI = "KEFU_GONGHUI_PLACEHOLDER";
    /** 客服SDK的密钥与分组 */
    public static final String SHARE_SECRET = "SHARE_SECRET_PLACEHOLDER";
    public static final String PRIMARY_APP_SECRET = "PRIMARY_APP_SECRET_PLACEHOLDER";

    /** 一键登录 */
    public static final String ONELOGIN_APP_KEY = "ONELOGIN_APP_KEY_PLACEHOLDER";
    public static final String SECRET_KEY_ONE = "SECRET_KEY_ONE_PLACEHOLDER";
    public static final String SECRET_KEY_THREE = "SECRET_KEY_THREE_PLACEHOLDER";

    /** 小米账号登录 */
    public static final long XIAOMI_APP_ID = 0L;

    /** 数美反欺诈 */
    public static final String SHUMEI_ORGANIZATION = "SHUMEI_ORGANIZATION_PLACEHOLDER";

    private KeyConfig() {
    }
}
