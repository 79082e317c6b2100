/*
 * Shows an SVGA animation over a feed background, with the animation running only while the view
 * is attached to a window. The constructor inflates the layout and reads the `feedPosition`
 * attribute, and `showSvga` records a type and hands the path to `SvgaUtils` for loading. A shared
 * companion map of decoded entities can be released all at once through `releaseAll`.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.welnotix.android.framework.utils.SvgaUtils
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_feed_background.view.*
import java.util.concurrent.ConcurrentHashMap

class FeedBackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        val TAG = "FeedBackgroundView"
        // Shared cache of decoded SVGA entities
        var entityCache = ConcurrentHashMap<String, SVGAVideoEntity>()

        /**
         * Calls `clear()` on every cached entity, but the map entries themselves are left in
         * place.
         */
        fun releaseAll() {
            entityCache.forEach {
                it.value.clear()
            }
        }
    }

    /**
     * Stays 0 when the view is built without attributes; becomes 1 when attributes are given but
     * `feedPosition` is not set.
     */
    var position = 0
    /**
     * Stays -1 until `showSvga` stores a type.
     */
    var mType = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_feed_background, this, true)
        attrs?.let {
            val typeArray = context.obtainStyledAttributes(it, R.styleable.FeedBackgroundView)
            position = typeArray.getInteger(R.styleable.FeedBackgroundView_feedPosition, 1)
            typeArray.recycle()
        }
        // Keeps the loaded content when the view leaves the window, so that `onAttachedToWindow`
        // can resume playback without loading it again.
        tlImage.setClearsAfterDetached(false)
    }

    fun showSvga(type: Int, svgaPath: String) {
        mType = type
        context?.let {
            // Visibility depends only on whether a path was given, and the load call runs in both
            // cases.
            if (svgaPath.isEmpty()) {
                tlImage.visibility = View.GONE
            } else {
                tlImage.visibility = View.VISIBLE
            }
            SvgaUtils.loadSvga(svgaPath, tlImage)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        tlImage?.startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        tlImage?.pauseAnimation()
    }
}
