/*
 * Renders each settings entry as a grid cell with an icon, a label, an optional tips text and an
 * optional point marker, all taken from the bean list passed in at construction.
 */
package com.elvedor.android.adapter

import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvedor.android.bean.PPMineSettingItemShowBean
import com.zallevan.android.R

class PPMineSettingGridAdapter(data: MutableList<PPMineSettingItemShowBean>) :
    BaseQuickAdapter<PPMineSettingItemShowBean, BaseViewHolder>(R.layout.layout_mine_setting_item, data) {
    override fun convert(holder: BaseViewHolder, item: PPMineSettingItemShowBean) {
        // topIcon is a drawable resource id, resolved against the adapter's context.
        holder.setImageDrawable(R.id.image_setting_item, ContextCompat.getDrawable(context, item.topIcon))
        holder.setText(R.id.text_setting_item, item.bottomText)
        // The text is only set when tips exist. An empty or null tips string just hides the view.
        if (TextUtils.isEmpty(item.tipsContent)) {
            holder.setGone(R.id.text_item_tips, true)
        } else {
            holder.setText(R.id.text_item_tips, item.tipsContent)
            holder.setGone(R.id.text_item_tips, false)
        }
        // showTipsPoint false hides the point marker.
        holder.setGone(R.id.view_tips_point, !item.showTipsPoint)
    }
}
