/*
 * Rounded-corner LinearLayout. Each constructor first lets LinearLayout apply its attributes, then
 * swaps the background for a RoundButtonDrawable built from the same attributes and default style.
 */
package com.elvedor.android.widget.roundview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/***
 * 圆角linearlayout.
 */
class RoundLinearLayout : LinearLayout {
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
     * Runs after super, so padding set in XML is already on the view and RoundViewUtils can carry
     * it across the swap.
     */
    private fun applyRoundBackground(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        RoundViewUtils.setBackgroundKeepPadding(this, RoundButtonDrawable.create(context, attrs, defStyleAttr))
    }

}
