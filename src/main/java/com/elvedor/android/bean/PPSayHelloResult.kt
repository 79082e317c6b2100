/*
 * Response wrapper; data reuses PPChatUpData, the same type as in PPChatUpResult.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 打招呼
 */
class PPSayHelloResult : BaseResult() {
    var data: PPChatUpData? = null
}
