/*
 * Gathers helpers for the network monitor: clipboard copy, density conversions, span-styled
 * duration and size labels, and trace bookkeeping. formatDuration and formatSize pick a unit by
 * magnitude and shrink the unit characters to half size with RelativeSizeSpan. buildTraceDurations
 * turns a map of event timestamps into per-phase durations through durationBetween, and
 * reportTraces walks the same eight phase names for one request held in IDataPoolHandleImpl.
 * isSlowRequest compares a request's cost against a threshold stored as a string preference.
 */
package com.welnotix.android.framework.utils.okhttp.utils

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Proxy
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.widget.Toast
import com.welnotix.android.framework.R
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.okhttp.data.OkHttpTraceData
import java.util.LinkedHashMap

object NetWorkUtils {
    /**
     * Unit chain used by formatDuration; a day works out to 86,400,000 ms.
     */
    const val MILLIS_PER_SECOND = 1000L

    const val MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60

    const val MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60

    const val MILLIS_PER_DAY = MILLIS_PER_HOUR * 24

    /**
     * Null or empty content is ignored. Otherwise the text goes on the clipboard with an empty
     * label, and a short toast confirms it.
     */
    @JvmStatic
    fun copyToClipboard(context: Context, content: String?) {
        if (!TextUtils.isEmpty(content)) {
            val clipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("", content)
            clipboardManager?.let {
                clipboardManager.setPrimaryClip(clipData)
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Rounds half up for non-negative input: 14sp at scaledDensity 2.75 is 38.5, plus 0.5 gives
     * 39.
     */
    fun spToPx(context: Context, spValue: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }

    /**
     * Uses the same rounding with density: 10dp at 2.625 is 26.25, plus 0.5 truncates to 26.
     */
    @JvmStatic
    fun dpToPx(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Picks the unit by magnitude. Under 100 s it shows whole seconds, under 100 min minutes and
     * seconds, under 100 h hours and minutes, and otherwise days and hours. The lower unit is the
     * remainder of the higher one, so 400,000,000 ms gives 4 days and 15 hours.
     */
    @JvmStatic
    fun formatDuration(context: Context, time: Long): SpannableString {
        val sizeSpan = RelativeSizeSpan(0.5f)
        return when {
            // Zero shows the default resource text with its last character shrunk.
            time == 0L -> SpannableString(context.getString(R.string.network_summary_total_time_default)).also {
                it.setSpan(sizeSpan, it.length - 1, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Seconds truncate, so 45,900 ms shows 45.
            time < 100000L -> SpannableString(
                context.getString(
                    R.string.network_summary_total_time_second,
                    time / MILLIS_PER_SECOND
                )
            ).also {
                it.setSpan(sizeSpan, it.length - 1, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            time < 6000000L -> context.getString(
                R.string.network_summary_total_time_minute,
                time / MILLIS_PER_MINUTE,
                time % MILLIS_PER_MINUTE / MILLIS_PER_SECOND
            ).let {
                // Fresh span objects are needed because setting one span instance twice on a
                // Spannable moves it rather than adding a second. For 125,000 ms the minute count
                // is "2", so the character at index 1 and the last character are shrunk.
                SpannableString(it).apply {
                    setSpan(
                        RelativeSizeSpan(0.5f), (time / MILLIS_PER_MINUTE).toString().length,
                        (time / MILLIS_PER_MINUTE).toString().length + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(RelativeSizeSpan(0.5f), length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            time < 360000000L -> context.getString(
                R.string.network_summary_total_time_hour, time / MILLIS_PER_HOUR,
                time % MILLIS_PER_HOUR / MILLIS_PER_MINUTE
            ).let {
                SpannableString(it).apply {
                    // Shrinks the two characters right after the hour digits.
                    setSpan(
                        RelativeSizeSpan(0.5f), (time / MILLIS_PER_HOUR).toString().length,
                        (time / MILLIS_PER_HOUR).toString().length + 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(RelativeSizeSpan(0.5f), length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            else -> context.getString(
                R.string.network_summary_total_time_day, time / MILLIS_PER_DAY,
                time % MILLIS_PER_DAY / MILLIS_PER_HOUR
            ).let {
                SpannableString(it).apply {
                    setSpan(
                        RelativeSizeSpan(0.5f), (time / MILLIS_PER_DAY).toString().length,
                        (time / MILLIS_PER_DAY).toString().length + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // In the day label the last two characters are shrunk instead of one.
                    setSpan(RelativeSizeSpan(0.5f), length - 2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    /**
     * Returns end minus start when both event names are present, else 0; start 100 and end 350
     * give 250.
     */
    @JvmStatic
    fun durationBetween(eventsTimeMap: Map<String, Long>, startName: String?, endName: String?): Long {
        return if (eventsTimeMap.containsKey(startName) && eventsTimeMap.containsKey(endName)) {
            eventsTimeMap[endName]!! - eventsTimeMap[startName]!!
        } else 0
    }

    /**
     * LinkedHashMap keeps insertion order, so phases come out as total, DNS, secure connect,
     * connect, request headers, request body, response headers, response body. A phase missing
     * either timestamp maps to 0.
     */
    fun buildTraceDurations(eventsTimeMap: Map<String, Long>): LinkedHashMap<String, Long> {
        val traceDurations = LinkedHashMap<String, Long>()
        traceDurations[OkHttpTraceData.TRACE_NAME_TOTAL] = durationBetween(
            eventsTimeMap,
            OkHttpTraceData.CALL_START, OkHttpTraceData.CALL_END
        )
        traceDurations[OkHttpTraceData.TRACE_NAME_DNS] = durationBetween(
            eventsTimeMap,
            OkHttpTraceData.DNS_START, OkHttpTraceData.DNS_END
        )
        traceDurations[OkHttpTraceData.TRACE_NAME_SECURE_CONNECT] = durationBetween(
            eventsTimeMap,
            OkHttpTraceData.SECURE_CONNECT_START, OkHttpTraceData.SECURE_CONNECT_END
        )
        traceDurations[OkHttpTraceData.TRACE_NAME_CONNECT] = durationBetween(
            eventsTimeMap,
            OkHttpTraceData.CONNECT_START, OkHttpTraceData.CONNECT_END
        )
        traceDurations[OkHttpTraceData.TRACE_NAME_REQUEST_HEADERS] = durationBetween(
            eventsTimeMap,
            OkHttpTraceData.REQUEST_HEADERS_START, OkHttpTraceData.REQUEST_HEADERS_END
        )
        traceDurations[OkHttpTraceData.TRACE_NAME_REQUEST_BODY] = durationBetween(
            eventsTimeMap,
            OkHttpTraceData.REQUEST_BODY_START, OkHttpTraceData.REQUEST_BODY_END
        )
        traceDurations[OkHttpTraceData.TRACE_NAME_RESPONSE_HEADERS] = durationBetween(
            eventsTimeMap,
            OkHttpTraceData.RESPONSE_HEADERS_START, OkHttpTraceData.RESPONSE_HEADERS_END
        )
        traceDurations[OkHttpTraceData.TRACE_NAME_RESPONSE_BODY] = durationBetween(
            eventsTimeMap,
            OkHttpTraceData.RESPONSE_BODY_START, OkHttpTraceData.RESPONSE_BODY_END
        )
        return traceDurations
    }

    /**
     * Units step by 1024 using integer arithmetic. Bytes and KB truncate, MB and GB show two
     * decimals built from hundredths, and the unit letters are shrunk to half size.
     */
    @JvmStatic
    fun formatSize(size: Long): SpannableString {
        val sizeSpan = RelativeSizeSpan(0.5f)
        return when {
            size < 1024 -> SpannableString(size.toString() + "B").apply {
                setSpan(sizeSpan, length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            size / 1024 < 1024 -> SpannableString((size / 1024).toString() + "KB").apply {
                setSpan(sizeSpan, length - 2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // size/1024*100/1024 counts hundredths of a MB. For example, 1,572,864 bytes gives
            // 1536 KB, then 150, printed as 1.50. padStart turns a remainder such as 5 into 05.
            size / 1024 / 1024 < 1024 -> SpannableString((((size / 1024 * 100 / 1024) / 100).toString() + "." + ((size / 1024 * 100 / 1024) % 100).toString().padStart(2, '0')) + "MB").apply {
                setSpan(sizeSpan, length - 2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            else -> SpannableString((((size / 1024 / 1024 * 100 / 1024) / 100).toString() + "." + ((size / 1024 / 1024 * 100 / 1024) % 100).toString().padStart(2, '0')) + "GB").apply {
                setSpan(sizeSpan, length - 2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Reads the preference as a string defaulting to "0"; text that is not an integer is logged
     * and treated as 0.
     */
    private fun getPrefInt(context: Context, key: String): Int {
        return try {
            Preferences.getString(key, "0").toInt()

        } catch (e: NumberFormatException) {
            e.printStackTrace()
            0
        }
    }

    /**
     * A threshold of 0 or less disables the check. With a stored "500", a cost of 620 is slow and
     * 500 is not, and a null cost is never slow.
     */
    @JvmStatic
    fun isSlowRequest(context: Context, key: String, costTime: Long?): Boolean {
        val prefInt = getPrefInt(context, key)
        return prefInt > 0 && costTime != null && costTime > prefInt
    }

    private fun sendTrace(key: String, url: String?, traceItemList: Map<String, Long>?) {
    }

    /**
     * Null or empty ids return early. getTraceData creates and stores an empty trace entry when
     * the id is unknown, so this call can add to the pool. The url and traceItemList are then
     * passed for each phase in the same order as buildTraceDurations.
     */
    @JvmStatic
    fun reportTraces(requestId: String?) {
        if (requestId == null || requestId.isEmpty()) {
            return
        }
        val okHttpTraceData =
            IDataPoolHandleImpl.getTraceData(requestId)
        val traceItemList =
            okHttpTraceData?.traceItemList
        val url =
            okHttpTraceData?.url
        sendTrace(
            OkHttpTraceData.TRACE_NAME_TOTAL,
            url,
            traceItemList
        )
        sendTrace(
            OkHttpTraceData.TRACE_NAME_DNS,
            url,
            traceItemList
        )
        sendTrace(
            OkHttpTraceData.TRACE_NAME_SECURE_CONNECT,
            url,
            traceItemList
        )
        sendTrace(
            OkHttpTraceData.TRACE_NAME_CONNECT,
            url,
            traceItemList
        )
        sendTrace(
            OkHttpTraceData.TRACE_NAME_REQUEST_HEADERS,
            url,
            traceItemList
        )
        sendTrace(
            OkHttpTraceData.TRACE_NAME_REQUEST_BODY,
            url,
            traceItemList
        )
        sendTrace(
            OkHttpTraceData.TRACE_NAME_RESPONSE_HEADERS,
            url,
            traceItemList
        )
        sendTrace(
            OkHttpTraceData.TRACE_NAME_RESPONSE_BODY,
            url,
            traceItemList
        )
    }

    /**
     * Returns whether system-level http proxy is set.
     */
    @SuppressLint("ObsoleteSdkInt")
    fun hasProxy(context: Context?): Boolean {
        val host: String?
        val port: Int
        // From Ice Cream Sandwich on, the proxy comes from the JVM system properties, and a
        // missing port property becomes -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            host = System.getProperty("http.proxyHost")
            port = (System.getProperty("http.proxyPort") ?: "-1").toInt()
        } else {
            host = Proxy.getHost(context)
            port = Proxy.getPort(context)
        }
        // True only when a host is set and the port is not -1.
        return !(TextUtils.isEmpty(host) || port == -1)
    }
}
