/*
 * Carries a stream push URL and key, both null until assigned.
 */
package com.welnotix.android.cloudapi.result

import com.welnotix.android.sdk.lib.request.BaseResult

class StreamRequireInfosResult : BaseResult() {
    var push_url: String? = null
    var push_key: String? = null

    companion object {

        private const val serialVersionUID = 8954657762426014670L
    }
}
