/*
 * Rounded-corner RelativeLayout that works like RoundLinearLayout. Once the RelativeLayout
 * constructor has run, its background is replaced by a RoundButtonDrawable made from the
 * attributes and defStyleAttr it was given.
 */
package com.elvedor.android.widget.roundview

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/***
 * 可设置圆角的控件(relativelayout)
 */
class RoundRelativeLayout : RelativeLayout {
    constructor(context: Context) : super(context) {
        applyRoundBackground(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyRoundBackground(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyRoundBackground(context, attrs, defStyleAttr)
    }

    /**
     * Constructors without attrs pass null and 0, so the drawable is built from its defaults only.
     */
    private fun applyRoundBackground(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        RoundViewUtils.setBackgroundKeepPadding(this, RoundButtonDrawable.create(context, attrs, defStyleAttr))
    }
}
