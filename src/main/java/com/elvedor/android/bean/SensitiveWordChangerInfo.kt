/*
 * Response wrapper whose data is a SensitiveChangerInfo, null unless set.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 敏感词过滤结果
 */
class SensitiveWordChangerInfo : BaseResult() {
    var data: SensitiveChangerInfo? = null
}
