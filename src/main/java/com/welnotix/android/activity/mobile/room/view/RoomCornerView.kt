/*
 * Shows a gift's corner badge: a text label over a background image whose width follows the text.
 * `bindCorner` takes either the remote or the local set of corner fields from the gift. It then
 * sets the text and its color, measures the label, and loads the background at that width. Local
 * badges load from a drawable resource and remote badges from a URL. Child views are fetched
 * through `findCachedView`, which keeps `findViewById` results in a map that is built on first use
 * and emptied by `clearViewCache`.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.utils.getCornerDrawableRes
import com.zallevan.android.R

class RoomCornerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Map from view id to looked-up view; it stays null until the first `findCachedView` call.
     */
    private var viewCache: HashMap<Int, android.view.View?>? = null

    init {
        LayoutInflater.from(context).inflate(
            R.layout.item_room_corner,
            this,
            true
        )
    }

    fun bindCorner(isLocal: Boolean, data: GiftListResult.Gift) {
        var cornerText = data.corner_text
        var cornerColor = data.corner_color
        var cornerBgImg = data.corner_bg_img
        // Local mode replaces all three corner fields together, so text, color and background
        // always come from the same set.
        if (isLocal) {
            cornerText = data.local_corner_text
            cornerColor = data.local_corner_color
            cornerBgImg = data.local_corner_bg_img
        }
        // The old background is cleared before the new one is loaded further down.
        ImageUtils.clearImage(findCachedView(R.id.ivCornerBg) as ImageView)
        (findCachedView(R.id.tvCorner) as TextView).setText(cornerText)
        // Any exception from `Color.parseColor`, such as an unknown or malformed color string,
        // falls back to white text.
        try {
            (findCachedView(R.id.tvCorner) as TextView).setTextColor(
                Color.parseColor(cornerColor)
            )
        } catch (e: Exception) {
            (findCachedView(R.id.tvCorner) as TextView).setTextColor(Color.WHITE)
        }
        // Background width follows the measured text plus its horizontal padding
        val width =
            ((findCachedView(R.id.tvCorner) as TextView).getPaint()
                .measureText(cornerText) + 0.5f + ((findCachedView(R.id.tvCorner) as TextView).getPaddingLeft().toFloat()).toInt() + ((findCachedView(
                R.id.tvCorner
            ) as TextView).getPaddingRight().toFloat())).toInt()
        if (isLocal) {
            // Local badges load a drawable resource chosen from the gift, sized to the measured
            // width and 12 dp high.
            ImageUtils.loadCircleResourceSized(
                (findCachedView(R.id.ivCornerBg) as ImageView),
                data.getCornerDrawableRes(),
                width,
                DisplayUtils.dpToPx(12)
            )
        } else {
            ImageUtils.loadUrlAnimated(
                (findCachedView(R.id.ivCornerBg) as ImageView),
                cornerBgImg,
                width,
                java.lang.Integer.MAX_VALUE,
                0
            )
        }
    }

    /**
     * Drops every cached reference, so later `findCachedView` calls look the views up again.
     */
    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    // Caches findViewById lookups by view id
    fun findCachedView(id: Int): android.view.View? {
        var viewCache = viewCache
        if (viewCache == null) {
            viewCache = HashMap<Int, android.view.View?>().also { this.viewCache = it }
        }
        var view = viewCache.get(id)
        // A null result is cached too, but `get` returns null for it, so a missing id is looked up
        // again on every call.
        if (view == null) {
            view = findViewById<android.view.View>(id)
            viewCache.put(id, view)
        }
        return view
    }
}
