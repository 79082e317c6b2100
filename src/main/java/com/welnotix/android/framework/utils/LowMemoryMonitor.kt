/*
 * Watches the app's Java heap on a background HandlerThread once start() has been called, checking
 * every minute. Each check works out heap use as a percentage and compares it with the max and min
 * values from the thresholds. Above max, it raises an ISSUE_LOW_MEMORY notification once per entry
 * into the limited state. On every over-threshold check it also clears Cache and Glide's memory
 * cache on the main thread. Below min, it clears that state and posts the release notification, so
 * readings between min and max keep the previous state. Helpers read CPU usage from top or /proc
 * and process memory figures from /proc/self/status.
 */
package com.welnotix.android.framework.utils

import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.welnotix.android.cloudapi.data.MemoryThresholdData
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.okhttp.utils.NetWorkUtils
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import java.io.BufferedReader
import java.io.Closeable
import java.io.IOException
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicBoolean

object LowMemoryMonitor {
    private val TAG = "LowMemoryMonitor"

    /**
     * Sixty seconds: used both as the delay before the first check and as the gap between later
     * checks.
     */
    private val CHECK_INTERVAL_MS = 60000L

    /**
     * Stays null until start(); the runnable reschedules itself through this handler.
     */
    private var monitorHandler: Handler? = null;

    /**
     * Replaced in start() by PropertiesUtils values; readHeapStatus treats max and min as
     * percentages of the maximum heap.
     */
    var thresholds : MemoryThresholdData = MemoryThresholdData();

    //运行时间
    private var startTimeMillis = System.currentTimeMillis()

    /**
     * The /proc stat files stay open between calls, so later reads seek back to the start instead
     * of reopening.
     */
    private var cpuStatFile: RandomAccessFile? = null

    private var processStatFile: RandomAccessFile? = null

    /**
     * Totals from the previous CPU read; the first call only stores them, and later calls work
     * from the differences.
     */
    private var lastCpuTime: Long? = null

    private var lastAppCpuTime: Long? = null

    /**
     * Set on the first over-max check and cleared on a below-min check, so each notification is
     * sent once per change of state.
     */
    var limited = AtomicBoolean(false); //是否通知状态处于限制中

    var issued = AtomicBoolean(false);

    class HeapStatus {
        var maxMemory: Long = 0 //byte
        var usedMemory: Long = 0 //byte 当前使用内存

        var isOverThreshold = false
        var isAafeRange = true

        override fun toString(): String {
            return "HeapStatus(max=" + NetWorkUtils.formatSize(maxMemory) +
                    ", used=" + NetWorkUtils.formatSize(usedMemory) +
                    ", isOverThreshold=" + isOverThreshold +
                    ", isAafeRange=" + isAafeRange +
                    ")"
        }

    }

    /**
     * readSysStatus fills only vmSizeKb, vmRssKb, threadCount and uptimeSeconds; the other fields
     * stay 0.
     */
    class SysStatus {
        var peakKb: Long = 0//VmPeak 			Peak virtual memory size.                       虚拟内存峰值
        var vmSizeKb:Long = 0 //VmSize			虚拟内存
        var vmRssKb:Long = 0 //VmRSS			物理内存
        var pssKb:Long = 0
        var totalKb:Long = 0
        var threadCount: Int = 0 //线程数量
        var uptimeSeconds: Long = 0//进程运行时间 秒
    }

    private fun readHeapStatus(): HeapStatus {
        var heapStatus = HeapStatus();

        heapStatus.maxMemory = Runtime.getRuntime().maxMemory()
        heapStatus.usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()

        // Example: 96 MB used of a 128 MB max gives 75.0; with max 80 and min 60 that is neither
        // over the threshold nor in the safe range.
        var currentHeapStatus: Float = heapStatus.usedMemory * 100.0f / heapStatus.maxMemory;

        LogUtils.info(TAG,"currentHeapStatus = ${currentHeapStatus}   ${thresholds}")

        // Both comparisons are strict, so a value exactly equal to max or min sets neither flag.
        heapStatus.isOverThreshold = currentHeapStatus > thresholds.max;
        heapStatus.isAafeRange = currentHeapStatus < thresholds.min;

        LogUtils.info(TAG, "heapStatus = ${heapStatus} ");
        return heapStatus;
    }

    //获取占用整个设备的CPU比例
    private fun readCpuUsageFromProc(): Float {
        var cpuUsage = 0.0f
        try {
            var cpuFile = cpuStatFile
            var appFile = processStatFile
            if (cpuFile == null || appFile == null) {
                cpuFile = RandomAccessFile("/proc/stat", "r")
                cpuStatFile = cpuFile
                appFile = RandomAccessFile("/proc/${android.os.Process.myPid()}/stat", "r")
                processStatFile = appFile
            } else {
                // Seeking to 0 lets readLine return the current first line of each file again.
                cpuFile.seek(0L)
                appFile.seek(0L)
            }
            var cpuInfo = cpuFile?.readLine() ?: "";
            var processCpuInfo = appFile?.readLine() ?: "";


            // The first line of /proc/stat is "cpu" followed by two spaces, so splitting on a
            // single space leaves index 1 empty. Indices 2 to 8 are user, nice, system, idle,
            // iowait, irq and softirq ticks.
            val cpuInfoArray = cpuInfo.split(" ".toRegex(), 0).toTypedArray()
            // Indices 13 and 14 of /proc/<pid>/stat are the process's utime and stime ticks. The
            // split assumes the process name holds no spaces.
            val appCpuInfoArray = processCpuInfo.split(" ".toRegex(), 0).toTypedArray()

            //计价整个CPU走过的时间片
            val cpuTime = cpuInfoArray[2].toLong() + cpuInfoArray[3].toLong() + cpuInfoArray[4].toLong() + cpuInfoArray[5].toLong() + cpuInfoArray[6].toLong() + cpuInfoArray[7].toLong() + cpuInfoArray[8].toLong()

            //计算应用走过的时间片
            val appTime = appCpuInfoArray[13].toLong() + appCpuInfoArray[14].toLong()
            if (lastCpuTime == null && lastAppCpuTime == null) {
                lastCpuTime = cpuTime
                lastAppCpuTime = appTime
                return cpuUsage
            }
            // Example: if the app used 50 ticks while the whole device advanced 1000, the result
            // is 5.0 (percent).
            cpuUsage = (appTime - lastAppCpuTime!!) / (cpuTime - lastCpuTime!!).toFloat() * 100.0f
            lastCpuTime = cpuTime
            lastAppCpuTime = appTime
        } catch (exception: Exception) {
            LogUtils.error(TAG, exception.message)
        }
        return cpuUsage
    }

    /**
     * 获取CPU使用率所在列的下标
     */
    private fun findCpuColumnIndex(line: String): Int {
        // Matches top's header row, whose CPU column label contains "CPU", and returns that
        // token's position, or -1 if there is none.
        if (line.contains("CPU")) {
            val ss =line.split("\\s+".toRegex(), 0).toTypedArray()
            for (i in ss.indices) {
                if (ss[i].contains("CPU")) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * 获取CPU使用时间
     */
    private fun readCpuUsage(): Float {
        // API 26 and above use top; older versions read /proc directly.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            readCpuUsageFromTop()
        } else readCpuUsageFromProc()
    }

    /**
     * android 8.0 以上读取
     */
    private fun readCpuUsageFromTop(): Float {
        var process: Process? = null
        try {
            // "-n 1" makes top print one snapshot and exit.
            process = Runtime.getRuntime().exec("top -n 1")
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            var cpuIndex = -1
            var line: String? = null
            while (reader.readLine().also { line = it } != null) {
                line = line?.trim()
                if (TextUtils.isEmpty(line)) {
                    continue
                }

                // A header row only updates cpuIndex; a later header replaces an earlier one.
                val tempIndex = findCpuColumnIndex(line!!)
                if (tempIndex != -1) {
                    cpuIndex = tempIndex
                    continue
                }
                // Process rows start with the PID; only rows read after a header has been seen can
                // be used.
                if (line!!.startsWith(android.os.Process.myPid().toString())) {
                    if (cpuIndex == -1) {
                        continue
                    }
                    //split 1 行
                    val param = line!!.split("\\s+".toRegex(), 0
                    ).toTypedArray()
                    if (param.size <= cpuIndex) {
                        continue
                    }
                    var cpu = param[cpuIndex]
                    if (cpu.endsWith("%")) {
                        cpu = cpu.substring(0, cpu.lastIndexOf("%"))
                    }
                    // top's figure can exceed 100 on multi-core devices; for example, 200% on 8
                    // cores becomes 25.
                    val rate = cpu.toFloat() / Runtime.getRuntime().availableProcessors()
                    return rate
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()

        } finally {
            // The process is destroyed whether parsing succeeded, returned early or failed.
            process?.destroy()
        }
        // 0 means no row matched or an exception occurred.
        return 0f
    }

    /**
     * 获取进程的状态
     */
    @JvmStatic
    fun readSysStatus(): SysStatus? {
        val status = SysStatus()
        val now = System.currentTimeMillis()
        // Counted from startTimeMillis, which start() resets, so this is the time since monitoring
        // began rather than since the process started.
        status.uptimeSeconds = (now - startTimeMillis) / 1000

        var reader: RandomAccessFile? = null
        try {
            var tempStr: String? = ""
            reader = RandomAccessFile("/proc/self/status", "r")

            while ((reader.readLine().also { tempStr = it }) != null) {
                if (TextUtils.isEmpty(tempStr)) {
                    continue
                }
                //VmSize 			虚拟内存
                if (tempStr!!.startsWith("VmSize") && tempStr!!.contains("kB")) {
                    // For "VmSize:   123456 kB", splitting on whitespace gives ["VmSize:",
                    // "123456", "kB"], so arr[1] is the number of kB.
                    val arr = tempStr!!.split("\\s+".toRegex(), 0).toTypedArray()
                    if (arr.isNotEmpty() && arr.size > 1) {
                        status.vmSizeKb = arr[1].toLong()
                    }
                } else if (tempStr!!.startsWith("VmRSS:") && tempStr!!.contains("kB")) {
                    //VmRSS              Resident set size.                              物理内存
                    val arr = tempStr!!.split("\\s+".toRegex(), 0).toTypedArray()
                    if (arr.isNotEmpty() && arr.size > 1) {
                        status.vmRssKb = arr[1].toLong()
                    }
                } else if (tempStr!!.startsWith("Threads:")) {
                    //线程
                    val arr = tempStr!!.split("\\s+".toRegex(), 0).toTypedArray()
                    if (arr.isNotEmpty() && arr.size > 1) {
                        // Thread lines carry no kB unit, so they are parsed without that check.
                        status.threadCount = arr[1].toInt()
                    }
                }
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        } finally {
            closeQuietly(reader)
        }
        // Returns the status even if reading stopped early, with any unread fields left at 0.
        return status
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        // A null argument is ignored, and an IOException from close is swallowed.
        if (closeable != null) {
            try {
                closeable.close()
            } catch (ignored: IOException) {
            }
        }
    }

    private val monitorRunnable: Runnable = object : Runnable {
        override fun run() {
            var status = readHeapStatus();

            if (status != null) {
                // Runs on the monitor thread; UI-facing work is handed to the main thread through
                // Manager.
                if (status.isOverThreshold) {
                    //在限值的阈值内处理
                    if (!limited.get()) {
                        // 第一次的时候通知
                        LogUtils.info(TAG, "通知达到阈值")
                        // Posted only on the change from not limited to limited, so observers get
                        // one true per episode.
                        Manager.getInstance().postToMainThread {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOW_MEMORY, true);
                        }
                    }
                    //设置为再限制区域通知
                    limited.set(true);

                    //监视器中处理低内存 ,释放缓存
                    Manager.getInstance().postToMainThread{
                        // Runs on every over-threshold check, not just the first one, so caches
                        // are cleared once a minute while memory stays high.
                        try {
                            Cache.flushCache()
                            Glide.get(BaseApplication.appContext)?.clearMemory()
                        } catch ( e : Exception) {
                            e.printStackTrace()
                        }
                    }

                } else if (status.isAafeRange) {
                    //安全范围
                    if (limited.get()) {
                        // 从限制区域内到安全区域抛出安全区域的消息
                        LogUtils.info(TAG, "通知解除限制")

                        //通知解除限制
                        Manager.getInstance().postToMainThread{
                            // Sent only when leaving the limited state, which pairs each earlier
                            // true with one false.
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOW_MEMORY, false);
                        }
                    }

                    //重置状态
                    limited.set(false);
                }
            }

            // Rescheduling at the end keeps one check per minute for as long as the handler's
            // thread runs.
            monitorHandler?.postDelayed(this, CHECK_INTERVAL_MS.toLong())
        }
    }

    fun start() {
        // Each call creates its own thread and schedules its own chain of checks.
        val monitorTread = HandlerThread("thread_monitor_low_memory")
        startTimeMillis = System.currentTimeMillis()
        monitorTread.start()
        // Thresholds are loaded here, well before the first check runs a minute later.
        thresholds= PropertiesUtils.getMemoryThresholdData()

        // The looper is available because the thread was started above.
        monitorHandler = Handler(monitorTread.looper!!)
        monitorHandler?.postDelayed(monitorRunnable, CHECK_INTERVAL_MS.toLong())
    }

}
