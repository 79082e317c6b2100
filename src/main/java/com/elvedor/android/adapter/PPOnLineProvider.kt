/*
 * Item provider for view type 2 that binds only the status icon of a PickStarInfo row, using the
 * anchor layout.
 */
package com.elvedor.android.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvedor.android.bean.PickStarInfo
import com.zallevan.android.R

class PPOnLineProvider(): BaseItemProvider<PickStarInfo>()  {
    /**
     * Any multi-type adapter that registers this provider sends rows whose type is 2 here.
     */
    override val itemViewType: Int get() {
        return 2;
    }

    override val layoutId: Int get() {
        return R.layout.pp_item_anchor;
    }

    override fun convert(helper: BaseViewHolder, item: PickStarInfo) {
        val status = helper.getView<ImageView>(R.id.mIVStatus2)
        // A null status counts as 0 and hides the icon. Statuses 3, 1 and 2 each show their own
        // icon, and any other value hides it.
        when(item.status?:0) {
            0 ->{
                status.visibility = View.GONE
            }
            3 ->{
                status.visibility = View.VISIBLE
                //房间中
                status.setImageResource(com.xiaoneng.xnchatui.R.drawable.pp_icon_peipei_in_live)
            }
            1 ->{
                status.visibility = View.VISIBLE
                //忙碌
                status.setImageResource(com.xiaoneng.xnchatui.R.drawable.pp_icon_peipei_in_busy)
            }
            2 ->{
                status.visibility = View.VISIBLE
                //休闲
                status.setImageResource(com.xiaoneng.xnchatui.R.drawable.pp_icon_peipei_in_leisure)
            }
            else -> {
                status.visibility = View.GONE
            }
        }
    }
}
