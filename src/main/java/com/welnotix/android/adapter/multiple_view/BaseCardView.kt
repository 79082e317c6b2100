/*
 * Binds one room list entry (RoomListResult.Data) into an inflated card layout: name or topic
 * labels, a location hint, a viewer count, at most one of three corner badges, the cover image, a
 * follow button and a looping live animation. setRoomData is the main entry point; it stores the
 * entry in data, which refreshTopic, setRoomTheme and the location hint read later, so those do
 * nothing useful until a room has been bound. Every child view is reached through findCachedView,
 * which keeps found views in a lazily created map keyed by id; clearViewCache empties it. The
 * RoomViewAction overrides expose the player view, the root layout and its aspect ratio.
 */
package com.welnotix.android.adapter.multiple_view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.LocationUtils
import com.welnotix.android.widget.NiceImageView
import com.welnotix.android.widget.PreViewVideoPlayer
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.common.aspectratio.FixedAspectRatioRelativeLayout
import com.noober.background.drawable.DrawableCreator
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R

import kotlin.jvm.JvmOverloads

open class BaseCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RoomViewAction {

    /**
     * Shared Paint, created on the first non-empty heat label and reused after that only to
     * measure label text at 13sp.
     */
    var paint: Paint? = null
    /**
     * Found views keyed by resource id, created on the first lookup and emptied by clearViewCache.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Last room passed to setRoomData; refreshTopic, setRoomTheme and getLocationDetail read it
     * rather than taking arguments.
     */
    var data: RoomListResult.Data? = null
    /**
     * Read only while setRoomData runs, so it must be set before binding to affect the follow
     * button and live badge.
     */
    var showFollowAndLive = false
    init {
        // Attaching to this FrameLayout makes the layout's views children of this card, so
        // findViewById in findCachedView can reach them.
        LayoutInflater.from(context).inflate(R.layout.normal_card_screen_view, this, true)
    }
    override fun setMargin(isAdd: Boolean) {
    }

    private fun getLocationDetail(): String {
        // Passes the stored room's location, which is null when no room has been bound or the room
        // has none.
        return LocationUtils.describeDistance(data?.location)
    }

    override fun refreshTopic() {
        // Every step below reads the stored room, so an unbound card is left as it is.
        if (data == null) {
            return
        }
        val cardTopic = findCachedView(R.id.cardTopic) as CardTopicView
        val tvNickName = findCachedView(R.id.tvNickName) as TextView
        // Holds a view id, not a pixel value: it is the anchor for tvRoomTheme's ABOVE rule and
        // changes to tvNickName only in the last branch.
        var paddingTop = R.id.cardTopic
        // A non-empty title goes into the topic view and the nickname turns INVISIBLE, keeping its
        // space; a default-video live type puts the nickname into the topic view and removes the
        // nickname label; otherwise only the nickname label shows.
        if (!TextUtils.isEmpty(data!!.title)) {
            cardTopic.visibility = View.VISIBLE
            tvNickName.visibility = View.INVISIBLE
            cardTopic.setTopicText(data!!.title)
        } else if (data!!.liveType == LiveCommonData.defaultVideoType) {
            cardTopic.visibility = View.VISIBLE
            tvNickName.visibility = View.GONE
            cardTopic.setTopicText(data!!.nickName)
        } else {
            cardTopic.visibility = View.GONE
            tvNickName.visibility = View.VISIBLE
            tvNickName.text = data!!.nickName
            paddingTop = R.id.tvNickName
        }
        // Keep the room theme above whichever label is shown
        val layoutParams = (findCachedView(R.id.tvRoomTheme) as TextView).layoutParams
        // The ABOVE rule exists only on RelativeLayout params, so any other params type is left
        // unchanged.
        if (layoutParams != null && layoutParams is RelativeLayout.LayoutParams) {
            layoutParams.addRule(RelativeLayout.ABOVE, paddingTop)
        }
        val location = if (data != null) data!!.location else null
        // Both branches go through setLBSHint, which also makes tvRoomTheme visible.
        if (location == null) {
            setLBSHint("西瓜星球")
        } else {
            setLBSHint(location.city)
        }
    }

    fun hideRoomTheme() {
        (findCachedView(R.id.tvRoomTheme) as TextView).visibility = View.GONE
    }

    fun updateLiveNum(live: Boolean, visitor: Int) {
        if (live) {
            // Counts strictly above 10000 go through formatTenThousand with a "w" suffix; 10000
            // itself and below use formatCount.
            if (visitor > 10000) {
                val sb = StringBuilder()
                sb.append(StringUtils.formatTenThousand(visitor))
                sb.append("w")
                (findCachedView(R.id.tvLiveNum) as DinNumTextView).text =
                    sb.toString()
            } else {
                (findCachedView(R.id.tvLiveNum) as DinNumTextView).text =
                    StringUtils.formatCount(visitor)
            }
        } else {
            (findCachedView(R.id.tvLiveNum) as DinNumTextView).text =
                ""
        }
    }

    val customLayout: RelativeLayout
        get() = findCachedView(R.id.mCustomLayout) as RelativeLayout

    val fixedAspectRatioRelativeLayout: FixedAspectRatioRelativeLayout
        get() = findCachedView(R.id.rootLayout) as FixedAspectRatioRelativeLayout

    override fun getPlayerView(): TextureView {
        return findCachedView(R.id.id_player) as PreViewVideoPlayer
    }

    override fun getRootLayout(): View {
        return findCachedView(R.id.rootLayout) as FixedAspectRatioRelativeLayout
    }

    fun updateHeatAndCorner(
        heatLebal: String?,
        corner_v6: RoomListResult.Data.CornerV6?,
        strip_url_v5: String?
    ) {
        // All three badges are hidden first, then at most one is shown by priority: heat label,
        // then corner_v6, then the strip image.
        setStarHeadTagVisibility(View.GONE)
        setStarTagVisibility(View.GONE)
        setHeatTagVisiability(View.GONE)
        if (!(heatLebal == null || heatLebal.isEmpty())) {
            setHeatTagVisiability(View.VISIBLE)
            if (paint == null) {
                paint = Paint()
            }
            val paint2 = paint
            if (paint2 != null) {
                (findCachedView(R.id.tvHeat) as TextView).text = heatLebal
                paint2.textSize = DisplayUtils.spToPx(13f)
                val textWidth: Float
                // At most the first six characters are measured, so a longer label gives the same
                // width as its six-character prefix; 28dp is added as padding.
                if (heatLebal.length >= 6) {
                    val newString = heatLebal.substring(0, 6)
                    textWidth = paint2.measureText(newString) + DisplayUtils.dpToPx(28)
                } else {
                    textWidth = paint2.measureText(heatLebal) + DisplayUtils.dpToPx(28)
                }
                // bgHeat's left edge is set to textWidth minus 146dp. If the text measures 60px
                // and 28dp and 146dp come out as 28px and 146px, textWidth is 88 and x becomes
                // -58.
                val newLeft = DisplayUtils.dpToPx(146).toFloat()
                (findCachedView(R.id.bgHeat) as ImageView).x = textWidth - newLeft
                (findCachedView(R.id.bgHeat) as ImageView).visibility =
                    View.VISIBLE
                (findCachedView(R.id.bgHeat) as ImageView).invalidate()
            }
        } else if (corner_v6 != null) {
            // The corner badge needs all four fields; if any is empty every badge stays hidden,
            // since this branch already excluded the fallback.
            if (!(TextUtils.isEmpty(corner_v6.text) || TextUtils.isEmpty(
                    corner_v6.left_img
                ) || TextUtils.isEmpty(
                    corner_v6.middle_img
                ) || TextUtils.isEmpty(
                    corner_v6.right_img
                ))
            ) {
                setStarTagVisibility(VISIBLE)
                (findCachedView(R.id.tvCorer) as TextView).text =
                    corner_v6.text
                // Adding 0.5 before toInt, which truncates, rounds the text width to the nearest
                // pixel; that width sizes the middle image so it spans the text.
                val measuredWidth =
                    (findCachedView(R.id.tvCorer) as TextView).paint.measureText(
                        corner_v6.text
                    ) + 0.5f
                // The left and right images get Int.MAX_VALUE as their width argument, while all
                // three get a 20dp height.
                ImageUtils.loadUrlAnimated(
                    findCachedView(R.id.imgLeft) as ImageView,
                    corner_v6.left_img,
                    Int.Companion.MAX_VALUE,
                    DisplayUtils.dpToPx(20),
                    0
                )
                ImageUtils.loadUrlAnimated(
                    findCachedView(R.id.imgMiddle) as ImageView,
                    corner_v6.middle_img,
                    measuredWidth.toInt(),
                    DisplayUtils.dpToPx(20),
                    0
                )
                ImageUtils.loadUrlAnimated(
                    findCachedView(R.id.imgRight) as ImageView,
                    corner_v6.right_img,
                    Int.Companion.MAX_VALUE,
                    DisplayUtils.dpToPx(20),
                    0
                )
            }
        } else {
            // Reached when the heat label is null or empty and corner_v6 is null; strip_url_v5 is
            // passed on as is, even when null.
            setStarHeadTagVisibility(View.VISIBLE)
            ImageUtils.loadUrlAnimated(
                findCachedView(R.id.id_room_head_tag) as ImageView,
                strip_url_v5,
                DisplayUtils.dpToPx(93),
                DisplayUtils.dpToPx(20),
                0
            )
        }
    }

    /**
     * Same effect as assigning showFollowAndLive; call it before setRoomData.
     */
    fun setShowFollowAndLiveState(showFollowAndLive: Boolean) {
        this.showFollowAndLive = showFollowAndLive
    }

    override fun setAspectRatio(ratio: Float) {
        fixedAspectRatioRelativeLayout.setAspectRatio(ratio)
    }

    fun setHeatTagVisiability(visiability: Int) {
        (findCachedView(R.id.lay_heat) as FrameLayout).visibility =
            visiability
    }

    /**
     * The text shown comes from getLocationDetail, which reads the stored room's location.
     */
    override fun setLBSHint(city: String?) {
        (findCachedView(R.id.tvRoomTheme) as TextView).text =
            getLocationDetail()
        (findCachedView(R.id.tvRoomTheme) as TextView).visibility =
            View.VISIBLE
    }

    fun setLiveState(live: Boolean) {
        if (live) {
            (findCachedView(R.id.live_state) as RoundRelativeLayout).visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.live_state) as RoundRelativeLayout).visibility = View.GONE
        }
    }

    fun setMargins(lefrMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int) {
    }

    fun setName(name: String) {
        (findCachedView(R.id.tvNickName) as TextView).text = name
    }

    fun setPlayerVisibile(playerVisibile: Int) {
        // The nullable cast lets a missing player view pass through as null so the visibility
        // change is skipped.
        if ((findCachedView(R.id.id_player) as PreViewVideoPlayer?) != null) {
            (findCachedView(R.id.id_player) as PreViewVideoPlayer).visibility = playerVisibile
        }
    }

    override fun setRoomData(roomData: RoomListResult.Data) {
        // Stored first so that later calls to refreshTopic and setRoomTheme see this room.
        data = roomData
        (findCachedView(R.id.tvStageName) as TextView).visibility = View.GONE
        updateHeatAndCorner(
            roomData.heatLebal, roomData.corner_v6, roomData.strip_url_v5
        )
        setPlayerVisibile(View.GONE)
        // A room counts as live when either flag is set; the same value drives the count, the
        // live_state badge and the animation.
        val live = roomData.isLive || roomData.isShowing
        // toInt() truncates the heat value, and the count text is cleared when the room is not
        // live.
        updateLiveNum(live, roomData.heat.toInt())
        (findCachedView(R.id.cardTopic) as CardTopicView).setTopicDrawable(roomData)
        (findCachedView(R.id.cardTopic) as CardTopicView).applyTextStyle(13.0f, 4)
        (findCachedView(R.id.cardTopic) as CardTopicView).setIconSize(20)
        setLiveState(live)
        var coverUrl = roomData.appCoverUrl
        // appCoverUrl is preferred; coverUrl is used only when it is empty, with img_room_def
        // passed as the default drawable.
        if (StringUtils.isEmpty(coverUrl)) {
            coverUrl = roomData.coverUrl
        }
        ImageUtils.loadArgbUrl(
            findCachedView(R.id.ivBg) as NiceImageView,
            coverUrl,
            R.drawable.img_room_def
        )
        if (showFollowAndLive) {
            (findCachedView(R.id.tvFollowClickBut) as TextView).visibility =
                View.VISIBLE
            // A followed star gets the followed text with no background; otherwise a 14dp-radius
            // pill with a horizontal two-colour gradient is built on each bind.
            if (FollowedStarUtils.isFollowedStar(roomData.xyStarId)) {
                (findCachedView(R.id.tvFollowClickBut) as TextView).text = "已关注"
                (findCachedView(R.id.tvFollowClickBut) as TextView).background =
                    null
            } else {
                val drawable = DrawableCreator.Builder().setCornersRadius(
                    DisplayUtils.dpToPxFloat(14.0f)
                ).setGradientAngle(0).setGradientColor(
                    Color.parseColor("#FFFF5D7E"),
                    Color.parseColor("#FFFF504D")
                ).build()
                (findCachedView(R.id.tvFollowClickBut) as TextView).text =
                    "关注"
                (findCachedView(R.id.tvFollowClickBut) as TextView).background =
                    drawable
            }
            if (live) {
                // Decoding is asynchronous; the callback finds sivLive again through the cache
                // with nullable casts, so a missing view is skipped instead of throwing.
                SVGAParser.shareParser().decodeFromAssets("svga/live_white.svga", object :
                    SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        val smallDrawable =
                            SVGADrawable(videoItem)
                        (this@BaseCardView.findCachedView(
                            R.id.sivLive
                        ) as SVGAImageView?)?.setImageDrawable(smallDrawable)
                        (this@BaseCardView.findCachedView(
                            R.id.sivLive
                        ) as SVGAImageView?)?.loops = 0
                        (this@BaseCardView.findCachedView(
                            R.id.sivLive
                        ) as SVGAImageView?)?.startAnimation()
                    }

                    // A failed decode is ignored, and llLive is still made visible below.
                    override fun onError() {}
                })
                (findCachedView(R.id.llLive) as LinearLayout).visibility =
                    View.VISIBLE
            } else {
                (this@BaseCardView.findCachedView(R.id.sivLive) as SVGAImageView?)?.stopAnimation(
                    true
                )
                (findCachedView(R.id.llLive) as LinearLayout).visibility =
                    View.GONE
            }
        } else {
            (findCachedView(R.id.llLive) as LinearLayout).visibility =
                View.GONE
            (findCachedView(R.id.tvFollowClickBut) as TextView).visibility =
                View.GONE
        }
    }

    fun setRoomTheme(roomTheme: String?) {
        val data: RoomListResult.Data? = this.data
        // The text comes from the stored room, not the argument: its title when non-empty, else
        // its nickname, or null when no room is bound.
        if (!TextUtils.isEmpty(data?.title)) {
            (this.findCachedView(R.id.tvRoomTheme) as TextView?)?.text = data?.title
            return
        }
        (this.findCachedView(R.id.tvRoomTheme) as TextView?)?.text = data?.nickName
    }

    fun setStarHeadTagVisibility(visiability: Int) {
        (findCachedView(R.id.id_room_head_tag) as ImageView).visibility =
            visiability
    }

    fun setStarTagVisibility(visiability: Int) {
        (findCachedView(R.id.llCorer) as LinearLayout).visibility =
            visiability
    }

    /**
     * After clearing, each lookup searches the view hierarchy again and refills the map.
     */
    open fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    // Looks a view up by id once and remembers it for later calls
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // An id that findViewById cannot find is stored as null and searched again on every later
        // call, so only views that are found get reused.
        var v = viewCache!![id]
        if (v == null) {
            v = this.findViewById(id)
            viewCache!!.set(id, v)
        }
        return v
    }
}
