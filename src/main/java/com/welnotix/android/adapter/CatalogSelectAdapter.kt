/*
 * Binds category entries to rows that show the name, styled as selected or normal by each entry's
 * isSelected flag. convert sets the text and passes the view to applyItemStyle. applyItemStyle
 * builds the two rounded backgrounds on first use and cached, then gives the row a copy of the
 * matching one along with its text color.
 */
package com.welnotix.android.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.cloudapi.result.CategorieResult
import com.welnotix.android.framework.utils.DisplayUtils
import com.noober.background.drawable.DrawableCreator
import com.zallevan.android.R

class CatalogSelectAdapter :
    BaseQuickAdapter<CategorieResult.CategorieEntity, BaseViewHolder>(R.layout.item_catalog) {
    /**
     * Both backgrounds are built lazily on the first bind; each row then gets its own copy.
     */
    var selectedBackground: Drawable? = null
    var normalBackground: Drawable? = null
    override fun convert(helper: BaseViewHolder, item: CategorieResult.CategorieEntity) {
        val tvCatalog = helper.getView<TextView>(R.id.tvCatalog)
        tvCatalog?.run {
            text = item.name
            applyItemStyle(this, item.isSelected)
        }
    }

    fun applyItemStyle(textView: TextView, isSelected: Boolean) {
        if (selectedBackground == null) {
            // Selected rows get a two-color gradient with 6dp corners, which DisplayUtils converts
            // to pixels.
            selectedBackground = DrawableCreator.Builder()
                .setCornersRadius(DisplayUtils.dpToPxFloat(6f))
                .setGradientAngle(0)
                .setGradientColor(
                    Color.parseColor("#FF5D7E"),
                    Color.parseColor("#FF504D")
                )
                .build()
        }
        if (normalBackground == null) {
            // Normal rows get a solid fill with the same 6dp corners.
            normalBackground = DrawableCreator.Builder()
                .setCornersRadius(DisplayUtils.dpToPxFloat(6f))
                .setSolidColor(Color.parseColor("#F5F5F5"))
                .build()
        }
        if (isSelected) {
            // newDrawable gives a separate instance that shares the cached state, so rows don't
            // share one drawable's bounds; if constantState is null, the shared cached drawable
            // itself is used.
            textView.setBackground(selectedBackground?.constantState?.newDrawable() ?: selectedBackground)
            // With no context, the background still changes but the text color is left as it was.
            context?.run {
                textView.setTextColor(
                    ContextCompat.getColor(
                        this,
                        com.xiaoneng.xnchatui.R.color.white
                    )
                )
            }
        } else {
            textView.setBackground(normalBackground?.constantState?.newDrawable() ?: normalBackground)
            context?.run {
                textView.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_333333
                    )
                )
            }
        }
    }
}
