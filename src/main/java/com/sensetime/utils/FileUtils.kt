package com.sensetime.utils

import android.content.Context
import android.util.Log
import java.io.File

/**
 * Files of the beauty module. Its native libraries and models are not in the app package: they
 * are downloaded and unpacked into the app's private "libs" folder.
 */
object FileUtils {

    private const val TAG = "SenseTimeFileUtils"
    private const val LIBS_DIR = "libs"
    const val MODEL_NAME = "M_SenseME_Face_Video_7.0.0.model"
    private const val NATIVE_LIB_PREFIX = "libst_mobile"

    @Volatile
    private var libLoaded: Boolean? = null

    private fun libsDir(context: Context): File = context.getDir(LIBS_DIR, Context.MODE_PRIVATE)

    /**
     * Path of the face detection model in the libs folder (it may not have been downloaded yet).
     */
    @JvmStatic
    fun getModelPath(context: Context): String {
        return File(libsDir(context), MODEL_NAME).absolutePath
    }

    /**
     * Loads the beauty module's native library from the libs folder (once per process) and tells
     * whether the beauty module can run: false until the package has been downloaded, or when the
     * library does not load on this device.
     */
    @JvmStatic
    @Synchronized
    fun checkLibSupport(context: Context?): Boolean {
        libLoaded?.let { if (it) return context == null || File(getModelPath(context)).exists() }
        if (context == null) {
            return false
        }
        val libs = libsDir(context).listFiles { file ->
            file.isFile && file.name.startsWith(NATIVE_LIB_PREFIX) && file.name.endsWith(".so")
        }
        if (libs.isNullOrEmpty()) {
            return false
        }
        val loaded = try {
            libs.sortedBy { it.name.length }.forEach { System.load(it.absolutePath) }
            true
        } catch (e: Throwable) {
            Log.e(TAG, "native library not loaded", e)
            false
        }
        libLoaded = loaded
        return loaded && File(getModelPath(context)).exists()
    }
}
