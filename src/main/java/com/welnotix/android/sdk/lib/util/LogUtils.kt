/*
 * Routes the app's logging through the Mars xlog library and lets a remote command fetch log files
 * back. initXlog must run before any file search: it stores folder and the per-process logPath,
 * opens the xlog writer and installs it as Log's implementation, so the level-named wrappers below
 * write through it. uploadLogsByDate later reads those two shared paths to find files whose names
 * contain a date. It reports progress as ImHelper command messages tagged statusReplyCmd and hands
 * each match to uploadLog, which posts the file over HTTP and reports the returned URL.
 */
package com.welnotix.android.sdk.lib.util

import android.content.Context
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.result.UserEditResult
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.okhttp.utils.NetWorkUtils
import com.welnotix.android.framework.utils.report.LOG
import com.welnotix.android.framework.utils.report.LOG_PATH
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.http.HttpRequest
import com.tencent.mars.xlog.Log
import com.tencent.mars.xlog.Xlog
import io.rong.common.SystemUtils
import java.io.File
import kotlin.jvm.JvmStatic

object LogUtils {
    @JvmStatic
    var enabled = false
        @JvmName("updateEnabled") set

    @JvmStatic
    var logTag: String = ""
        @JvmName("updateLogTag") set

    /**
     * Kotlin callers reach the object as LogUtils.instance.
     */
    @JvmStatic
    val instance: LogUtils
        get() = this

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    @JvmStatic
    fun setLogTag(tag: String?) {
        this.logTag = tag ?: ""
    }

    /**
     * Folder passed to initXlog; uploadLogsByDate searches it first.
     */
    var folder = ""

    /**
     * Per-process log directory under filesDir, set by initXlog; searched when folder does not
     * exist.
     */
    var logPath: String? = ""

    @JvmStatic
    fun verbose(tag: String?, message: String?) =
        Log.v(tag, message)

    @JvmStatic
    fun verboseThrowable(tag: String?, message: String?, tr: Throwable?) =
        Log.v(tag, message, tr)

    /**
     * A null message throws at the !! before anything is logged; the same holds for the other
     * *Format wrappers.
     */
    @JvmStatic
    fun verboseFormat(tag: String?, message: String?, vararg params: Any) =
        Log.v(tag, String.format(message!!, *params))

    @JvmStatic
    fun warn(tag: String?, message: String?) =
        Log.w(tag, message)

    @JvmStatic
    fun warnThrowable(tag: String?, message: String?, tr: Throwable?) =
        Log.w(tag, message, tr)

    @JvmStatic
    fun warnFormat(tag: String?, message: String?, vararg params: Any) =
        Log.w(tag, String.format(message!!, *params))

    @JvmStatic
    fun debug(tag: String?, message: String?) =
        Log.d(tag, message)

    @JvmStatic
    fun debugThrowable(tag: String?, message: String?, tr: Throwable?) =
        Log.d(tag, message, tr)

    @JvmStatic
    fun debugFormat(tag: String?, message: String?, vararg params: Any) =
        Log.d(tag, String.format(message!!, *params))

    @JvmStatic
    fun error(tag: String?, message: String?) =
        Log.e(tag, message)

    @JvmStatic
    fun errorThrowable(tag: String?, message: String?, tr: Throwable?) =
        Log.e(tag, message, tr)

    @JvmStatic
    fun errorFormat(tag: String?, message: String?, vararg params: Any) =
        Log.e(tag, String.format(message!!, *params))

    /**
     * Always logs at error level under the fixed tag "error", whatever the caller's context.
     */
    @JvmStatic
    fun logStackTrace(throwable: Throwable) =
        Log.e("error", android.util.Log.getStackTraceString(throwable))

    /**
     * releaseOff defaults to true, so by default nothing reaches xlog and the trace only goes to
     * printStackTrace.
     */
    @JvmStatic
    fun logException(tag: String?, exception: Exception, releaseOff: Boolean = true) =
        if (releaseOff) {
            exception.printStackTrace()
        } else {
            // Builds the message and then one frame per line, e.g. "boom\nA.f(A.kt:3)\n", without
            // the cause chain that getStackTraceString would add.
            val msg = StringBuilder("${exception.message}\n")
            for (element in exception.stackTrace) {
                msg.append("$element\n")
            }
            Log.e(tag, msg.toString())
        }

    @JvmStatic
    fun info(tag: String?, message: String?) =
        Log.i(tag, message)

    /**
     * Formats like debugFormat.
     */
    @JvmStatic
    fun d(tag: String?, message: String?, vararg params: Any?) =
        Log.d(tag, String.format(message ?: "", *params))

    @JvmStatic
    fun logThrowable(tag: String?, throwable: Throwable) =
        Log.e(tag, android.util.Log.getStackTraceString(throwable))

    /**
     * Like logException: with releaseOff the trace only goes to printStackTrace.
     */
    @JvmStatic
    fun printException(tag: String?, throwable: Throwable, releaseOff: Boolean) =
        if (releaseOff) {
            throwable.printStackTrace()
        } else {
            Log.e(tag, android.util.Log.getStackTraceString(throwable))
        }

    @JvmStatic
    fun infoThrowable(tag: String?, message: String?, tr: Throwable?) =
        Log.i(tag, message, tr)

    @JvmStatic
    fun infoFormat(tag: String?, message: String?, vararg params: Any) =
        Log.i(tag, String.format(message!!, *params))

    @JvmStatic
    fun initXlog(xlogFolder: String?, context: Context) {
        folder = xlogFolder ?: ""
        val logPathBase = context.filesDir.toString()
        val processName = SystemUtils.getCurrentProcessName(context)
        // A colon in the process name becomes a dash, so process "app:push" gives
        // "<filesDir>/app-push/log" and each process keeps its own directory.
        logPath = logPathBase + "/" + processName.replace(":", "-") + "/log"
        val xLog = Xlog()
        // Level 0 is used in debug mode and 2 otherwise; logPath and xlogFolder are the two
        // directories, the package name is the name prefix, and a fixed key string follows.
        Xlog.open(true, if (EnvironmentUtils.Config.isDebugMode()) 0 else 2, 0, logPath, xlogFolder, context.packageName, "fe79fbc9ea7bea669d07f2d89be9c302c7391d4446eaa974da216b5bdd1ef0572596904e303fad8320951423db6c2432fed0ffb09a1a9465f74b0e5467c2f580")
        // 5 * 1024 * 1024 = 5,242,880 bytes per file.
        xLog.setMaxFileSize(0, (5 * 1024 * 1024).toLong())
        // 7 * 24 * 60 * 60 = 604,800 seconds, i.e. seven days.
        xLog.setMaxAliveTime(0, (7 * 24 * 60 * 60).toLong())
        // From here on, every Log call made by the wrappers above goes to this xLog.
        Log.setLogImp(xLog)
        Log.setConsoleLogOpen(EnvironmentUtils.Config.isDebugMode())
    }

    @JvmStatic
    fun releaseNoop() = Unit

    @JvmStatic
    fun initNoop() = Unit

    @JvmStatic
    fun setConsoleEnabled(isConsoleEnable: Boolean) = Unit

    @JvmStatic
    fun initWithPackage(xlogFolder: String?, context: Context) {
        // Base "base" and package "app" give "base/app/log".
        val folder = "$xlogFolder/${context.packageName}/log"
        initXlog(folder, context)
    }

    private fun uploadLog(
        logPathString: String,
        groupId: String
    ) {
        // The request runs inside a Runnable given to Manager's executeOnCalculation, not on the
        // caller's stack.
        Manager.getInstance().executeOnCalculation(Runnable {
            val data = HttpRequest.uploadFile(
                APIConfig.getApiUrl() + "/qiniu/upload_pic?access_token=" + UserUtils.getTokenKey() + "&type=13",
                logPathString
            )
            // A null response skips the reply and the report, and any parse failure is only
            // printed, so the caller gets no signal either way.
            data?.let {
                try {
                    val dataJson = StringUtils.streamToString(data.stream)
                    val userEditResult = JSONUtils.fromJson(dataJson, UserEditResult::class.java)
                    // The uploaded file's URL is sent back to the same groupId that asked for it,
                    // then reported as an event.
                    ImHelper.sendCmdMessage(groupId, statusReplyCmd, "本地日志" + logPathString + " 上传路径： " + userEditResult.getmData().pic_url)
                    val url = userEditResult.getmData().pic_url
                    reportEvent(url)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    @JvmStatic
    fun uploadLogsByDate(date: String, id: String) {
        // folder wins whenever it exists; logPath is only searched otherwise, and an empty path
        // means nothing is found.
        val fileFolder: File = if (File(folder).exists()) {
            File(folder)
        } else {
            File(logPath ?: "")
        }
        if (fileFolder.exists()) {
            val paths = ArrayList<String>()
            fileFolder.listFiles()?.forEach {
                it.let {
                    val name = it.name
                    // This is a substring test, so a shorter date string matches more files.
                    if (name.contains(date)) {
                        ImHelper.sendCmdMessage(id, statusReplyCmd, "查找到${it.name} 大小：${NetWorkUtils.formatSize(it.length())}")
                        paths.add(it.absolutePath)
                    }
                }
            }
            // Uploads start only after every match has been announced, one task per file.
            paths.forEach {
                uploadLog(it, id)
            }
        } else {
            // Sent only when neither directory exists; an existing directory with no matching
            // files sends nothing.
            ImHelper.sendCmdMessage(id, statusReplyCmd, "查找到$date 日志不存在...")
            reportEvent("本地日志不存在")
        }
    }

    /**
     * Wraps msg in an EventParam tagged LOG and LOG_PATH and passes it to MemeReporter.
     */
    private fun reportEvent(msg: String) {
        val eventParam = EventParam()
        eventParam.event = LOG
        eventParam.event_type = LOG_PATH
        eventParam.content = msg
        MemeReporter.getInstance().i(eventParam)
    }

    /**
     * Reopens xlog with whatever folder already holds, so it assumes folder was set earlier.
     */
    fun initFromFolder(context: Context) {
        initXlog(folder, context)
    }
}
