/*
 * Binds each private conversation row in the Rong IM conversation list: it sets dividers, title,
 * time, message preview, unread badge and avatar, then decorates the row from the user info cached
 * for the target id. newView inflates the row and stores a ViewHolder in its tag, and bindView
 * reads that tag back. Rows are recycled, so every bind first resets each badge, icon and the
 * avatar click before any cached user data turns them on again. ImProviderManager supplies the
 * screen and resume positions, the role check, unread binding and live-room navigation.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.cloudapi.config.UserRole
import com.welnotix.android.cloudapi.result.ZoneUserInfoResult
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.EmoticonUtils
import com.welnotix.android.utils.LocationUtils
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.live.LevelSpanUtils
import com.opensource.svgaplayer.SVGAImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R

import io.rong.imkit.model.ConversationProviderTag
import io.rong.imkit.model.UIConversation
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imkit.utils.RongDateUtils
import io.rong.imkit.widget.provider.PrivateConversationProvider

@ConversationProviderTag(conversationType = "private", portraitPosition = 3)
class MemePrivateConversationProvider : PrivateConversationProvider() {

    /**
     * Inflates against the parent without attaching, so the list adapter adds the row itself; the
     * ViewHolder set as tag is what bindView requires.
     */
    override fun newView(context: Context?, viewGroup: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.meme_item_conversation, viewGroup, false)
        view.tag = ViewHolder(view)
        return view
    }

    override fun bindView(view: View, position: Int, data: UIConversation?) {
        val viewHolder = view.tag
        // Binding stops silently when the tag is not this provider's ViewHolder or there is no
        // conversation, leaving whatever the row showed before.
        if (viewHolder !is ViewHolder || data == null) return
        val itemView = viewHolder.itemView
        if (data.isTop) {
            // Pinned rows show the top divider instead of the bottom line only when their 1-based
            // index equals getImScreen() and that value is below getResumeFrom(); for example
            // position 2 matches a screen value of 3.
            if (ImProviderManager.getImScreen()==position+1&&ImProviderManager.getImScreen()<ImProviderManager.getResumeFrom()){
                itemView.findViewById<View>(R.id.mTopDivider).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.lineBottom).visibility = View.GONE
            }else{
                itemView.findViewById<View>(R.id.mTopDivider).visibility = View.GONE
                itemView.findViewById<View>(R.id.lineBottom).visibility = View.VISIBLE
            }
        } else {
            // Unpinned rows drop the bottom line only on the row whose 1-based index equals
            // getResumeFrom(), and never show the top divider.
            if (ImProviderManager.getResumeFrom()==position+1) {
                itemView.findViewById<View>(R.id.lineBottom).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.lineBottom).visibility = View.VISIBLE
            }
            itemView.findViewById<View>(R.id.mTopDivider).visibility = View.GONE
        }
        // The title is passed through StringUtils.truncate with a limit of 8 before display.
        itemView.findViewById<TextView>(R.id.tvNickName).text = StringUtils.truncate(
            data.uiConversationTitle,
            8
        )
        val date = RongDateUtils.getConversationListFormatDate(data.uiConversationTime, view.context)
        itemView.findViewById<TextView>(R.id.tvDate).text = date
        val messageContent = data.messageContent
        // Non-showable content clears the preview to an empty string, so a recycled row never
        // keeps the previous conversation's text.
        if (ImProviderManager.isShowableMessage(messageContent)) {
            val defaultSpannableString = data.conversationContent.toString()
            // The preview is truncated to 16 before emoticon processing, so loadEmoticon scans the
            // whole of the already-shortened text, from 0 to its length.
            val spannableString = StringUtils.truncate(defaultSpannableString, 16)
            val spannable = SpannableStringBuilder(spannableString)
            EmoticonUtils.loadEmoticon(
                view.context,
                itemView.findViewById<TextView>(R.id.tvContent),
                spannable,
                0,
                spannable.length,
                R.color.color_mobile_system,
                com.zallevan.android.R.array.expression_codes,
                false
            )
            // Assigned after loadEmoticon has worked on the builder, so the TextView receives the
            // processed spans.
            itemView.findViewById<TextView>(R.id.tvContent).text = spannable
        } else {
            itemView.findViewById<TextView>(R.id.tvContent).text = ""
        }
        val targetId = data.conversationTargetId
        ImProviderManager.bindUnreadCount(
            itemView.findViewById(R.id.unReadMsgCount),
            data,
            view.context
        )
        // A null icon URL becomes an empty string, leaving the default_room_user drawable as the
        // fallback image.
        ImageUtils.loadUrlWithMaxSize(
            itemView.findViewById<RoundImageView>(R.id.rivHead),
            data.iconUrl?.toString() ?: "",
            R.drawable.default_room_user
        )
        // Without parsed user info the row keeps a plain name with no badges and no avatar click.
        itemView.findViewById<TextView>(R.id.tvNickName).setTextColor(Color.parseColor("#333333"))
        itemView.findViewById<ImageView>(R.id.ivBgHead).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tvDigitalIcon).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.ivSex).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.ivNearby).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.ivSystem).visibility = View.GONE
        itemView.findViewById<SVGAImageView>(R.id.sivLive).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.bgLive).visibility = View.GONE
        // Clearing the listener matters because the view may be recycled from a row whose avatar
        // opened a live room or user card.
        itemView.findViewById<RoundImageView>(R.id.rivHead).setOnClickListener(null)
        // The cached user's extra field is parsed as JSON into ZoneUserInfoResult; a missing user
        // or a failed parse leaves the reset defaults above.
        val userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId)
        if (userInfo != null) {
            val zoneUserInfoResult =
                JSONUtils.fromJson(userInfo.extra, ZoneUserInfoResult::class.java)
            if (zoneUserInfoResult != null) {

                // Role conversations get the #FF504D name colour and only the system icon, and
                // their avatar stays unclickable even though user data was parsed.
                if (ImProviderManager.isConversationRole(data.conversationType, data.conversationTargetId)) {
                    itemView.findViewById<TextView>(R.id.tvNickName)
                        .setTextColor(Color.parseColor("#FF504D"))
                    itemView.findViewById<ImageView>(R.id.ivBgHead).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvDigitalIcon).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.ivSex).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.ivNearby).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.ivSystem).visibility = View.VISIBLE
                    itemView.findViewById<SVGAImageView>(R.id.sivLive).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.bgLive).visibility = View.GONE
                    itemView.findViewById<RoundImageView>(R.id.rivHead)
                        .setOnClickListener(null)
                } else {
                    itemView.findViewById<TextView>(R.id.tvNickName)
                        .setTextColor(Color.parseColor("#333333"))
                    itemView.findViewById<ImageView>(R.id.ivSex).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.ivSystem).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvDigitalIcon).visibility = View.VISIBLE
                    // STAR users get their level from the whole finance object through
                    // setLevelDefault; everyone else gets level and sub-level from coinSpendTotal
                    // through setLevelSpan.
                    if (zoneUserInfoResult.data.priv == UserRole.STAR.value) {
                        LevelSpanUtils.setLevelDefault(
                            itemView.context,
                            itemView.findViewById<TextView>(R.id.tvDigitalIcon),
                            LevelUtils.getLevelInfo(zoneUserInfoResult.data.finance).level.toInt(),
                            DisplayUtils.dpToPx(14),
                            10
                        )
                    } else {
                        val levelInfo = LevelUtils.getLevelInfo(zoneUserInfoResult.data.finance.coinSpendTotal)
                        LevelSpanUtils.setLevelSpan(
                            itemView.context,
                            itemView.findViewById<TextView>(R.id.tvDigitalIcon),
                            levelInfo.level.toInt(),
                            DisplayUtils.dpToPx(14),
                            levelInfo.subLevel.toInt()
                        )
                    }
                    // This local position shadows the bindView parameter; from here on it holds
                    // the distance text, not the row index.
                    val position = LocationUtils
                        .describeDistance(zoneUserInfoResult.data.position)
                    // The nearby icon depends only on substrings of the described distance: any
                    // text containing 同城 or km, such as 1.5km, shows it.
                    if (position.contains("同城") || position.contains("km")) {
                        itemView.findViewById<ImageView>(R.id.ivNearby).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<ImageView>(R.id.ivNearby).visibility = View.GONE
                    }
                    // Only sex 0 selects the female icon; every other value, including unset ones,
                    // selects the male icon.
                    if (zoneUserInfoResult.data.sex == 0) {
                        itemView.findViewById<ImageView>(R.id.ivSex)
                            .setImageResource(R.drawable.icon_female)
                    } else {
                        itemView.findViewById<ImageView>(R.id.ivSex)
                            .setImageResource(R.drawable.icon_male)
                    }
                    // Live users get the head ring, the SVGA animation and its background, and
                    // tapping the avatar opens their live room.
                    if (zoneUserInfoResult.data.isLiveOrShowing()) {
                        itemView.findViewById<ImageView>(R.id.ivBgHead).visibility = View.VISIBLE
                        itemView.findViewById<SVGAImageView>(R.id.sivLive).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.bgLive).visibility = View.VISIBLE
                        itemView.findViewById<RoundImageView>(R.id.rivHead)
                            .setOnClickListener {
                                // The channel type is set before goLiveRoom, so anything recorded
                                // during navigation already carries the IM head-click source.
                                SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.IM_HEAD_CLICK.value
                                ImProviderManager.goLiveRoom(
                                    itemView.context,
                                    zoneUserInfoResult.data.id.toLong(),
                                    object : ImProviderManager.GoLiveRoomListener {
                                        override fun jumpSuccess() {

                                        }

                                        override fun jumpFailed() {

                                        }

                                        override fun hasInRoom() {
                                        }
                                    }
                                )
                                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                            }
                    } else {
                        itemView.findViewById<ImageView>(R.id.ivBgHead).visibility = View.GONE
                        itemView.findViewById<SVGAImageView>(R.id.sivLive).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.bgLive).visibility = View.GONE
                        // Users who are not live get an avatar tap that opens the user card panel
                        // for their id instead.
                        itemView.findViewById<RoundImageView>(R.id.rivHead)
                            .setOnClickListener {
                                //跳转用户卡片弹窗
                                UserInfoDialogNew(itemView.context).showOperatePanelWithUid(zoneUserInfoResult.data.id.toLong())
                                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                            }
                    }
                }
            }
        }
    }
    /**
     * Holds only the inflated row; child views are still found with findViewById on every bind.
     */
    inner class ViewHolder(var itemView: View)
}
