/*
 * Response wrapper; data is a mutable list of PickStarInfo, possibly null.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 陪陪搜索结果
 */
class PPSearchResultInfo : BaseResult() {
    var data: MutableList<PickStarInfo>? = null
}
