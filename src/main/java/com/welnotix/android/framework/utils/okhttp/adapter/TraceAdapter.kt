/*
 * Binds each recorded OkHttp trace to a row showing its host, its request time and a NetTraceView
 * filled from NetWorkUtils.buildTraceDurations.
 */
package com.welnotix.android.framework.utils.okhttp.adapter

import android.content.Context
import android.widget.TextView
import com.welnotix.android.framework.R
import com.welnotix.android.framework.utils.okhttp.data.OkHttpTraceData
import com.welnotix.android.framework.utils.okhttp.ui.BaseViewHolder
import com.welnotix.android.framework.utils.okhttp.ui.NetTraceView
import com.welnotix.android.framework.utils.okhttp.utils.NetWorkUtils
import com.welnotix.android.sdk.lib.util.TimeUtils

class TraceAdapter(context: Context?) : BaseRecycleAdapter<OkHttpTraceData>(context, R.layout.item_network_trace) {

    override fun convert(holder: BaseViewHolder?, networkTraceData: OkHttpTraceData?) {
        if (holder == null) {
            return
        }
        // Host and time are written only for a non-null trace; the trace view below is updated
        // either way.
        if (networkTraceData != null) {
            (holder.getView(R.id.tvHost) as TextView?)?.text = networkTraceData.host
            (holder.getView(R.id.tvTime) as TextView?)?.text = "请求时间：${TimeUtils.formatTime(networkTraceData.requestTime, TimeUtils.DateFormat.YYYYMMDDHHMMSS)}"
        }
        val traceView = holder.getView(R.id.ntv_trace_detail_view) as NetTraceView?
        if (traceView != null) {
            // A null trace or a null item list passes null to showTraceDetails, so the view is
            // still called, with no durations, rather than skipped.
            val traceDurations = networkTraceData?.traceItemList
            traceView.showTraceDetails(
                if (traceDurations != null) NetWorkUtils.buildTraceDurations(traceDurations) else null)
        }
    }

}
