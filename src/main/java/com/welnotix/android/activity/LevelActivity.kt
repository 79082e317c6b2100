/*
 * Fills the level screen once, in onCreate, from the user info UserUtils already holds; nothing
 * refreshes it later, so a level change shows only when the screen opens again.
 */
package com.welnotix.android.activity

import android.os.Bundle
import android.widget.TextView
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R

/**
 * 我的等级: the signed-in user's level badge, level and the coins spent, which make the level.
 */
class LevelActivity : ActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level)
        setTitle(R.string.level_title)
        val userInfo = UserUtils.getUserInfoResult()?.data
        // With no cached user info, the badge and the level text show level 0, and the spend shows
        // 0.
        val level = userInfo?.level ?: 0
        LevelSpanUtils.setLevel(this, findViewById<TextView>(R.id.tvLevelBadge)!!, level, 0)
        findViewById<TextView>(R.id.tvLevelValue)?.text = getString(R.string.level_value, level)
        findViewById<TextView>(R.id.tvLevelSpend)?.text =
            getString(R.string.level_spend, userInfo?.finance?.coinSpendTotal ?: 0L)
    }
}
