/*
 * Renders one podium slot of a live room's contribution ranking. setRankAndNickname shows a
 * placeholder with a default avatar and grey name and hides the lemon count and level rows.
 * bindRankItem fills in a real entry and shows those rows again. Both calls set every view they
 * touch, so one instance can switch between the two states in either order.
 */
package com.welnotix.android.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R

/**
 * 直播间贡献榜前三名
 */
class LiveRankTop3View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.live_rank_top3, this, true)
    }

    /**
     * 还没榜单时的展示
     */
    fun setRankAndNickname(rank: Int, nickName: String) {
        // Hides the rows that bindRankItem fills, so a slot reused from real data shows no stale
        // count or level.
        findViewById<LinearLayout>(R.id.layoutLeomon).visibility = GONE
        findViewById<LinearLayout>(R.id.layoutLevel).visibility = GONE
        ImageUtils.loadCircleResource(findViewById<ImageView>(R.id.rivHead), R.drawable.default_user_bg)
        var rankBg: Int = R.drawable.live_rank1
        // rank is zero-based. Any value outside 0 to 2 falls back to the first-place badge because
        // of the initial value above.
        when (rank) {
            0 -> rankBg = R.drawable.live_rank1
            1 -> rankBg = R.drawable.live_rank2
            2 -> rankBg = R.drawable.live_rank3
        }
        ImageUtils.loadCircleResource(findViewById<ImageView>(R.id.ivRank), rankBg)
        findViewById<TextView>(R.id.tvNickname).text = nickName
        findViewById<TextView>(R.id.tvNickname).setTextColor(Color.parseColor("#ffa3a3a3"))
    }

    fun bindRankItem(picUrl: String?, rank: Int, nickName: String?, lemonNum: Long, spendCoin: Long) {
        findViewById<LinearLayout>(R.id.layoutLeomon).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutLevel).visibility = View.VISIBLE
        // Unlike the placeholder, the avatar loads from a URL with the default image as fallback,
        // so a null picUrl still shows the default.
        ImageUtils.loadUrlWithMaxSize(findViewById<RoundImageView>(R.id.rivHead), picUrl, R.drawable.default_user_bg)
        var rankBg: Int = R.drawable.live_rank1
        when (rank) {
            0 -> rankBg = R.drawable.live_rank1
            1 -> rankBg = R.drawable.live_rank2
            2 -> rankBg = R.drawable.live_rank3
        }
        ImageUtils.loadCircleResource(findViewById<ImageView>(R.id.ivRank), rankBg)
        // Names are cut by StringUtils.truncate to 6; the placeholder path sets its nickname
        // untruncated.
        findViewById<TextView>(R.id.tvNickname).text = StringUtils.truncate(nickName, 6)
        findViewById<TextView>(R.id.tvNickname).setTextColor(Color.parseColor("#ff292929"))
        findViewById<DinNumTextView>(R.id.tvLemonNum).text = StringUtils.formatCount(lemonNum)
        //等级
        val levelDrawable = LevelUtils.getLevelInfo(spendCoin)
        LevelSpanUtils.setLevelSpan(context,findViewById<TextView>(R.id.tvLevelIcon),levelDrawable.getLevel().toInt(),DisplayUtils.dpToPx(14),levelDrawable.getSubLevel().toInt())
    }

    fun setHeadClickListener(l: OnClickListener) {
        // The safe call skips the listener when rivHead is missing from the inflated layout.
        findViewById<RoundImageView>(R.id.rivHead)?.setOnClickListener(l)
    }
}
