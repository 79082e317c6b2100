/*
 * Response wrapper whose data is a PPFriendsTabInfo, null unless set.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 好友页各 tab 的人数
 */
class PPFriendsTabDataInfo : BaseResult() {
    var data: PPFriendsTabInfo? = null
}
