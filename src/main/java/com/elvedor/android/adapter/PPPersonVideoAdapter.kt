/*
 * Shows Photo entries as video cover images. Glide loads a frame URL built from item.url,
 * center-crops it, and uses one image as both placeholder and error fallback. The encrypt flag
 * picks between a blurred cover with a lock tag and a plain cover with a play tag.
 */
package com.elvedor.android.adapter

import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.GlideApp
import com.welnotix.android.cloudapi.data.Photo
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R

import jp.wasabeef.glide.transformations.BlurTransformation

class PPPersonVideoAdapter: BaseQuickAdapter<Photo, BaseViewHolder>(R.layout.item_layout_pp_video, null) {
    override fun convert(holder: BaseViewHolder, item: Photo) {
        // Only encrypt == true takes the blurred branch, where BlurTransformation uses radius 25
        // and sampling 3. Both false and null show the plain frame with the start icon.
        if (item.encrypt == true) {
            GlideApp.with(context)
                .load(ImageUtils.appendVideoFrame326(item.url))
                .placeholder(R.drawable.bg_photo_empty)
                .error(R.drawable.bg_photo_empty)
                .centerCrop()
                .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
                .into(holder.getView<ImageView>(R.id.iv_image))
            holder.setImageResource(R.id.image_tag, R.drawable.icon_lock_private)
        } else {
            GlideApp.with(context)
                .load(ImageUtils.appendVideoFrame326(item.url))
                .placeholder(R.drawable.bg_photo_empty)
                .error(R.drawable.bg_photo_empty)
                .centerCrop()
                .into(holder.getView<ImageView>(R.id.iv_image))
            holder.setImageResource(R.id.image_tag, R.drawable.icon_video_start)
        }
    }
}
