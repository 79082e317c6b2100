/*
 * Wraps one inflated room card, looks up most of its child views once at construction, and gives
 * an adapter setters to call for each item. The stage info block, the corner parts and the stage
 * title are looked up by id on each call. showLocation, setLocation and bindStageInfo switch the
 * location text and the stage info block against each other, so the last of them called decides
 * which one shows. bindTopic and bindCorner reset visibility before applying data, so they can be
 * called again on a recycled card.
 */
package com.welnotix.android.adapter

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.adapter.multiple_view.CardTopicView
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.PreViewVideoPlayer
import com.welnotix.android.widget.common.aspectratio.FixedAspectRatioRelativeLayout
import com.zallevan.android.R

/**
 * Binds the views of a room card: cover, title or topic, location, viewer count and corner badges.
 */
class RoomViewStyle1(val roomView: View) {
    val roomImage: ImageView = roomView.findViewById(R.id.id_room_image)
    private val roomHeadTag: ImageView = roomView.findViewById(R.id.id_room_head_tag)
    private val liveNumText: TextView = roomView.findViewById(R.id.tvLiveNum)
    private var titleText: TextView? = roomView.findViewById(
        R.id.id_room_title
    )
    val previewPlayer: PreViewVideoPlayer? = roomView.findViewById(
        R.id.previewPlayer
    )

    private val liveStateLayout: RelativeLayout = roomView.findViewById(R.id.live_state)
    private val locationText: TextView = roomView.findViewById(R.id.id_location)

    private val contentLayout: FixedAspectRatioRelativeLayout = roomView.findViewById(
        R.id.rlContent
    )
    private var topicView: CardTopicView? = roomView.findViewById(R.id.cardTopic)

    val context: Context
        get() = roomView.context
    val paint = Paint()



    init {
        paint.textSize = 13f
    }

    /**
     * Turns off the fixed aspect ratio of the content container; setAspectRatio applies a ratio to
     * the same container.
     */
    fun refreshLayout() {
        contentLayout?.disableAspectRatio()
    }

    fun setAspectRatio(ratio: Float) {
        contentLayout?.setAspectRatio(ratio)
    }

    /**
     * Both steps do nothing when the card has no topic view; left defaults to 6 and is passed with
     * the text size to applyTextStyle.
     */
    fun setTopicStyle(textSize: Float, iconSize: Int, left: Int = 6) {
        topicView?.apply {
            this.applyTextStyle(textSize, left)
        }
        topicView?.setIconSize(iconSize)
    }

    fun showLocation(city: String?) {
        // A null or empty city falls back to a fixed placeholder text, so the location line is
        // never blank; the stage info block is hidden because bindStageInfo shows it in place of
        // the location.
        locationText.text = if(city.isNullOrEmpty()) "西瓜星球" else city
        locationText.isVisible = true
        roomView.findViewById<RelativeLayout>(R.id.rlStageInfo).isVisible = false
    }

    /**
     * Behaves like showLocation and also sets the text size, in sp, which is 10 by default.
     */
    fun setLocation(city: String?, textSize: Float = 10f) {
        locationText.text = if(city.isNullOrEmpty()) "西瓜星球" else city
        locationText.isVisible = true
        roomView.findViewById<RelativeLayout>(R.id.rlStageInfo).isVisible = false
        locationText.textSize = textSize
    }

    fun hideLocation() {
        // Uses INVISIBLE rather than GONE, so the location keeps its space in the layout.
        locationText.isInvisible = true
    }

    fun setLiveVisible(isLive: Boolean) {
        if (isLive) {
            liveStateLayout.isVisible = true
        } else {
            liveStateLayout.isVisible = false
        }
    }

    /**
     * Sets a 4dp top margin or clears it; nothing changes unless the card already has RecyclerView
     * layout params.
     */
    fun setTopMarginEnabled(isAdd: Boolean) {
        roomView.layoutParams?.let {
            if (it is RecyclerView.LayoutParams) {
                it.topMargin = if (isAdd) DisplayUtils.dpToPx(4) else 0
            }
        }
    }

    fun setStageName(name: String) {
        titleText?.text = name
        // The stage block becomes invisible but keeps its space.
        roomView.findViewById<RelativeLayout>(R.id.rlStageInfo).isInvisible = true
    }

    fun setPreviewVisibility(visibile: Int) {
        previewPlayer?.visibility = visibile
    }

    /**
     * Counts above 10000 use formatTenThousand with a w suffix, so 25000 takes that branch while
     * exactly 10000 goes to formatCount; a room that is not live shows an empty count.
     */
    fun setViewerCount(isLive: Boolean, visitorCount: Int) {
        if (isLive) {
            if (visitorCount > 10000) {
                liveNumText.text = "${StringUtils.formatTenThousand(visitorCount)}w"
            } else {
                liveNumText.text = StringUtils.formatCount(visitorCount)
            }
        } else {
            liveNumText.text = ""
        }
    }

    fun setRoomTheme(roomTheme: String?) {
        titleText?.text = roomTheme
    }

    /**
     * The single line and 10sp size stay on the view until changed again, so a recycled card keeps
     * them.
     */
    fun setRoomThemeCompact(roomTheme: String?) {
        titleText?.text = roomTheme
        titleText?.maxLines = 1
        titleText?.textSize = 10f
    }

    fun bindStageInfo(shoInfo: RoomListResult.ShowInfoData?) {
        // A null show leaves the current stage and location visibility unchanged.
        if (shoInfo == null) return

        roomView.findViewById<RelativeLayout>(R.id.rlStageInfo).isVisible = true
        roomView.findViewById<TextView>(R.id.tvStage).text = shoInfo.title
        roomView.findViewById<TextView>(R.id.id_location).isVisible = false
    }

    fun setHeadTagVisibility(visibility: Int) {
        roomHeadTag.visibility = visibility
    }

    fun setCornerVisibility(visibility: Int) {
        roomView.findViewById<LinearLayout>(R.id.llCorer).visibility = visibility
    }

    /**
     * Hides both badges first, then shows the three-part corner only when its text and all three
     * images are non-empty; a corner with any part missing leaves both badges hidden.
     */
    fun bindCorner(corner: RoomListResult.Data.CornerV6?, strip_url_v5:String?) {
        setHeadTagVisibility(View.GONE)
        setCornerVisibility(View.GONE)
        corner?.let {
            if (!corner.text.isNullOrEmpty() && !corner.left_img.isNullOrEmpty() && !corner.middle_img.isNullOrEmpty() && !corner.right_img.isNullOrEmpty()) {
                setCornerVisibility(View.VISIBLE)
                roomView.findViewById<TextView>(R.id.tvCorer).text = corner.text
                // The middle image is sized to the text width: a measured 41.7px becomes 42.2 and
                // truncates to 42.
                val measureWidth = roomView.findViewById<TextView>(R.id.tvCorer).paint.measureText(corner.text) + 0.5f
                ImageUtils.loadUrlAnimated(
                        roomView.findViewById(R.id.imgLeft),
                        it.left_img,
                        Int.MAX_VALUE,
                        DisplayUtils.dpToPx(20),
                        0
                )

                ImageUtils.loadUrlAnimated(
                        roomView.findViewById(R.id.imgMiddle),
                        it.middle_img,
                        measureWidth.toInt(),
                        DisplayUtils.dpToPx(20),
                        0
                )

                ImageUtils.loadUrlAnimated(
                        roomView.findViewById(R.id.imgRight),
                        it.right_img,
                        Int.MAX_VALUE,
                        DisplayUtils.dpToPx(20),
                        0
                )
            }
        } ?: kotlin.run {
            // Only reached when corner is null, because the let block otherwise yields Unit; the
            // strip image is loaded at 93dp by 20dp.
            setHeadTagVisibility(View.VISIBLE)
            ImageUtils.loadUrlAnimated(
                roomHeadTag,
                strip_url_v5,
                DisplayUtils.dpToPx(93),
                DisplayUtils.dpToPx(20),
                0
            )
        }
    }

    /**
     * A non-empty title goes to the topic view. Without one, default video rooms show the nickname
     * in the topic view, and other rooms hide it and show the nickname in the title view. titleId
     * records which view ended up showing the title.
     */
    fun bindTopic(data: RoomListResult.Data) {
        var titleId = R.id.cardTopic
        topicView?.setTopicDrawable(data)
        titleText?.visibility = View.INVISIBLE
        topicView?.visibility = View.VISIBLE

        if (!data.title.isNullOrEmpty()) {
            topicView?.setTopicText(data.title ?: "")
        } else {
            if (data.liveType == LiveCommonData.DEFAULT_VIDEO_TYPE) {
                topicView?.setTopicText(data.nickName)
            } else {
                topicView?.visibility = View.GONE
                titleText?.visibility = View.VISIBLE
                titleText?.text = data.nickName
                titleId = R.id.id_room_title
            }
        }

        // The location sits above whichever view currently shows the title
        locationText.layoutParams?.let {
            if (it is RelativeLayout.LayoutParams) {
                it.addRule(RelativeLayout.ABOVE, titleId)
            }
        }

    }

}
