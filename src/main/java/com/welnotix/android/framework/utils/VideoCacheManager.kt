package com.welnotix.android.framework.utils

import android.content.Context
import com.danikula.videocache.HttpProxyCacheServer
import com.welnotix.android.framework.ShowConfig
import java.io.File

/**
 * Holds a video caching proxy server whose cache lives in the configured video cache path;
 * initProxyServer builds a new one on each call.
 */
object VideoCacheManager {
    var proxyServer: HttpProxyCacheServer? = null

    private fun buildProxyServer(context: Context): HttpProxyCacheServer {
        val cacheDirPath = ShowConfig.getVideoCachePath()
        // 1024 * 1024 * 1024 bytes caps the cache at 1 GiB.
        return HttpProxyCacheServer.Builder(context).maxCacheSize(1024 * 1024 * 1024)
                .cacheDirectory(File(cacheDirPath)).build()
    }

    fun clearCache() {
        val cacheDirPath = ShowConfig.getVideoCachePath()
        val dir = File(cacheDirPath)
        // Deletes the cache directory and everything under it, without touching proxyServer.
        dir.deleteRecursively()
    }

    fun initProxyServer(context: Context): HttpProxyCacheServer? {
        proxyServer = buildProxyServer(context)
        return proxyServer
    }
}
