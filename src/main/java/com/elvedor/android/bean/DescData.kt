/*
 * BaseResult carrying a title and a nullable list of item strings; PPAppInfoData embeds it as
 * update_log.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

/**
 * 版本更新描述
 */
class DescData : BaseResult() {
    var title: String? = null
    var items: ArrayList<String>? = null
}
