/*
 * Shows one room as a card with four avatar slots, a topic header and a video preview player, but
 * no scores or names. setRoomData sets the header, puts the default avatar in all four slots, and
 * then loads the pic of each of the first four star entries into the matching slot.
 */
package com.welnotix.android.adapter.multiple_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.widget.NiceImageView
import com.welnotix.android.widget.PreViewVideoPlayer
import com.zallevan.android.R

import kotlin.jvm.JvmOverloads

class PkCardScreenView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RoomViewAction {

    /**
     * Avatar views in slot order: top-left, top-right, bottom-left, bottom-right; index i shows
     * star entry i.
     */
    val imageViewList = mutableListOf<ImageView>()

    init {
        LayoutInflater.from(context).inflate(R.layout.pk_card_screen_view, this)
        imageViewList.add(findViewById<NiceImageView>(R.id.ivLeftTop))
        imageViewList.add(findViewById<NiceImageView>(R.id.ivRightTop))
        imageViewList.add(findViewById<NiceImageView>(R.id.ivLeftBottom))
        imageViewList.add(findViewById<NiceImageView>(R.id.ivRightBottom))
    }

    override fun getRootLayout(): View = this

    override fun getPlayerView(): TextureView =
        findViewById<PreViewVideoPlayer>(R.id.id_player)

    override fun setMargin(isAdd: Boolean) {

    }

    override fun setRoomData(roomData: RoomListResult.Data) {
        findViewById<CardTopicView>(R.id.cardTopic).apply {
            setTopicText(roomData.nickName)
            setTopicDrawable(roomData);
        }
        // Every slot is reset before the list is applied, so a slot left without an entry never
        // keeps an earlier room's image.
        imageViewList.forEach {
            ImageUtils.loadCircleResource(it, R.drawable.default_room_user)
        }
        // A null list leaves all four defaults. Only pic is used here, with no fallback to
        // app_pic_url, and entries past the fourth are skipped.
        roomData.multiRoomStarDataList?.forEachIndexed { index, data ->
            if (index < imageViewList.count()) {
                ImageUtils.loadUrlWithMaxSize(
                    imageViewList[index],
                    data.pic,
                    R.drawable.default_room_user
                )
            }

        }
    }

    override fun setAspectRatio(ratio: Float) {

    }

    override fun setLBSHint(city: String?) {

    }

    override fun resetState() {

    }
}
