/*
 * Binds a PickStarInfo search result into the normal card layout with load-more support. It shows
 * the avatar with a room placeholder, the nickname in the anchor label and the location, and hides
 * the status mask and degree tag.
 */
package com.elvedor.android.adapter

import android.text.TextUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.framework.utils.ImageUtils
import com.elvedor.android.bean.PickStarInfo
import com.zallevan.android.R

class PPSearchResultAdapter : BaseQuickAdapter<PickStarInfo, BaseViewHolder>(R.layout.normal_card_screen_view), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: PickStarInfo) {
        ImageUtils.loadArgbUrl(helper.getView<ImageView>(R.id.user_icon), item.pic, R.drawable.img_room_def)
        helper.setVisible(R.id.status_mask, false)
        // A null or empty location falls back to a fixed place name, so the area label is not left
        // blank.
        helper.setText(R.id.status_area, if (TextUtils.isEmpty(item.location)) "西瓜星球" else item.location)
        helper.setVisible(R.id.tv_anchor_main, true)
        helper.setGone(R.id.tv_user_degree_tag, true)
        helper.setText(R.id.tv_anchor_main, item.nickname)
    }
}
