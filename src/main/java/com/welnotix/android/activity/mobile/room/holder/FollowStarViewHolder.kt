/*
 * Shows a live-room feed message alongside a follow button for the room's current star. The
 * message text is built from span fragments, and the button's enabled state shows whether the room
 * owner's id is already followed. After a login check, a button click sends an add-favourite
 * command filled with the room values held in LiveCommonData at that moment, then records
 * analytics. In this holder the button state is refreshed only by showMessage, so each bind must
 * go through it.
 */
package com.welnotix.android.activity.mobile.room.holder

import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import com.welnotix.android.activity.mobile.room.FeedAdapter
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.widget.LinkMovementClickMethod
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import pl.droidsonroids.gif.MessageTextView

class FollowStarViewHolder(itemView: View) : FeedAdapter.CommonViewHolder(itemView) {
    var messageText: MessageTextView? = itemView.findViewById(R.id.id_live_message_text)
    var context = BaseApplication.appContext
    var followButton: RoundTextView? = itemView.findViewById(R.id.message_follow_star_bt)

    init {
        // A transparent highlight stops a tapped link span from painting a coloured background,
        // and LinkMovementClickMethod makes the spans clickable.
        messageText?.setHighlightColor(context.getResources().getColor(android.R.color.transparent))
        messageText?.setMovementMethod(LinkMovementClickMethod.getInstance())

        followButton?.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                // When the login check fails, no command is sent, but the click is still reported
                // to analytics at the end.
                if (UserUtils.ensureLoggedIn()) {
                    // Every argument is read when the click happens, not when the row is bound, so
                    // the command always targets the star of the room currently open.
                    CommandCenter.getInstance().execute(Command(CommandID.ADD_FAV_STAR,
                            context, LiveCommonData.getOwnerId(),
                            LiveCommonData.getStarNickName(),
                            LiveCommonData.getStarPicUrl(),
                            LiveCommonData.getStarPicUrl(),
                            LiveCommonData.getVisitorCount(),
                            LiveCommonData.getFollowersCount(),
                            LiveCommonData.isRoomVisible(),
                            Finance()
                    ))
                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b046")
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    private fun updateFollowButton() {
        // The button is enabled only while the owner is not followed, so an already followed star
        // cannot be followed again from this row.
        if (!FollowedStarUtils.isFollowedStar(LiveCommonData.getOwnerId())) {
            followButton?.setEnabled(true)
            followButton?.setText("+ 关注")
        } else {
            followButton?.setEnabled(false)
            followButton?.setText("已关注")
        }
    }

    fun showMessage(msgHolder: Array<SpannableStringBuilder>?) {
        if (msgHolder == null) return
        try {
            // If the layout lacks the message view, the !! throws; the catch below logs the error
            // and the row stays unrendered.
            val ssb = convertStringBuilder(msgHolder, messageText!!)
            messageText?.text = ssb
            // The follow state is re-read on every bind, so a recycled row picks up a follow made
            // since it was last shown.
            updateFollowButton()
            ssb.clearSpans()
            ssb.clear()
        } catch (e: Exception) {
            LogUtils.info("RoomMessageListAdapter", Log.getStackTraceString(e))
        }
    }
}
