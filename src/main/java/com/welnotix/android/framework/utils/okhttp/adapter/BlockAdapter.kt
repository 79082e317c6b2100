/*
 * Binds recorded block entries to rows, reusing the action item layout that ActionAdapter also
 * binds.
 */
package com.welnotix.android.framework.utils.okhttp.adapter

import android.content.Context
import android.widget.TextView
import com.welnotix.android.framework.R
import com.welnotix.android.framework.utils.okhttp.data.BlockData
import com.welnotix.android.framework.utils.okhttp.ui.BaseViewHolder
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.TimeUtils

class BlockAdapter(context: Context?) : BaseRecycleAdapter<BlockData>(context, R.layout.item_network_action) {

    /**
     * Skips null holders or models; the occurrence time goes into the tvAction view and the
     * content is shown as JSON, while tvTime is not written.
     */
    override fun convert(holder: BaseViewHolder?, model: BlockData?) {
        if (holder == null || model == null) {
            return
        }
        (holder.getView(R.id.tvAction) as TextView?)?.text =
            "发生时间: ${TimeUtils.formatTime(model.date, TimeUtils.DateFormat.YYYYMMDDHHMMSS)}"
        (holder.getView(R.id.tvContent) as TextView?)?.text = "content: \n ${JSONUtils.toJson(model.content)}"
    }

}
