/*
 * Holder for icon rows whose entire item view is a single BeautyBoxView, which it keeps as boxView
 * for binding.
 */
package com.sensetime.view.holder

import androidx.recyclerview.widget.RecyclerView
import com.sensetime.view.BeautyBoxView

class IconTextHolder(boxViewView: BeautyBoxView) : RecyclerView.ViewHolder(boxViewView) {
    var boxView: BeautyBoxView = boxViewView
}
