/*
 * Shows a rank summary row: a guard avatar, a name or contribution label, a formatted rank, a
 * gap-to-target line and a gift button. The caller sets type first, because setRank picks its
 * prefix text and diff visibility from it. setRank then writes the start field, which setNeedLemon
 * reads to assemble the gap line. Tapping the button logs a type-specific event and posts two
 * notifications.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.TypefaceUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.MessageUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.GuardImageHead
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan
import com.zallevan.android.R

/**
 * All child lookups go through findViewById on this view, so they rely on the layout inflated in
 * init.
 */
class RankBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    val STR_HOUR_RANK_DIFF_FIRST : String = "距【新星榜】第1名还差"
    val STR_DIFF_FIRST : String = "距第一名还差"
    val STR_DIFF_SECONDE : String = "领先第二名"
    val STR_DIFF_RANK : String = "距上榜还差"
    val STR_LEMON : String = "柠檬币"

    /**
     * Picks the setRank branch and the tracking event sent on click; the setter only stores the
     * value.
     */
    var type: ExpenseType = ExpenseType.LIVE
        set(value) {
            field = value
            when (value) {
                else -> {}
            }
        }

    /**
     * start is the gap line's prefix and end its suffix; setRank rewrites start, and setNeedLemon
     * joins start, the formatted count and end.
     */
    var start = STR_DIFF_RANK
    var end = STR_LEMON
    var strLemon = ""

    /**
     * Writes tvLemonDiff directly, so a later setNeedLemon call replaces this text, and this
     * replaces any earlier gap text.
     */
    var trueLoveDisance: String?
        get() = trueLoveDistanceValue
        set(value) {
            trueLoveDistanceValue = value
            // Both null and "" hide the line rather than show an empty row.
            if (value == null || value.isEmpty()) {
                findViewById<TextView>(R.id.tvLemonDiff).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvLemonDiff).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvLemonDiff).text = value
            }
        }

    private var trueLoveDistanceValue: String? = null

    init {
        // attachToRoot true puts the layout's views under this FrameLayout, which every later
        // findViewById call depends on.
        LayoutInflater.from(context).inflate(R.layout.rank_bottom_view, this,true)
        // The room owner gets no gift button; its click listener is still set below.
        if (UserUtils.getUserId() == LiveCommonData.getOwnerId()) {
            findViewById<TextView>(R.id.tvSend).visibility = View.GONE
        }
        // Logs the event before posting the dismiss notification and then SELECT_SEND_GIFT, in
        // that order.
        findViewById<TextView>(R.id.tvSend).setOnClickListener {
            trackExpenseClick()
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_DISMISS_LIVE_RANK_DIALOG)
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT)
        }
    }

    /**
     * The five-character placeholder "image" is covered end to end by one image span, so the whole
     * text draws as a single vertically centred bitmap.
     */
    fun buildImageSpan(drawable: Int): SpannableStringBuilder? {
        val builder = SpannableStringBuilder("image")
        builder.setSpan(
            CenterVerticalImageSpan(context, MessageUtils.getDefaultSizeBitmap(drawable)),
            0,
            builder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return builder
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a colour string it cannot parse.
     */
    fun buildColorSpan(message: String, color: String): SpannableStringBuilder? {
        val builder = SpannableStringBuilder(message)
        builder.setSpan(
                ForegroundColorSpan(Color.parseColor(color)),
                0,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return builder
    }

    /**
     * A null guardPic is passed on as an empty string.
     */
    fun setGuardHead(guardType: Int, guardPic:String?,guardSvga:String = "", hasGuard: Boolean = true) {
        findViewById<GuardImageHead>(R.id.rivHead).setGuardType(guardType, guardPic?:"",guardSvga, hasGuard)
    }


    fun setNickName(value: String) {
        // Names are cut to 6 characters by StringUtils.truncate.
        findViewById<TextView>(R.id.tvSupport).text = StringUtils.truncate(value, 6)
    }

    /**
     * Resets the button label to the default before the type branch may replace it.
     */
    fun setRank(value: Int) {
        findViewById<TextView>(R.id.tvSend).text = "去送礼"
        findViewById<TextView>(R.id.tvRank).text = StringUtils.formatRank(value)
        // Set type before calling this, and call this before setNeedLemon so the gap text uses the
        // matching start.
        when (type) {
            ExpenseType.SOCIETY_CURRENT -> {
                // Rank 1 hides the gap line; ranks 2 to 10 measure against first place, and any
                // other value against getting onto the list.
                if (value == 1) {
                    findViewById<TextView>(R.id.tvLemonDiff)?.visibility = View.GONE
                } else if (value in 2..10) {
                    start = STR_DIFF_FIRST
                    findViewById<TextView>(R.id.tvLemonDiff)?.visibility = View.VISIBLE
                } else {
                    start = STR_DIFF_RANK
                    findViewById<TextView>(R.id.tvLemonDiff)?.visibility = View.VISIBLE
                }
            }
            // Rank 1 hides the gap line; other ranks leave its visibility as it already was.
            ExpenseType.HOUR_RANK -> {
                    start = STR_DIFF_FIRST
                    findViewById<TextView>(R.id.tvSend).text = "帮TA上榜"
                    if (value == 1)
                        findViewById<TextView>(R.id.tvLemonDiff).visibility = View.GONE
            }
            ExpenseType.HOUR_RANK_NEWSTAR -> {
                start = STR_HOUR_RANK_DIFF_FIRST
                findViewById<TextView>(R.id.tvSend).text = "帮TA上榜"
                if (value == 1)
                    findViewById<TextView>(R.id.tvLemonDiff).visibility = View.GONE
            }
            // This branch never changes visibility. For example, rank 3 falls in 2..5, so start
            // becomes STR_DIFF_FIRST.
            ExpenseType.ALLROOM_RANK -> {
                start = when (value) {
                    1 -> STR_DIFF_SECONDE
                    in 2..5 -> STR_DIFF_FIRST
                    else -> STR_DIFF_RANK
                }
                findViewById<TextView>(R.id.tvSend).text = "帮TA上榜"
            }
            else -> {
                if (value in 1..10) {
                    findViewById<TextView>(R.id.tvLemonDiff).visibility = View.GONE
                } else {
                    start = STR_DIFF_RANK
                    findViewById<TextView>(R.id.tvLemonDiff).visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * With rank 3 on ALLROOM_RANK, setNeedLemon(1200) shows STR_DIFF_FIRST, then
     * StringUtils.formatCount(1200), then STR_LEMON, all in #999999.
     */
    fun setNeedLemon(value: Long) {
        strLemon = StringUtils.formatCount(value)
        val builder = SpannableStringBuilder()
        builder.append(
            buildColorSpan(start, "#999999"))
            .append(buildColorSpan(strLemon, "#999999"))
            .append(buildColorSpan(end, "#999999")
        )
        findViewById<TextView>(R.id.tvLemonDiff).text = builder
    }

    /**
     * Shares tvSupport with setNickName and setSupportLabel, so whichever of the three is called
     * last sets the text.
     */
    fun setSpendLemon(value: Long) {
        findViewById<DinNumTextView>(R.id.tvSupport).text = "我的贡献值: ${StringUtils.formatCount(value)}"
        findViewById<DinNumTextView>(R.id.tvSupport).setTypefaceRaw(TypefaceUtils.getDinProMediumFont())
    }


    /**
     * Same as setSpendLemon, but the caller supplies the label before the colon.
     */
    fun setSupportLabel(value: Long, hint: String) {
        findViewById<DinNumTextView>(R.id.tvSupport).text = "$hint: ${StringUtils.formatCount(value)}"
        findViewById<DinNumTextView>(R.id.tvSupport).setTypefaceRaw(TypefaceUtils.getDinProMediumFont())
    }

    /**
     * HOUR_RANK and HOUR_RANK_NEWSTAR send the same event, and types not listed send nothing.
     */
    private fun trackExpenseClick(){
        when(type){
            ExpenseType.LIVE ->  SensorsAutoTrackUtils.getInstance().trackEvent("A149t01b002")
            ExpenseType.WEEK ->  SensorsAutoTrackUtils.getInstance().trackEvent("A149t02b003")
            ExpenseType.MONTH ->  SensorsAutoTrackUtils.getInstance().trackEvent("A149t03b003")
            ExpenseType.TOTAL ->  SensorsAutoTrackUtils.getInstance().trackEvent("A149t04b002")
            ExpenseType.SOCIETY_LAST ->  SensorsAutoTrackUtils.getInstance().trackEvent("A149t06b003")
            ExpenseType.SOCIETY_CURRENT ->  SensorsAutoTrackUtils.getInstance().trackEvent("A149t06b004")
            ExpenseType.HOUR_RANK ->  SensorsAutoTrackUtils.getInstance().trackEvent("A165b016")
            ExpenseType.ALLROOM_RANK ->  SensorsAutoTrackUtils.getInstance().trackEvent("A165b005")
            ExpenseType.HOUR_RANK_NEWSTAR ->  SensorsAutoTrackUtils.getInstance().trackEvent("A165b016")
            else -> {}
        }
    }
}
