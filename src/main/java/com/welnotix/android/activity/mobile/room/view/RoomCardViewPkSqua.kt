/*
 * Renders one room card for a room with several stars. The card shows up to four star avatars,
 * either a three-part corner tag or a head strip image, the heat count, a live marker, the topic
 * line and a cover image, and a tap opens the room. bindRoomData is the only public entry: it
 * calls the private helpers in turn, and each helper writes to views that the synthetic layout
 * import finds in the layout inflated by init. The card keeps no data fields, and its only stored
 * state is the click listener. Binding again rewrites every view and replaces the listener, so the
 * card can be reused for other rooms.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R
import kotlinx.android.synthetic.main.item_room_card_pk_1_1.view.*

import kotlin.jvm.JvmOverloads

open class RoomCardViewPkSqua @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {

    init {
        // The layout is attached to this view, so the synthetic view references such as tvLiveNum
        // and star1 resolve against the card's own children.
        LayoutInflater.from(context)
            .inflate(R.layout.item_room_card_pk_1_1, this, true)
    }

    /**
     * The count goes through formatTenThousand plus a "w" suffix only above 10000. For example,
     * 25000 takes that path, while exactly 10000 uses formatCount. A room that is not live shows
     * empty text.
     */
    private fun updateLiveCount(isLive: Boolean, watchCount: Int) {
        if (isLive) {
            if (watchCount > 10000) {
                tvLiveNum.text = StringUtils.formatTenThousand(watchCount) + "w"
            } else {
                tvLiveNum.text = StringUtils.formatCount(watchCount)
            }
        } else {
            tvLiveNum.text = ""
        }
    }


    /**
     * Both tags are hidden first. A corner with all four fields non-empty shows the three-piece
     * tag, and a corner missing any field shows neither tag. A null corner shows the head strip
     * from stripUrl at 93 by 20 dp.
     */
    private fun updateCornerTag(corner: RoomListResult.Data.CornerV6?, stripUrl: String?) {
        setStarHeadTagVisibility(View.GONE)
        setStarTagVisibility(View.GONE)
        if (corner != null) {
            if (!TextUtils.isEmpty(corner.text)
                && !TextUtils.isEmpty(corner.left_img)
                && !TextUtils.isEmpty(corner.middle_img)
                && !TextUtils.isEmpty(corner.right_img)
            ) {
                setStarTagVisibility(View.VISIBLE)
                tvCorer.text = corner.text
                // The middle image is given the text's measured width. Adding 0.5 before toInt
                // rounds to the nearest pixel, so a width of 41.7 becomes 42.
                val textWidth = tvCorer.paint.measureText(corner.text) + 0.5f
                // The left and right caps pass Integer.MAX_VALUE as the width and fix only the 20
                // dp height.
                ImageUtils.loadUrlAnimated(
                    imgLeft,
                    corner.left_img,
                    Integer.MAX_VALUE,
                    DisplayUtils.dpToPx(20),
                    0
                )
                ImageUtils.loadUrlAnimated(
                    imgMiddle,
                    corner.middle_img,
                    textWidth.toInt(),
                    DisplayUtils.dpToPx(20),
                    0
                )
                ImageUtils.loadUrlAnimated(
                    imgRight,
                    corner.right_img,
                    Integer.MAX_VALUE,
                    DisplayUtils.dpToPx(20),
                    0
                )
            }
        } else {
            setStarHeadTagVisibility(View.VISIBLE)
            ImageUtils.loadUrlAnimated(
                id_room_head_tag,
                stripUrl,
                DisplayUtils.dpToPx(93),
                DisplayUtils.dpToPx(20),
                0
            )
        }
    }

    /**
     * The live marker is removed from layout, not just made invisible, when the room is not live.
     */
    private fun setLiveState(isLive: Boolean) {
        if (isLive) {
            live_state.visibility = View.VISIBLE
        } else {
            live_state.visibility = View.GONE
        }

    }

    private fun setStarHeadTagVisibility(visibility: Int) {
        id_room_head_tag.visibility = visibility
    }

    private fun setStarTagVisibility(visibility: Int) {
        llCorer.visibility = visibility
    }

    private fun setStars(roomData: RoomListResult.Data) {
        // There are four fixed avatar slots. Entries past the fourth are dropped, and an entry
        // with a null pic leaves its slot showing what it had before. Slots past the list's size
        // show the default image.
        val starList = ArrayList<RoundImageView>()
        val multiRoomStarDataList = roomData.multiRoomStarDataList
        starList.add(star1)
        starList.add(star2)
        starList.add(star3)
        starList.add(star4)
        // For example, with six entries that have pics, indices 0 to 3 load, and the size check
        // skips indices 4 and 5.
        multiRoomStarDataList.forEachIndexed { index, data ->
            data.pic?.let {
                if (starList.size>index){
                    ImageUtils.loadUrlAnimated(
                        starList[index],
                        data.pic,
                        DisplayUtils.dpToPx(24),
                        DisplayUtils.dpToPx(24),
                        R.drawable.default_star_img
                    )
                }
            }
        }
        // This range covers only the slots the list does not reach. With two entries, slots 2 and
        // 3 are reset to the default. With four or more entries, the range is empty.
        for (index in multiRoomStarDataList.size until starList.size) {
            ImageUtils.loadUrlAnimated(
                starList[index],
                null,
                DisplayUtils.dpToPx(24),
                DisplayUtils.dpToPx(24),
                R.drawable.default_star_img
            )
        }
    }


    fun bindRoomData(roomData: RoomListResult.Data, clickId: String) {
        setStars(roomData)
        updateCornerTag(roomData.corner_v6, roomData.strip_url_v5)
        // heat is converted with toInt before it is compared and formatted.
        updateLiveCount(roomData.isLive, roomData.heat.toInt())
        setLiveState(roomData.isLive)
        // cardTopic is reached through safe calls, and a missing showInfo or title gives an empty
        // topic text.
        cardTopic?.setTopicDrawable(roomData)
        cardTopic?.applyTextStyle(13f, 2)
        cardTopic?.setTopicText(roomData.showInfo?.title ?: "")


        // The cover is loaded square at the configured card size. appCoverUrl is used unless it is
        // empty, in which case coverUrl is used.
        val imageSize = ShowConfig.getRoomCardImageSize()
        ImageUtils.loadUrl(
            id_room_image,
            if (StringUtils.isEmpty(roomData.appCoverUrl)) roomData.coverUrl else roomData.appCoverUrl,
            imageSize,
            imageSize,
            R.drawable.img_room_def,
            true
        )

        // The listener captures this binding's roomData and clickId. A room that is not showing
        // only gets a toast, with no launch and no tracking event.
        this.setOnClickListener {
            if (!roomData.isShowing) {
                PromptUtils.showToast("当前房间未开播，看看其他房间吧...")
            } else {
                // roomData.id and roomData.picUrl each fill two positions, and the literal 0 and
                // empty-string arguments are the same for every card.
                val roomInfo = StarRoomInfo(
                    roomData.isLive,
                    roomData.id,
                    roomData.id,
                    roomData.picUrl,
                    roomData.picUrl,
                    roomData.nickName,
                    0,
                    0,
                    "",
                    roomData.mVisitorCount,
                    0,
                    roomData.followers,
                    roomData.vtype,
                    roomData.liveType,
                    roomData.finance,
                    roomData.extension_type
                )
                // The event is tracked only after the launch call, and only on the showing path.
                ShowUtils.startLiveActivity(context, roomInfo, BroadCastRoomActivity::class.java)
                SensorsAutoTrackUtils.getInstance().trackEvent(clickId)
            }
        }
    }

}
