/*
 * Binds a PickStarInfo as a top-star list row: avatar, a name shortened to six characters, a
 * location/age/height subtitle and the autograph text.
 */
package com.elvedor.android.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.framework.utils.ImageUtils
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.PickStarInfo
import com.xiaoneng.xnchatui.R

class PPTopStar8Provider(val fragmentType: PPFRIENDTYPE) :
        BaseItemProvider<PickStarInfo>() {
    /**
     * Registers under PickStarInfo.PICK_LIVE, so the host multi-adapter routes items of that type
     * here.
     */
    override val itemViewType: Int
        get() = PickStarInfo.PICK_LIVE

    override val layoutId: Int
        get() = com.zallevan.android.R.layout.pp_item_top_star_list

    override fun convert(viewHolder: BaseViewHolder, entity: PickStarInfo) {

        // Ids here come from the imported xiaoneng R class, while the layout id is taken from
        // com.zallevan.android.R.
        val imageView: ImageView = viewHolder.getView(R.id.imgUser)
        ImageUtils.loadUrlWithMaxSize(imageView, entity.pic, R.drawable.pp_recommend_list_pic_placeholder)

        viewHolder.setText(R.id.mTvOrder, ellipsizeName(entity.nickname))

        var location_value = entity.location
        // The literal "null-null" is treated like a missing location and replaced with the fixed
        // fallback text.
        if (location_value == null || location_value.isEmpty() || location_value == "null-null") {
            location_value = "西瓜星球"
        }

        // Parts are joined with " | " and height is added only when non-empty: location "A", age
        // 25 and height "170" give "A | 25岁 | 170", and without a height the result is "A | 25岁".
        val subTitle = StringBuilder(location_value)
        subTitle.apply {
            append(" | ")
            val ageStr = "${entity.age}岁"
            append(ageStr)
            val heightStr = entity.height ?: ""
            if (heightStr.isNotEmpty()) {
                append(" | ")
                append(heightStr)
            }
        }

        viewHolder.setText(R.id.txtLoveOnline, subTitle.toString())

        viewHolder.setText(R.id.txtAutograph, entity.autograph)
    }

    private fun ellipsizeName(name: String): String {
        if (name.isEmpty()) {
            return ""
        }

        // Names longer than six characters are cut to six and suffixed, so "abcdefgh" becomes
        // "abcdef...", while names of six or fewer characters are kept as they are.
        return if (name.length > 6) name.substring(0, 6) + "..." else name
    }

}
