/*
 * Holds the timeline of one HTTP call: identity fields plus an insertion-ordered map from event
 * key to wall time. The event constants are the exact keys NetworkListener writes, as a start and
 * end pair for most phases plus the call's own start and end. The TRACE_NAME constants are display
 * labels for those phases.
 */
package com.welnotix.android.framework.utils.okhttp.data

import java.io.Serializable

/**
 * The timeline of one HTTP call, filled by NetworkListener: event name to the time it happened.
 */
class OkHttpTraceData : Serializable {
    var id: String = ""
    var url: String = ""
    var host: String? = null
    var startTime: Long = 0
    var requestTime: Long = 0

    /** Event name (CALL_START, DNS_END, ...) to its time in ms. */
    val traceItemList: MutableMap<String, Long> = LinkedHashMap()

    companion object {
        // Values stored under these keys are System.currentTimeMillis times, so an END time minus
        // its START time gives the phase length in ms, e.g. 1000 and 1040 give 40.
        const val CALL_START = "callStart"
        const val CALL_END = "callEnd"
        const val DNS_START = "dnsStart"
        const val DNS_END = "dnsEnd"
        const val CONNECT_START = "connectStart"
        const val CONNECT_END = "connectEnd"
        const val SECURE_CONNECT_START = "secureConnectStart"
        const val SECURE_CONNECT_END = "secureConnectEnd"
        const val REQUEST_HEADERS_START = "requestHeadersStart"
        const val REQUEST_HEADERS_END = "requestHeadersEnd"
        const val REQUEST_BODY_START = "requestBodyStart"
        const val REQUEST_BODY_END = "requestBodyEnd"
        const val RESPONSE_HEADERS_START = "responseHeadersStart"
        const val RESPONSE_HEADERS_END = "responseHeadersEnd"
        const val RESPONSE_BODY_START = "responseBodyStart"
        const val RESPONSE_BODY_END = "responseBodyEnd"

        // These are display labels only; nothing shown here stores them in traceItemList.
        const val TRACE_NAME_TOTAL = "Total Time"
        const val TRACE_NAME_DNS = "DNS"
        const val TRACE_NAME_CONNECT = "Connect"
        const val TRACE_NAME_SECURE_CONNECT = "Secure Connect"
        const val TRACE_NAME_REQUEST_HEADERS = "Request Headers"
        const val TRACE_NAME_REQUEST_BODY = "Request Body"
        const val TRACE_NAME_RESPONSE_HEADERS = "Response Headers"
        const val TRACE_NAME_RESPONSE_BODY = "Response Body"
    }
}
