/*
 * A RelativeLayout card that inflates item_room_card_stage_1 into itself when constructed and
 * fills it from one RoomListResult.Data through bindRoom. bindRoom calls the private helpers in
 * turn: star avatars, corner badge, heat count, live marker, topic view, theme text and cover
 * image. It then installs a click listener. Each helper looks up its child views by id on every
 * call, so all of them depend on the init block having inflated the layout first.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.adapter.multiple_view.CardTopicView
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.ModifyFitCenterImageRoundView
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.zallevan.android.R

class RoomCardViewStageSqua @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Only live rooms show the heat figure. Above 10000 it is shortened by formatTenThousand with
     * a "w" suffix, so exactly 10000 still goes through formatCount. Non-live rooms get an empty
     * string, so a reused card shows no old count.
     */
    private fun setLiveNumText(isLive: Boolean, heat: Int) {
        if (isLive) {
            if (heat > 10000) {
                var tvLiveNum = findViewById<DinNumTextView>(R.id.tvLiveNum)
                tvLiveNum.setText(StringUtils.formatTenThousand(heat) + "w")
            } else {
                var tvLiveNum = findViewById<DinNumTextView>(R.id.tvLiveNum)
                tvLiveNum.setText(StringUtils.formatCount(heat))
            }
        } else {
            var tvLiveNum = findViewById<DinNumTextView>(R.id.tvLiveNum)
            tvLiveNum.setText("")
        }
    }

    private fun bindCorner(corner: RoomListResult.Data.CornerV6?, stripUrlV5: String?) {
        // Both badge containers are hidden first, so at most one ends up visible. A null corner
        // shows the strip image at 93x20 dp. A corner with any of its four fields empty leaves
        // both containers hidden. Otherwise the three-part badge is shown.
        setStarHeadTagVisibility(View.GONE)
        setStarTagVisibility(View.GONE)
        if (corner == null) {
            setStarHeadTagVisibility(View.VISIBLE)
            val idRoomHeadTag = findViewById<ImageView>(R.id.id_room_head_tag)
            ImageUtils.loadUrlAnimated(
                idRoomHeadTag,
                stripUrlV5,
                DisplayUtils.dpToPx(93),
                DisplayUtils.dpToPx(20),
                0
            )
        } else if (TextUtils.isEmpty(corner.text) || TextUtils.isEmpty(corner.left_img) || TextUtils.isEmpty(
                corner.middle_img
            ) || TextUtils.isEmpty(
                corner.right_img
            )
        ) {
        } else {
            setStarTagVisibility(View.VISIBLE)
            val tvCorner = findViewById<TextView>(R.id.tvCorer)
            tvCorner.text = corner.text
            //计算宽度
            val textWidth = tvCorner.paint.measureText(corner.text) + 0.5f

            val imgLeft = findViewById<ImageView>(R.id.imgLeft)
            val imgMiddle = findViewById<ImageView>(R.id.imgMiddle)
            val imgRight = findViewById<ImageView>(R.id.imgRight)
            //设置corner
            ImageUtils.loadUrlAnimated(
                imgLeft,
                corner.left_img,
                Int.MAX_VALUE,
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
                Int.MAX_VALUE,
                DisplayUtils.dpToPx(20),
                0
            )
        }
    }

    private fun setLiveState(isLive: Boolean) {
        if (isLive) {
            val liveState = findViewById<RoundRelativeLayout>(R.id.live_state)
            liveState.visibility = View.VISIBLE
        } else {
            val liveState = findViewById<RoundRelativeLayout>(R.id.live_state)
            liveState.visibility = View.GONE
        }
    }

    private fun setRoomTheme(roomTheme: String?) {
        val tvRoomTheme = findViewById<TextView>(R.id.tvRoomTheme)
        // The safe call skips the update when the inflated layout has no tvRoomTheme.
        tvRoomTheme?.apply {
            text = roomTheme
        }

    }

    private fun setStarHeadTagVisibility(visibility: Int) {
        val headTag = findViewById<ImageView>(R.id.id_room_head_tag)
        headTag.visibility = visibility
    }

    private fun setStarTagVisibility(visibility: Int) {
        val llCorer = findViewById<LinearLayout>(R.id.llCorer)
        llCorer.visibility = visibility
    }

    private fun setStars(roomData: RoomListResult.Data) {
        val stars = roomData.multiRoomStarDataList
        val imageAvatars = mutableListOf<RoundImageView?>(
            findViewById(R.id.imStar1),
            findViewById(R.id.imStar2),
            findViewById(R.id.imStar3),
            findViewById(R.id.imStar4),
            findViewById(R.id.imStar5),
        )
        // Slots up to stars.size are shown and the rest are hidden. With seven stars all five
        // slots show, and the index check below drops stars six and seven.
        imageAvatars.forEachIndexed { index, avatar ->
            avatar?.visibility = if (index < stars.size) View.VISIBLE else View.GONE
        }
        // A star whose pic is null keeps its slot visible but triggers no load for it.
        stars.forEachIndexed { index, starData ->
            starData.pic?.let {
                if (index < imageAvatars.size) {
                    ImageUtils.loadUrlAnimated(imageAvatars[index], it, DisplayUtils.dpToPx(24), DisplayUtils.dpToPx(24), R.drawable.default_star_img)
                }
            }
        }
    }

    fun bindRoom(roomData: RoomListResult.Data, clickId: String) {
        setStars(roomData)
        val isLive = roomData.isLive
        bindCorner(roomData.corner_v6, roomData.strip_url_v5)

        setLiveNumText(isLive, roomData.heat.toInt())
        setLiveState(isLive)

        // The configured size is used for both the width and the height of the cover request.
        val imageSize: Int = ShowConfig.getRoomCardImageSize()

        val cardTopic = findViewById<CardTopicView>(R.id.cardTopic)

        cardTopic?.let {
            it.setTopicDrawable(roomData)
            it.applyTextStyle(14f, 2)
            it.setTopicText(roomData.showInfo?.title ?: "")
        }

        // The theme line falls back to nickName when the title is null or empty.
        if (roomData.title.isNullOrEmpty()) {
            setRoomTheme(roomData.nickName)
        } else {
            setRoomTheme(roomData.title)
        }

        // appCoverUrl is preferred, and coverUrl is used only when StringUtils.isEmpty reports it
        // empty. img_room_def is the placeholder.
        val imgRoom: String? = roomData.appCoverUrl
        ImageUtils.loadUrl(
            findViewById<ModifyFitCenterImageRoundView>(R.id.id_room_image),
            if (StringUtils.isEmpty(imgRoom)) roomData.coverUrl else imgRoom,
            imageSize,
            imageSize,
            R.drawable.img_room_def,
            true
        )

        // The listener captures this roomData and replaces any listener from an earlier bind. A
        // room that is not showing gets only a toast, with no navigation and no tracking event.
        setOnClickListener {
            if (!roomData.isShowing) {
                PromptUtils.showToast("当前房间未开播，看看其他房间吧...")
                return@setOnClickListener
            }
            // id and picUrl are each passed into two positional slots. Constant zeros and an empty
            // string fill three other positions.
            val info =
                StarRoomInfo(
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
            ShowUtils.startLiveActivity(
                context,
                info,
                BroadCastRoomActivity::class.java
            )
            // The click is tracked under the caller's clickId only after the launch call, and only
            // on the showing path.
            SensorsAutoTrackUtils.getInstance().trackEvent(clickId)
        }

    }

    /**
     * Inflating with attachToRoot true adds the layout as a child of this card, which gives every
     * findViewById in the helpers its target.
     */
    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.item_room_card_stage_1, this, true)
    }
}
