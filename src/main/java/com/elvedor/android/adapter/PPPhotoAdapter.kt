/*
 * Lays out photos as square cells, three across. Each cell's size comes from the screen width, and
 * its gravity and corner rounding come from its adapter position. Only positions 0 to 2 get a
 * gravity or corner setting. Encrypted photos load as a blurred 360 thumbnail with a lock tag, and
 * the others load plainly with the tag hidden.
 */
package com.elvedor.android.adapter

import android.view.Gravity
import android.widget.FrameLayout

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.GlideApp
import com.welnotix.android.cloudapi.data.Photo
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R

import jp.wasabeef.glide.transformations.BlurTransformation

class PPPhotoAdapter: BaseQuickAdapter<Photo, BaseViewHolder>(R.layout.pp_item_photo, null) {
    override fun convert(holder: BaseViewHolder, item: Photo) {
        val view = holder.getView<RoundedImageView>(R.id.mRIVContent)
        val params = view.layoutParams as FrameLayout.LayoutParams
        val index = holder.adapterPosition
        // Screen width less 30dp, split three ways. Example: a 1080 px screen at density 3 gives
        // (1080 - 90) / 3 = 330 px per cell, used for both width and height.
        val width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(15 * 2)) / 3
        // Positions 0, 1 and 2 align left, center and right along the bottom of the frame. Later
        // positions keep whatever gravity their layout params already had.
        when(index){
            0 -> {
                params.gravity = Gravity.LEFT or Gravity.BOTTOM
            }
            1 -> {
                params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            }
            2 -> {
                params.gravity = Gravity.RIGHT or Gravity.BOTTOM
            }
            else -> {}
        }
        params.width = width
        params.height = width
        // Assigning the params back makes the view apply the new size and gravity.
        view.layoutParams = params
        // setCornerRadius takes top-left, top-right, bottom-left and bottom-right in that order.
        // With exactly three items, position 0 rounds its bottom-left corner by 12dp, position 2
        // rounds its bottom-right corner by 12dp, and position 1 stays square. With any other
        // count, positions 0 and 1 are set the same way and position 2 keeps its current corners.
        if (itemCount == 3){
            when(index){
                0 -> {
                    view.setCornerRadius(0.0f, 0.0f, DisplayUtils.dpToPxFloat(12.0f), 0.0f)
                }
                1 -> {
                    view.setCornerRadius(0.0f, 0.0f, 0.0f, 0.0f)
                }
                2 -> {
                    view.setCornerRadius(0.0f, 0.0f, 0.0f, DisplayUtils.dpToPxFloat(12.0f))
                }
            }
        }else{
            when(index){
                0 -> {
                    view.setCornerRadius(0.0f, 0.0f, DisplayUtils.dpToPxFloat(12.0f), 0.0f)
                }
                1 -> {
                    view.setCornerRadius(0.0f, 0.0f, 0.0f, 0.0f)
                }
                2 -> {}
            }
        }
        // Only encrypt == true blurs the thumbnail (radius 25, sampling 3) and shows the lock tag.
        // Both false and null load it unblurred and hide the tag.
        if (item.encrypt == true) {
            GlideApp.with(context)
                .load(ImageUtils.appendThumbnail360(item.url))
                .placeholder(R.drawable.bg_photo_empty)
                .centerCrop()
                .apply(RequestOptions().transform(BlurTransformation(25, 3)))
                .into(view)
            holder.setGone(R.id.image_lock_tag, false)
        } else {
            GlideApp.with(context)
                .load(ImageUtils.appendThumbnail360(item.url))
                .placeholder(R.drawable.bg_photo_empty)
                .centerCrop()
                .into(view)
            holder.setGone(R.id.image_lock_tag, true)
        }
    }
}
