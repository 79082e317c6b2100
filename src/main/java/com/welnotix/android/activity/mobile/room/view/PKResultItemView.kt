/*
 * Renders one participant's row in the PK ladder results. bind fills the avatar, win marker, name,
 * rank, ladder level, score and signed ladder score change, and hides the contribution strip.
 * showContribution can then reveal that strip with the signed-in user's avatar and the amount
 * contributed. Call bind before showContribution, because bind resets the strip to GONE.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.welnotix.android.cloudapi.data.MultiPkLadderResult
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.PKLeveUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_pk_rank_info.view.*

class PKResultItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    // Not written by this class; bind leaves it untouched.
    var userInfo: MultiPkLadderResult.LadderData? = null
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_pk_rank_info, this, true)
    }

    fun bind(data: MultiPkLadderResult.LadderData, rankLevel: Int) {
        ImageUtils.loadUrlWithMaxSize(imgHeader, data.pic_url, R.drawable.default_room_user)
        // Only a result of exactly 1 shows the win marker; any other value hides it.
        imgVictory.visibility = if (data.result == 1) View.VISIBLE else View.GONE
        tvName.text = data.nickname
        tvRank.text = rankLevel.toString()
        llUserInfo.visibility = View.GONE

        val levelInfo = PKLeveUtils.getLevelInfo(data.ladder_level)
        // An unknown level yields null and leaves the level icon and text as the layout had them.
        levelInfo?.apply {
            imgLevel.setImageResource(icon)
            tvLevel.text = name
        }

        tvGetMoney.text = StringUtils.formatCount(data.score)
        val addScore = StringUtils.formatCount(data.ladder_score_delta)
        // A non-negative delta gets a plus sign, so zero is prefixed with "+" too; a negative
        // delta is shown as formatCount returns it.
        tvAdd.text = if (data.ladder_score_delta >= 0) "+$addScore" else addScore
    }

    fun showContribution(score: Long) {
        // A zero or negative score leaves the strip hidden.
        if (score <= 0L) {
            return
        }
        llUserInfo.visibility = View.VISIBLE
        val userInfoResult = UserUtils.getUserInfoResult()
        val user = userInfoResult.data
        ImageUtils.loadUrlWithMaxSize(imgUser, user.picUrl, R.drawable.default_room_user)
        tvValue.text = "我贡献了：${StringUtils.formatCount(score)}"
    }
}
