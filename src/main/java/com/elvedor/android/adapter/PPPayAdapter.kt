/*
 * Binds each PPPayListInfo to a payment option row. The row shows a price, a title, an optional
 * subtitle, an icon used for one id only and an optional hot-tag image loaded from the tag1 url.
 */
package com.elvedor.android.adapter

import android.text.TextUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.cloudapi.data.PPPayListInfo
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R

class PPPayAdapter : BaseQuickAdapter<PPPayListInfo, BaseViewHolder>(R.layout.pp_item_pay, null) {
    override fun convert(holder: BaseViewHolder, item: PPPayListInfo) {
        // toInt truncates, so a money value of 6.9 shows as ￥6.
        holder.setText(R.id.mTVCoin, "￥${item.money?.toInt()}")
        holder.setText(R.id.mTVHead, "${item.title}")
        val desc = item.desc1
        val isEmpty = TextUtils.isEmpty(desc)
        // The text is only set when desc exists. The setGone call below hides the view when desc
        // is empty, so stale text in a recycled row stays hidden.
        if (isEmpty.not()) {
            holder.setText(R.id.mTVSubHead, desc)
        }
        //图标仅在SIGN_IN_COST项上显示
        holder.setGone(R.id.mIVIcon, item.id != "SIGN_IN_COST")
        holder.setGone(R.id.mTVSubHead, isEmpty)
        // tag1 is loaded as an image url. When it is empty or null the image view is hidden.
        val isTagEmpty = TextUtils.isEmpty(item.tag1)
        if (isTagEmpty.not()) {
            ImageUtils.loadUrlWithMaxSize(
                holder.getView<ImageView>(R.id.mIVHot),
                item.tag1,
                R.drawable.img_room_def
            )
        }
        holder.setGone(R.id.mIVHot, isTagEmpty)
    }

}
