/*
 * Shows each PPAnchorTagsInfo as one pp_item_anchor_tags row: its key becomes the label and its
 * select flag sets the view's selected state, so changing select and rebinding changes how the tag
 * looks.
 */
package com.elvedor.android.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvedor.android.bean.PPAnchorTagsInfo
import com.zallevan.android.R

class PPAnchorTagsAdapter :
    BaseQuickAdapter<PPAnchorTagsInfo, BaseViewHolder>(R.layout.pp_item_anchor_tags) {

    override fun convert(helper: BaseViewHolder, item: PPAnchorTagsInfo) {
        val tips : TextView = helper.getView(R.id.mTVTips)
        tips.text = item.key
        tips.isSelected = item.select
    }
}
