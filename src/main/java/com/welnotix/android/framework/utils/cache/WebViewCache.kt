/*
 * Stores downloaded web resources in a DiskLruCache, keyed by the MD5 hex of each URL, with one
 * file per entry. configure stores the context and directory name. openCache lazily opens the
 * cache on the first call of cacheResource, isCached or openStream. closeCache drops it so the
 * next call reopens it, possibly in a new directory. cacheResource streams a download from the
 * shared HTTP client into the entry's file and commits it only when the download succeeds.
 */
package com.welnotix.android.framework.utils.cache

import android.content.Context
import android.os.Environment
import com.bumptech.glide.disklrucache.DiskLruCache
import com.welnotix.android.sdk.lib.http.HttpRequest
import com.welnotix.android.sdk.lib.util.LogUtils
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.Request
import okio.buffer
import okio.sink
import okio.source

/*
* WebView 资源文件缓存类
* */
@Suppress("unused")
object WebViewCache {
    var appContext: Context? = null
    var diskCache: DiskLruCache? = null
    var defaultCacheName = "webview_cache"
    /**
     * 256 MiB, that is 268,435,456 bytes; DiskLruCache evicts the least recently used entries
     * above this size.
     */
    var maxSize = 1024L * 1024 * 256
    var appVersion = 1
    /**
     * One value per key, which is why every entry is read and written at file index 0.
     */
    var valueCount = 1
    var cacheDirName = "webview_cache" // 缓存目录名称

    /**
     * 关闭 WebViewCache
     * */
    @JvmStatic
    fun closeCache() {
        try {
            // Close errors are only printed; the field is nulled regardless, so a later call opens
            // a fresh instance.
            diskCache?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        diskCache = null
    }

    /**
     * 开启 WebViewCache
     * */
    @Synchronized
    private fun openCache(): Boolean {
        // The synchronized check stops concurrent first calls, such as the prefetch coroutine and
        // a WebView request, from opening the cache twice.
        if (diskCache == null) {
            try {
                // Without a prior configure, appContext!! throws, the catch below handles it, and
                // the method returns false.
                val diskCacheDir = getDiskCacheFile(appContext!!, cacheDirName)
                // A null directory leaves diskCache null but still returns true, which is why
                // callers also test diskCache for null.
                diskCacheDir?.let {
                    diskCache = DiskLruCache.open(
                        it,
                        appVersion,
                        valueCount,
                        maxSize
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return true
    }

    /**
     * 配置 WebViewCache
     * @param cacheName 缓存目录名称
     * */
    fun configure(context: Context, cacheName: String = defaultCacheName) {
        appContext = context
        cacheDirName = cacheName
    }

    /**
     * 将资源缓存到指定路径
     * @param  url 资源路径
     * */
    fun cacheResource(url: String) {
        if (!openCache()) {
            return
        }
        if (diskCache == null) {
            return
        }
        // edit returns null while another editor holds the same key, and the resource is then
        // skipped.
        val editor = diskCache!!.edit(hashKey(url)) ?: return
        try {
            val stream = editor.getFile(0).outputStream()
            // Aborting on failure discards the partially written file so no broken entry becomes
            // readable.
            if (downloadTo(url, stream)) {
                editor.commit()
            } else {
                editor.abort()
            }
            diskCache?.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 下载
     * @param url 资源路径
     * @param outputStream 输出流
     * */
    private fun downloadTo(url: String, outputStream: OutputStream): Boolean {
        LogUtils.debug(H5ResourceManager.logTag, "下载文件 $url")
        try {
            val request = Request.Builder().url(url).build()
            val response = HttpRequest.getClient().newCall(request).execute()
            response.use {
            // A non-2xx status returns false; the finally block still closes the output stream.
            if (!response.isSuccessful) return false
            val sink = outputStream.sink().buffer()
            response?.body?.run {
                val source = byteStream()?.source()?.buffer()
                // The whole body is read into memory before being written to the file.
                sink.write(source!!.readByteArray())
                source.timeout().deadline(1, TimeUnit.SECONDS)
                sink.close()
                source.close()
                LogUtils.debug(H5ResourceManager.logTag, "保存成功")
                return true
            }
            }

        } catch (socketTimout: IOException) {
            socketTimout.printStackTrace()
        } finally {
            // Runs on every path, so the entry's output stream is closed whether the download
            // succeeds, fails or throws.
            outputStream.close()
        }
        return false
    }

    /**
     * 获取磁盘缓存文件
     * @param uniqueName 缓存文件名
     * */
    private fun getDiskCacheFile(context: Context, uniqueName: String): File? {
        val dirPath =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                context.externalCacheDir?.path ?: ""
            } else {
                context.cacheDir.path
            }
        if (dirPath.isEmpty()) {
            return null
        }
        return File(dirPath + File.separator + uniqueName)
    }

    /**
     * md5 格式化
     * */
    private fun hashKey(key: String): String {
        // MD5 gives 16 bytes, which become a 32-character hex key. Without MD5, the decimal
        // hashCode is the fallback key.
        return try {
            val mDigest = MessageDigest.getInstance("MD5")
            mDigest.update(key.toByteArray())
            toHex(mDigest.digest())
        } catch (e: NoSuchAlgorithmException) {
            key.hashCode().toString()
        }
    }

    /**
     * 二进制数组转十六进制字符
     * */
    private fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            // Masking with 0xFF turns byte -1 into 255, giving "ff". Byte 10 gives "a", which is
            // padded to "0a" so every byte takes two characters.
            val integer = b.toInt() and 0xFF
            val hex = Integer.toHexString(integer)
            if (hex.length == 1) sb.append('0')
            sb.append(hex)
        }
        return sb.toString()
    }

    /**
     * 判断资源是否已被缓存
     * @param url 资源路径
     * */
    fun isCached(url: String): Boolean {
        if (!openCache()) {
            return false
        }
        // get returns a non-null value only when a committed entry exists for the key.
        return diskCache != null && !diskCache!!.isClosed && diskCache!!.get(hashKey(url))
            ?.let {
                LogUtils.debug(H5ResourceManager.logTag, "文件存在 $url")
                true
            } ?: false
    }

    /**
     * 获取资源文件输入流
     * @param url 资源路径
     * */
    fun openStream(url: String): InputStream? {
        if (!openCache()) {
            return null
        }
        diskCache?.run {
            this.get(hashKey(url))?.let {
                // The returned stream reads the entry's file directly, and the caller must close
                // it.
                return it.getFile(0).inputStream()
            }
        }
        return null
    }
}
