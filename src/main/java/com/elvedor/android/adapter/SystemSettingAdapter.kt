package com.elvedor.android.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zallevan.android.R

/**
 * Horizontal strip of guide images (urls) on the system settings screen, showing the user where
 * the phone maker's permission switches are.
 */
class SystemSettingAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.pp_item_system_setting_hint, null) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.mIVHint))
    }
}
