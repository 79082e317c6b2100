/*
 * Carries the text and attached files of a dynamic post, extending BaseResult.
 */
package com.elvedor.android.bean

import com.welnotix.android.sdk.lib.request.BaseResult

class PPDynamicRequest : BaseResult() {
    var text: String? = null
    var files: ArrayList<PPDynamicFile>? = null
}
