/*
 * Response wrapper whose data is a PPTabListUserInfo, null unless set.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 陪陪用户列表（推荐、访客、通话记录）
 */
class PPDataTabListUserInfo : BaseResult() {
    var data: PPTabListUserInfo? = null
}
