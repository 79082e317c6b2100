/*
 * Custom head item that shows an avatar, a nickname and a numbered badge, and switches between a
 * selected and an unselected look. The init block inflates the layout and applies the unselected
 * look. bind fills in the picture, name and badge. showSelected replaces the badge with the check
 * image and highlights the border and name; showUnselected reverses that.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.widget.NiceImageView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

class PKHeadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Set by bind; stays 0 when the caller omits it.
     */
    var roomId: Long = 0
    var color_FFA3A3A3 = Color.parseColor("#FFA3A3A3")
    var color_FFF22355 = Color.parseColor("#FFF22355")

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_pk_head_item, this, true)
        showUnselected()
    }

    fun showUnselected() {
        // A transparent stroke keeps the border in place but makes it invisible.
        findViewById<RoundRelativeLayout>(R.id.rlHeadDecoration).delegate.setStrokeColor(Color.TRANSPARENT)
        findViewById<TextView>(R.id.tvNickName).setTextColor(color_FFA3A3A3)
        // the index badge is only shown once the head has been bound
        val textSelected = findViewById<RoundTextView>(R.id.textSelected)
        // With empty text the badge keeps its current visibility, so after showSelected an unbound
        // head stays badge-less.
        if (!textSelected.text.isNullOrEmpty()) {
            textSelected.visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.imgSelected).visibility = View.GONE
    }

    fun showSelected() {
        findViewById<RoundRelativeLayout>(R.id.rlHeadDecoration).delegate.setStrokeColor(color_FFF22355)
        findViewById<TextView>(R.id.tvNickName).setTextColor(color_FFF22355)

        // The badge and the check image are never shown together by these two methods.
        findViewById<RoundTextView>(R.id.textSelected).visibility = View.GONE
        findViewById<ImageView>(R.id.imgSelected).visibility = View.VISIBLE
    }

    fun bind(pic: String?, nickName: String?, index: Int, roomId: Long = 0) {
        this.roomId = roomId
        ImageUtils.loadUrlWithMaxSize(
            findViewById<NiceImageView>(R.id.imgHead),
            pic,
            R.drawable.default_room_user
        )
        this.roomId = roomId
        findViewById<TextView>(R.id.tvNickName).apply {
            text = nickName
        }
        findViewById<RoundTextView>(R.id.textSelected).apply {
            // bind shows the badge whatever the selection state, so call showSelected after bind.
            visibility = View.VISIBLE
            // index is zero-based: index 0 shows "1".
            text = "${index + 1}"
        }
    }
}
