/*
 * Binds recorded action entries to rows of the network-debug action item layout, one entry per
 * row, through the base adapter's convert callback.
 */
package com.welnotix.android.framework.utils.okhttp.adapter

import android.content.Context
import android.widget.TextView
import com.welnotix.android.framework.R
import com.welnotix.android.framework.utils.okhttp.data.ActionData
import com.welnotix.android.framework.utils.okhttp.ui.BaseViewHolder
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.TimeUtils

class ActionAdapter(context: Context?) : BaseRecycleAdapter<ActionData>(context, R.layout.item_network_action) {

    /**
     * A null holder or model leaves the row untouched; otherwise the key, the time formatted to
     * the second, and the content serialized to JSON fill the three text views.
     */
    override fun convert(holder: BaseViewHolder?, model: ActionData?) {
        if (holder == null || model == null) {
            return
        }
        (holder.getView(R.id.tvAction) as TextView?)?.text = "action: ${model.key}"
        (holder.getView(R.id.tvTime) as TextView?)?.text =
            "时间: ${TimeUtils.formatTime(model.time, TimeUtils.DateFormat.YYYYMMDDHHMMSS)}"
        (holder.getView(R.id.tvContent) as TextView?)?.text = "content: \n ${JSONUtils.toJson(model.content)}"
    }

}
