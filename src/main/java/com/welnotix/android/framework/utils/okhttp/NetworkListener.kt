/*
 * OkHttp event listener that stamps the wall time of each call phase into the OkHttpTraceData that
 * IDataPoolHandleImpl returns for this listener's trace id. The factory creates one listener per
 * call with a fresh id, so different calls never write to the same map. callStart also fills in
 * the url, host and request time; the other callbacks only record a timestamp. When no trace data
 * exists for the id, the event is dropped.
 */
package com.welnotix.android.framework.utils.okhttp

import com.welnotix.android.framework.utils.okhttp.data.OkHttpTraceData
import com.welnotix.android.framework.utils.okhttp.utils.IDataPoolHandleImpl
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.atomic.AtomicLong

/**
 * Records the timeline of each call (DNS, connect, headers, body) into its OkHttpTraceData.
 */
class NetworkListener private constructor(private val traceId: String) : EventListener() {

    private fun mark(event: String) {
        // put replaces an earlier time for the same event key, so when OkHttp repeats a phase,
        // such as connecting again on another route, only the last time is kept.
        IDataPoolHandleImpl.getTraceData(traceId)?.traceItemList?.put(event, System.currentTimeMillis())
    }

    override fun callStart(call: Call) {
        IDataPoolHandleImpl.getTraceData(traceId)?.let {
            it.url = call.request().url.toString()
            // The host is the bare name, without scheme, port or path.
            it.host = call.request().url.host
            it.requestTime = System.currentTimeMillis()
        }
        mark(OkHttpTraceData.CALL_START)
    }

    override fun dnsStart(call: Call, domainName: String) = mark(OkHttpTraceData.DNS_START)

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) =
        mark(OkHttpTraceData.DNS_END)

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) =
        mark(OkHttpTraceData.CONNECT_START)

    override fun secureConnectStart(call: Call) = mark(OkHttpTraceData.SECURE_CONNECT_START)

    override fun secureConnectEnd(call: Call, handshake: Handshake?) = mark(OkHttpTraceData.SECURE_CONNECT_END)

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) =
        mark(OkHttpTraceData.CONNECT_END)

    override fun requestHeadersStart(call: Call) = mark(OkHttpTraceData.REQUEST_HEADERS_START)

    override fun requestHeadersEnd(call: Call, request: Request) = mark(OkHttpTraceData.REQUEST_HEADERS_END)

    override fun requestBodyStart(call: Call) = mark(OkHttpTraceData.REQUEST_BODY_START)

    override fun requestBodyEnd(call: Call, byteCount: Long) = mark(OkHttpTraceData.REQUEST_BODY_END)

    override fun responseHeadersStart(call: Call) = mark(OkHttpTraceData.RESPONSE_HEADERS_START)

    override fun responseHeadersEnd(call: Call, response: Response) = mark(OkHttpTraceData.RESPONSE_HEADERS_END)

    override fun responseBodyStart(call: Call) = mark(OkHttpTraceData.RESPONSE_BODY_START)

    override fun responseBodyEnd(call: Call, byteCount: Long) = mark(OkHttpTraceData.RESPONSE_BODY_END)

    override fun callEnd(call: Call) = mark(OkHttpTraceData.CALL_END)

    /**
     * A failed call ends its timeline under the same callEnd key as a successful one, so the total
     * time covers both outcomes.
     */
    override fun callFailed(call: Call, ioe: IOException) = mark(OkHttpTraceData.CALL_END)

    companion object {
        private val TRACE_ID = AtomicLong(1)

        @JvmStatic
        fun factory(): EventListener.Factory = EventListener.Factory {
            // Ids start at 1 and are unique within the process; the factory runs once per call, so
            // each call gets its own listener instance.
            NetworkListener(TRACE_ID.getAndIncrement().toString())
        }
    }
}
