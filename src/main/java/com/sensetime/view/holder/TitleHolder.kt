/*
 * Holder for title rows; it keeps the TextView that the adapter writes the entry name into.
 */
package com.sensetime.view.holder

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TitleHolder(tvTitle: TextView) : RecyclerView.ViewHolder(tvTitle) {
    var titleView: TextView = tvTitle
}
