/*
 * Response wrapper; data is one page holding items plus a total, both nullable.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 好友、关注、粉丝列表
 */
class PPFriendsDataInfo : BaseResult() {
    var data: PPFriendsPage? = null

    class PPFriendsPage {
        var items: MutableList<PPFriendsInfo>? = null
        var total: Int? = null
    }
}
