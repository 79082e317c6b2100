/*
 * Fills a gift card layout from a PPGiftItem: Glide loads the image, the name and price are
 * written as text, and an optional tag and count badge are shown or hidden for each item. The
 * layout is inflated once in init. setItemData looks up the child views on every call, so it can
 * be called again to rebind the same view to another item.
 */
package com.elvedor.android.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.welnotix.android.GlideApp
import com.welnotix.android.cloudapi.result.PPGiftItem
import com.welnotix.android.framework.utils.DisplayUtils
import com.zallevan.android.R

class PPGiftItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    init {
        inflate(context, R.layout.layout_gift_pp_item, this)
        setBackgroundResource(R.drawable.bg_gift_item_pp)
    }

    /**
     * Builds a filled shape with 8dp corners. Color.parseColor throws IllegalArgumentException if
     * the string is not a valid color.
     */
    private fun createRoundedBackground(colorString: String): Drawable {
        return GradientDrawable().apply {
            cornerRadius = DisplayUtils.dpToPx(8f).toFloat()
            setColor(Color.parseColor(colorString))
        }
    }

    fun setItemData(data: PPGiftItem) {
        GlideApp.with(this).load(data.img_url).into(findViewById<ImageView>(R.id.image_gift))
        // A null name falls back to a default label, and a null price is shown as 0.
        findViewById<TextView>(R.id.text_gift_content).text = data.name ?: "礼物"
        findViewById<TextView>(R.id.text_gift_price).text = String.format("%d柠檬", data.price ?: 0)
        // Tag colors are applied only when they are supplied; otherwise the tag's current text
        // color and background are left as they are.
        if (!data.tag.isNullOrEmpty()) {
            findViewById<TextView>(R.id.text_gift_tag).apply {
                visibility = View.VISIBLE
                text = data.tag
                if (!data.tag_font_color.isNullOrEmpty()) {
                    setTextColor(Color.parseColor(data.tag_font_color))
                }
                if (!data.tag_background_color.isNullOrEmpty()) {
                    background = createRoundedBackground(data.tag_background_color!!)
                }
            }
        } else {
            findViewById<TextView>(R.id.text_gift_tag).visibility = View.GONE
        }

        // The count badge appears only when localGiftType is 1, and a null number then shows as
        // empty text.
        if (data.localGiftType == null || data.localGiftType != 1) {
            findViewById<TextView>(R.id.text_number)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.text_number)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_number)?.text = data.number?.toString() ?: ""
            findViewById<TextView>(R.id.text_number)?.apply {
                // A new 4dp rounded fill is created for the badge on every bind.
                background = GradientDrawable().apply {
                    cornerRadius = DisplayUtils.dpToPx(4f).toFloat()
                    setColor(Color.parseColor("#FF5766"))
                }
            }

        }
    }
}
