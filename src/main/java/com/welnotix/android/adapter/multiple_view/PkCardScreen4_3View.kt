/*
 * Shows one room as a card with four slots, each holding an avatar, a PK score and a name, plus a
 * topic header and a video preview player. The init block inflates the layout and collects the
 * slot views into three parallel lists, all in the same order, so one index reaches the avatar,
 * score and name of the same slot. setRoomData fills the header, resets every slot, and then
 * writes entry i of the room's star list into slot i. getPlayerView and setRootMargins look up
 * their views by id on each call.
 */
package com.welnotix.android.adapter.multiple_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.DinProTextView
import com.welnotix.android.widget.NiceImageView
import com.welnotix.android.widget.PreViewVideoPlayer
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.zallevan.android.R

import kotlin.jvm.JvmOverloads

class PkCardScreen4_3View @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RoomViewAction {

    /**
     * Avatar views in slot order; index i shows the avatar of star entry i.
     */
    val imageViewList = mutableListOf<ImageView>()
    /**
     * Score views, in the same slot order as imageViewList.
     */
    val textViewList = mutableListOf<TextView>()
    /**
     * Name views, in the same slot order as imageViewList.
     */
    val nameViewList = mutableListOf<TextView>()

    init {
        LayoutInflater.from(context).inflate(R.layout.pk_card_screen_4_3_view, this)
        // The order of these adds fixes the mapping: entry 0 goes to top-left, 1 to top-right, 2
        // to bottom-left and 3 to bottom-right.
        imageViewList.add(findViewById<NiceImageView>(R.id.ivLeftTop))
        imageViewList.add(findViewById<NiceImageView>(R.id.ivRightTop))
        imageViewList.add(findViewById<NiceImageView>(R.id.ivLeftBottom))
        imageViewList.add(findViewById<NiceImageView>(R.id.ivRightBottom))


        // Same corner order as the avatars, so scores line up with their avatars.
        textViewList.add(findViewById<DinProTextView>(R.id.tvPkNumlt))
        textViewList.add(findViewById<DinProTextView>(R.id.tvPkNumrt))
        textViewList.add(findViewById<DinProTextView>(R.id.tvPkNumlb))
        textViewList.add(findViewById<DinProTextView>(R.id.tvPkNumrb))

        nameViewList.add(findViewById(R.id.tvNameNumlt))
        nameViewList.add(findViewById(R.id.tvNameNumrt))
        nameViewList.add(findViewById(R.id.tvNameNumlb))
        nameViewList.add(findViewById(R.id.tvNameNumrb))
    }

    override fun getRootLayout(): View = this

    /**
     * The PreViewVideoPlayer is returned through its TextureView type.
     */
    override fun getPlayerView(): TextureView =
        findViewById<PreViewVideoPlayer>(R.id.id_player)

    fun setRootMargins(lefrMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int) {
        // The cast throws ClassCastException if the root layout's params are not of the
        // LayoutParams type named here.
        val layoutParams = findViewById<RoundRelativeLayout>(R.id.rootLayout).layoutParams as LayoutParams
        layoutParams.setMargins(lefrMargin, topMargin, rightMargin, bottomMargin)
        // Assigning the params back makes the view request a new layout, so the new margins take
        // effect.
        findViewById<RoundRelativeLayout>(R.id.rootLayout).layoutParams = layoutParams
    }

    override fun setMargin(isAdd: Boolean) {

    }

    override fun setRoomData(roomData: RoomListResult.Data) {
        findViewById<CardTopicView>(R.id.cardTopic).apply {
            setTopicText(roomData.nickName)
            setTopicDrawable(roomData)
        }
        // Avatars, scores and names are reset first, so slots with no matching entry show the
        // default avatar, "0" and no name rather than an earlier room's data.
        imageViewList.forEach {
            ImageUtils.loadCircleResource(
                it, R.drawable.default_room_user
            )
        }
        textViewList.forEach {
            it.text = 0.toString()
        }
        nameViewList.forEach {
            it.text = ""
        }
        // A null list leaves every slot at its reset values. Entries past the fourth fail the
        // index checks and are ignored. With two entries, slots 2 and 3 keep the default avatar
        // and "0".
        roomData.multiRoomStarDataList?.forEachIndexed { index, data ->
            if (index < imageViewList.count()) {
                // app_pic_url is used first, and pic only when app_pic_url is null or empty.
                var fileUrl = data.app_pic_url
                if (fileUrl.isNullOrEmpty()){
                    fileUrl = data.pic
                }
                ImageUtils.loadUrlWithMaxSize(
                    imageViewList[index], fileUrl, R.drawable.default_room_user
                )
            }
            if (index < textViewList.count()) {
                // The score text comes from pk_value, formatted by StringUtils.formatCount.
                textViewList[index].text = StringUtils.formatCount(data.pk_value)
            }
            if (index < nameViewList.count()) {
                // The nickname is passed through StringUtils.truncate with a limit of 10.
                nameViewList[index].text = StringUtils.truncate(data.nickname, 10)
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
