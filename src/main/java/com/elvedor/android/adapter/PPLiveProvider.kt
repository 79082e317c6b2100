/*
 * Registers the anchor item layout for PickStarInfo rows with view type 1 in a multi-type list.
 */
package com.elvedor.android.adapter

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvedor.android.bean.PickStarInfo
import com.zallevan.android.R

class PPLiveProvider : BaseItemProvider<PickStarInfo>() {
    /**
     * Must differ from the types of the other providers in the same adapter.
     */
    override val itemViewType: Int get() = 1

    override val layoutId: Int get() = R.layout.pp_item_provider_anchor

    override fun convert(helper: BaseViewHolder, item: PickStarInfo) {

    }
}
