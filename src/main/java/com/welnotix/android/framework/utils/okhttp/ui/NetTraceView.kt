/*
 * A vertical list of rows, one per entry of a map from host name to elapsed milliseconds, each
 * showing the host and its time. showTraceDetails removes the old rows and inflates a new row for
 * each entry, in the map's iteration order. A row is colored red when NetWorkUtils.isSlowRequest
 * reports the time as slow for that host; otherwise it uses the normal trace color. A separate,
 * lazily created id-to-view cache backs findCachedView.
 */
package com.welnotix.android.framework.utils.okhttp.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.welnotix.android.framework.R
import com.welnotix.android.framework.utils.okhttp.utils.NetWorkUtils

import java.util.HashMap
import java.util.LinkedHashMap

/**
 * 耗时日志对外输出类
 *
 */
class NetTraceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until the first findCachedView call creates it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        orientation = VERTICAL
    }

    private fun addTraceItem(ipHost: String, costTime: Long, isLast: Boolean) {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_trace_view, null, false)

        var tvTraceContent = inflate.findViewById<TextView>(R.id.tv_trace_content)
        // For host "a.b" and 350, the text reads "a.b消耗时间 : 350ms".
        var strBuilder: StringBuffer = StringBuffer().append(ipHost).append("消耗时间").append(" : ").append(costTime).append("ms")

        tvTraceContent.text = strBuilder.toString()
        // An empty host skips the slow-request check and always gets the normal color.
        if (!TextUtils.isEmpty(ipHost)) {
            if (NetWorkUtils.isSlowRequest(context, ipHost, costTime)) {
                tvTraceContent.setTextColor(context.resources.getColor(R.color.red))
            } else {
                tvTraceContent.setTextColor(context.resources.getColor(R.color.trace_normal))
            }
        } else {
            tvTraceContent.setTextColor(context.resources.getColor(R.color.trace_normal))
        }


        addView(inflate)
    }

    /**
     * 显示traceDetailList
     */
    fun showTraceDetails(traceDetailList: LinkedHashMap<String, Long>?) {
        // Rows are removed first, so a null map leaves the view empty and repeated calls do not
        // stack rows.
        removeAllViews()
        if (traceDetailList == null) {
            return
        }
        val keys = traceDetailList.keys

        var index = 0
        for (key in keys) {
            // A key mapped to null makes the non-null assertion on the next call throw.
            val cost = traceDetailList[key]
            val isLast = index == traceDetailList.size - 1
            index++
            addTraceItem(key, cost!!, isLast)
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * The first lookup of an id runs findViewById and stores the result. A stored null counts as a
     * miss, so that id is searched again on the next call. clearViewCache forces fresh lookups for
     * every id.
     */
    fun findCachedView(id: Int): View? {
        var viewCache = viewCache
        if (viewCache == null) {
            viewCache = HashMap()
            this.viewCache = viewCache
        }
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view
    }


}
