/*
 * Binds a dynamic-feed item that carries pictures. Convert hides the anchor action view, fills the
 * MultiImageView with 480 thumbnail URLs built from item.files, and attaches a click listener. A
 * click first logs a Sensors event chosen by source and dynamicType. It then opens
 * PPGalleryActivity, passing the file list through the static PPConstant.starPhotoList and the
 * clicked index as page_index, so that field must be set before the activity starts.
 */
package com.elvedor.android.adapter

import android.content.Intent
import android.view.View

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.elvedor.android.PPConstant
import com.elvedor.android.activity.PPGalleryActivity
import com.elvedor.android.bean.PPDYNAMICTYPE
import com.elvedor.android.bean.PPDynamicInfo
import com.elvedor.android.bean.PhotoInfo
import com.elvedor.android.widget.MultiImageView
import com.zallevan.android.R

class PPPicDynamicProvider(
        var source: PPDYNAMICTYPE,
        var userId: Long?,
        var dynamicType: PPDYNAMICTYPE
) : BaseItemProvider<PPDynamicInfo>() {

    /**
     * Fixed view type 0, which the host multi-adapter must map to picture items for this provider
     * to be picked.
     */
    override val itemViewType: Int
        get() = 0

    override val layoutId: Int
        get() = R.layout.pp_item_pic_dynamic

    override fun convert(helper: BaseViewHolder, item: PPDynamicInfo) {
        helper.setVisible(R.id.img_anchor_action, false)
        val multiView = helper.getView(R.id.mMultiView) as MultiImageView
        // With null or empty files, nothing on the multi-image view is set and no click listener
        // is attached.
        item.files?.takeIf { it.isNotEmpty() }?.also { mList ->
            val imageInfoList: MutableList<PhotoInfo> = mutableListOf()
            for (p in mList) {
                val info = PhotoInfo().apply { url = ImageUtils.appendThumbnail480(p.url) }
                imageInfoList.add(info)
            }
            multiView.setRadius(DisplayUtils.dpToPx(4))
            multiView.setList(imageInfoList)
            multiView.setOnItemClickListener(object : MultiImageView.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // Built from the 1-based adapter position read at click time, formatted with
                    // the pattern "000", and appended to the event id.
                    val pos = StringUtils.formatNumber("000", helper.adapterPosition + 1)
                    //神策埋点
                    if (source == PPDYNAMICTYPE.PERSONAL) {
                        SensorsAutoTrackUtils.getInstance().trackEvent(view, "Af004t02l+$pos", item.user_id)
                    }
                    // For the DEFAULT source, only the FOLLOW and DEFAULT feed types log an event;
                    // other types skip tracking but still open the gallery.
                    if (source == PPDYNAMICTYPE.DEFAULT) {
                        when (dynamicType) {
                            //关注
                            PPDYNAMICTYPE.FOLLOW -> SensorsAutoTrackUtils.getInstance().trackEvent(view, "Af006t05l+$pos", item.user_id)
                            //为你推荐
                            PPDYNAMICTYPE.DEFAULT -> SensorsAutoTrackUtils.getInstance().trackEvent(view, "Af006t01l+$pos", item.user_id)
                            else -> {
                            }
                        }
                    }

                    val intent = Intent(context, PPGalleryActivity::class.java)
                    intent.putExtra("page_index", position)
                    // The gallery gets the original file list, not the thumbnail copies, through a
                    // shared static field that each click overwrites.
                    PPConstant.starPhotoList = mList
                    context.startActivity(intent)
                }
            })
        }
    }

}
