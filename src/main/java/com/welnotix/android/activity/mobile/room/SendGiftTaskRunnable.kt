/*
 * Slides a finished gift-track row out and recycles it. When the slide-out ends, it drops the
 * row's pending send-task messages and builds a gift tip from the stored count. It then detaches
 * the row, clears its tags and records it under the pool keys. Finally it shows the next queued
 * gift if one is waiting.
 */
package com.welnotix.android.activity.mobile.room

import android.view.View
import android.view.animation.Animation
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.widget.common.StrokeTextView
import com.zallevan.android.R

class SendGiftTaskRunnable(
    private val manager: GiftTrackManager,
    private val child: View
) : Runnable {
    override fun run() {
        manager.playSlideOutAnimation(this.child, object : Animation.AnimationListener {
            public override fun onAnimationRepeat(animation: Animation?) {
            }

            public override fun onAnimationStart(animation: Animation?) {
            }

            public override fun onAnimationEnd(animation: Animation?) {
                // Handler.removeMessages with an object removes only msgWhatSendTask messages
                // whose obj is this child; other rows keep theirs.
                manager.handler?.removeMessages(manager.msgWhatSendTask, child)
                if (child.tag != null) {
                    val tvNumber = child.findViewById<StrokeTextView>(R.id.tvNumber)
                    if (tvNumber.tag != null) {
                        // The label tag holds a Long count. If the gift count counts as multi, the
                        // tag is scaled by it: a tag of 3 with a gift count of 10 gives 30.
                        var giftTipNumAnimCount =
                            child.findViewById<StrokeTextView>(R.id.tvNumber).tag as Long
                        val sendGiftModel = child.tag as Message.SendGiftModel
                        val gift = sendGiftModel.getData().gift
                        if (manager.isMultiCount(gift.count)) {
                            giftTipNumAnimCount *= sendGiftModel.getData().gift.count
                        }
                        manager.buildGiftTip(child.tag as Message.SendGiftModel, giftTipNumAnimCount)
                    }
                }
                manager.sendGiftTrack?.removeView(child)
                // The removed child is stored on the track, and its layout id is stored on the
                // child under both pool keys.
                manager.sendGiftTrack
                    ?.setTag(R.string.view_poll_send_gift, child)
                child.setTag(R.string.view_poll_send_gift, R.layout.layout_send_gift_track)
                child.setTag(R.string.view_poll_res_id, R.layout.layout_send_gift_track)
                child.setTag(R.string.gift_play_end, null)
                // Clearing the model and count tags means a later run on this child finds tag null
                // and builds no tip.
                child.tag = null
                child.findViewById<StrokeTextView>(R.id.tvNumber)?.tag = null
                // Polling only after the row is removed hands one waiting model to
                // showSendGiftView. An empty queue returns null, so nothing is shown.
                val poll = manager.pendingGiftQueue.poll()
                if (poll != null) {
                    LogUtils.debug(
                        manager.logTag,
                        "队列剩余数量 " + manager.pendingGiftQueue.size
                    )
                    manager.showSendGiftView(poll)
                }
            }
        })
    }
}
