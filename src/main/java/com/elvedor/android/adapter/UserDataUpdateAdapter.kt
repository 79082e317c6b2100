/*
 * Lists option strings and highlights the one equal to selected, which becomes selected, bold and
 * 18dp with the mIVSelect mark shown; the others are plain 16dp, and a null selected highlights
 * nothing.
 */
package com.elvedor.android.adapter

import android.util.TypedValue
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zallevan.android.R

class UserDataUpdateAdapter(select: String? = null)
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.pp_item_user_data_update, null) {

    var selected: String? = select

    override fun convert(holder: BaseViewHolder, item: String) {
        val select = (item == selected)

        val text = holder.getView<TextView>(R.id.tv_text)
        text.text = item
        text.isSelected = select
        text.paint.isFakeBoldText = select
        // Both sizes are set explicitly because holders are reused and would otherwise keep the
        // previous item's size.
        if (select) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        } else {
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        }
        // 是否被选中
        holder.setVisible(R.id.mIVSelect, select)
    }
}
