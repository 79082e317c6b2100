/*
 * Implements the picture selector's ImageEngine with Glide, and each method starts its own Glide
 * request tied to the given context. Grid and folder thumbnails are decoded at fixed small sizes
 * with the selector's placeholder. The preview loads a full bitmap into a custom target and only
 * picks the plain image view or the subsampling view once the bitmap's size is known. One lazily
 * created instance is shared through the companion object.
 */
package com.elvedor.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * Image loading of the picture selector (album grid, folders, preview) done with Glide. One
 * shared instance; the three factory names all return it.
 */
class GlideEngine private constructor() : ImageEngine {

    /**
     * Plain load sized to the image view itself, with no placeholder or fixed size.
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Preview: long images go to the subsampling view (zoomable, starting at the top), others to
     * the image view.
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // Loads into a CustomTarget rather than a view because the width and height must be known
        // before choosing which view shows the bitmap.
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onLoadStarted(placeholder: Drawable?) {
                callback?.onShowLoading()
            }

            // A failed load only hides the loading indicator; neither view is touched.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback?.onHideLoading()
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback?.onHideLoading()
                // A long image with no subsampling view falls through to the else branch and shows
                // in the plain image view.
                val isLong = MediaUtils.isLongImg(resource.width, resource.height)
                if (isLong && longImageView != null) {
                    longImageView.visibility = ImageView.VISIBLE
                    imageView.visibility = ImageView.GONE
                    longImageView.isQuickScaleEnabled = true
                    longImageView.isZoomEnabled = true
                    longImageView.setDoubleTapZoomDuration(100)
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
                    longImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER)
                    // The starting state has its centre at point (0,0) and no orientation, which
                    // is why a long image opens at its top edge.
                    longImageView.setImage(ImageSource.cachedBitmap(resource), ImageViewState(0f, PointF(0f, 0f), 0))
                } else {
                    longImageView?.visibility = ImageView.GONE
                    imageView.visibility = ImageView.VISIBLE
                    imageView.setImageBitmap(resource)
                }
            }

            // Nothing to release here: the target keeps no reference to the bitmap.
            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // sizeMultiplier scales the 180x180 request by 0.5, so covers are decoded at 90x90 and
        // centre-cropped.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().sizeMultiplier(0.5f)
            .placeholder(com.luck.picture.lib.R.drawable.picture_image_placeholder).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop()
            .placeholder(com.luck.picture.lib.R.drawable.picture_image_placeholder).into(imageView)
    }

    companion object {
        /**
         * Created on the first getInstance call; Kotlin's lazy is synchronized by default, so
         * concurrent first calls still get one instance.
         */
        private val engine: GlideEngine by lazy { GlideEngine() }

        @JvmStatic
        fun getInstance(): GlideEngine = engine
    }
}
