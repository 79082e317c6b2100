/*
 * Shows text with every run of consecutive digit characters drawn in a bold typeface from
 * TypefaceUtils, while the other characters keep the view's own typeface. setText scans the
 * incoming text for digit positions and groups adjacent positions into runs. It covers each run
 * with a CustomTypefaceSpan, then passes the spanned copy to the superclass. The span swaps the
 * paint's typeface for both measuring and drawing, so line widths match what is drawn.
 */
package com.welnotix.android.widget

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.TypefaceSpan
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.welnotix.android.framework.utils.TypefaceUtils

import kotlin.jvm.JvmOverloads

class DinProTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Adds 0.05 em of extra space between letters; the property exists only from API 21, which is
     * why the version is checked.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            letterSpacing = 0.05f
        }
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        val b = SpannableStringBuilder(text)
        val indexList = ArrayList<Int>()
        if (null != text) {
            var index = 0
            // Collects the index of each character that Character.isDigit accepts, in ascending
            // order; this also matches digits of non-Latin scripts.
            for (c in text) {
                if (Character.isDigit(c)) {
                    indexList.add(index)
                }
                index++
            }
        }
        if (indexList.size > 0) {
            val typeface = TypefaceUtils.getDinProBoldFont()
            var startIndex = -1
            var lastIndex = -1
            // Walks the sorted indices and keeps startIndex..lastIndex as the current run; a gap
            // closes the run with a span whose end is exclusive. For "a12b3" the indices are 1, 2,
            // 4: index 2 extends run 1..1 to 1..2, and index 4 closes it as span [1, 3) and starts
            // a new run at 4.
            for (i in indexList) {
                if (startIndex != -1) {
                    val dFrom = i - lastIndex
                    if (dFrom == 1) {
                        lastIndex = i
                    } else if (dFrom > 1) {
                        if (lastIndex >= startIndex) {
                            // EXCLUSIVE_INCLUSIVE lets text inserted directly after the run extend
                            // the bold span.
                            b.setSpan(
                                CustomTypefaceSpan("", typeface),
                                startIndex,
                                lastIndex + 1,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            startIndex = i
                            lastIndex = startIndex
                        }
                    }
                } else {
                    startIndex = i
                    lastIndex = startIndex
                }
            }
            // Closes the last open run, which the loop does not span itself; for "a12b3" this adds
            // the span [4, 5).
            if (startIndex > -1 && lastIndex > -1 && lastIndex >= startIndex) {
                b.setSpan(CustomTypefaceSpan("", typeface), startIndex, lastIndex + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        }
        super.setText(b, type)
    }

    /**
     * The family is handed to TypefaceSpan, but both paint hooks apply newType instead.
     */
    class CustomTypefaceSpan(family: String?, private val newType: Typeface) : TypefaceSpan(family) {
        override fun updateDrawState(ds: TextPaint) {
            applyTypefaceStyle(ds, newType)
        }

        override fun updateMeasureState(paint: TextPaint) {
            applyTypefaceStyle(paint, newType)
        }

        companion object {
            // 目标字体缺少的粗体/斜体样式用伪粗体和倾斜模拟
            private fun applyTypefaceStyle(paint: Paint?, tf: Typeface) {
                if (null != paint) {
                    val old = paint.typeface ?: Typeface.DEFAULT
                    // Style bits that the old typeface has and the new one lacks are emulated: an
                    // old BOLD_ITALIC (3) over a NORMAL (0) font gives fake = 3, so both fake bold
                    // and a -0.25 skew are set.
                    val fake = old!!.style and tf.style.inv()
                    if (fake and Typeface.BOLD != 0) {
                        paint.isFakeBoldText = true
                    }
                    if (fake and Typeface.ITALIC != 0) {
                        paint.textSkewX = -0.25f
                    }
                    paint.typeface = tf
                }
            }
        }
    }
}
