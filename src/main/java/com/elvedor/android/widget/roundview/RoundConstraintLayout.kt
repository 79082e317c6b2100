/*
 * A ConstraintLayout that, on construction, swaps its background for a RoundButtonDrawable built
 * from its XML attributes and style, installed through RoundViewUtils.setBackgroundKeepPadding.
 */
package com.elvedor.android.widget.roundview

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class RoundConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        applyRoundBackground(context, attrs, defStyleAttr)
    }

    private fun applyRoundBackground(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        var drawable = RoundButtonDrawable.create(context, attrs, defStyleAttr);
        RoundViewUtils.setBackgroundKeepPadding(this, drawable);
    }
}
