/*
 * Holds the string constants that record where a user entered from. Each is a companion val marked
 * @JvmStatic, so Java callers can read it as a static getter.
 */
package com.welnotix.android.cloudapi.config

/**
 * 进场来源值
 */
class EnterFromValue {
    /**
     * All constants are read-only vals. hourRank and homeRecom declare String explicitly, and the
     * rest infer it.
     */
    companion object {
        /**
         * 时间榜
         */
        @JvmStatic
        val hourRank: String = "hour_rank"

        /**
         * 首页推荐列表
         */
        @JvmStatic
        val homeRecom: String = "home_recom"

        /**
         * 附近列表
         */
        @JvmStatic
        val nearPage = "near_page"

        /**
         * 首页列表
         */
        @JvmStatic
        val homePage = "home_page"

        /**
         * 超管推荐
         */
        @JvmStatic
        val superAdminRecommend = "super_admin_recom"

        /**
         * 官方推荐
         */
        @JvmStatic
        val officialRecommend = "official_recom"

        /**
         * 附近：后面可跟 "/城市"，按前缀包含判断
         */
        @JvmStatic
        val nearby = "nearby"
    }
}
