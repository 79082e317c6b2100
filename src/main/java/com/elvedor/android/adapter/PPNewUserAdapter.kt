/*
 * Multi-type adapter for PickStarInfo rows. Each row's listType picks the registered provider that
 * draws it, and listItemUiType picks which providers are registered at construction.
 */
package com.elvedor.android.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.PickStarInfo

class PPNewUserAdapter(type: PPFRIENDTYPE, listItemUiType: Int) :
    BaseProviderMultiAdapter<PickStarInfo>(),
    LoadMoreModule {
    private val friendType = type
    init {
        // The empty provider is registered in both cases. Type 2 adds the home list and top-star
        // providers, and any other value adds the new-user list provider.
        addItemProvider(PPEmptyProvider())
        if (listItemUiType == 2) {
            addItemProvider(PPHomeUserListProvider(type))
            addItemProvider(PPTopStar8Provider(type))
        } else {
            addItemProvider(PPNewUserListProvider(type))
        }
    }
    override fun getItemType(data: List<PickStarInfo>, position: Int): Int {
        // listType has to match the itemViewType of one of the providers registered above.
        return data[position].listType
    }

    fun getFriendType(): PPFRIENDTYPE {
        return friendType
    }
}
