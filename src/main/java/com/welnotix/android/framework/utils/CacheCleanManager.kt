/*
 * Measures and clears the app's cache. getTotalCacheSize sums getFolderSize over the internal
 * cache dir, and over the external cache dir only when external storage is MEDIA_MOUNTED, then
 * turns the byte count into text with formatSize. clearAllCache walks the same two directories
 * with deleteRecursive. The object keeps no state, so the calls may come in any order.
 */
package com.welnotix.android.framework.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

object CacheCleanManager {

    /**
     * Deletes depth-first, children before their parent, because File.delete removes only an empty
     * directory. The directory passed in is removed too, not just its contents. A null list()
     * result counts as no children.
     */
    private fun deleteRecursive(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list() ?: emptyArray<String>()
            for (i in children.indices) {
                val isSuccess = deleteRecursive(File(dir, children[i]))
                if (!isSuccess) {
                    return false
                }
            }
        }
        dir?.delete()
        return true
    }

    /**
     * 清除缓存
     */
    fun clearAllCache(context: Context) {
        //清除内部缓存 /data/data/package
        deleteRecursive(context.cacheDir)
        //清除外部缓存 /storage/sdcard/Android/data/package
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            deleteRecursive(context.externalCacheDir)
        }
    }

    fun getFolderSize(file: File?): Long {
        var size: Long = 0
        if (file == null) {
            return 0
        }
        try {
            // listFiles returns null for a plain file or an unreadable directory, so a file passed
            // in directly counts as 0, not as its length.
            val fileList = file.listFiles() ?: return 0

            for (i in fileList.indices) {
                size += if (fileList[i].isDirectory) {
                    getFolderSize(fileList[i])
                } else {
                    fileList[i].length()
                }
            }
        } catch (e: Exception) {
            // On failure, the bytes summed before the exception are still returned.
            e.printStackTrace()
        }
        return size
    }

    /**
     * Divides by 1024 until the value is below 1024 in the next unit, then rounds half-up to two
     * places. For example, 1536.0 gives 1.5 kilobytes, printed as "1.50K". Anything under 1024
     * bytes prints "0K".
     */
    fun formatSize(size: Double): String {
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "0K"
        }

        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            val result1 = BigDecimal(kiloByte.toString())
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "K"
        }

        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val result2 = BigDecimal(megaByte.toString())
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "M"
        }

        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            val result3 = BigDecimal(gigaByte.toString())
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB"
        }
        val result4 = BigDecimal(teraBytes)
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB"
    }

    /**
     * 获取缓存大小
     */
    fun getTotalCacheSize(context: Context): String {
        var cacheSize = getFolderSize(context.cacheDir)
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }
        return formatSize(cacheSize.toDouble())
    }

}
