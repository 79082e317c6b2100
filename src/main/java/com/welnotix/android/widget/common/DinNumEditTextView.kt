/*
 * An EditText for numbers that adds 0.05 em of letter spacing on API 21 and above and swaps any
 * typeface passed to setTypeface for the Din condensed font.
 */
package com.welnotix.android.widget.common

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.widget.EditText
import com.welnotix.android.framework.utils.TypefaceUtils

class DinNumEditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    EditText(context, attrs, defStyleAttr) {
    init {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            letterSpacing = 0.05f
        }
    }

    /**
     * The tf argument is ignored, and each call installs the condensed font instead.
     */
    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(TypefaceUtils.getDinCondensedFont())
    }
}
