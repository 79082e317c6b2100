/*
 * Supplies a placeholder row for view type 1 in a multi-type PickStarInfo list; it inflates
 * pp_item_empty_provider and binds nothing, so the layout shows as it is.
 */
package com.elvedor.android.adapter

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvedor.android.bean.PickStarInfo
import com.zallevan.android.R

class PPEmptyProvider : BaseItemProvider<PickStarInfo>() {

    override val itemViewType: Int
        get() = 1

    override val layoutId: Int
        get() = R.layout.pp_item_empty_provider

    override fun convert(helper: BaseViewHolder, item: PickStarInfo) {
    }
}
