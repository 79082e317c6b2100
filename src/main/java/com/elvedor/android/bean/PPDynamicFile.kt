/*
 * BaseResult with a url, format, type and position, all nullable and null when unset.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

class PPDynamicFile : BaseResult() {
    var url: String? = null
    var format: String? = null
    var type: Int? = null
    var position: Int? = null
}
