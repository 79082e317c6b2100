/*
 * Shows the logged-in user's level progress and previews how far a chosen gift would move it. When
 * attached to a window, the view is visible only if a user is logged in with user info loaded;
 * otherwise it is `GONE`. `updateLevelViews` turns total coin spend into level info through
 * `LevelUtils`. It sets the primary progress to the share of the current level earned and fills in
 * the current and next level labels. `showGiftProgress` redoes that update, then sets the
 * secondary progress to include the gift's contribution, or clears it when no gift is given.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.data.UserInfo
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.modules.live.LiveModule
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R

class RoomGiftExpProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var viewCache: HashMap<Int, android.view.View?>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.room_gift_exp_view, this, true)
    }

    private fun loadUserLevel() {
        if (UserUtils.isLoggedIn() && UserUtils.getUserInfoResult() != null) {
            // The returned level info is not needed here; only the view updates matter.
            updateLevelViews(UserUtils.getUserInfoResult().data)
        }
    }

    /**
     * Progress is `max * currentExp / nextLevelExp`, multiplied before dividing; e.g. max 100,
     * currentExp 300, nextLevelExp 1000 gives 30.
     */
    private fun updateLevelViews(mUserInfo: UserInfo): LevelUtils.UserLevelInfo {
        val info: LevelUtils.UserLevelInfo = LevelUtils.getLevelInfo(
            if (mUserInfo.finance != null) mUserInfo.finance!!.coinSpendTotal else 0
        )
        (findCachedView(R.id.progressBar) as ProgressBar).setProgress(
            ((((findCachedView(R.id.progressBar) as ProgressBar).max * info.currentExp).toFloat() / info.nextLevelExp.toFloat()).toInt())
        )
        // The level value is passed twice, as both index and displayed level.
        var level = info.level.toInt()
        var levelIndex = info.level.toInt()
        LevelSpanUtils.setLevel(context, (findCachedView(R.id.tvCurrentLevel) as TextView), levelIndex, level)
        // Show the following level unless the user is already at the last one
        if (info.level < LevelUtils.USER_LEVELS.size) {
            LevelSpanUtils.setLevel(context, (findCachedView(R.id.tvNextLevel) as TextView), levelIndex + 1, level + 1)
        } else {
            LevelSpanUtils.setLevel(context, (findCachedView(R.id.tvNextLevel) as TextView), levelIndex, level)
        }
        return info
    }

    fun showGiftProgress(gift: GiftListResult.Gift?, giftCount: Long) {
        // Without a logged-in user and loaded info, neither progress value is changed.
        if (UserUtils.isLoggedIn() && UserUtils.getUserInfoResult() != null) {
            val info: LevelUtils.UserLevelInfo =
                updateLevelViews(UserUtils.getUserInfoResult().data)
            // A null gift clears the preview after the primary progress has been refreshed.
            if (gift == null) {
                (findCachedView(R.id.progressBar) as ProgressBar).setSecondaryProgress(0)
                return
            }
            // Secondary progress previews the level progress after sending the gift
            (findCachedView(R.id.progressBar) as ProgressBar).setSecondaryProgress(
                ((((findCachedView(R.id.progressBar) as ProgressBar).max * (info.currentExp + (if (!LiveModule.isCatEarGift(
                        gift.getId()
                    )
                ) gift.coinPrice * giftCount else giftCount).toLong()))
                    .toFloat() / info.nextLevelExp
                    .toFloat()).toInt())
            )
        }
    }

    /**
     * Visibility and level data are re-checked on each attach, so login state is read at that
     * moment.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (UserUtils.isLoggedIn() && UserUtils.getUserInfoResult() != null) {
            visibility = View.VISIBLE
            loadUserLevel()
            return
        }
        visibility = View.GONE
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    // Caches findViewById lookups by view id
    fun findCachedView(id: Int): android.view.View? {
        var viewCache = viewCache
        if (viewCache == null) {
            viewCache = HashMap<Int, android.view.View?>().also { this.viewCache = it }
        }
        var view = viewCache.get(id)
        if (view == null) {
            view = findViewById<android.view.View>(id)
            viewCache.put(id, view)
        }
        return view
    }
}
