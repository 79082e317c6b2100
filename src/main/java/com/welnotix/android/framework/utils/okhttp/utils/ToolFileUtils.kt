package com.welnotix.android.framework.utils.okhttp.utils

import java.io.File

/**
 * File helpers for the tools process (log and apk files).
 */
object ToolFileUtils {

    /**
     * Makes sure dir exists as a directory; a plain file in its place is deleted first.
     */
    @JvmStatic
    fun prepareDirectory(dir: File): Boolean {
        if (dir.isFile) {
            dir.delete()
        }
        return dir.isDirectory || dir.mkdirs()
    }

    /**
     * Copies src to dest, replacing dest. Returns false when src is missing or the copy fails.
     */
    @JvmStatic
    fun copyFile(src: File, dest: File): Boolean {
        if (!src.isFile) {
            return false
        }
        return try {
            dest.parentFile?.let { prepareDirectory(it) }
            src.copyTo(dest, overwrite = true)
            true
        } catch (e: Exception) {
            false
        }
    }
}
