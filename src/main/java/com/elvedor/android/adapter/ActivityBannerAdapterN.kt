/*
 * Binds activity banner entries to the pages of a banner view, loading each entry's pic into the
 * mRIVCover image.
 */
package com.elvedor.android.adapter

import android.widget.ImageView
import com.welnotix.android.GlideApp
import com.elvedor.android.bean.PPActivityBannerInfo
import com.zallevan.android.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class ActivityBannerAdapterN : BaseBannerAdapter<PPActivityBannerInfo>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.pp_item_activity_banner_pic
    }

    override fun bindData(holder: BaseViewHolder<PPActivityBannerInfo>, data: PPActivityBannerInfo, position: Int, pageSize: Int) {
        val ivBanner = holder.findViewById<ImageView>(R.id.mRIVCover)
        // dontTransform skips Glide's scaling transformation, so the image is laid out only by the
        // ImageView's own scale type.
        GlideApp.with(holder.itemView).load(data.pic).dontTransform().into(ivBanner)
    }
}
