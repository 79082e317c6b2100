/*
 * Maps a ranking list's ExpenseType, or an entry's position in it, to the colors, drawables and
 * notice strings used to draw that list, and wraps text in whole-string color or size spans. The
 * functions keep no state. getEmptyRankNotice and getRankNotice choose among the shared top-level
 * strings: the first by list type alone, the second also by the entry count passed as size.
 * Positions 1, 2 and 3 each get their own color and drawables, and every other Int falls back to a
 * default.
 */
package com.welnotix.android.utils

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.welnotix.android.cloudapi.config.ExpenseType
import com.xiaoneng.xnchatui.R

/**
 * The span runs from 0 to the full length, so the whole message takes the color, and an empty
 * message gets a zero-length span. Color.parseColor throws IllegalArgumentException when color
 * cannot be parsed. The result is never null despite the nullable return type.
 */
fun getColorSpan(message: String, color: String): SpannableStringBuilder? {
    val spannableString: SpannableStringBuilder = SpannableStringBuilder(message)
    // Because the span is exclusive at both ends, text inserted later at either edge does not take
    // the color.
    spannableString.setSpan(ForegroundColorSpan(Color.parseColor(color)), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannableString
}

/**
 * Uses the same whole-message pattern as getColorSpan but sets a text size. The single-argument
 * AbsoluteSizeSpan reads size as pixels, not dp.
 */
fun getSizeSpan(message: String, size: Int): SpannableStringBuilder? {
    val spannableString: SpannableStringBuilder = SpannableStringBuilder(message)
    spannableString.setSpan(AbsoluteSizeSpan(size), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannableString
}

@ColorInt
fun getRankColor(type: ExpenseType): Int
{
    // WEEK and HISTORY_LASTWEEK share one color, and SOCIETY_CURRENT and SOCIETY_LAST share
    // another. Every other type, including any reached through else, gets the same third color.
    return when(type) {
        ExpenseType.LIVE -> Color.parseColor("#ff5b2163")
        ExpenseType.WEEK -> Color.parseColor("#ff830040")
        ExpenseType.HISTORY_LASTWEEK -> Color.parseColor("#ff830040")
        ExpenseType.MONTH -> Color.parseColor("#ff5b2163")
        ExpenseType.HISTORY_LASTMONTH -> Color.parseColor("#ff5b2163")
        ExpenseType.TOTAL -> Color.parseColor("#ff5b2163")
        ExpenseType.SOCIETY_CURRENT -> Color.parseColor("#ff07090d")
        ExpenseType.SOCIETY_LAST -> Color.parseColor("#ff07090d")
        ExpenseType.LIVEAUDIENCE_RANK -> Color.parseColor("#ff5b2163")
        ExpenseType.LIVEAUDIENCE_NEWUSER_RANK -> Color.parseColor("#ff5b2163")
        ExpenseType.GUARDIAN_FOUR -> Color.parseColor("#ff5b2163")
        ExpenseType.GUARDIAN_JYW -> Color.parseColor("#ff5b2163")
        else -> Color.parseColor("#ff5b2163")
    }
}

@ColorInt
fun Int.getRankNumberColor(): Int
{
    // The receiver is a list position. 1, 2 and 3 each get their own color, and every other value,
    // including 0 and negatives, gets the default.
    return when(this) {
        1 -> Color.parseColor("#ffd49a47")
        2 -> Color.parseColor("#ff9286c4")
        3 -> Color.parseColor("#ffd57d6e")
        else -> Color.parseColor("#ff999999")
    }
}

@DrawableRes
fun Int.getCrown(): Int
{
    // Positions 1 to 3 map to crown drawables from the com.zallevan.android R class. Anything else
    // returns a transparent drawable from the chat UI R class, so callers always get a usable
    // resource id.
    return when(this) {
        1 -> com.zallevan.android.R.drawable.icon_crown_top1
        2 -> com.zallevan.android.R.drawable.icon_crown_top2
        3 -> com.zallevan.android.R.drawable.icon_crown_top3
        else -> com.xiaoneng.xnchatui.R.drawable.transparent
    }
}

val rankScarceTip = "位置稀缺，速来抢占"

val rankHelpTip = "位置稀缺，助TA上榜"

val emptyRankText = "空空如也"

val top5Notice = "榜单只展示 TOP5 主播"

val top20Notice = "榜单只展示 TOP20 用户"

val endOfListText = "我到底啦"

@DrawableRes
fun Int.rankListIcon(): Int {
    // Follows the same position-to-drawable pattern as getCrown. The fallback uses the imported R,
    // which is the same chat UI class that getCrown names in full.
    return when(this){
        1 -> com.zallevan.android.R.drawable.icon_room_listrank_1
        2 -> com.zallevan.android.R.drawable.icon_room_listrank_2
        3 -> com.zallevan.android.R.drawable.icon_room_listrank_3
        else -> R.drawable.transparent
    }
}

@DrawableRes
fun Int.rankBg(): Int {
    // Returns a background for positions 1 to 3 and the transparent drawable for any other
    // position.
    return when(this){
        1 -> com.zallevan.android.R.drawable.bg_rank_top1
        2 -> com.zallevan.android.R.drawable.bg_rank_top2
        3 -> com.zallevan.android.R.drawable.bg_rank_top3
        else -> R.drawable.transparent
    }
}

fun getEmptyRankNotice(type: ExpenseType): String
{
    // The when is an expression with no else, so it must cover every ExpenseType, and adding a
    // constant breaks compilation here until that constant is mapped. LIVE, TOTAL,
    // SOCIETY_CURRENT, GUARDIAN_JYW and LOVE_RANK get rankScarceTip, the hour and all-room ranks
    // get rankHelpTip, and the rest get emptyRankText.
    return when (type) {
        ExpenseType.LIVE -> rankScarceTip
        ExpenseType.WEEK -> emptyRankText
        ExpenseType.HISTORY_LASTWEEK -> emptyRankText
        ExpenseType.MONTH -> emptyRankText
        ExpenseType.HISTORY_LASTMONTH -> emptyRankText
        ExpenseType.TOTAL -> rankScarceTip
        ExpenseType.SOCIETY_CURRENT -> rankScarceTip
        ExpenseType.SOCIETY_LAST -> emptyRankText
        ExpenseType.LIVEAUDIENCE_RANK -> emptyRankText
        ExpenseType.LIVEAUDIENCE_NEWUSER_RANK -> emptyRankText
        ExpenseType.GUARDIAN_FOUR -> emptyRankText
        ExpenseType.GUARDIAN_JYW -> rankScarceTip
        ExpenseType.LOVE_RANK -> rankScarceTip
        ExpenseType.MANAGE_RANK -> emptyRankText
        ExpenseType.HOUR_RANK, ExpenseType.HOUR_RANK_NEWSTAR -> rankHelpTip
        ExpenseType.ALLROOM_RANK -> rankHelpTip
    }
}

val emptyText = ""

/**
 * Picks the footer notice for a list that holds size entries. For every type, a size of 0 or less
 * lands in the else or lowest branch and yields an empty string.
 */
fun getRankNotice(type: ExpenseType, size: Int): String {
    return when (type) {
        // Fewer than ten entries show rankScarceTip, and ten or more show nothing. For example,
        // LIVE with 3 entries gives the tip, and with 12 gives emptyText.
        ExpenseType.LIVE -> {
            when (size) {
                in 1..9 ->  rankScarceTip
                in 10..Int.MAX_VALUE ->  emptyText
                else -> ""
            }
        }
        // Both branches return emptyText, so WEEK shows no notice at any size. The same holds for
        // HISTORY_LASTWEEK, MONTH, HISTORY_LASTMONTH and SOCIETY_LAST below.
        ExpenseType.WEEK -> {
            when (size) {
                in 1..10 -> emptyText
                else -> emptyText
            }
        }
        ExpenseType.HISTORY_LASTWEEK -> {
            when (size) {
                in 1..10 -> emptyText
                else -> emptyText
            }
        }
        ExpenseType.MONTH -> {
            when (size) {
                in 1..10 -> emptyText
                else -> emptyText
            }
        }
        ExpenseType.HISTORY_LASTMONTH -> {
            when (size) {
                in 1..10 -> emptyText
                else -> emptyText
            }
        }
        // Uses the same thresholds as LIVE: 1 to 9 entries give rankScarceTip.
        ExpenseType.TOTAL -> {
            when (size) {
                in 1..9 ->  rankScarceTip
                in 10..Int.MAX_VALUE ->  emptyText
                else -> ""
            }
        }
        // Uses the same thresholds as LIVE and TOTAL.
        ExpenseType.SOCIETY_CURRENT -> {
            when (size) {
                in 1..9 ->  rankScarceTip
                in 10..Int.MAX_VALUE ->  emptyText
                else -> ""
            }
        }
        ExpenseType.SOCIETY_LAST -> {
            when (size) {
                in 1..10 -> emptyText
                else -> emptyText
            }
        }
        // endOfListText appears only once the list reaches 8 entries, and 7 or fewer show nothing.
        // MANAGE_RANK below uses the same rule.
        ExpenseType.LIVEAUDIENCE_RANK -> {
            when (size) {
                in 8..Int.MAX_VALUE -> endOfListText
                else -> emptyText
            }
        }
        // Only 1 to 4 entries show the inline TOP4 notice. An empty list, or 5 or more entries,
        // show nothing.
        ExpenseType.GUARDIAN_FOUR -> {
            when (size) {
                in 1..4 -> "榜单只展示上个月 TOP4 锦衣卫"
                else -> emptyText
            }
        }
        // Uses the same end-of-list rule as LIVEAUDIENCE_RANK, but the threshold is 5 entries.
        ExpenseType.GUARDIAN_JYW -> {
            when (size) {
                in 5..Int.MAX_VALUE -> endOfListText
                else -> emptyText
            }
        }
        // 1 to 19 entries show rankScarceTip, and 20 or more show top20Notice. For example,
        // exactly 20 gives top20Notice.
        ExpenseType.LOVE_RANK -> {
            when (size) {
                in 1..19 ->  rankScarceTip
                in 20..Int.MAX_VALUE ->  top20Notice
                else -> ""
            }
        }
        ExpenseType.MANAGE_RANK -> {
            when (size) {
                in 8..Int.MAX_VALUE -> endOfListText
                else -> emptyText
            }
        }
        // The hour ranks show rankHelpTip for 1 to 4 entries and switch to top20Notice from 5
        // entries on.
        ExpenseType.HOUR_RANK, ExpenseType.HOUR_RANK_NEWSTAR -> {
            when (size) {
                in 1..4 -> rankHelpTip
                in 5..Int.MAX_VALUE -> top20Notice
                else -> emptyText
            }
        }
        // Splits at 5 like the hour ranks, but 5 or more entries show top5Notice instead.
        ExpenseType.ALLROOM_RANK -> {
            when (size) {
                in 1..4 -> rankHelpTip
                in 5..Int.MAX_VALUE -> top5Notice
                else -> emptyText
            }
        }
        else -> emptyText
    }
}
