/*
 * A ConstraintLayout that shows the logged-in user's level on a progress bar with a text line, and
 * previews how much experience a pending gift send would add. The layout is inflated once in init.
 * On attach, the view is hidden unless UserUtils reports a login with user info, and the level is
 * then filled in from the user's total coin spend. showGiftPreview redraws that base state through
 * updateLevelProgress, then puts the projected total in secondaryProgress and overwrites the text.
 * User data is read from UserUtils on each call and never cached here.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnotix.android.cloudapi.data.UserInfo
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.createColorText
import com.welnotix.android.utils.createGradientText
import com.welnotix.android.widget.common.span.LinearGradientFontSpan
import com.zallevan.android.R
import kotlinx.android.synthetic.main.room_multiple_gift_exp_progress.view.*

class RoomMultipleGiftExpProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.room_multiple_gift_exp_progress, this, true)
    }

    private fun refreshUserLevel() {
        if (UserUtils.isLoggedIn() && UserUtils.getUserInfoResult() != null) {
            val mUserInfo = UserUtils.getUserInfoResult().data
            updateLevelProgress(mUserInfo)
        }
    }

    private fun updateLevelProgress(mUserInfo: UserInfo): LevelUtils.UserLevelInfo {
        val info = LevelUtils.getLevelInfo(mUserInfo.finance?.coinSpendTotal ?: 0L)
        // Scales currentExp onto the bar's range: max 100, currentExp 30, nextLevelExp 120 gives
        // 3000 / 120 = 25.
        val progress = ((progressBar.max * info.currentExp).toFloat() / info.nextLevelExp).toInt()
        progressBar.progress = progress
        val level = info.getLevel().toInt()
        // The first branch needs both zero progress and level 0; after that, any level below the
        // last index of USER_LEVELS shows the remaining experience, and the last index gets the
        // top-level text.
        when {
            progress == 0 && level == 0 -> tvExpNum.text = createColorText("送礼开启等级之旅~", "#80ffffff")
            info.getLevel() < LevelUtils.USER_LEVELS.size - 1 -> {
                tvExpNum.text = createColorText("距离升级差 ${info.nextLevelExp - info.currentExp}经验值", "#80ffffff")
            }
            else -> {
                tvExpNum.text = createColorText("最高等级无上荣耀～", "#80ff133f")
            }
        }
        tvCurrentLevel.text = createColorText("LV.${info.getLevel()}", "#80ffffff")

        // Returned so showGiftPreview can reuse currentExp and nextLevelExp without looking the
        // level up again.
        return info
    }

    fun showGiftPreview(gift: GiftListResult.Gift?, giftCount: Long, realUserCount: Int) {
        if (UserUtils.isLoggedIn() && UserUtils.getUserInfoResult() != null) {
            val mUserInfo = UserUtils.getUserInfoResult().data
            val info = updateLevelProgress(mUserInfo)
            // A null gift keeps the base text just set by updateLevelProgress.
            if (gift == null) {
                progressBar.secondaryProgress = 0
                return
            }
            // Returns with the base level text shown and secondaryProgress cleared.
            if (realUserCount <= 0) {
                progressBar.secondaryProgress = 0
                return
            }
            // Only gifts with coinPrice <= 0 can add newer_added_exp, and only when
            // isLoggedInWithinDay holds. The total then scales by count and recipients: exp 10, 5
            // gifts, 2 users gives 100.
            val expInc = gift.exp.let {
                if (gift.coinPrice <= 0) {
                    if (UserUtils.isLoggedInWithinDay()) {
                        it + gift.newer_added_exp
                    } else {
                        it
                    }
                } else {
                    gift.exp
                }
            } * giftCount * realUserCount
            // Uses the same scale as the primary progress, so a gift can push this value past max.
            val secondaryProgress = ((progressBar.max * (info.currentExp + expInc)).toFloat() / info.nextLevelExp).toInt()
            progressBar.secondaryProgress = secondaryProgress

            if (secondaryProgress >= progressBar.max) { // enough exp to level up
                if (info.getLevel() < LevelUtils.USER_LEVELS.size - 1) {
                    // Looks up the projected level from the coin spend plus expInc, the same input
                    // updateLevelProgress uses.
                    val level = LevelUtils.getLevelInfo((mUserInfo.finance?.coinSpendTotal ?: 0L) + expInc)
                    tvExpNum.text = createGradientText("+${StringUtils.formatCount(expInc)}升至  LV.${level.getLevel()}", "#80ff133f", "#80ff133f", LinearGradientFontSpan.MODE_HEIGHT)
                } else {
                    tvExpNum.text = createColorText("最高等级无上荣耀～", "#80ff133f")
                }
            } else
                tvExpNum.text = createColorText("+${StringUtils.formatCount(expInc)}", "#80ff133f")
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Visibility is set only here on attach; showGiftPreview never changes it.
        if (UserUtils.isLoggedIn() && UserUtils.getUserInfoResult() != null) {
            visibility = View.VISIBLE
            refreshUserLevel()
        } else {
            visibility = View.GONE
        }
    }
}
