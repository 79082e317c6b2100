/*
 * Styles a compact gender-and-age badge: init fixes the padding, white 9dp text and icon spacing,
 * setAge writes the age text, and setSex swaps the background, text colour, selected state and
 * leading icon.
 */
package com.elvedor.android.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welnotix.android.framework.utils.DisplayUtils
import com.zallevan.android.R

class SexAgeTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    init {
        setPadding(DisplayUtils.dpToPx(5), 0, DisplayUtils.dpToPx(5), 0)
        includeFontPadding = false
        setTextColor(ContextCompat.getColor(context, com.xiaoneng.xnchatui.R.color.white))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
        gravity = Gravity.CENTER
        compoundDrawablePadding = DisplayUtils.dpToPx(4)
    }

    /**
     * A null argument is rendered through the string template as the text "null".
     */
    fun setAge(birthday: String?) {
        text = "$birthday"
    }

    fun setAge(birthday: Int?) {
        text = "$birthday"
    }

    fun setSex(sex: Int?) {
        background = ContextCompat.getDrawable(context, R.drawable.select_personal_gender_bg)
        val drawable: Drawable?
        if (sex == 0) {
            isSelected = false
            setTextColor(Color.parseColor("#FF75AE"))
            drawable = ContextCompat.getDrawable(context, R.drawable.icon_pp_girl)
        } else {
            isSelected = true
            setTextColor(Color.parseColor("#44B0FF"))
            drawable = ContextCompat.getDrawable(context, R.drawable.icon_pp_boy)
        }
        setCompoundDrawablesWithIntrinsicBounds(
            drawable,
            null,
            null,
            null
        )
    }
}
