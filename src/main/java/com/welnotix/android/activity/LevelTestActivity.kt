/*
 * Builds a preview screen of level badges. Each user level that has level info becomes a TextView
 * styled by LevelSpanUtils in llLevelContent. Each noble level becomes a senior RankNobleInfo
 * styled into llNobleContent.
 */
package com.welnotix.android.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.data.RankNobleInfo
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R

class LevelTestActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_test_level_activity)
        for (level in LevelUtils.USER_LEVELS) {
            // Levels for which getLevelInfo returns null are skipped, so no empty row is added.
            LevelUtils.getLevelInfo(level)?.let {
                val textView = TextView(this)
                textView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // The main level and sub-level come from the level info, and 0 is always passed
                // for the middle argument.
                LevelSpanUtils.setLevelSpan(this, textView, it.getLevel().toInt(), 0, it.getSubLevel().toInt())
                findViewById<LinearLayout>(R.id.llLevelContent).addView(textView)
            }
        }

        var index = 0
        for (level in LevelUtils.NOBLE_LEVELS) {
            val rankNobleInfo = RankNobleInfo().apply {
                // Noble levels are numbered by their position in the list: pre-increment gives 1
                // to the first, 2 to the second and so on.
                this.level = ++index
                setSenior(true)
            }
            val textView = TextView(this)
            textView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            LevelSpanUtils.setNobleLevel(this, textView, rankNobleInfo)
            findViewById<LinearLayout>(R.id.llNobleContent).addView(textView)
        }
    }
}
