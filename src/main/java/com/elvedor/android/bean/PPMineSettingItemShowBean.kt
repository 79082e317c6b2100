/*
 * Describes one entry in the bottom area of the "my" page: its icon, label, optional tip text and
 * red-dot flag, identified by a tag string. The companion object lists the recognised tag values.
 * As a data class, two entries are equal only when all five properties match, so changing
 * tipsContent or showTipsPoint produces a different entry.
 */
package com.elvedor.android.bean

import androidx.annotation.DrawableRes

/**
 * @desc：我的底部所有条目数据类
 */
data class PPMineSettingItemShowBean(
        /**
         * 标签：用于区分点击事件等等
         */
        val tag: String,
        /**
         * 顶部Icon
         */
        @DrawableRes
        val topIcon: Int,
        /**
         * 底部文本
         */
        val bottomText: String,
        /**
         * 提示文本
         */
        val tipsContent: String = "",
        /**
         * 是否显示红点
         */
        val showTipsPoint: Boolean = false
) {
    /**
     * These are sixteen distinct tag values, each the lower-cased constant name, so a tag string
     * maps back to exactly one constant.
     */
    companion object {
        const val TAG_MY_WECHAT = "tag_my_wechat"

        const val TAG_MY_DYNAMIC = "tag_my_dynamic"

        const val TAG_MY_GUILD = "tag_my_guild"

        const val TAG_MY_HOME = "tag_my_home"

        const val TAG_MY_ALBUM = "tag_my_album"

        const val TAG_AUTH_CENTER = "tag_auth_center"

        const val TAG_TODAY_DATA = "tag_today_data"

        const val TAG_DAILY_TASK = "tag_daily_task"

        const val TAG_INVITE_GIFT = "tag_invite_gift"

        const val TAG_WELFARE_CENTER = "tag_welfare_center"

        const val TAG_SAY_HELLO = "tag_say_hello"

        const val TAG_RING_TONE = "tag_ring_tone"

        const val TAG_MY_SETTING = "tag_my_setting"

        const val TAG_MONEY_STRATEGY = "tag_money_strategy"

        const val TAG_CUSTOM_SERVICE = "tag_custom_service"

        const val TAG_MY_BEAUTY = "tag_my_beauty"
    }
}
