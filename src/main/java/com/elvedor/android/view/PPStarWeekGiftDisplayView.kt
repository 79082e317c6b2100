/*
 * Shows a special gift card as a right-hand overlay inside a FrameLayout, with an image and two
 * text lines taken from a PPGiftItemExtra. The view inflates its layout into itself. showGift
 * refreshes the contents on every call but adds the view to the parent only while it has none.
 * removeFromParent detaches it from whatever ViewGroup holds it.
 */
package com.elvedor.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.cloudapi.result.PPGiftItemExtra
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R

class PPStarWeekGiftDisplayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private val rootView: View

    // 头像
    private val avatarImage: RoundedImageView
    // 标题文本
    private val titleText: TextView
    // 昵称文本
    private val nickText: TextView

    init {
        rootView = LayoutInflater.from(context).inflate(R.layout.pp_layout_star_week_gift_display, this, true)
        avatarImage = rootView.findViewById(R.id.image_avatar)
        titleText = rootView.findViewById(R.id.text_star_week_title)
        nickText = rootView.findViewById(R.id.text_star_week_nick)
    }

    fun removeFromParent() {
        val parent = this.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(this)
        }
    }

    fun showGift(parent: FrameLayout?, data: PPGiftItemExtra) {
        // A null parent returns before anything changes, so the previous image and text stay.
        if (parent == null) return
        ImageUtils.loadUrlWithMaxSize(avatarImage, data.special_img, R.drawable.default_room_gift)
        titleText.text = data.special_desc ?: ""
        nickText.text = data.special_name ?: ""
        // Repeated calls only update the contents. The first add fixes the 240dp width, full
        // height and right gravity.
        if (this.parent == null) {
            val layoutParams = FrameLayout.LayoutParams(DisplayUtils.dpToPx(240), FrameLayout.LayoutParams.MATCH_PARENT)
            layoutParams.gravity = Gravity.RIGHT
            parent.addView(this, layoutParams)
        }
    }
}
