/*
 * Callback that receives the list of gift red-count entities, which may be null.
 */
package com.welnotix.android.utils

import com.welnotix.android.framework.storage.room.entity.GiftRedCountEntity

interface ClearRedGiftCallBack {
    fun clearSuccess(list: List<GiftRedCountEntity>?)
}
