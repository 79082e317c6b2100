/*
 * Lists recharge tiers for paid chat. Each row shows the recharge count, a price, the daily chat
 * limits, and a highlight when the tier is marked as supported. Tapping a row passes that row's
 * price to one shared ImPayDialog and shows it.
 */
package com.welnotix.android.activity.im.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.activity.im.dialog.ImPayDialog
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.result.ChatDayCountResult
import com.welnotix.android.helper.PayManager
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

class ImPayChatAdapter : BaseRecyclerViewAdapter() {

    var mData: MutableList<ChatDayCountResult.LimitInfosBean> = mutableListOf()

    /**
     * Created lazily on the first tap, using that row's context, and reused for every later tap.
     */
    var dialog: ImPayDialog? = null
    override fun getAdapterItemCount(): Int {
        return mData.size
    }

    override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val data = mData[position]
        val holder = viewHolder as ImPayChatViewHolder

        holder.itemView.findViewById<DinNumTextView>(R.id.tvLemonCount).text = StringUtils.formatCount(data.recharge.toLong())
        // Both colors and the badge are set on each branch, because recycled rows would otherwise
        // keep the previous tier's highlight.
        if (data.isSupport) {
            holder.itemView.findViewById<DinNumTextView>(R.id.tvLemonCount).setTextColor(Color.parseColor("#FF4C97"))
            holder.itemView.findViewById<TextView>(R.id.tvLemon).setTextColor(Color.parseColor("#FF4C97"))
            holder.itemView.findViewById<RoundTextView>(R.id.tvSupport).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<DinNumTextView>(R.id.tvLemonCount).setTextColor(Color.parseColor("#333330"))
            holder.itemView.findViewById<TextView>(R.id.tvLemon).setTextColor(Color.parseColor("#333330"))
            holder.itemView.findViewById<RoundTextView>(R.id.tvSupport).visibility = View.GONE
        }

        // The price is the recharge amount divided by PayManager.defaultPayValue. For example, a
        // recharge of 600 with a value of 10 shows "¥60". The same payNum is captured by this
        // row's click listener.
        val payNum = data.recharge / PayManager.defaultPayValue
        holder.itemView.findViewById<RoundTextView>(R.id.tvPayNum).text = "¥$payNum"
        // Concrete limits are shown only when both limits are positive. If either is zero or
        // negative, as in a new-user limit of 5 with a message limit of 0, the row shows the
        // unlimited text.
        if (data.getDay_new_limit() > 0 && data.day_msg_limit > 0) {
            holder.itemView.findViewById<TextView>(R.id.tvHint).text = "每日上限${data.getDay_new_limit()}个新用户&主播\n" +
                    "每个用户最多${data.day_msg_limit}条信息"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvHint).text = "每日私聊人数无上限\n" +
                    "单个用户私聊条数无上限"
        }
        holder.itemView.setOnClickListener {
            if (dialog == null) {
                dialog = ImPayDialog(holder.itemView.context)
            }
            // setPayNum runs before every show, so the reused dialog shows the price of the row
            // just tapped and not of an earlier one.
            dialog?.setPayNum(payNum)
            dialog?.show()
        }
    }

    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return ImPayChatViewHolder(
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_im_pay_chat, parent, false)
        )
    }

    inner class ImPayChatViewHolder (itemView: View) :RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Replaces all contents with a copy of the given list and redraws every row.
     */
    fun setData(data: MutableList<ChatDayCountResult.LimitInfosBean>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }
    override fun isFullItem(type: Int): Boolean {
        return true
    }
}
