/*
 * Shows everything recorded about one captured HTTP request as a single block of selectable,
 * scrollable text. onCreate reads the "requestId" extra and passes it to buildDetail. buildDetail
 * looks the id up separately in the feed cache and the trace cache of IDataPoolHandleImpl. It
 * writes a request section when a feed record exists and a timing section when a trace record
 * exists. The text is built once, at creation, so a record that arrives later appears only when
 * the page is opened again.
 */
package com.welnotix.android.framework.utils.okhttp.ui

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.utils.okhttp.utils.IDataPoolHandleImpl
import com.welnotix.android.framework.utils.okhttp.utils.NetWorkUtils

/**
 * 单个请求的详情：地址、方法、状态码、请求头/响应头、返回内容与各阶段耗时。
 * 请求由 extra "requestId" 指定，记录已被清除时只显示提示。
 */
class OkHttpRequestDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val requestId = intent.getStringExtra("requestId")
        val textView = TextView(this)
        // This is 12dp in pixels; at density 2.75 it gives 33, because toInt drops the fraction.
        val padding = (12 * resources.displayMetrics.density).toInt()
        textView.setPadding(padding, padding, padding, padding)
        textView.setTextIsSelectable(true)
        textView.text = buildDetail(requestId)
        val scrollView = ScrollView(this)
        scrollView.addView(textView)
        setContentView(scrollView)
    }

    private fun buildDetail(requestId: String?): String {
        if (requestId == null) return "没有找到该请求"
        val feed = IDataPoolHandleImpl.getNetworkFeedCache()[requestId]
        val trace = IDataPoolHandleImpl.getOkHttpTraceCache()[requestId]
        // Either record on its own is enough to show something. The not-found text appears only
        // when both caches miss, or earlier when the extra is absent.
        if (feed == null && trace == null) return "没有找到该请求"
        val builder = StringBuilder()
        if (feed != null) {
            builder.append("URL：").append(feed.url).append('\n')
                .append("方法：").append(feed.method).append('\n')
                .append("状态码：").append(feed.statusCode).append('\n')
                .append("类型：").append(feed.contentType).append('\n')
                .append("大小：").append(feed.size).append("B\n")
                .append("耗时：").append(feed.costTime).append("ms\n\n")
            builder.append("请求头：\n")
            // A null header map skips the entries but keeps the heading. Each pair becomes one
            // "key: value" line.
            feed.requestHeaders?.forEach { (key, value) -> builder.append(key).append(": ").append(value).append('\n') }
            builder.append("\n响应头：\n")
            feed.responseHeaders?.forEach { (key, value) -> builder.append(key).append(": ").append(value).append('\n') }
            // A null body prints as an empty section rather than as text.
            builder.append("\n返回内容：\n").append(feed.body ?: "").append("\n\n")
        }
        if (trace != null) {
            builder.append("耗时明细：\n")
            // buildTraceDurations turns the raw trace items into name and duration pairs, which
            // are listed in the order it returns them.
            NetWorkUtils.buildTraceDurations(trace.traceItemList).forEach { (name, cost) ->
                builder.append(name).append(" : ").append(cost).append("ms\n")
            }
        }
        return builder.toString()
    }
}
