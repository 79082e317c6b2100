package com.elvedor.android.adapter

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvedor.android.bean.PickStarInfo
import com.zallevan.android.R

class PPLiveProvider : BaseItemProvider<PickStarInfo>() {
    override fun j(): Int = 1

    override fun k(): Int = R.layout.pp_item_provider_anchor

    /**
     * Binds nothing. Rows show only the static content of pp_item_provider_anchor.
     */
    override fun c(helper: BaseViewHolder, item: PickStarInfo) {

    }
}
