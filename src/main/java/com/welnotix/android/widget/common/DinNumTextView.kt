/*
 * A TextView for numbers that adds 0.05 em of letter spacing on API 21 and above and swaps any
 * typeface passed to setTypeface for the Din Pro medium font.
 */
package com.welnotix.android.widget.common

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView
import com.welnotix.android.framework.utils.TypefaceUtils

class DinNumTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TextView(context, attrs, defStyleAttr) {
    init {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            letterSpacing = 0.05f
        }
    }

    /**
     * Applies tf exactly as given by calling the superclass directly, which skips the override
     * below.
     */
    fun setTypefaceRaw(tf: Typeface?) {
        super.setTypeface(tf)
    }

    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(TypefaceUtils.getDinProMediumFont())
    }
}
