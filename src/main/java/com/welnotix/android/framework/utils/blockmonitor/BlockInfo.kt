/*
 * Carries one main-thread block and turns it into a multi-line report: duration, thread CPU time,
 * start time, CPU samples and the stacks caught during the block. The companion supplies the line
 * separator and the time format, which CpuSampler also uses, so its lines match the rest of the
 * report.
 */
package com.welnotix.android.framework.utils.blockmonitor

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * One reported main-thread block: its times and the stacks sampled during it.
 */
class BlockInfo(
    val realStartTime: Long,
    val realEndTime: Long,
    val threadTimeCost: Long,
    val stacks: List<String>,
    val cpuInfo: String
) {
    override fun toString(): String {
        val sb = StringBuilder()
        // Wall time is derived from the two real times, e.g. start 1000 and end 4200 give "block
        // 3200ms"; the thread time arrives already subtracted.
        sb.append("block ").append(realEndTime - realStartTime).append("ms, thread time ")
            .append(threadTimeCost).append("ms").append(getSeparator())
        sb.append("start ").append(getTimeFormatter().format(realStartTime)).append(getSeparator())
        sb.append("cpu ").append(cpuInfo).append(getSeparator())
        for (stack in stacks) {
            sb.append(stack).append(getSeparator())
        }
        return sb.toString()
    }

    companion object {
        private val TIME_FORMATTER = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)

        @JvmStatic
        fun getSeparator(): String = "\r\n"

        @JvmStatic
        fun getTimeFormatter(): SimpleDateFormat = TIME_FORMATTER
    }
}
