/*
 * Inflates rank_champion_tag into this FrameLayout once, at construction. setText then writes the
 * label into its tvTag TextView.
 */
package com.welnotix.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.zallevan.android.R

class RankChampionTagView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.rank_champion_tag, this, true)
    }

    /**
     * Looks tvTag up on every call rather than caching it.
     */
    fun setText(text: String) {
        findViewById<TextView>(R.id.tvTag).text = text
    }
}
