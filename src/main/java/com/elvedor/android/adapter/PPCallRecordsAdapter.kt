/*
 * Binds call-history rows from PickStarInfo1 items, with load-more paging from LoadMoreModule.
 * Each row shows a cover image, nickname, an online marker, a call outcome line whose icon and
 * text come from the item's type string, and a recent-time label from its timestamp.
 */
package com.elvedor.android.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.elvedor.android.bean.PickStarInfo1
import com.zallevan.android.R

class PPCallRecordsAdapter :
    BaseQuickAdapter<PickStarInfo1, BaseViewHolder>(R.layout.pp_item_call_records),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: PickStarInfo1) {
        helper.apply {
            ImageUtils.loadUrlWithMaxSize(
                getView<ImageView>(R.id.mIVCover), item.pic, R.drawable.img_room_def
            )
            setText(R.id.mTVNickName, item.nickname)
            // Only statuses 1 and 2 show the online marker; any other value, including null, sets
            // it to GONE so it takes no space.
            val stateView = getView<View>(R.id.mIVOnLine)
            when (item.online_status) {
                1, 2 -> {
                    stateView.visibility = View.VISIBLE
                }
                else -> {
                    stateView.visibility = View.GONE
                }
            }
            val callStateView = getView<TextView>(R.id.mTVCallDesc)
            // A null type and any unrecognised type both end in the same not-answered icon and
            // text.
            if (item.type != null) {
                when (item.type) {
                    "SUCCESS" -> {
                        callStateView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.pp_icon_call_records_answer, 0, 0, 0
                        )
                        // time is treated as seconds and multiplied by 1000 to get milliseconds;
                        // for example 65 becomes 65000. A null time gives 0.
                        val time = TimeUtils.formatAgeShort(((item.time
                            ?: 0) * 1000).toLong())
                        // When the formatter returns an empty string, a zero-seconds label is
                        // shown instead of a blank line.
                        if (TextUtils.isEmpty(time)) {
                            callStateView.text = "0秒"
                        } else {
                            callStateView.text = time
                        }
                    }
                    "CANCLED" -> {
                        // The cancelled and hung-up cases share the cancel icon but show different
                        // text.
                        callStateView.text = "已取消"
                        callStateView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.pp_icon_call_records_cancel, 0, 0, 0
                        )
                    }
                    "NOT_ANSWERED" -> {
                        callStateView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.pp_icon_call_records_no_answer, 0, 0, 0
                        )
                        callStateView.text = "未接听"
                    }
                    "HANG_UP" -> {
                        callStateView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.pp_icon_call_records_cancel, 0, 0, 0
                        )
                        callStateView.text = "已挂断"
                    }
                    else -> {
                        callStateView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.pp_icon_call_records_no_answer, 0, 0, 0
                        )
                        callStateView.text = "未接听"
                    }
                }
            } else {
                callStateView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.pp_icon_call_records_no_answer, 0, 0, 0
                )
                callStateView.text = "未接听"
            }
            // A missing timestamp falls back to the current time, so the row is labelled as just
            // now.
            setText(
                R.id.mTVTime,
                TimeUtils.formatRecentTime(item.timestamp ?: System.currentTimeMillis())
            )
        }
    }
}
