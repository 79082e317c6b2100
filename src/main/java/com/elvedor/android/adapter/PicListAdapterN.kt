/*
 * Binds Photo items into banner pages built from item_pp_pic_list, loading each into mIVPic with
 * Glide: a 720 thumbnail for photos, or a 720 video frame when type is 1. Encrypted items are
 * blurred and show a private tag whose text depends on the media type.
 */
package com.elvedor.android.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.welnotix.android.cloudapi.data.Photo
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * 图片列表Adapter
 */
class PicListAdapterN : BaseBannerAdapter<Photo>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_pp_pic_list
    }

    override fun bindData(holder: BaseViewHolder<Photo>?, item: Photo?, position: Int, pageSize: Int) {
        if (holder != null && item != null) {
            // Grey placeholder and error colour with center crop; transform returns a new options
            // object, which is why it is reassigned below.
            var options = RequestOptions().error(R.color.color_F5F5F5).centerCrop().placeholder(R.color.color_F5F5F5)
            val tv = holder.findViewById(R.id.text_private_tag) as TextView
            // 加密
            if (item.encrypt == true) {
                options = options.transform(BlurTransformation(25, 3))
                tv.visibility = View.VISIBLE
            } else {
                tv.visibility = View.GONE
            }

            val iv = holder.findViewById(R.id.mIVPic) as ImageView
            // 1: 视频，其他: 照片
            if (item.type == 1) {
                holder.setVisibility(R.id.img_video, View.VISIBLE)
                Glide.with(holder.itemView.context).load(ImageUtils.appendVideoFrame720(item.url))
                        .apply(options).into(iv)
                // 视频
                if (tv.visibility == View.VISIBLE) {
                    tv.text = "私密视频"
                }
            } else {
                holder.setVisibility(R.id.img_video, View.GONE)
                Glide.with(holder.itemView.context).load(ImageUtils.appendThumbnail720(item.url))
                        .apply(options).into(iv)
                // 照片
                if (tv.visibility == View.VISIBLE) {
                    tv.text = "私密照片"
                }
            }
        }
    }
}
