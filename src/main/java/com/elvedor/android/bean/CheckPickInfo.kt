/*
 * Response wrapper whose data holds a CheckPickStatusInfo; null unless set.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 接听邀请前查询对方的通话状态
 */
class CheckPickInfo : BaseResult() {
    var data: CheckPickStatusInfo? = null
}
