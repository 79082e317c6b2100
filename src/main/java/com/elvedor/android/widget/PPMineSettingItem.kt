/*
 * Shows a settings tile with an icon above a line of text. The icon and text come from the tile's
 * XML attributes at inflation, with a default home icon and empty text as fallbacks, and bindItem
 * can replace both later from a PPMineSettingItemShowBean.
 */
package com.elvedor.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elvedor.android.bean.PPMineSettingItemShowBean
import com.zallevan.android.R

class PPMineSettingItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var iconView: ImageView? = null
    private var textView: TextView? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_mine_setting_item, this, true)
        val typeStyle = context.obtainStyledAttributes(attrs, R.styleable.PPMineSettingItem)
        val icon =
            typeStyle.getDrawable(R.styleable.PPMineSettingItem_setting_top_icon)
                ?: ContextCompat.getDrawable(
                    context, R.drawable.icon_mine_setting_item_home
                )
        val text = typeStyle.getText(R.styleable.PPMineSettingItem_setting_bottom_text) ?: ""
        // Recycling is safe here because the drawable and text have already been read out of the
        // typed array.
        typeStyle.recycle()
        iconView = view.findViewById(R.id.image_setting_item)
        textView = view.findViewById(R.id.text_setting_item)
        iconView?.setImageDrawable(icon)
        textView?.text = text
    }

    fun bindItem(ppMineSettingItemShowBean: PPMineSettingItemShowBean) {
        // topIcon is used as a drawable resource id, and bottomText replaces whatever text the XML
        // attribute set.
        val icon = ContextCompat.getDrawable(context, ppMineSettingItemShowBean.topIcon)
        iconView?.setImageDrawable(icon)
        textView?.text = ppMineSettingItemShowBean.bottomText
    }
}
