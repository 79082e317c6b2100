/*
 * Lists PersonInfoData entries as cells with a picture and a nickname. The list starts as null and
 * the data is supplied later.
 */
package com.elvedor.android.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R

class PPOneKeyAccostAdapter :
    BaseQuickAdapter<PersonInfoData, BaseViewHolder>(R.layout.pp_item_one_key_accost, null) {

    override fun convert(holder: BaseViewHolder, item: PersonInfoData) {
        // The raw pic url is loaded with no thumbnail suffix, and img_room_def is the placeholder.
        ImageUtils.loadUrlWithMaxSize(
            holder.getView<ImageView>(R.id.mRIVPic),
            item.pic,
            R.drawable.img_room_def
        )
        holder.setText(R.id.mTVNickname, item.nickname)
    }
}
