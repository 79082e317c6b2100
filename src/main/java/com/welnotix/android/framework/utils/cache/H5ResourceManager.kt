/*
 * Decides which web resources go through the WebViewCache disk cache and serves them from it.
 * getCacheList fetches a resource list from the backend, then downloads each missing file into the
 * cache inside a coroutine. openCachedResource returns a cached stream for matching static URLs
 * and downloads the file on a miss. Before each cache use, initCache points WebViewCache at the
 * application context. populateHosts fills hostList with environment-specific host names.
 */
package com.welnotix.android.framework.utils.cache

import android.content.Context
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.H5ResourceResult
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.H5StaticFileService
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import java.io.InputStream
import java.net.URI
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/*
* H5 资源管理类
* */
object H5ResourceManager {
    private val baseUrl = "https://app.stream.example/2339/h5/"
    val logTag = "X5WebViewClient"
    val prefetchFileName = "prefetch-static-files.json"

    /**
     * prefetch-static-files.json 文件地址
     * */
    val prefetchFilePath = "_next/static/$prefetchFileName?"

    /**
     * resourceList 中的资源路径前缀
     * */
    var nextBaseUrl = baseUrl + "_next/"

    /**
     *  web 资源可能存在的 host，包含：静态资源、图片
     * */
    var hostList: MutableList<String> = arrayListOf()

    /**
     * 从后台获取资源缓存列表
     * */
    @JvmStatic
    fun getCacheList() {
        // The whole prefetch is skipped when the property-based switch is off.
        if (!PropertiesUtils.isWebviewCache()) return
        val service = RetrofitManager.getApiService(baseUrl, H5StaticFileService::class.java)
        val call = service.getResourceList()
        call.enqueue(object : RequestCallback<H5ResourceResult> {
            override fun onRequestSuccess(data: H5ResourceResult?) {
                data?.let {
                    // GlobalScope with no dispatcher runs on Dispatchers.Default, so the blocking
                    // downloads leave the callback thread and outlive any screen.
                    GlobalScope.launch {
                        it.files?.forEach { resource ->
                            val fullUrl = it.cdnUrl + resource
                            // Sets the context before each cache check, since isCached and
                            // cacheResource open the cache lazily using that context.
                            initCache()
                            // Each full URL is cdnUrl with the listed path appended as plain text,
                            // so cdnUrl needs its own trailing separator.
                            if (!WebViewCache.isCached(fullUrl)) {
                                WebViewCache.cacheResource(fullUrl)
                            }
                        }
                    }
                }
            }
            // Failures are ignored, with no retry; the cache fills only on demand through
            // openCachedResource.
            override fun onRequestFailure(data: H5ResourceResult?) {}
        })
    }
    @JvmStatic
    fun initCacheWithContext(context: Context) {
        WebViewCache.configure(context)
    }

    /**
     * 初始化 WebViewCache 缓存配置
     * */
    private fun initCache() {
        WebViewCache.configure(BaseApplication.appContext)
    }

    /**
     * 初始化 hostList
     * */
    fun populateHosts() {
        // Environment 3 gives the "grey-" prefix and 0 gives "test-", so in environment 0 the
        // first host is "test-app.stream.example".
        val prefix = when (APIConfig.getEnvironment()) {
            3 -> "grey-"
            0 -> "test-"
            else -> ""
        }
        // Hosts are appended without clearing the list, so every call adds four more entries.
        hostList.add("${prefix}app.stream.example")
        hostList.add("${prefix}lib.stream.example")
        hostList.add("${prefix}img.stream.example")
        hostList.add("${prefix}img-photo.stream.example")

    }

    /**
     * 重新配置 WebViewCache  缓存
     * */
    fun resetCache(context: Context) {
        // Closing first nulls the cache, so the next openCache reopens it under the new context.
        WebViewCache.closeCache()
        WebViewCache.configure(context)
    }

    /**
     * 根据资源地址获取资源
     * @param url 资源真是地址
     * */
    fun openCachedResource(url: String): InputStream? {
        // Non-matching URLs return null, leaving the request to its normal loading path.
        if (isCacheableUrl(url)) {
            initCache()
            val cached = WebViewCache.openStream(url)
            if (cached != null) return cached
            // On a miss the file is downloaded synchronously on the calling thread, then reopened;
            // if the download fails, openStream returns null.
            WebViewCache.cacheResource(url)
            return WebViewCache.openStream(url)
        }
        return null
    }

    /**
     * 判断资源是否是可用缓存的静态资源
     * @param url 资源地址
     * */
    private fun isCacheableUrl(url: String): Boolean {
        // The URI constructor throws URISyntaxException on malformed input, and it is not caught
        // here.
        val cacheable = URI(url)
        val path = cacheable.path ?: return false
        val host = cacheable.host ?: return false
        // Hosts match by suffix, so "test-img.stream.example" passes. Only the path is checked, so
        // a query string does not affect the extension test.
        return (host.endsWith("app.stream.example")
                || host.endsWith("lib.stream.example")
                || host.endsWith("img.stream.example")
                || host.endsWith("img-photo.stream.example")
                ) && (path.endsWith(".js")
                || path.endsWith(".css")
                || path.endsWith(".jpg")
                || path.endsWith(".avatar"))
    }

    /**
     * 获取资源mimeType
     * @param url 资源地址
     * */
    fun getMimeType(url: String): String {
        val path = URI(url).path
        return when {
            path.endsWith(".js") -> "text/javascript"
            path.endsWith(".css") -> "text/css"
            // Any other extension falls through to "text".
            path.endsWith(".jpg") || path.endsWith(".avatar") || path.endsWith(".png") -> "image/jpeg"
            else -> "text"
        }
    }
}
