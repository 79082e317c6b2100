/*
 * A frame layout with the same round background set-up as the other round views: every constructor
 * builds a RoundButtonDrawable from its attributes and installs it with
 * RoundViewUtils.setBackgroundKeepPadding.
 */
package com.elvedor.android.widget.roundview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class RoundFrameLayout : FrameLayout {

    /**
     * Without attributes, every drawable setting takes its default.
     */
    constructor(context: Context) : super(context) {
        applyRoundBackground(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyRoundBackground(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyRoundBackground(context, attrs, defStyleAttr)
    }

    private fun applyRoundBackground(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        var drawable = RoundButtonDrawable.create(context, attrs, defStyleAttr);
        RoundViewUtils.setBackgroundKeepPadding(this, drawable);
    }
}
