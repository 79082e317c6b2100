/*
 * Shows a live room card whose star area is swapped between layouts for different room modes and
 * aspect ratios. Each show* method records the room mode and screen type, replaces the content of
 * customLayout with a freshly inflated stars layout, sets the card's aspect ratio and refills
 * imageViewList with that layout's avatar views in slot order. setRoomData then binds data
 * according to the recorded mode: avatar slots for standard and special rooms, one head image for
 * unset rooms. refreshTopic overrides the topic text for standard and special rooms and defers to
 * BaseCardView otherwise. A show* method must run before setRoomData, or the mode-specific binding
 * is skipped.
 */
package com.welnotix.android.adapter.multiple_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.widget.NiceImageView
import com.zallevan.android.R

class MultipleScreenView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseCardView(context, attrs, defStyle) {
    /**
     * Screen type from BaseCardView; each show* method sets it to the square or the four-three
     * type.
     */
    var mCurrentScreen: Int = squareScreenType()
    /**
     * Selects the branch taken in refreshTopic and setRoomData; only the show* methods change it.
     */
    var mCurrentRoomType = LiveCommonData.modeUnset
    /**
     * Null until a show* method has inflated a stars layout; setRoomData does no mode-specific
     * binding while it is null.
     */
    var customView: View? = null
    /**
     * Avatar slots of the current stars layout, in the order that star data is assigned to them.
     */
    val imageViewList = mutableListOf<ImageView>()

    /**
     * 绑定嘉宾和BIGR头像数据
     */
    private fun bindStarImages() {
        // Every slot is first reset to the placeholder, so a slot with no matching star keeps no
        // image from an earlier bind.
        imageViewList.map {
            ImageUtils.loadUrlWithMaxSize(it, "", R.drawable.default_room_user)
        }
        data?.apply {
            multiRoomStarDataList?.forEachIndexed { i, multiRoomStarData ->
                if (i < imageViewList.size) {
                    val imageView = imageViewList[i]
                    ImageUtils.loadUrlWithMaxSize(
                        imageView,
                        multiRoomStarData.pic,
                        R.drawable.default_room_user
                    )
                }
            }
        }
    }

    //更新详情
    override fun refreshTopic() {
        if (data != null) {
            if (mCurrentRoomType == LiveCommonData.modeStandard) {
                // For standard rooms the topic badge moves off the parent bottom to sit above
                // cardPrj with a 2dp gap, and the theme text is stacked above the badge. Calling
                // addRule with 0 removes the bottom rule.
                findViewById<FrameLayout>(R.id.cardTopic)?.apply {
                    (layoutParams as? RelativeLayout.LayoutParams)?.apply {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
                        addRule(RelativeLayout.ABOVE, R.id.cardPrj)
                        bottomMargin = DisplayUtils.dpToPx(2)
                    }
                }
                findViewById<TextView>(R.id.tvRoomTheme)?.apply {
                    (layoutParams as? RelativeLayout.LayoutParams)?.apply {
                        addRule(RelativeLayout.ABOVE, R.id.cardTopic)
                    }
                }
                // Default topic text, replaced below when showInfo is present.
                findViewById<CardTopicView>(R.id.cardTopic).setTopicText("即兴互动")
                findViewById<TextView>(R.id.tvRoomTheme).text = "公会"
                findViewById<TextView>(R.id.tvRoomTheme).text = data?.master_nickname
                findViewById<TextView>(R.id.tvNickName).text = data?.nickName
                findViewById<TextView>(R.id.tvNickName).visibility = View.VISIBLE
                data?.showInfo?.let {
                    findViewById<CardTopicView>(R.id.cardTopic).setTopicText(it.title)
                }
            } else {
                // 一般情况下用父类的，当有特殊情况下，在这里拦截
                if (mCurrentRoomType == LiveCommonData.modeSpecial) {
                    // Special rooms show the nickname in the topic badge with smaller 13sp text
                    // and 2dp left, 4dp right padding, and the theme text shows bigr_signature.
                    findViewById<CardTopicView>(R.id.cardTopic).setTopicText(data!!.getNickName())
                    findViewById<CardTopicView>(R.id.cardTopic).applyTextStyle(13f, leftPadding = 2)
                    findViewById<TextView>(R.id.tvRoomTheme).text = data!!.bigr_signature
                } else {
                    super.refreshTopic()
                }
            }
        }
    }

    //显示bigr 1:1布局
    fun showSquareLayout() {
        mCurrentRoomType = LiveCommonData.modeSpecial
        mCurrentScreen = squareScreenType()
        // The old stars layout is removed before the new one is added, so customLayout holds one
        // customView at a time.
        customLayout.removeAllViews()
        fixedAspectRatioRelativeLayout.setAspectRatio(1f)

        // Inflated without a root, so the layout's own root layout parameters are not applied; the
        // params built below supply them.
        customView = LayoutInflater.from(context).inflate(
            R.layout.include_bigr_room_card_stars_1_1,
            null,
            false
        )
        RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            setMargins(0, 0, 0, DisplayUtils.dpToPx(60))
            customView!!.layoutParams = this
        }
        customLayout.addView(customView)
        imageViewList.clear()
        // Slots are looked up only after addView, because findViewById searches this view's
        // attached children. The BIGR avatar takes slot 0 and the three heads follow.
        imageViewList.add(findViewById(R.id.ivBigrSmall))
        imageViewList.add(findViewById(R.id.ivHeadSmall1))
        imageViewList.add(findViewById(R.id.ivHeadSmall2))
        imageViewList.add(findViewById(R.id.ivHeadSmall3))
    }

    //显示bigr4:3 布局
    fun showFourThreeLayout() {
        mCurrentRoomType = LiveCommonData.modeSpecial
        mCurrentScreen = fourThreeScreenType()
        customLayout.removeAllViews()
        // 1.33f approximates a 4:3 ratio.
        fixedAspectRatioRelativeLayout.setAspectRatio(1.33f)
        customView = LayoutInflater.from(context).inflate(
            R.layout.include_bigr_room_card_stars_4_3,
            null,
            false
        )
        RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            setMargins(0, 0, 0, DisplayUtils.dpToPx(60))
            customView!!.layoutParams = this
        }
        customLayout.addView(customView)
        imageViewList.clear()
        imageViewList.add(findViewById(R.id.ivBigr))
        imageViewList.add(findViewById(R.id.ivHead1))
        imageViewList.add(findViewById(R.id.ivHead2))
        imageViewList.add(findViewById(R.id.ivHead3))
    }

    //显示单人 4:3 布局
    fun showSingleRoomLayout() {
        // Single-room mode binds no avatar slots; setRoomData loads only picUrl into ivSingleHead.
        mCurrentRoomType = LiveCommonData.modeUnset
        mCurrentScreen = fourThreeScreenType()
        customLayout.removeAllViews()
        fixedAspectRatioRelativeLayout.setAspectRatio(1.33f)
        customView = LayoutInflater.from(context).inflate(
            R.layout.include_single_room_card_stars,
            null,
            false
        )
        RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Single-room and stage 1:1 layouts are centred in customLayout instead of anchored to
            // the bottom.
            addRule(RelativeLayout.CENTER_IN_PARENT)
            customView!!.layoutParams = this
        }
        customLayout.addView(customView)
    }

    //显示大房 1:1布局
    fun showStageLayout() {
        mCurrentRoomType = LiveCommonData.modeStandard
        mCurrentScreen = squareScreenType()
        customLayout.removeAllViews()
        fixedAspectRatioRelativeLayout.setAspectRatio(1f)

        customView = LayoutInflater.from(context).inflate(
            R.layout.include_stage_room_card_stars,
            null,
            false
        )

        RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
            customView!!.layoutParams = this
        }
        customLayout.addView(customView)

        imageViewList.clear()
        // Five stage slots, filled in order starting from the first star.
        imageViewList.add(findViewById(R.id.imStar1))
        imageViewList.add(findViewById(R.id.imStar2))
        imageViewList.add(findViewById(R.id.imStar3))
        imageViewList.add(findViewById(R.id.imStar4))
        imageViewList.add(findViewById(R.id.imStar5))
    }

    //显示大房 4:3 布局
    fun showStageFourThreeLayout() {
        mCurrentRoomType = LiveCommonData.modeStandard
        mCurrentScreen = fourThreeScreenType()
        customLayout.removeAllViews()
        fixedAspectRatioRelativeLayout.setAspectRatio(1.33f)

        customView = LayoutInflater.from(context).inflate(
            R.layout.include_stage_room_card_stars_4_3,
            null,
            false
        )

        RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            setMargins(0, 0, 0, DisplayUtils.dpToPx(60))
            customView!!.layoutParams = this
        }
        customLayout.addView(customView)

        imageViewList.clear()
        imageViewList.add(findViewById(R.id.ivStageHead1))
        imageViewList.add(findViewById(R.id.ivStageHead2))
        imageViewList.add(findViewById(R.id.ivStageHead3))
        imageViewList.add(findViewById(R.id.ivStageHead4))
        imageViewList.add(findViewById(R.id.ivStageHead5))
    }

    /**
     * The base class binding runs first; the mode-specific part below needs a stars layout from a
     * show* method.
     */
    override fun setRoomData(roomData: RoomListResult.Data) {
        super.setRoomData(roomData)
        if (customView == null) {
            return
        }
        if (mCurrentRoomType == LiveCommonData.modeStandard) {
            bindStarImages()
            // Standard rooms pass false to setLiveState after binding avatars; special rooms do
            // not.
            setLiveState(false)
        } else if (mCurrentRoomType == LiveCommonData.modeSpecial) {
            bindStarImages()
        } else if (mCurrentRoomType == LiveCommonData.modeUnset) {
            val userImage = findViewById<NiceImageView>(R.id.ivSingleHead)
            // The head image uses the room's picUrl, not the per-star data used by the other
            // modes.
            ImageUtils.loadUrlWithMaxSize(userImage, roomData.picUrl, R.drawable.default_room_user)
        }
    }
}
