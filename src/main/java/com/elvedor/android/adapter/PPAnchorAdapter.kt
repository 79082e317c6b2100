/*
 * Shows PickStarInfo items with load-more support, choosing a provider by each item's listType: an
 * empty-state provider or an anchor provider built with the adapter's type.
 */
package com.elvedor.android.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.PickStarInfo

class PPAnchorAdapter(val type: PPFRIENDTYPE) : BaseProviderMultiAdapter<PickStarInfo>(), LoadMoreModule {

    init {
        addItemProvider(PPEmptyProvider())
        addItemProvider(PPAnchorProvider(type))
    }

    override fun getItemType(data: List<PickStarInfo>, position: Int): Int {
        return data[position].listType
    }
}
