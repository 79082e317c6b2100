/*
 * Shows a live-room card for two competing stars: their names, scores and avatars, plus a progress
 * bar split by their scores. The init block inflates the layout and stores the left and then the
 * right star widgets in starList. setRoomData fills those widgets by index from the room's star
 * list. It defers the bar update with post, because the bar's measured width is needed. Tapping an
 * avatar opens that star's room. Several RoomViewAction callbacks are left empty.
 */
package com.welnotix.android.adapter.multiple_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.NiceImageView
import com.welnotix.android.widget.PreViewVideoPlayer
import com.zallevan.android.R

import kotlin.jvm.JvmOverloads

class PkDoubleCardScreen4_3View @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), RoomViewAction {

    override fun getRootLayout(): View {
        return this
    }

    override fun setLBSHint(city: String?) {
    }

    /**
     * Set once in init to 33 dp in pixels; the smallest width either side of the bar is allowed to
     * shrink to.
     */
    val minWidth: Int

    /**
     * Index 0 is the left star and index 1 the right one; setRoomData pairs these with star data
     * entries of the same index.
     */
    val starList: MutableList<StarLayout> = mutableListOf()

    data class StarLayout(
        val nickName: TextView,
        val pkValue: TextView,
        val header: ImageView
    )

    init {
        LayoutInflater.from(context).inflate(R.layout.pk_double_card_screen_4_3_view, this)

        findViewById<TextView>(R.id.leftStarName).run {
            val pkValue = findViewById<TextView>(R.id.tvLeft)
            val header = findViewById<NiceImageView>(R.id.ivLeftBottom)
            starList += StarLayout(this, pkValue, header)
        }
        findViewById<TextView>(R.id.rightStarName).run {
            val pkValue = findViewById<TextView>(R.id.tvRight)
            val header = findViewById<NiceImageView>(R.id.ivRightBottom)
            starList += StarLayout(this, pkValue, header)
        }

        minWidth = DisplayUtils.dpToPx(33)
    }

    /**
     * Example: lemon1=300, lemon2=100, fullWidth=400 gives 300 px. With minWidth 66, 300 is below
     * 334, so it stays. If lemon1=1000 and lemon2=1, the raw width is 399, clamped to 334. Only
     * the left bar's width is set; the right side takes what remains.
     */
    private fun updatePkProgress(lemon1: Long, lemon2: Long) {
        val progress = findViewById<RelativeLayout>(R.id.layoutPkProgress)
        // This is zero until the layout has been measured, which is why callers post this method.
        val fullWidth = progress.width
        // Assigning layoutParams back afterwards is what makes the view relayout with the new
        // width.
        findViewById<View>(R.id.leftProgress).layoutParams.apply {
            if (lemon1 == 0L && lemon2 == 0L) {
                width = fullWidth / 2
            } else {
                width = ((lemon1.toFloat() / (lemon1 + lemon2)) * fullWidth).toInt()
                // keep at least minWidth visible on each side
                width = if (width >= fullWidth - minWidth) {
                    fullWidth - minWidth
                } else if (width <= minWidth) {
                    minWidth
                } else {
                    width
                }
            }
        }.apply { findViewById<View>(R.id.leftProgress).layoutParams = this }
    }

    override fun getPlayerView(): TextureView {
        return findViewById<PreViewVideoPlayer>(R.id.id_player)
    }

    override fun setAspectRatio(aspectRatio: Float) {
    }

    override fun setRoomData(roomData: RoomListResult.Data) {
        roomData.multiRoomStarDataList?.let { starDataList ->
            if (starDataList.size >= 2) {
                // Posted so it runs after a layout pass, when the bar has a real width. It needs
                // at least two entries to compare.
                post { updatePkProgress(starDataList[0].pk_value, starDataList[1].pk_value) }
            }
            // Entries beyond the two stored layouts are ignored.
            starDataList.forEachIndexed { index, data ->
                if (index < starList.size) {
                    starList[index].nickName.setText(StringUtils.truncate(data.nickname, 10))
                    starList[index].pkValue.setText(StringUtils.formatCount(data.pk_value))
                    ImageUtils.loadUrlWithMaxSize(
                        starList[index].header,
                        data.pic,
                        R.drawable.default_room_user)
                    // Replaces any previous listener, so each tap uses the latest data for this
                    // slot.
                    starList[index].header.setOnClickListener {
                        // uid and pic are each passed twice; isLive and extension_type come from
                        // the room rather than the star.
                        val star = StarRoomInfo(
                            roomData.isLive,
                            data.uid,
                            data.uid,
                            data.pic,
                            data.pic,
                            data.nickname,
                            0, 0, "", 0, 0, 0L, 0, 0, null,
                            roomData.extension_type
                        )
                        star.let { starRoomInfo ->
                            ShowUtils.enterRoom(context, starRoomInfo)
                        }
                    }
                }
            }
        }
    }

    override fun setMargin(needMargin: Boolean) {}

    override fun reset() {
    }
}
