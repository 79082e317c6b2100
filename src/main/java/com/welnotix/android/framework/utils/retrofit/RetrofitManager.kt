/*
 * Caches one Retrofit per base URL and one service proxy per base URL and interface. It also
 * groups RetrofitRequest objects under string tags so a caller can cancel a whole group at once.
 * getApiService goes through getRetrofit, which fixes the URL and builds a client with the custom
 * call adapter and converters. A separate thread pool backs a shared coroutine scope.
 */
package com.welnotix.android.framework.utils.retrofit

import android.text.TextUtils
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.http.HttpRequest
import com.welnotix.android.sdk.lib.request.BaseResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object RetrofitManager {

    /**
     * 支持多BaseUrl
     */
    private val mBaseUrlMap: MutableMap<String, Retrofit> = mutableMapOf()

    private val mRetrofitApiMap: MutableMap<String, Any> = mutableMapOf()

    private val mRequestManageMap: ConcurrentHashMap<String, CopyOnWriteArrayList<RetrofitRequest<out BaseResult>>> = ConcurrentHashMap()

    @JvmStatic
    fun <T> getApiService(baseUrl: String, service: Class<T>): T {
        val retrofit = getRetrofit(baseUrl)
        // The key is the base URL followed by the fully qualified class name.
        val requestKey = baseUrl + service.name
        // On a cache miss, create builds the proxy and apply stores it. The key uses the raw
        // baseUrl, so "x" and "x/" cache separate proxies that share one Retrofit.
        return mRetrofitApiMap[requestKey] as? T ?: retrofit.create(service)!!.apply {
            mRetrofitApiMap[requestKey] = this
        }
    }

    private val CPU_COUNT = Runtime.getRuntime().availableProcessors()

    /**
     * On 4 CPUs this gives max(2, min(3, 8)) = 3. On 1 CPU it gives 2, and it stays at 8 from 9
     * CPUs up.
     */
    private val CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 8))

    /**
     * On 4 CPUs this gives 9.
     */
    private val MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1

    private fun getRetrofit(baseUrl: String): Retrofit {
        if (TextUtils.isEmpty(baseUrl)) throw Exception("BaseUrl不能为空")
        // Retrofit needs a base URL ending in "/", so one is added; "x" and "x/" therefore map to
        // the same cached instance.
        val url = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        return mBaseUrlMap[url] ?: buildRetrofit(url).apply { mBaseUrlMap[url] = this }
    }

    private fun buildRetrofit(baseUrl: String): Retrofit {
        return Retrofit.Builder().client(HttpRequest.getClient())
            .baseUrl(baseUrl)
            .callbackExecutor(Manager.getInstance().ioPool.executor)
            .addCallAdapterFactory(RetrofitRequestCallFactory.create())
            .addConverterFactory(StringConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val retrofitThreadPool = ThreadPoolExecutor(
        CORE_POOL_SIZE,
        MAXIMUM_POOL_SIZE,
        30, TimeUnit.SECONDS,
        LinkedBlockingDeque<Runnable>(),
        ThreadPoolExecutor.DiscardOldestPolicy(),
    )

    lateinit var scope: CoroutineScope

    init {
        // Coroutines launched in this scope run on retrofitThreadPool.
        scope = CoroutineScope(retrofitThreadPool.asCoroutineDispatcher())
    }


    fun <T: BaseResult> addRequestWithTag(tag: String, request: RetrofitRequest<T>): RetrofitRequest<T> {
        // getOrPut creates the list the first time a tag is seen, so later requests are added to
        // the same list.
        val list = mRequestManageMap.getOrPut(tag) { CopyOnWriteArrayList() };
        list.add(request);
        mRequestManageMap[tag] = list
        return request
    }

    fun cancelWithTag(tag: String) {
        val list = mRequestManageMap[tag]
        // Each request under the tag is cancelled, and then the list is emptied but kept in the
        // map; unregister also removes the key.
        list?.forEach {
            it.cancelAction();
        }
        list?.clear()
    }

    fun <T : BaseResult> removeRequestWithTag(tag: String, request: RetrofitRequest<T>) {
        mRequestManageMap[tag]?.remove(request)
    }

    fun unregister(tag: String) {
        cancelWithTag(tag)
        mRequestManageMap.remove(tag)
    }

    fun <T: BaseResult> with(call: Call<T>): RetrofitRequest<T> {
                return RetrofitRequest<T>().with(call);
    }

}
