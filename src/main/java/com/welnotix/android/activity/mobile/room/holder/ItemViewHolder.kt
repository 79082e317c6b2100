/*
 * Binds a plain feed message: it renders the span fragments into the text view with the default
 * item background, then attaches a click listener. The listener drops clicks that come too soon
 * after a timestamp stored in the view's tag. Otherwise, when the bound message is a
 * CollectMultiRoom, it broadcasts a stage-collect data change. Analytics click tracking runs on
 * every path, including dropped clicks.
 */
package com.welnotix.android.activity.mobile.room.holder

import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import com.welnotix.android.activity.mobile.room.FeedAdapter
import com.welnotix.android.cloudapi.data.CollectMultiRoom
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.widget.LinkMovementClickMethod
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import pl.droidsonroids.gif.MessageTextView

class ItemViewHolder(itemView: View) : FeedAdapter.CommonViewHolder(itemView) {
    var messageText: MessageTextView? = itemView.findViewById(R.id.id_live_message_text)

    init {
        // Reads the colour through the view's own context; the !! requires the layout to contain
        // this view, or construction fails.
        messageText?.setHighlightColor(messageText!!.context.resources.getColor(com.faceunity.R.color.transparent))
        messageText?.setMovementMethod(LinkMovementClickMethod.getInstance())
    }

    fun bindMessage(msgHolder: Array<SpannableStringBuilder>?, msg: Any) {
        if (msgHolder == null) return
        try {
            val ssb = convertStringBuilder(msgHolder, messageText!!)
            messageText?.text = ssb
            setViewBackground(messageText, R.drawable.bg_feed_item_default)
            ssb.clearSpans()
            ssb.clear()

            // Each bind installs a fresh listener that captures the current msg, so a recycled row
            // acts on its latest item rather than an earlier one.
            messageText?.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    // Ignore clicks within 100 ms of the time stored in the tag
                    val clickTime = messageText!!.getTag()
                    // The throttle applies only when the tag is a Long; a null or other tag skips
                    // it. For example, tag 1000 and now 1050 gives 50 < 100, so the click is
                    // dropped, while now 1100 lets it through.
                    if (clickTime is Long) {
                        val nowTime = System.currentTimeMillis()
                        if (nowTime - clickTime < 100) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                            return
                        }
                    }
                    // Any other message type does nothing beyond analytics tracking.
                    when (msg) {
                        is CollectMultiRoom -> DataChangeNotification.getInstance().notifyDataChanged(
                            IssueKey.ISSUE_STAGE_COLLECT, true
                        )
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        } catch (e: Exception) {
            LogUtils.info("RoomMessageListAdapter", Log.getStackTraceString(e))
        }
    }
}
