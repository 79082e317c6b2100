/*
 * Binds one room feed row whose text comes from a span array and whose click action and background
 * depend on the runtime type of the accompanying message object. bindMessage joins the spans with
 * the inherited convertStringBuilder, installs a click listener that branches on the message type
 * (announcement link, follow, share, or jump to another broadcast room), then picks a rounded
 * background for the msgBg layout. The listener captures msg and the view's context, so each
 * action reads LiveCommonData state at click time rather than at bind time. Any exception during
 * binding is logged, and the row is left as far as binding got.
 */
package com.welnotix.android.activity.mobile.room.holder

import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.room.FeedAdapter
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.data.NoticeRecomm
import com.welnotix.android.cloudapi.result.RoomAnnouncementResult
import com.welnotix.android.cloudapi.result.RoomStarResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.EmoticonUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.LinkMovementClickMethod
import com.noober.background.drawable.DrawableCreator
import com.zallevan.android.R
import com.zallevan.android.wxapi.dialog.ShareSelectDialog
import pl.droidsonroids.gif.MessageTextView

class AnnouncementHolder(view: View) : FeedAdapter.CommonViewHolder(view) {

    /**
     * This runs once per holder rather than once per bind. A transparent highlight hides the
     * pressed-link tint, and the link movement method lets clickable spans inside the text receive
     * touches. tvMessage is looked up as nullable here, so a layout without it is tolerated.
     */
    init {
        val tvMessage: MessageTextView? = containerView.findViewById(R.id.tvMessage)
        tvMessage?.setHighlightColor(tvMessage.context.resources.getColor(R.color.transparent))
        tvMessage?.movementMethod = LinkMovementClickMethod.getInstance()
    }

    /**
     * Null spans leave the row untouched, so any click listener and background from a previous
     * binding of this recycled holder stay in place. msg may be any object; a type not matched
     * below gets a listener that does nothing beyond the login check, plus the default background.
     */
    fun bindMessage(spans: Array<SpannableStringBuilder>?, msg: Any) {
        if (spans == null) {
            return
        }
        try {
            val tvMessage: MessageTextView = containerView.findViewById(R.id.tvMessage)
            val convertStringBuilder = convertStringBuilder(spans, tvMessage)
            tvMessage.setOnClickListener {
                // Every click type first requires a logged-in user; a false result from
                // ensureLoggedIn ends the click.
                if (!UserUtils.ensureLoggedIn()) {
                    return@setOnClickListener
                }
                val context = it.context
                if (msg is RoomAnnouncementResult.AnnouncementContent) {
                    // An announcement without a URL does nothing when clicked. Otherwise its URL
                    // opens in BannerActivity with a fixed title, and the click is tracked twice:
                    // once with the view and URL, and once by event id alone.
                    if (TextUtils.isEmpty(msg.url)) {
                        return@setOnClickListener
                    }
                    SensorsAutoTrackUtils.getInstance().trackEvent(it, "A087b011", msg.url)
                    val intent = Intent(context, BannerActivity::class.java)
                    intent.putExtra("click_url", msg.url)
                    intent.putExtra("title", "精彩活动")
                    context.startActivity(intent)
                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b011")
                } else if (msg is Message.FollowMessageModel) {
                    // The follow target defaults to the current room owner. A positive
                    // stage_room_id switches it to the star in the message data. An id that is
                    // already followed does nothing.
                    var id = LiveCommonData.getOwnerId()
                    if (msg.data.stage_room_id > 0L) {
                        id = msg.data.star.id
                    }
                    if (!FollowedStarUtils.isFollowedStar(id)) {
                        PromptUtils.showProgressDialog(context, R.string.committing)
                        // Apart from id, the profile fields passed with the command are read from
                        // LiveCommonData at click time.
                        val command = Command(CommandID.ADD_FAV_STAR, context, id, LiveCommonData.getStarNickName(), LiveCommonData.getStarPicUrl(), LiveCommonData.getStarPicUrl(), LiveCommonData.getVisitorCount(), LiveCommonData.getFollowersCount(), LiveCommonData.isRoomVisible(), Finance())
                        CommandCenter.getInstance().execute(command)
                        SensorsAutoTrackUtils.getInstance().trackEvent("A087b046")
                    }
                } else if (msg is Message.ShareMessageModel) {
                    // The share dialog opens only when the message came from someone other than
                    // the current user.
                    if (msg.data.id != UserUtils.getUserId()) {
                        ShareSelectDialog.showSelectDialog()
                        SensorsAutoTrackUtils.getInstance().trackEvent("A087b038")
                    }
                } else if (msg is Message.BroadCastModel) {
                    // Jumping to another room is suppressed while the room is interrupted, while
                    // chat is enabled, or while UserUtils.isFeatureEnabled() returns true.
                    if (LiveCommonData.isInterrupted() || LiveCommonData.isChatEnabled()) {
                        return@setOnClickListener
                    }

                    if (UserUtils.isFeatureEnabled()) {
                        return@setOnClickListener
                    }

                    val roomId = msg.data.roomId

                    // Clicking a broadcast for the room already being watched only shows a toast.
                    if (roomId == LiveCommonData.getStarId()) {
                        PromptUtils.showToast("您正在该直播间")
                        return@setOnClickListener
                    }
                    // With the countdown flag on, the jump is replaced by a prompt dialog that
                    // shows its sure button and can also be dismissed by touching outside it.
                    if (LiveCommonData.isCountdownOn()) {
                        val promptDialog = StandardPromptDialog(context, null)
                        promptDialog.setSureButtonVisible(true)
                        promptDialog.setCanceledOnTouchOutside(true)
                        promptDialog.setBuyingPromptText(context.resources.getString(R.string.hint_is_on_line_now))
                        promptDialog.setSureButtonText(context.resources.getString(R.string.just_know_about_text))
                        promptDialog.show()
                    } else {
                        // Otherwise the target room's summary is fetched asynchronously, and the
                        // live activity is started from the result. A request failure and a null
                        // result each end in a toast.
                        LiveAPI.getRoomStarSummary(roomId).execute(object : RequestCallback<RoomStarResult> {

                            override fun onRequestSuccess(result: RoomStarResult?) {
                                if (result != null) {
                                    val user = result.data.user
                                    val roomInfo = result.data.room
                                    // Only the room id, the user's id, picture and nickname, and
                                    // the room's picture and extension type come from the summary.
                                    // The remaining arguments are passed as zero, an empty string
                                    // or null.
                                    val starRoomInfo = StarRoomInfo(true, roomId, user.id, user.picUrl, roomInfo.appPicUrl, user.nickName, 0, 0, "", 0, 0, 0L, 0, 0, null, roomInfo.extension_type)
                                    // The current room's star id is recorded as the preview id
                                    // before the new room activity starts.
                                    starRoomInfo.setPreviewId(LiveCommonData.getStarId())
                                    ShowUtils.startLiveActivity(context, starRoomInfo, BroadCastRoomActivity::class.java)
                                } else {
                                    PromptUtils.showToast("获取房间信息失败")
                                }
                            }

                            override fun onRequestFailure(result: RoomStarResult?) {
                                PromptUtils.showToast("获取信息异常，跳转失败")
                            }
                        })
                    }
                }
            }
            if (msg is RoomAnnouncementResult.AnnouncementContent) {
                // A server colour is used only if it is non-null and longer than six characters.
                // For example, "#FF0000" (seven characters) is used, while "FF0000" falls back to
                // the default string.
                var bgColor = "#3D000000"
                if (msg.msg_bg_color != null && msg.msg_bg_color.length > 6) {
                    bgColor = msg.msg_bg_color
                }
                // Color.parseColor throws on a malformed string. This inner catch stops a bad
                // colour from reaching the outer handler, and the background then keeps whatever
                // it had before.
                try {
                    val drawable = DrawableCreator.Builder()
                            .setCornersRadius(DisplayUtils.dpToPx(8).toFloat())
                            .setPressedSolidColor(Color.parseColor(bgColor), Color.parseColor(bgColor)).build()
                    containerView.findViewById<RelativeLayout>(R.id.msgBg).background = drawable
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                // Broadcast and recommendation notices have emoticon codes expanded across the
                // whole joined text (from 0 to its length) and are drawn over an angled gradient
                // background.
                if (msg is Message.BroadCastModel || msg is NoticeRecomm) {
                    EmoticonUtils.loadEmoticon(tvMessage.context, tvMessage, convertStringBuilder, 0, convertStringBuilder.length, tvMessage.context.resources.getColor(R.color.white_color_80p), com.zallevan.android.R.array.expression_codes, false)
                    tvMessage.setText(convertStringBuilder, TextView.BufferType.SPANNABLE)
                    val drawable = DrawableCreator.Builder()
                                    .setCornersRadius(DisplayUtils.dpToPx(8).toFloat())
                                    .setGradientColor(Color.parseColor("#CCFF731E"), Color.parseColor("#CCFFAD29"))
                                    .setGradientAngle(180)
                                    .build()
                    containerView.findViewById<RelativeLayout>(R.id.msgBg).background = drawable
                } else {
                    // Every other message type gets this rounded default background.
                    val bgColor = Color.parseColor("#3d000000")
                    val drawable = DrawableCreator.Builder()
                            .setCornersRadius(DisplayUtils.dpToPx(8).toFloat())
                            .setPressedSolidColor(bgColor, bgColor).build()
                    containerView.findViewById<RelativeLayout>(R.id.msgBg).background = drawable
                }
            }

            // This cleanup runs last, after every use of the builder in this method.
            convertStringBuilder.clearSpans()
            convertStringBuilder.clear()
        } catch (e: Exception) {
            // Errors are logged under the RoomMessageListAdapter tag rather than rethrown, so one
            // bad row does not stop list rendering.
            LogUtils.info("RoomMessageListAdapter", Log.getStackTraceString(e))
        }
    }
}
