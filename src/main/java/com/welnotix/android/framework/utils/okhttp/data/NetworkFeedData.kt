package com.welnotix.android.framework.utils.okhttp.data

import java.io.Serializable

/**
 * One HTTP request as recorded by NetworkInterceptor. requestId is a running number as text.
 */
class NetworkFeedData : Serializable {
    var requestId: String = ""
    var createTime: Long = 0
    var requestTime: Long = 0
    var url: String = ""
    var method: String? = null
    var statusCode: Int = 0
    var contentType: String = ""
    /** Response body size in bytes. */
    var size: Long = 0
    /** Time from sending the request to receiving the response, in ms. */
    var costTime: Long = 0
    var requestHeaders: Map<String, String>? = null
    var responseHeaders: Map<String, String>? = null
    var body: String? = null
}
