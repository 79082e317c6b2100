/*
 * Renders list items of view type 1 that show a dynamic's video cover. The cover view is hidden
 * when the item has no files; otherwise it loads the first file's URL, after
 * ImageUtils.appendVideoFrame720 adjusts it, with a placeholder drawable.
 */
package com.elvedor.android.adapter

import android.view.View
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.elvedor.android.bean.PPDynamicInfo
import com.zallevan.android.R

class PPVideoDynamicProvider : BaseItemProvider<PPDynamicInfo>() {
    /**
     * Read once when the provider is created; when true, convert hides the anchor action view on
     * every bind, and nothing here sets it visible again.
     */
    var kuaiShouChannel: Boolean = PropertiesUtils.isKuaiShouChannel()
    override fun convert(helper: BaseViewHolder, item: PPDynamicInfo) {
        if (kuaiShouChannel) {
            helper.setVisible(R.id.img_anchor_action, false)
        }
        val files = item.files
        val mCoverView = helper.getView<RoundedImageView>(R.id.mIVVideoCover)
        if (files.isNullOrEmpty()) {
            mCoverView.visibility = View.GONE
        } else {
            mCoverView.visibility = View.VISIBLE
            ImageUtils.loadUrlWithMaxSize(
                mCoverView,
                ImageUtils.appendVideoFrame720(files[0].url),
                com.xiaoneng.xnchatui.R.drawable.pp_recommend_list_pic_placeholder,
            )
        }
    }

    override val itemViewType: Int
        get() = 1

    override val layoutId: Int
        get() = R.layout.pp_item_video_dynamic
}
