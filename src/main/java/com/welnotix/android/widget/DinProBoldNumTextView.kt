/*
 * A TextView that sets letter spacing to 0.05 on Lollipop and later. It always uses the typeface
 * from TypefaceUtils.getDinProBoldFont.
 */
package com.welnotix.android.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView

import com.welnotix.android.framework.utils.TypefaceUtils

class DinProBoldNumTextView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    TextView(context, attrs, defStyle) {

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            letterSpacing = 0.05f
        }
    }

    // The tf argument is ignored, including null, so callers cannot switch this view to another
    // typeface.
    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(TypefaceUtils.getDinProBoldFont())
    }
}
