/*
 * Fills each network-feed row with one captured request's URL, status, size, duration, method,
 * content type, request time and request id. It also sets the row background to red for error
 * statuses and to white otherwise.
 */
package com.welnotix.android.framework.utils.okhttp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.welnotix.android.framework.R
import com.welnotix.android.framework.utils.okhttp.data.NetworkFeedData
import com.welnotix.android.framework.utils.okhttp.ui.BaseViewHolder
import com.welnotix.android.sdk.lib.util.TimeUtils
import java.text.DecimalFormat

class NetworkFeedAdapter(private val context: Context) :
    BaseRecycleAdapter<NetworkFeedData>(context, R.layout.item_network_feed) {

    /**
     * Views are looked up before the model check, so a null model returns before anything is
     * written; each text view is set only when the layout provides it.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder?, networkFeedModel: NetworkFeedData?) {
        if (holder == null) {
            return
        }
        val url = holder.getView(R.id.tv_network_feed_url) as TextView?
        val status = holder.getView(R.id.tv_feed_status) as TextView?
        val size = holder.getView(R.id.tv_feed_size) as TextView?
        val costTime = holder.getView(R.id.tv_feed_cost_time) as TextView?
        val method = holder.getView(R.id.tv_feed_method) as TextView?
        val contentType = holder.getView(R.id.tv_feed_content_type) as TextView?
        val llRootLayout = holder.getView<View>(R.id.ll_feed_root_layout)

        if (networkFeedModel == null) {
            return
        }

        if (url != null) {
            url.text = networkFeedModel.url
        }

        // 状态码在400到600之间时背景标红
        val statusCode = networkFeedModel.statusCode
        // The range is inclusive at both ends: 404 and 600 turn red, while 302 and 399 stay white.
        if (statusCode in 400..600) {
            llRootLayout?.setBackgroundResource(R.color.red)
        } else {
            llRootLayout?.setBackgroundResource(R.color.white)
        }

        (holder.getView(R.id.tvRequestTime) as TextView?)?.text =
            "请求时间： ${TimeUtils.formatTime(networkFeedModel.requestTime, TimeUtils.DateFormat.YYYYMMDDHHMMSS)}"

        if (status != null) {
            status.text = "Status: ${networkFeedModel.statusCode}"
        }

        val df = DecimalFormat("#.##")
        // size is scaled by 0.001 and printed with at most two decimals, dropping trailing zeros:
        // 1536 gives "1.54 KB" and 1500 gives "1.5 KB".
        val formatSize = df.format(networkFeedModel.size * 0.001) + " KB"
        if (size != null) {
            size.text = formatSize
        }
        if (costTime != null) {
            // costTime is printed without any conversion, with " ms" appended.
            costTime.text = networkFeedModel.costTime.toString() + " ms"
        }
        if (method != null) {
            method.text = networkFeedModel.method
        }
        if (contentType != null) {
            contentType.text = "ContentType: ${networkFeedModel.contentType}"
        }
        (holder.getView(R.id.tvRequestId) as TextView?)?.text = "requestId: ${networkFeedModel.requestId}"
    }


}
