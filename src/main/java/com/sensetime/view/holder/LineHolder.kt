/*
 * Holder for divider rows; it keeps the inflated view and needs no binding.
 */
package com.sensetime.view.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LineHolder(vLine: View) : RecyclerView.ViewHolder(vLine) {
    var lineView: View = vLine
}
