/*
 * Response wrapper whose data is a PPChatUpData, null unless set.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 搭讪
 */
class PPChatUpResult : BaseResult() {
    var data: PPChatUpData? = null
}
