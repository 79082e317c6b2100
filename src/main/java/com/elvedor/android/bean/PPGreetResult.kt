/*
 * Response wrapper whose data is a PPGreetData, null unless set.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 招呼语
 */
class PPGreetResult : BaseResult() {
    var data: PPGreetData? = null
}
