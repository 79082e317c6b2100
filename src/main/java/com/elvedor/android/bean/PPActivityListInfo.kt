/*
 * Response wrapper; data is a list of PPActivityBannerInfo, null unless set.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 陪陪首页活动 banner 列表
 */
class PPActivityListInfo : BaseResult() {
    var data: List<PPActivityBannerInfo>? = null
}
