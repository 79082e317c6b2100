/*
 * Intercepts calls that carry the current access token, either inside the URL or in an
 * access_token header, and retries them once with a fresh token when the server reports that the
 * token has expired. intercept sends the request, buffers and inspects the body, and on HTTP 401
 * or an expired-token code in the JSON calls getValidAccessToken. That method is synchronized and
 * skips refreshing when the cached token result was updated within the last 30 seconds, so
 * concurrent failures lead to a single refresh. requestNewToken performs the refresh synchronously
 * and stores the result in Cache, and the replacement token key is then read.
 */
package com.welnotix.android.framework.utils.okhttp

import android.os.Build
import android.text.TextUtils

import androidx.annotation.RequiresApi

import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.modules.global.GlobalModule
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils

import java.io.EOFException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

import kotlin.io.use

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.GzipSource

import org.json.JSONObject

/**
 * 统一处理 Token 过期
 */
class TokenRefreshIntercepter : Interceptor {

    val logTag: String = "refreshToken"

    /**
     * 请求最新的 AccessToken
     */
    private fun requestNewToken() {
        // Without a refresh token nothing is requested, and the caller falls through to the
        // current token key.
        val refreshToken = UserUtils.getRefreshToken()

        if (!StringUtils.isEmpty(refreshToken)) {
            val paramsMap = HashMap<String, String>()

            // Location fields are sent only when both the full province and the full address are
            // known; otherwise only the three grant parameters go out.
            if (!TextUtils.isEmpty(GlobalModule.LOCATION_FULL_PROVINCE) &&
                    !TextUtils.isEmpty(GlobalModule.LOCATION_FULL_ADRESS)) {

                paramsMap["grant_type"] = "refresh_token"
                paramsMap["scope"] = "ANDROID"
                paramsMap["refresh_token"] = refreshToken
                paramsMap["lon"] = GlobalModule.LOCATION_LON.toDouble().toString()
                paramsMap["lat"] = GlobalModule.LOCATION_LAT.toDouble().toString()
                paramsMap["country"] = GlobalModule.LOCATION_COUNTRY
                paramsMap["province"] = GlobalModule.LOCATION_FULL_PROVINCE
                paramsMap["city"] = GlobalModule.LOCATION_CITY
                paramsMap["district"] = GlobalModule.LOCATION_DISTRICT
                paramsMap["address"] = GlobalModule.LOCATION_FULL_ADRESS
            } else {
                paramsMap["grant_type"] = "refresh_token"
                paramsMap["scope"] = "ANDROID"
                paramsMap["refresh_token"] = refreshToken
            }

            // execute() blocks the calling interceptor thread until the refresh call finishes; a
            // failed HTTP status is only logged.
            val response = RetrofitManager.getApiService(APIConfig.getUserUrl(), ApiHostService::class.java).refreshToken(paramsMap).call.execute()
            if (response.isSuccessful) {
                val accessTokenResult = response.body()
                // A successful response with a null body is skipped without storing or logging
                // anything.
                if (accessTokenResult != null) {
                    accessTokenResult.update()
                    Cache.setAccessTokenResult(accessTokenResult)
                    LogUtils.info(logTag, "requestToken成功")
                }
            } else {
                LogUtils.info(logTag, "requestToken失败，$response")
            }
        } else {
            LogUtils.info(logTag, "refreshToken为空，" + Thread.currentThread())
        }
    }

    /**
     * 获取最新的 AccessToken
     */
    @Synchronized
    fun getValidAccessToken(): String {
        val last = Cache.getAccessTokenResult()
        val now = System.currentTimeMillis()
        // Example: an updateTime of 12,000 ms and a now of 40,000 ms give 28,000, which is not
        // above 30,000, so no refresh runs; at 43,000 ms the gap is 31,000 and a refresh runs.
        // Because the method is synchronized, a second thread that is waiting on a 401 enters
        // after the first refresh and can take the skip path.
        if (now - last.updateTime > 1000 * 30) {
            requestNewToken()
        } else {
            LogUtils.info(logTag, "本地token已经在30秒内刷新")
        }
        // The key is read after the refresh attempt, whether or not that attempt succeeded.
        return UserUtils.getTokenKey()
    }

    /**
     * 当前 Buffer 是否可以解析为 utf-8 string.
     */
    fun Buffer.isProbablyUtf8(): Boolean {
        try {
            val prefix = Buffer()
            // Only the first 64 bytes are sampled and at most 16 code points are decoded, so a
            // long body costs no more to check than a short one; an empty buffer exits at once and
            // counts as UTF-8.
            val byteCount = size.coerceAtMost(64)
            copyTo(prefix, 0, byteCount)
            for (i in 0 until 16) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                // Control characters other than whitespace, such as tab or newline, mark the body
                // as binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun intercept(chain: Interceptor.Chain): Response {
        val myToken = UserUtils.getTokenKey()
        var request: Request = chain.request()
        val url = request.url.toString()
        val header = request.headers
        // With no stored token there is nothing to replace, so the request passes straight
        // through.
        if (!TextUtils.isEmpty(myToken)) {
            var hasToken = false
            // hasToken and isNewApi decide where the new token is written later, and both can be
            // true.
            if (url.contains(myToken)) {
                LogUtils.info(logTag, "url中包含token:$url")
                hasToken = true
            }
            var isNewApi = false
            if (!TextUtils.isEmpty(header.get("access_token"))) {
                isNewApi = true
            }
            if (hasToken || isNewApi) {
                val response: Response = chain.proceed(request)
                val responseBody: ResponseBody = response.body!!
                val contentLength: Long = responseBody.contentLength()
                val source: BufferedSource = responseBody.source()
                // Requesting Long.MAX_VALUE loads the whole body into the source's buffer. Only
                // clones of that buffer are read, so the response body stays intact for the
                // caller.
                source.request(Long.MAX_VALUE)
                var buffer: Buffer = source.buffer
                if ("gzip".equals(header.get("Content-Encoding"), ignoreCase = true)) {
                    // Decompression works on a clone, so the compressed bytes remain in the
                    // response.
                    GzipSource(buffer.clone()).use { gzippedResponseBody ->
                        buffer = Buffer()
                        buffer.writeAll(gzippedResponseBody)
                    }
                }
                val contentType = responseBody.contentType()
                LogUtils.info(logTag, "contentType：$contentType")
                // Non-text bodies are returned untouched, with no expiry check.
                if (!buffer.isProbablyUtf8()) {
                    LogUtils.info(logTag, "<-- END HTTP  not Utf8")
                    return response
                }
                val charset: Charset = contentType?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
                var bodyString = ""
                // contentLength is -1 when the length is unknown, so such bodies are still read;
                // only an explicit zero skips reading.
                if (contentLength != 0L) {
                    bodyString = buffer.clone().readString(charset)
                }

                var isTokenExpired = false
                if (!TextUtils.isEmpty(bodyString)) {
                    LogUtils.info(logTag, "responseJson：$bodyString")
                    try {
                        // Bodies that are not JSON objects throw and are ignored, and a missing
                        // code yields optInt's 0, which leaves isTokenExpired false.
                        val objectRoot = JSONObject(bodyString)
                        val code = objectRoot.optInt("code")
                        LogUtils.info(logTag, "response：code:$code")
                        isTokenExpired = if (code == ResultCode.ACCESS_TOKEN_EXPIRED.code) {
                            true
                        } else {
                            false
                        }
                    } catch (e: Exception) { }
                }
                // Either an HTTP 401 status or an expired-token code in the body is enough on its
                // own to start a retry.
                if (response.code != ResultCode.ERROR_CODE_401.code && !isTokenExpired) {
                    return response
                }
                LogUtils.error(logTag, "token错误：response返回：$response\n接口返回：$bodyString")
                val newToken = getValidAccessToken()
                if (hasToken) {
                    // Every occurrence of the old token in the URL is replaced.
                    val newUrl = request
                            .url
                            .toString()
                            .replace(myToken, newToken)
                    request = request.newBuilder()
                            .url(newUrl)
                            .build()
                }
                if (isNewApi) {
                    // Removing the header first keeps a single access_token header instead of two.
                    request = request.newBuilder().removeHeader("access_token").addHeader("access_token", newToken).build()
                }
                LogUtils.info(logTag, "替换完成：$request")
            }
        }
        // Reached with the untouched request when no token condition applied, or with the rebuilt
        // request for the single retry; the retry's response is returned as is, without further
        // checks.
        return chain.proceed(request)
    }
}
