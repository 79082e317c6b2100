/*
 * Inflates item_game_info_property into a parent and fills its key and value text views through
 * chained setters. inflate2 must run first, since setKey and setValue dereference the views it
 * assigns.
 */
package com.welnotix.android.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zallevan.android.R

class GameInfoViewHelper {
    private var rootView: View? = null
    private var keyView: TextView? = null
    private var valueView: TextView? = null
    fun inflate2(parent: ViewGroup): GameInfoViewHelper {
        // Inflated without attaching, then addView appends the row at the end of parent.
        rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_game_info_property, parent, false)

        keyView = rootView!!.findViewById(R.id.tvKey)
        valueView = rootView!!.findViewById(R.id.tvValue)

        parent.addView(rootView)
        return this
    }

    fun setKey(key: String): GameInfoViewHelper {
        keyView!!.text = key
        return this
    }

    fun setValue(value: String): GameInfoViewHelper {
        valueView!!.text = value
        return this
    }
}
