/*
 * Response that wraps a list of stage notices in its items property.
 */
package com.welnotix.android.cloudapi.result

import com.welnotix.android.sdk.lib.request.BaseResult

data class StageInfoNoticeWrap(var items: List<StageRoomNotice>) : BaseResult()
