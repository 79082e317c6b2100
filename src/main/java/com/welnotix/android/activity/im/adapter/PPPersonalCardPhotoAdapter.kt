/*
 * Binds each Photo into a personal card photo item by loading its 480 thumbnail URL from
 * ImageUtils, with the room default image as placeholder and error image. Photos with encrypt ==
 * true are blurred with BlurTransformation(25, 3) and show the lock tag. Every other photo,
 * including one whose encrypt is null, loads plain with the tag hidden.
 */
package com.welnotix.android.activity.im.adapter

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.GlideApp
import com.welnotix.android.cloudapi.data.Photo
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R
import jp.wasabeef.glide.transformations.BlurTransformation

class PPPersonalCardPhotoAdapter :
    BaseQuickAdapter<Photo, BaseViewHolder>(R.layout.pp_item_personal_card_photo) {
  override fun convert(holder: BaseViewHolder, item: Photo) {
    val image = holder.getView<RoundedImageView>(R.id.image_photo)
    if (item.encrypt == true) {
      GlideApp.with(image).load(ImageUtils.appendThumbnail480(item.url)).placeholder(R.drawable.img_room_def)
          .error(R.drawable.img_room_def)
          .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
          .into(image)
      // setGone(..., false) shows the lock tag. Both branches set it because holders are reused
      // and would otherwise keep the previous photo's state.
      holder.setGone(R.id.image_lock_tag, false)
    } else {
      GlideApp.with(image).load(ImageUtils.appendThumbnail480(item.url)).placeholder(R.drawable.img_room_def)
          .error(R.drawable.img_room_def)
          .into(image)
      holder.setGone(R.id.image_lock_tag, true)
    }
  }
}
