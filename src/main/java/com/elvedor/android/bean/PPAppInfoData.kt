/*
 * BaseResult with a version, an update_url, a nullable force_update and an update_log DescData.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

class PPAppInfoData : BaseResult() {
    var version //版本号
            : String? = null
    var update_url //更新地址
            : String? = null
    var force_update // 是否强制更新
            : Boolean? = null // true 强更
    var update_log: DescData? = null
}
