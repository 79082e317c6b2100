/*
 * Builds the multi-star PK rule tab in code, with no layout file: a scroll view holding one white
 * text view that shows the rule string, padded 16dp on each side so long rules can scroll.
 */
package com.welnotix.android.fragment.live

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import com.welnotix.android.framework.base.BaseFragment
import com.zallevan.android.R

/**
 * The rules of the multi-star PK, shown as a tab of MulitStarRuleDialog.
 */
class MultiStarPkRuleFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        // Converts 16dp to pixels for the padding; at density 3.0 this is 48 px, and toInt drops
        // any fraction.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        return ScrollView(context).apply {
            addView(TextView(context).apply {
                setText(R.string.multi_star_pk_rule)
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                // No extra spacing and a 1.3 multiplier, so each line is 30% taller than the
                // font's default.
                setLineSpacing(0f, 1.3f)
                setPadding(padding, padding, padding, padding)
            })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): MultiStarPkRuleFragment = MultiStarPkRuleFragment()
    }
}
