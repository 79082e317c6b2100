/*
 * Rounded-corner AppCompatTextView. After the AppCompat constructor has applied its attributes,
 * the background becomes a RoundButtonDrawable built from those same inputs.
 */
package com.elvedor.android.widget.roundview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/***
 * 圆角textview
 */
class RoundTextView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        applyRoundBackground(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    {
        applyRoundBackground(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyRoundBackground(context, attrs, defStyleAttr)
    }
    /**
     * Must run after super: padding read before the text view has processed its attributes would
     * lose the XML values.
     */
    private fun applyRoundBackground(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        RoundViewUtils.setBackgroundKeepPadding(this, RoundButtonDrawable.create(context, attrs, defStyleAttr))
    }
}
