/*
 * Each helper wraps its text in a new SpannableStringBuilder with one span covering the whole
 * text: clickable, gradient, relative size or foreground color. Color strings go through
 * Color.parseColor, which throws IllegalArgumentException on a string it does not recognize.
 * SPAN_EXCLUSIVE_EXCLUSIVE means text inserted later at either end is not covered by the span.
 */
package com.welnotix.android.utils

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import com.welnotix.android.widget.common.span.LinearGradientFontSpan

/**
 * Clicks are forwarded to the listener, and nothing happens when it is null.
 */
fun createClickableText(message: String, color: String, underline: Boolean, listener: ClickSpanNotification?): SpannableStringBuilder? {
    val spannable = SpannableStringBuilder(message).apply {
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.onSpanClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The color string is parsed on each draw-state update, so a bad string fails when
                // the text is drawn, not when it is built.
                ds.color = Color.parseColor(color)
                ds.isUnderlineText = underline
                // Removes any shadow from the clickable text.
                ds.clearShadowLayer()
            }
        }, 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannable
}

fun createGradientText(message: String, startColor: String, endColor: String, orientation: Int): SpannableStringBuilder? {
    return SpannableStringBuilder(message).apply {
        setSpan(LinearGradientFontSpan(Color.parseColor(startColor), Color.parseColor(endColor), orientation), 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * Text size is scaled by proportion, e.g. 1.5 draws it at 150%.
 */
fun createRelativeSizeText(message: String, proportion: Float): SpannableStringBuilder? {
    return SpannableStringBuilder(message).apply {
        setSpan(RelativeSizeSpan(proportion), 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

fun createColorText(message: String, color: String): SpannableStringBuilder? {
    return SpannableStringBuilder(message).apply {
        setSpan(ForegroundColorSpan(Color.parseColor(color)), 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * The text in a ForegroundColorSpan of the given color ("#RRGGBB" or "#AARRGGBB").
 */
fun applyColorSpan(text: CharSequence, color: String): SpannableStringBuilder {
    // Spans already present on a Spanned input are kept in the copy.
    return SpannableStringBuilder(text).apply {
        setSpan(ForegroundColorSpan(Color.parseColor(color)), 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * Receiver form of [applyColorSpan], e.g. `"text".applyColorSpan("#ffffff")`.
 */
@JvmName("applyColorSpanTo")
fun CharSequence.applyColorSpan(color: String): SpannableStringBuilder = applyColorSpan(this, color)
