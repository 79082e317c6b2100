package com.welnotix.android.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R

/**
 * Tab item inflated from tab_main_view; setSelect swaps the icon between selectRes and unSelectRes
 * and the label colour between the two text colours.
 */
class MainTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    var pos: Int = 0

    var title: String = "首页"
        set(value) {
            field = value
            // Initial property values never run this setter, so the default title reaches
            // tvTabName only when title is assigned after construction.
            findViewById<TextView>(R.id.tvTabName).text = field
        }

    var unSelectRes: Int = R.drawable.main_first_normal
        set(value) {
            field = value
            // Shows this icon at once whatever mSelected is; setSelect re-applies the icon for the
            // current state.
            findViewById<ImageView>(R.id.ivTab).setImageDrawable(context.resources.getDrawable(field))
        }

    var selectRes: Int = R.drawable.main_first_selected
        set(value) {
            field = value
            findViewById<ImageView>(R.id.ivTab).setImageDrawable(context.resources.getDrawable(field))
        }

    var selectSvgaPath = "svga/main_first.svga"
    var selectTabTextColor = Color.parseColor("#8869FF")
    var unSelectTabTextColor = Color.parseColor("#666666")

    var needShowUnRead = false
    var mSelected = false

    init {
        LayoutInflater.from(context).inflate(R.layout.tab_main_view, this, true)
    }

    /**
     * 1 to 99 show the number, 100 and above show "99+", and zero or negative hides the badge.
     */
    fun setUnReadCount(count: Int) {
        needShowUnRead = count > 0
        if (needShowUnRead) {
            findViewById<TextView>(R.id.tvUnRead).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvUnRead).text = if (count < 100) count.toString() else "99+"
        } else {
            findViewById<TextView>(R.id.tvUnRead).visibility = View.GONE
        }
    }

    fun setSelect(select: Boolean) {
        mSelected = select
        if (mSelected) {
            findViewById<ImageView>(R.id.ivTab).setImageDrawable(context.resources.getDrawable(selectRes))
            findViewById<TextView>(R.id.tvTabName).setTextColor(selectTabTextColor)
        } else {
            findViewById<ImageView>(R.id.ivTab).setImageDrawable(context.resources.getDrawable(unSelectRes))
            findViewById<TextView>(R.id.tvTabName).setTextColor(unSelectTabTextColor)
        }
    }

    /**
     * A parse failure leaves sivTab unchanged because onError does nothing.
     */
    private var svgaCallBack = object : SVGAParser.ParseCompletion {
        override fun onComplete(videoItem: SVGAVideoEntity) {
            val drawable = SVGADrawable(videoItem)
            findViewById<SVGAImageView>(R.id.sivTab).setImageDrawable(drawable)
            // Plays the animation once rather than repeating.
            findViewById<SVGAImageView>(R.id.sivTab).loops = 1
            findViewById<SVGAImageView>(R.id.sivTab).startAnimation()
        }

        override fun onError() {
        }
    }

}
