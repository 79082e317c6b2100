/*
 * Banner kinds, each carrying a fixed integer code read through getValue.
 */
package com.welnotix.android.cloudapi.config;

/**
 * 广告横幅枚举类
 */
public enum BannerType {
    /**
     * 首页必看
     */
    MAIN(2),

    /**
     * 首页贵族
     */
    NOBLE(15),

    /**
     * 最近热门
     */
    HOT_ACTIVITYS(3),
    /**
     * 讯飞广告
     */
    IFLYTEK_AD(9),
    /**
     * 红人专区
     */
    STAR(10),
    /**
     * 首页消息广播
     */
    MESSAGE(11),
    /**
     * 首页上部
     */
    HOME_TOP(12),


    /**
     * 首页分类
     */
    HOME_CATEGOR(13);


    /**
     * Codes are sparse and not in declaration order (MAIN 2, NOBLE 15), so ordinal() cannot stand
     * in for them.
     */
    private final int mValue;

    BannerType(final int value) {
        mValue = value;
    }

    /**
     * 获取枚举类值
     */
    public int getValue() {
        return mValue;
    }
}
