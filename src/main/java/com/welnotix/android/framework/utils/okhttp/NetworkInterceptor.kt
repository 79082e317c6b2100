/*
 * While recording is on, gives each request a number and fills the feed record from
 * IDataPoolHandleImpl in two steps. Request data is filled before proceeding and response data
 * after, and the record is then stored back under the same id. When recording is off the request
 * passes straight through and takes no id.
 */
package com.welnotix.android.framework.utils.okhttp

import com.welnotix.android.framework.utils.okhttp.utils.IDataPoolHandleImpl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.atomic.AtomicInteger

/**
 * Records every request for the network debug pages while recording is enabled: url, method,
 * status, content type, size and time taken. The response body is not read.
 */
class NetworkInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!IDataPoolHandleImpl.enabled) {
            return chain.proceed(request)
        }
        // Ids start at 1 and rise across all interceptor instances, because the counter lives in
        // the companion.
        val requestId = REQUEST_ID.getAndIncrement().toString()
        val start = System.currentTimeMillis()
        val feed = IDataPoolHandleImpl.getFeed(requestId)
        feed?.let {
            it.url = request.url.toString()
            it.method = request.method
            it.requestTime = start
            it.requestHeaders = request.headers.toMap()
        }
        // If proceed throws, the exception propagates and the partly filled feed is not stored
        // back.
        val response = chain.proceed(request)
        feed?.let {
            it.statusCode = response.code
            it.contentType = response.header("Content-Type") ?: ""
            // contentLength is -1 when the size is unknown, e.g. for chunked responses, and
            // coerceAtLeast turns that into 0.
            it.size = response.body?.contentLength()?.coerceAtLeast(0) ?: 0
            it.costTime = System.currentTimeMillis() - start
            it.responseHeaders = response.headers.toMap()
            IDataPoolHandleImpl.putFeed(requestId, it)
        }
        return response
    }

    companion object {
        private val REQUEST_ID = AtomicInteger(1)
    }
}
