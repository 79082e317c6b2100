/*
 * Holds a list of ranked users and a count, both defaulting to empty.
 */
package com.welnotix.android.cloudapi.result

import com.welnotix.android.sdk.lib.request.BaseResult

data class StageInfoUserWrap(
    var items: List<UserInfoRank> = ArrayList(),
    var count: Int = 0,
) : BaseResult() {

}
