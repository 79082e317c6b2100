/*
 * Shows the user's noble membership status as a header card, using detail data cached by
 * Cache.getNobleInfo(). refresh() is the entry point. It shows a guest state when the user is
 * logged out. Otherwise it reloads the cached result and picks either the no-noble layout or the
 * member layout. Both layouts call bindLevelInfo, which builds a highlighted shortfall sentence
 * and sets the progress bar from LevelUtils data. Every helper reads the shared result field
 * instead of taking it as a parameter, so refresh must reload it before they run.
 */
package com.welnotix.android.myinfo.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.cloudapi.result.NobleDetailResult
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.zallevan.android.R

import kotlinx.android.synthetic.main.layout_myinfo_noble.view.*

@SuppressLint("SetTextI18n")
class NobleInfoHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    // Loaded from the cache at construction and reloaded on each logged-in refresh. The
    // member-path helpers dereference it with !! because refresh only reaches them with a non-null
    // result.
    var result: NobleDetailResult? = Cache.getNobleInfo()

    init {

        LayoutInflater.from(context)
            .inflate(R.layout.layout_myinfo_noble, this, true)

        // The whole card is clickable in every state. The target URL is read when the tap happens,
        // not when the view is built.
        setOnClickListener {
            context.startActivity(
                Intent(
                    context,
                    BannerActivity::class.java
                ).apply {
                    putExtra("click_url", PropertiesUtils.getH5_2339Flint().nobleUrl)
                    putExtra("show_action_bar", false)
                });
        }
    }


    fun refresh() {
        //未登录
        if (showGuestState()) {
            return
        }

        result = Cache.getNobleInfo()
        // A cached result with level 0 is treated the same as no result, so it gets the no-noble
        // layout.
        if (result == null || result?.level == 0) {
            showNoNobleState()

        } else {

            // The fallbacks only satisfy nullability, because a mutable property cannot be
            // smart-cast. On this branch result is non-null.
            bindLevelInfo(
                result?.count ?: 0L,
                result?.level ?: 0
            )

            updateUpgradeHint()

            imgTimeHint.visibility = View.VISIBLE
            tvDate.visibility = View.VISIBLE
            tvDatehint.visibility = View.VISIBLE

            tvDate.text =
                "${
                    TimeUtils.formatTime(
                        result!!.expire_at,
                        TimeUtils.DateFormat.YYYYMMDD_POINT
                    )
                }到期"

            tvDatehint.text = "届时将根据您的近30天充值金额重新定级"


            // This runs last, so the level-specific drawables replace whatever the guest or
            // no-noble states set earlier.
            setLevelBackgrounds(result!!.level)
        }
    }


    /**
     * 游客状态
     */
    private fun showGuestState(): Boolean {
        // Returning true makes refresh stop before it reloads the cache, so result keeps whatever
        // value it held before.
        if (!UserUtils.isLoggedIn()) {
            tvUp.visibility = View.GONE
            imgPro.visibility = View.GONE
            tvDate.visibility = View.GONE
            imgTimeHint.visibility = View.GONE
            tvDatehint.visibility = View.GONE
            tvDatehint.visibility = View.GONE

            progressBar.visibility = View.GONE

            imgLevel.setBackgroundResource(R.drawable.icon_myinfo_noble_lv_0)
            imgBg.setBackgroundResource(R.drawable.bg_profile_noble_1)
            tvDesc.text = "登录以后了解贵族权益"

            return true
        }
        return false
    }

    // Money threshold of the first noble tier. updateProgress uses it as the progress denominator
    // when there is no level info.
    var MONEY: Long = LevelUtils.NOBLE_LEVEL_MONEY[0]

    // desc is the message, [start, end) is the character range to highlight, and levelInfo drives
    // the progress bar. For example, "距离 成为么么贵族…" with 2 and 9 highlights " 成为么么贵族".
    data class LevelInfo(
        var desc: String,
        var start: Int,
        var end: Int,
        var levelInfo: LevelUtils.NobleLevelInfo?
    )

    // There are four outcomes. Null level info means no tier yet, so the message shows the
    // shortfall to result.needs. Safeguarding shows the shortfall to keep the current threshold. A
    // next level of -1 means the top tier. Otherwise the message shows the shortfall to the next
    // tier's money.
    private fun buildLevelInfo(count: Long, level: Int): LevelInfo {
        //得到，成为贵族需要的充值信息
        return with(LevelUtils.getNobleLevelInfo(count, level.toLong())) {

            if (this == null) {
                LevelInfo(
                    "距离 成为么么贵族 还需充值${
                        calculateNeedCount(result?.needs ?: 0L, 0L)
                    }元", 2, 9, null
                )
            } else {
                //下一等级
                val levelNext = this.getNextLevelName()

                if (result?.isSafeguarding == true) {
                    LevelInfo(
                        "距离 保级 还需充值${
                            calculateNeedCount(this.getCurrentThreshold(), count)
                        }元", 2, 5, this
                    )
                } else if (this.getNextLevel() == -1L) {
                    // Start and end of 0 give an empty range, so nothing in this message is
                    // highlighted.
                    LevelInfo(
                        "您已成为最高级别贵族",
                        0,
                        0,
                        this
                    )
                } else {
                    LevelInfo(
                        "距离 $levelNext 还需充值${
                            calculateNeedCount(this.getNextLevelMoney(), count)
                        }元", 2, 7, this
                    )
                }
            }
        }
    }

    /**
     * 剩余需要充值的金额，按 100 换算，余数大于 0 时进一
     */
    private fun calculateNeedCount(totalCount: Long, count: Long): Long {
        val needCount = totalCount - count
        // Rounds up whenever the remainder is above 0. For example, 250 gives 2 + 1 = 3, and 201
        // gives 2 + 1 = 3. A negative shortfall yields zero or
        // less.
        return needCount / 100 + if (needCount % 100 > 0) 1 else 0
    }

    /**
     * 判断是否需要去升级，保级，到达最高级
     */
    private fun bindLevelInfo(
        count: Long,
        level: Int,
    ) {

        //更新简单信息描述
        val (desc, start, end, levelInfo) = buildLevelInfo(count, level)
        // These four values come from LevelInfo's positional components, so their order must match
        // its property order.
        setDescriptionText(desc, start, end)
        updateProgress(levelInfo)

    }

    private fun setDescriptionText(s: String, start: Int, end: Int) {
        if (end == -1) {
            tvDesc.text = s
        } else {
            // Both spans cover the same range, so the highlighted words are white and bold
            // together.
            val spannableStringBuilder = SpannableStringBuilder(s)
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(Color.WHITE), start, end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            spannableStringBuilder.setSpan(
                StyleSpan(Typeface.BOLD), start, end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            tvDesc.text = spannableStringBuilder
        }
    }

    /**
     * 未开通贵族的情况
     */
    private fun showNoNobleState() {
        imgLevel.setBackgroundResource(R.drawable.icon_myinfo_noble_lv_0)
        imgPro.visibility = View.GONE
        tvDatehint.visibility = View.GONE
        tvDate.visibility = View.GONE
        imgTimeHint.visibility = View.GONE
        tvUp.visibility = View.VISIBLE
        tvUp.text = "了解么么贵族"
        imgBg.setBackgroundResource(
            R.drawable.bg_profile_noble_1
        )
        // Binds the cached count even without a tier, so the sentence and progress show how far
        // the user is from joining.
        bindLevelInfo(result?.count ?: 0L, result?.level ?: 0)
    }

    /**
     * 设置不同等级的贵族图标
     */
    private fun setLevelBackgrounds(level: Int) {
        // Background drawables start at 1, so any level of 1 or below uses bg_profile_noble_1,
        // while the icon uses the level as is. For example, level 3 gives bg_profile_noble_3 and
        // icon_myinfo_noble_lv_3.
        val bg = "bg_profile_noble_${
            if (level > 1) level else 1
        }"
        val imageLevel = "icon_myinfo_noble_lv_${
            level
        }"

        // getIdentifier returns 0 when no drawable has that name, and setting resource 0 clears
        // the background.
        imgBg.setBackgroundResource(
            context.resources.getIdentifier(bg, "drawable", context.packageName)
        )
        imgLevel.setBackgroundResource(
            context.resources.getIdentifier(imageLevel, "drawable", context.packageName)
        )
    }


    private fun updateUpgradeHint() {

        imgPro.visibility = View.VISIBLE

        val res: Int
        val textStr: String
        // isSenior picks both the enabled or disabled pro image and the matching action text.
        if (result!!.isSenior) {
            textStr = "去升级"
            res = R.drawable.img_myinfo_pro_nor
        } else {
            textStr = "加入超R俱乐部"
            res = R.drawable.img_myinfo_pro_dis
        }

        tvUp.visibility = View.VISIBLE
        // The action is hidden only for senior users whose level is at least the number of entries
        // in NOBLE_LEVEL_MONEY.
        if (result!!.level >= LevelUtils.NOBLE_LEVEL_MONEY.size
            && result!!.isSenior
        ) {
            tvUp.visibility = View.GONE
        }
        tvUp.text = textStr

        imgPro.setBackgroundResource(res)
    }

    private fun updateProgress(levelInfo: LevelUtils.NobleLevelInfo?) {
        progressBar.visibility = View.VISIBLE
        if (levelInfo == null) {
            // With no level info, progress is count as a percentage of MONEY. For example, a count
            // of 500 against a MONEY of 1000 gives 0.5 × 100 = 50.
            progressBar.progress = (((result?.count ?: 0L) / MONEY.toFloat()) * 100).toInt()
        } else {

            // The top tier hides the bar. Otherwise progress is count over the next tier's money,
            // truncated to an integer percentage.
            if (levelInfo.getNextLevel() == -1L) {
                progressBar.visibility = View.GONE
            } else {
                progressBar.progress =
                    ((result!!.count) / levelInfo.getNextLevelMoney().toFloat() * 100).toInt()
            }
        }
    }
}
