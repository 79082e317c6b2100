/*
 * Measures time between named marks. timestamps maps each tag to the last time it was marked, and
 * logBuffer collects every interval message. startSession clears both and starts the first tag;
 * markElapsed then measures from any earlier tag and re-stamps the new one. checkElapsed measures
 * a tag against its own last mark, warns past a limit and then drops the tag.
 */
package com.welnotix.android.framework.utils

import android.widget.Toast
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import java.io.FileWriter
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * 用于方法调用的时间监控
 */
object TimeStatisticsUtils {

    @JvmField
    val startAppTag = "startApp"
    val roomLiveTag = "start_room_live"

    val logTag = "TimeStatisticsUtils"

    @JvmStatic
    fun checkElapsed(tag: String, max: Long, showWarning: Boolean): Long {
        val elapsed = markElapsed(tag, tag)
        if (showWarning && elapsed > max) {
            val msg = "$tag 耗时$elapsed 超过阀值$max  当前统计结果已经写入文件  " +
                    "请通知开发人员检查是否正常"
            showToast(msg)
            appendLog(msg)
            printBuffer()
        }
        // Removing the tag makes the next check or mark of it return 0 and start over.
        timestamps.remove(tag)
        return elapsed
    }

    @JvmStatic
    fun markTime(tag: String) {
        // Measures since this tag's previous mark, then re-stamps it.
        markElapsed(tag, tag)
    }

    var timestamps: MutableMap<String, Long> = mutableMapOf()
    var logBuffer = StringBuilder()

    // 返回两者之间的时间
    @JvmStatic
    fun markElapsed(markTag: String, startTag: String): Long {
        val nowTime = System.currentTimeMillis()
        var elapsed = 0L
        if (timestamps.containsKey(startTag)) {
            elapsed = nowTime.minus(timestamps[startTag]!!)
            val msg = "$startTag -- $markTag 耗时 = $elapsed"
            appendLog(msg)
            LogUtils.debug(logTag, msg)
        }
        timestamps[markTag] = nowTime
        return elapsed
    }

    @JvmStatic
    fun startSession(tag: String) {
        val nowTime = System.currentTimeMillis()
        timestamps.clear()
        logBuffer.clear()
        timestamps[tag] = nowTime
    }

    private fun printBuffer() {
        LogUtils.info(logTag, logBuffer.toString())
    }

    fun appendLog(msg: String) {
        logBuffer.append(msg)
        logBuffer.append("\n")
    }

    /**
     * 显示提示消息
     * @param mesage 消息内容
     */
    fun showToast(mesage: String) {
        if (EnvironmentUtils.Config.isDebugMode()) {
            Toast.makeText(BaseApplication.application, mesage, Toast.LENGTH_LONG).show()
        }
    }

    private fun closeQuietly(fs: FileWriter?) {
        if (fs != null) {
            try {
                fs.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

}
