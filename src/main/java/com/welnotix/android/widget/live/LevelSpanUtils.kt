/*
 * Builds inline image spans for user level, noble, weekly-support, family badge, group or guard,
 * guild and star tags, and puts them into TextViews. The set methods cover a whole placeholder
 * string with one span, so the TextView shows only the drawn image in place of those characters.
 * Builders load bitmaps and GIFs through ChatUtils caches keyed by resource id and size. They then
 * subclass CenterVerticalImageSpan, let super.draw paint the bitmap and draw labels over it. Label
 * drawing changes the Paint passed to draw and reuses this object's shared FontMetrics and Rect
 * fields, so their contents only hold for the draw call in progress.
 */
package com.welnotix.android.widget.live

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import com.welnotix.android.cloudapi.data.RankNobleInfo
import com.welnotix.android.framework.utils.ChatUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.TypefaceUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.BitmapUtils
import com.welnotix.android.utils.dp
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan
import com.zallevan.android.R
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifSpan
import kotlin.math.abs

/** 等级/标签 Span 绘制工具集 */
object LevelSpanUtils {

    /**
     * Scratch metrics filled by drawLevelLabel and by star spans' draw; every span from this
     * object writes into the same instance, so read it only right after filling it.
     */
    var fontMetrics = Paint.FontMetrics()
    /**
     * Scratch bounds of the dLevel digits, overwritten on each drawLevelLabel call.
     */
    var textBounds = Rect()
    /**
     * Scratch bounds for the star level text and the star name, refilled at the start of each star
     * span draw.
     */
    var levelTextRect = Rect()
    var nameTextRect = Rect()
    /**
     * Computed once when the object is first used; getFitScale compares the width of the text
     * before a span against it. On a 1080 px wide screen this is 820.8 px.
     */
    val maxWidth = DisplayUtils.getScreenWidth() * 0.76f
    /**
     * Value getFitScale returns when the preceding text is too wide; callers add it straight to
     * the baseline, so 0 leaves the text on the baseline.
     */
    val fallbackScale = 0f
    /**
     * Sentinel level: createLevelSpan then draws only the icon without the LV label, and
     * getLevelWidth gives it 30dp.
     */
    const val NO_LEVEL = -1

    /** 等级标签 */
    @JvmStatic
    fun setLevel(mContext: Context, textView: TextView, level: Int, dLevel: Int) {
        // Icon height is always 18dp in pixels; level picks the icon, width and colors, while
        // dLevel is the number shown in the label.
        setLevelSpan(mContext, textView, level, DisplayUtils.dpToPx(18), dLevel)
    }

    /** 图标高度固定使用 18dp，iconHight 不参与计算 */
    @JvmStatic
    fun setLevelSpan(mContext: Context, textView: TextView, level: Int, iconHight: Int, dLevel: Int) {
        // The span is built with the application context rather than the one passed in.
        val span = createLevelSpan(mContext.applicationContext, level, textView, DisplayUtils.dpToPx(18), dLevel)
        // The span covers all five placeholder characters, so none of them is shown;
        // createLevelSpan always returns a span, so no null check is needed here.
        SpannableString("level").apply { setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }.also {
            textView.text = it
        }
    }

    /**
     * Shows a group-level tag with the default guardType 0, so the level-based group resources and
     * colors are used. When createGuardLevelSpan returns null because the background bitmap failed
     * to load, the TextView keeps its previous text.
     */
    @JvmStatic
    fun setGroupLevel(mContext: Context, textView: TextView, level: Int, iconHight: Int, textSize: Int, groupName: String?) {
        val span = createGuardLevelSpan(mContext.applicationContext, level, iconHight, textSize, groupName)
        span?.let {
            val spannable = SpannableString("level")
            spannable.setSpan(it, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = spannable
        }
    }

    /**
     * Shows a star-level tag; a null starName becomes an empty string, which makes the star span
     * center its level text using font metrics instead of name bounds. If the icon bitmap cannot
     * be loaded the text is left unchanged.
     */
    fun setLevelTextView(mContext: Context, textView: TextView, level: Int, iconHight: Int, textSize: Int, grayIcon: Boolean, starName: String? = "") {
        val span = getStarLevelSpan(mContext.applicationContext, level, iconHight, textSize, grayIcon, starName.orEmpty())
        span?.let {
            val spannable = SpannableString("level")
            spannable.setSpan(it, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = spannable
        }
    }

    /** 图标高度固定使用 18dp，iconHight 不参与计算 */
    fun setLevelDefault(mContext: Context, textView: TextView, level: Int, iconHight: Int, textSize: Int) {
        // Passes grayIcon false and the default empty star name, so the colored icon is used.
        setLevelTextView(mContext.applicationContext, textView, level, DisplayUtils.dpToPx(18), textSize, false)
    }

    /** 贵族 */
    @JvmStatic
    fun setNobleLevel(mContext: Context, textView: TextView, noble: RankNobleInfo?) {
        // A null noble leaves the TextView untouched.
        noble ?: return
        // The level GIF is chosen by the noble level and built 55dp wide and 18dp high.
        val noGifSpan = createLevelGifSpan(mContext.applicationContext, textView, DisplayUtils.dpToPx(18), noble.level)
        // The placeholder has five characters. A plain noble gets one span over all of them. A
        // senior noble gets the level GIF on the first four and the extra GIF on the last, so both
        // images sit side by side.
        SpannableString("noble").apply {
            var end = length
            if (noble.isSenior) {
                val svipSpan = createNobleGifSpan(mContext.applicationContext, textView, DisplayUtils.dpToPx(18))
                // 最后一个字符留给高级标识
                setSpan(svipSpan, end - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                end -= 1
            }
            // end is 5, or 4 after the senior span took the last character, so the two spans never
            // overlap.
            setSpan(noGifSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }.also { textView.text = it }
    }

    /** Height of the weekly-support badge, the same 18dp as the other level icons. */
    private fun getWeekSupportIconHeight(): Int = DisplayUtils.dpToPx(18)

    /**
     * Shows the weekly-support GIF that LevelUtils picks from weekSpaen, 44dp wide and 18dp high.
     * Unlike the other setters, the given context is passed to the GIF loader as is.
     */
    @JvmStatic
    fun setWeekLevel(mContext: Context, textView: TextView, weekSpaen: Long) {
        val gifSpan = GifSpan(
            getCachedGifDrawable(mContext, LevelUtils.getWeekSupportGifRes(weekSpaen), getWeekSupportIconHeight()),
            textView,
            ImageSpan.ALIGN_BASELINE,
            DisplayUtils.dpToPx(44),
            getWeekSupportIconHeight(),
            3
        )
        SpannableString("level").apply { setSpan(gifSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }.also {
            textView.text = it
        }
    }

    /** 家族徽章 */
    @JvmStatic
    fun setBadge(mContext: Context, textView: TextView, week_support: Int, iconHight: Int, textSize: Int, badgeName: String) {
        // iconHight is taken in dp here and createBadgeSpan converts it; a null span from a failed
        // bitmap load leaves the text unchanged.
        val span = createBadgeSpan(mContext.applicationContext, week_support, iconHight, textSize, badgeName)
        span?.let {
            val spannable = SpannableString("level")
            spannable.setSpan(it, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = spannable
        }
    }

    // === helpers ===
    private fun drawLevelLabel(
        paint: Paint,
        bottom: Int,
        top: Int,
        canvas: Canvas,
        dLevel: Int,
        x: Float,
        iconWidth: Int,
        level: Int,
        bounds: Rect,
        y: Int
    ) {
        // Draws "LV." plus dLevel right of the icon. The color comes from level, not dLevel. The
        // font is 6dp and center-aligned, so x + iconWidth is the text's horizontal center.
        paint.color = getLevelColor(level)
        paint.textSize = DisplayUtils.dpToPxFloat(6f)
        paint.textAlign = Paint.Align.CENTER
        // If the custom font fails to load, the error is logged and the paint keeps whatever
        // typeface it already had.
        try {
            paint.typeface = TypefaceUtils.getDinBoldItalicFeedFont()
        } catch (ex: RuntimeException) {
            LogUtils.error("LevelSpanUtils", Log.getStackTraceString(ex))
            ex.printStackTrace()
        }

        // Only levels 30, 33 and 35 get a drop shadow, offset 1dp downward.
        if (level == 33 || level == 35 || level == 30) {
            paint.setShadowLayer(2f, 0f, DisplayUtils.dpToPx(1).toFloat(), Color.parseColor("#8012007E"))
        }
        // Bounds are measured on the digits of dLevel alone, without the LV. prefix; only their
        // height is used below.
        paint.getTextBounds(dLevel.toString(), 0, dLevel.toString().length, textBounds)
        paint.getFontMetrics(fontMetrics)
        // y is the span's baseline. Adding half of ascent plus descent centers the font box on it,
        // then half the digit height (integer division) is added and 1dp taken off. Example: y 40,
        // ascent -14, descent 4, digit height 11 at 3x density gives 35 + 5 - 3 = 37.
        val baseline =
            (y * 2 + fontMetrics.ascent + fontMetrics.descent) / 2 + (textBounds.bottom - textBounds.top) / 2 - 1.dp()
        canvas.drawText("LV.$dLevel", x + iconWidth, baseline, paint)
    }

    /**
     * Icon width in dp for a level; createLevelSpan decodes the icon at this width. Example: level
     * 7 falls in 5..10 and gives 38.5dp, while levels below -1 or above 29 give 61.5dp.
     */
    private fun getLevelWidth(level: Int): Float {
        return when (level) {
            NO_LEVEL -> 30f
            in 0..4 -> 35.0f
            in 5..10 -> 38.5f
            in 11..19 -> 40.5f
            20 -> 40.5f
            in 21..29 -> 45f
            else -> 61.5f
        }
    }

    /**
     * Offset in dp from the span's x to the center of the LV label. NO_LEVEL falls into the last
     * branch, but no label is drawn for it. Example: level 25 gives 31dp.
     */
    private fun getLevelPadding(level: Int): Float {
        return when (level) {
            in 0..4 -> 26.5f
            in 5..10 -> 28.0f
            in 11..19 -> 29.7f
            20 -> 30f
            in 21..29 -> 31f
            else -> 50f
        }
    }

    /**
     * Guard palette by guardType: types 2 and 3 have their own values and every other type shares
     * the last one; the shadow and background palettes below use the same branches.
     */
    private fun getTypeTextColor(type: Int) = Color.parseColor(
        when (type) {
            2 -> "#80450E57"
            3 -> "#FFA21503"
            else -> "#80324464"
        }
    )

    private fun getTypeShadowColor(type: Int) = Color.parseColor(
        when (type) {
            2 -> "#8038023D"
            3 -> "#803D1C02"
            else -> "#8002033D"
        }
    )

    private fun getTypeBackgroundColor(type: Int) = Color.parseColor(
        when (type) {
            2 -> "#FFF5DBFF"
            3 -> "#FFFFF4C0"
            else -> "#FFD5DCFF"
        }
    )

    /**
     * Maps a level to a color in bands of ten; anything above 40 or below 0 lands in the last
     * branch.
     */
    private fun getLevelFrameColor(level: Int) = Color.parseColor(
        when (level) {
            in 0..10 -> "#FF2AA700"
            in 11..20 -> "#FF0079D5"
            in 21..30 -> "#FF002398"
            in 31..40 -> "#FF35008B"
            else -> "#FFBC4F00"
        }
    )

    /**
     * Non-guard group spans use this both for the level number fill and for the group name shadow;
     * bands of ten run up to 50, then one value covers everything else, negatives included.
     */
    private fun getLevelRankColor(level: Int) = Color.parseColor(
        when (level) {
            in 0..10 -> "#FF44A558"
            in 11..20 -> "#FF0F99BC"
            in 21..30 -> "#FF383DBC"
            in 31..40 -> "#FF7438D8"
            in 41..50 -> "#FFE44F07"
            else -> "#FFE72B17"
        }
    )

    /**
     * Returns 1 when the text before the span fits within maxWidth and fallbackScale otherwise.
     * Callers add the result to the baseline, so it moves the label by at most one pixel.
     */
    private fun getFitScale(paint: Paint, text: CharSequence, start: Int): Float {
        // Only characters before start, the text preceding this span, are measured and rounded to
        // whole pixels. Example: 900.4 px rounds to 900, above a maxWidth of 820.8, so 0 is
        // returned.
        val measureText = Math.round(paint.measureText(text, 0, start)).toFloat()
        return if (measureText > maxWidth) fallbackScale else 1f
    }

    // === Span builders ===
    /** 等级图标，图标右侧绘制 "LV.dLevel" 文字 */
    @JvmStatic
    fun createLevelSpan(
        mContext: Context,
        level: Int,
        attachView: View?,
        iconHight: Int,
        dLevel: Int = 0
    ): Any {
        // Width and label offset come from level, converted from dp and truncated to pixels;
        // iconHight is used as given, so it must already be in pixels.
        val wordWidth = DisplayUtils.dpToPx(getLevelWidth(level)).toInt()
        val padding = DisplayUtils.dpToPx(getLevelPadding(level)).toInt()
        // The bitmap is looked up under a key built from resource, height and width, and decoded
        // only when that lookup returns null.
        val bitmap = getCachedIconSized(mContext.applicationContext, LevelUtils.getLevelIconRes(level.toLong()), iconHight, wordWidth)
        return object : CenterVerticalImageSpan(mContext.applicationContext, bitmap) {
            override fun draw(
                canvas: Canvas,
                text: CharSequence,
                start: Int,
                end: Int,
                x: Float,
                top: Int,
                y: Int,
                bottom: Int,
                paint: Paint
            ) {
                // The icon is drawn first so the label text lands on top of it.
                super.draw(canvas, text, start, end, x, top, y, bottom, paint)
                if (NO_LEVEL != level) {
                    // padding is passed as drawLevelLabel's iconWidth, so the label's center sits
                    // padding pixels right of x.
                    drawLevelLabel(paint, bottom, top, canvas, dLevel, x, padding, level, drawable.bounds, y)
                }
            }
        }
    }

    /** 家族徽章 */
    @JvmStatic
    fun createBadgeSpan(
        mContext: Context,
        week_support: Int,
        iconHight: Int,
        textSize: Int,
        badgeName: String
    ): Any? {
        // Defaults for a normal family badge; only a week_support of exactly 1 switches to the
        // weekly-support background and text color.
        var badageColor = Color.parseColor("#46505E")
        val imgRes: Int
        if (week_support == 1) {
            imgRes = R.drawable.family_week_support_badage_bg
            badageColor = Color.parseColor("#FFC107")
        } else {
            imgRes = R.drawable.family_badge_bg
        }
        // iconHight is in dp here and converted before decoding, with no width given; if the
        // bitmap can't be loaded no span is made.
        val bitmap = getCachedIcon(mContext.applicationContext, imgRes, DisplayUtils.dpToPx(iconHight)) ?: return null
        // Captured once so draw centers the name on the bitmap's pixel width.
        val bitmapWidth = bitmap.width
        return object : CenterVerticalImageSpan(mContext.applicationContext, bitmap) {
            override fun draw(
                canvas: Canvas,
                text: CharSequence,
                start: Int,
                end: Int,
                x: Float,
                top: Int,
                y: Int,
                bottom: Int,
                paint: Paint
            ) {
                super.draw(canvas, text, start, end, x, top, y, bottom, paint)
                paint.color = badageColor
                paint.typeface = Typeface.DEFAULT_BOLD
                paint.textSize = DisplayUtils.dpToPx(textSize).toFloat()
                paint.textAlign = Paint.Align.CENTER
                val fontMetrics = paint.fontMetrics
                // The middle of the line box minus the middle of the font's top and bottom puts
                // the text's visual middle on the line's middle. Example: top 0, bottom 60, font
                // top -30, bottom 8 gives 30 + 11 = 41.
                val baseline = (bottom + top) / 2 - (fontMetrics.top + fontMetrics.bottom) / 2
                // With center alignment the name is centered on x plus half the bitmap width
                // (integer division); the fit value moves it down by 0 or 1 pixel.
                canvas.drawText(badgeName, x + bitmapWidth / 2, (baseline + getFitScale(paint, text, start)), paint)
            }
        }
    }

    /**
     * Same as getStarLevelSpan with the colored icon.
     */
    @JvmStatic
    fun createStarLevelSpan(mContext: Context, level: Int, iconHight: Int, textSize: Int, starName: String = ""): Any? =
        getStarLevelSpan(mContext.applicationContext, level, iconHight, textSize, false, starName)

    /** 团等级 Span，guardType > 0 时使用守护类型的图标和配色，图片均走缓存 */
    @JvmStatic
    fun createGuardLevelSpan(
        mContext: Context,
        level: Int,
        iconHight: Int,
        textSize: Int,
        groupName: String?,
        guardType: Int = 0
    ): Any? {
        // Any positive guardType switches icons and palette to the guard set; zero or negative
        // uses the group set chosen by level.
        val isGuardType = guardType > 0
        val context = mContext.applicationContext
        // The background is decoded 47dp wide at iconHight pixels; it is the span's own image and
        // the only bitmap the span requires.
        val mainBitmap = getCachedIconSized(
            context,
            if (isGuardType) LevelUtils.getGuardTypeBgRes(guardType.toLong()) else LevelUtils.getGroupLevelBgRes(level.toLong()),
            iconHight,
            DisplayUtils.dpToPx(47)
        )
        // The small level icon is sized by iconHight only. It may be null, in which case draw
        // skips it and lays out the text as if it were 18dp wide.
        val subLevelBitmap = getCachedIcon(
            context,
            if (isGuardType) LevelUtils.getGuardTypeIconRes(guardType.toLong()) else LevelUtils.getGroupLevelIconRes(level.toLong()),
            iconHight
        )
        // The extra marker appears from level 25 up, or for any guard type, at 13dp height.
        val higherLevelBitmap = if (level >= 25 || isGuardType) {
            getCachedIcon(context, R.drawable.icon_love_group_level_highlevel, DisplayUtils.dpToPx(13))
        } else null

        // Colors are resolved once here: backgroundColor fills the level number, textColor is the
        // group name's shadow and levelColor is the level number's shadow.
        val backgroundColor = if (isGuardType) getTypeBackgroundColor(guardType) else getLevelRankColor(level)
        val textColor = if (isGuardType) getTypeTextColor(guardType) else getLevelRankColor(level)
        val levelColor = if (isGuardType) getTypeShadowColor(guardType) else Color.parseColor("#e0ffffff")
        val levelText = level.toString()

        // A failed background load returns null here, after the other bitmaps were already
        // requested.
        val spanBitmap = mainBitmap ?: return null
        return object : CenterVerticalImageSpan(context, spanBitmap) {
            override fun draw(
                canvas: Canvas,
                text: CharSequence,
                start: Int,
                end: Int,
                x: Float,
                top: Int,
                y: Int,
                bottom: Int,
                paint: Paint
            ) {
                super.draw(canvas, text, start, end, x, top, y, bottom, paint)
                paint.color = backgroundColor
                paint.textSize = DisplayUtils.dpToPx(7).toFloat()
                paint.textAlign = Paint.Align.CENTER
                paint.isFakeBoldText = true
                val fontMetrics = paint.fontMetrics
                // Same centering rule as the badge span: middle of the line box minus the middle
                // of the font's top and bottom.
                val baseline = ((bottom + top) / 2 - (fontMetrics.top + fontMetrics.bottom) / 2)
                // save and restore keep the translations below from shifting the drawText calls
                // that follow.
                canvas.save()
                // Top edge of the drawable when centered between top and bottom; the sub-level
                // icon is drawn from there.
                val iconTop = top + (bottom - top - drawable.bounds.bottom) / 2
                val subLevelWidth = (subLevelBitmap?.width ?: DisplayUtils.dpToPx(18)).toFloat()
                // Moves the origin 2dp left of x, so the sub-level icon starts just before the
                // span's left edge.
                canvas.translate(x - DisplayUtils.dpToPx(2), iconTop.toFloat())
                subLevelBitmap?.let { canvas.drawBitmap(it, 0f, 0f, paint) }
                higherLevelBitmap?.let {
                    // The marker goes 2.5dp lower and directly right of the sub-level icon;
                    // restore undoes this translation.
                    canvas.translate(0f, DisplayUtils.dpToPxFloat(2.5f))
                    canvas.drawBitmap(it, subLevelWidth, 0f, paint)
                }
                canvas.restore()

                // Half the sub-level width minus 1 px. With center alignment this puts the number
                // over the icon's middle, shifted 2dp left like the icon. Example: width 54 px at
                // 3x density gives x + 26 - 6 = x + 20.
                val levelTextWidth = (subLevelWidth / 2) - 1
                // A font failure is logged and the number is drawn with the paint's current
                // typeface.
                try {
                    paint.typeface = TypefaceUtils.getDinBoldItalicFeedFont()
                } catch (ex: RuntimeException) {
                    LogUtils.logException("exceptionStackTrace", ex, true)
                }
                paint.setShadowLayer(3f, 0f, DisplayUtils.dpToPx(1).toFloat(), levelColor)
                val levelTextX = (levelTextWidth + x) - DisplayUtils.dpToPx(2)
                canvas.drawText(
                    levelText,
                    levelTextX,
                    baseline - 1 + getFitScale(paint, text, start),
                    paint
                )

                // Reset so the group name uses the default typeface rather than the level font.
                paint.typeface = null
                paint.color = Color.WHITE
                paint.textSize = DisplayUtils.dpToPx(textSize).toFloat()
                // For guard spans whose whole span text has three or more characters, the name is
                // drawn half a dp smaller.
                if (isGuardType && text.length >= 3) {
                    paint.textSize = DisplayUtils.dpToPxFloat(textSize - 0.5F)
                }
                // The name is centered 1.7 sub-level widths right of x, e.g. x + 91.8 for a 54 px
                // icon; without a name only a log line is written and no text is drawn.
                if (null != groupName) {
                    paint.setShadowLayer(3f, 0f, 0f, textColor)
                    val groupNameWidth = subLevelWidth * 1.7f
                    canvas.drawText(
                        groupName,
                        (x + groupNameWidth),
                        baseline + getFitScale(paint, text, start),
                        paint
                    )
                } else {
                    LogUtils.info("LevelSpanUtils", "$text  level: $level")
                }
            }
        }
    }

    /** GIF 等级 Span */
    @JvmStatic
    fun createLevelGifSpan(mContext: Context, attachView: View?, iconHight: Int, level: Int = 0): GifSpan {
        // Picks the noble GIF for level through the GIF cache; the drawable may be null when the
        // resource cannot be decoded, and it goes to GifSpan as is.
        val cachedGifDrawable = getCachedGifDrawable(mContext.applicationContext, LevelUtils.getNobleGifRes(level.toLong()), iconHight)
        // 55dp wide, iconHight pixels high, aligned to the baseline.
        return GifSpan(cachedGifDrawable, attachView, ImageSpan.ALIGN_BASELINE, DisplayUtils.dpToPx(55), iconHight, 3)
    }

    /**
     * Builds a guild tag whose background width follows the name length: 42dp for one character,
     * 45dp for two, 0 for any other length including empty. The name is drawn only for levels up
     * to 3, and the span is null if the background bitmap cannot be loaded.
     */
    fun getGuildLevelSpan(
        mContext: Context,
        level: Int,
        iconHight: Int,
        textSize: Int,
        groupName: String
    ): Any? {
        val strLength = groupName.length
        val iconWidth = when (strLength) {
            1 -> DisplayUtils.dpToPx(42)
            2 -> DisplayUtils.dpToPx(45)
            else -> 0
        }
        val guildLevel = LevelUtils.getGuildLevelBgRes(level.toLong())
        val bitmap = getCachedIconSized(mContext.applicationContext, guildLevel, iconHight, iconWidth)
            ?: return null
        val intrinsicWidth = bitmap.width

        return object : CenterVerticalImageSpan(mContext.applicationContext, bitmap) {
            override fun draw(
                canvas: Canvas,
                text: CharSequence,
                start: Int,
                end: Int,
                x: Float,
                top: Int,
                y: Int,
                bottom: Int,
                paint: Paint
            ) {
                super.draw(canvas, text, start, end, x, top, y, bottom, paint)
                // Level 1 uses its own text color; every other level draws white.
                paint.color = if (level == 1) Color.parseColor("#fff3d288") else Color.WHITE
                paint.textSize = DisplayUtils.dpToPx(textSize).toFloat()
                paint.textAlign = Paint.Align.LEFT
                val fontMetrics = paint.fontMetrics
                // The measured width lets the name be centered inside the bitmap by hand, since
                // alignment is LEFT.
                val infoWidth = paint.measureText(groupName)
                // Line-box centering as in the other spans, truncated to whole pixels.
                val baseline = ((bottom + top) / 2 - (fontMetrics.top + fontMetrics.bottom) / 2).toInt()

                // Level 3 centers the name on the bitmap, lower levels shift it right by 30% of
                // the bitmap width, and levels above 3 draw no name. Example: bitmap 135 px, name
                // 30 px: level 3 starts at x + 52.5, level 2 at x + 93.
                if (level == 3) {
                    canvas.drawText(
                        groupName,
                        (x + (intrinsicWidth - infoWidth) / 2),
                        baseline.toFloat(),
                        paint
                    )
                } else if (level < 3) {
                    canvas.drawText(
                        groupName,
                        (x + (intrinsicWidth - infoWidth) / 2 + intrinsicWidth * 0.3f),
                        baseline.toFloat(),
                        paint
                    )
                }
            }
        }
    }

    /**
     * Fixed senior noble GIF, 18dp wide and iconHight pixels high; setNobleLevel places it on the
     * last placeholder character.
     */
    @JvmStatic
    fun createNobleGifSpan(mContext: Context, attachView: View?, iconHight: Int): GifSpan {
        val cachedGifDrawable = getCachedGifDrawable(mContext.applicationContext, R.drawable.icon_noble_r, iconHight)
        return GifSpan(cachedGifDrawable, attachView, ImageSpan.ALIGN_BASELINE, DisplayUtils.dpToPx(18), iconHight, 3)
    }

    /** 星级等级 Span，图标上绘制等级文字 */
    fun getStarLevelSpan(
        mContext: Context,
        level: Int,
        iconHight: Int,
        textSize: Int,
        grayIcon: Boolean,
        starName: String = ""
    ): Any? {
        // The star icon is chosen by level and grayIcon and decoded at iconHight height. The level
        // text is fetched before the null check, and no span is made if the icon is missing.
        val context = mContext.applicationContext
        val bitmap = getCachedIcon(context, LevelUtils.getStarLevelIconRes(level.toLong(), grayIcon), iconHight)
        val levelText = LevelUtils.getStarLevelText(level.toLong())
        bitmap ?: return null
        val intrinsicWidth = bitmap.width

        return object : CenterVerticalImageSpan(context, bitmap) {
            override fun draw(
                canvas: Canvas,
                text: CharSequence,
                start: Int,
                end: Int,
                x: Float,
                top: Int,
                y: Int,
                bottom: Int,
                paint: Paint
            ) {
                super.draw(canvas, text, start, end, x, top, y, bottom, paint)
                paint.getFontMetrics(fontMetrics)
                // levelText must be non-null by draw time, or the !! assertion throws. These
                // bounds and metrics use the paint's incoming text size, because textSize is set
                // only further down.
                paint.getTextBounds(levelText!!, 0, levelText.length, levelTextRect)
                paint.getTextBounds(starName, 0, starName.length, nameTextRect)
                // With a star name, the baseline is the middle of the name bounds shifted to y
                // plus half the level text height, in integer math; without one, ascent and
                // descent center it on y. Example: y 40, name bounds -20..5, level height 14 gives
                // 65 / 2 = 32, plus 7 = 39.
                val textBaseY = if (starName.isNotEmpty()) {
                    ((nameTextRect.top + y + y + nameTextRect.bottom) / 2 + abs(levelTextRect.bottom - levelTextRect.top) / 2).toFloat()
                } else {
                    (y + y + fontMetrics.descent + fontMetrics.ascent) / 2 + abs(levelTextRect.bottom - levelTextRect.top) / 2
                }
                paint.color = Color.WHITE
                paint.textSize = DisplayUtils.dpToPx(textSize).toFloat()
                paint.textAlign = Paint.Align.CENTER
                // Centered at three quarters of the icon width and raised 1.5dp.
                canvas.drawText(levelText, (x + intrinsicWidth * 0.75f), textBaseY - DisplayUtils.dpToPx(1.5f), paint)
            }
        }.apply { text = starName }
    }

    /**
     * Label color for drawLevelLabel: levels 20 to 22 have one value and 23 to 29 share another.
     * Levels 0 to 19 share the fallback value with every other level.
     */
    private fun getLevelColor(level: Int): Int {
        val levelColor = when (level) {
            in 0..19 -> "#FFFFFFFF"
            in 20..22 -> "#FFFFE788"
            in 23..25 -> "#FFFFF2BD"
            in 26..29 -> "#FFFFF2BD"
            else -> "#FFFFFFFF"
        }
        return Color.parseColor(levelColor)
    }

    /**
     * 使用 ChatUtils 的缓存，相同 GIF 资源只解码一次
     */
    fun getCachedGifDrawable(mContext: Context, resId: Int, iconHight: Int): GifDrawable? {
        // iconHight only forms part of the lookup key; the GIF is decoded from the raw resource
        // without being scaled to it.
        var drawable: GifDrawable? = ChatUtils.getInstance().getGifDrawable(resId, iconHight)
        if (drawable == null) {
            try {
                // On a miss the GIF is decoded from the raw resource stream and stored under the
                // same resource and height.
                drawable = GifDrawable(mContext.resources.openRawResource(resId))
                ChatUtils.getInstance().putGifDrawable(resId, drawable, iconHight)
            } catch (ex: Exception) {
                // A missing or undecodable resource is logged and null is returned, so callers can
                // receive a null drawable.
                LogUtils.logException("exceptionStackTrace", ex, true)
            }
        }
        return drawable
    }

    /**
     * Loads a bitmap scaled to iconHight, passing width 0 to the decoder, under a key such as
     * 123_h54 for resource 123 at 54 px.
     */
    private fun getCachedIcon(mContext: Context, resId: Int, iconHight: Int): Bitmap? {
        val cacheKey = "$resId" + "_h" + iconHight
        var bitmap: Bitmap? = ChatUtils.getInstance().getBitmap(cacheKey)
        if (bitmap == null) {
            // Whatever the decoder returns is handed to the cache and then returned.
            bitmap = BitmapUtils.decodeScaledBitmap(mContext.resources, resId, 0, iconHight)
            ChatUtils.getInstance().putBitmap(cacheKey, bitmap)
        }
        return bitmap
    }

    /**
     * Same as getCachedIcon but with an explicit width; the _w suffix keeps these keys apart from
     * height-only entries for the same resource, e.g. 123_h54_w141.
     */
    private fun getCachedIconSized(mContext: Context, resId: Int, iconHight: Int, iconWidth: Int): Bitmap? {
        val cacheKey = "$resId" + "_h" + iconHight.toString() + "_w" + iconWidth
        var bitmap: Bitmap? = ChatUtils.getInstance().getBitmap(cacheKey)
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeScaledBitmap(mContext.resources, resId, iconWidth, iconHight)
            ChatUtils.getInstance().putBitmap(cacheKey, bitmap)
        }
        return bitmap
    }
}
