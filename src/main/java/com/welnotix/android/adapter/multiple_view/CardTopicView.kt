/*
 * Renders a topic badge made of a header icon, a decoration icon, a background image and a text
 * label, all inflated from one layout. The constructor fills a map from live room mode to a set of
 * three drawables. selectIconData picks a set using a room record's extension_type and stream_id.
 * setTopicDrawable(roomData) is the usual entry point: it applies the chosen drawables, then
 * resets the text to 14sp and the icons to 22dp. Any custom styling must therefore be applied
 * after it.
 */
package com.welnotix.android.adapter.multiple_view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.DisplayUtils
import com.zallevan.android.R

class CardTopicView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    //背景、标识
    private val iconDataMap = mutableMapOf<Int, IconData>()

    init {
        LayoutInflater.from(context).inflate(R.layout.card_topic_view, this)
        iconDataMap[LiveCommonData.modeStandard] = IconData(
            R.drawable.icon_stage_topic_header,
            R.drawable.icon_stage_topic_dec,
            R.drawable.icon_stage_topic_bg
        )
        iconDataMap[LiveCommonData.modeLinkMic] = IconData(
            R.drawable.icon_topic_pk_header,
            R.drawable.icon_topic_pk_dec,
            R.drawable.icon_topic_pk_bg
        )
        iconDataMap[LiveCommonData.modeSpecial] = IconData(
            R.drawable.icon_bigr_topic_header,
            R.drawable.icon_bigr_topic_dec,
            R.drawable.icon_bigr_topic_bg
        )
        iconDataMap[LiveCommonData.modeMusic] = IconData(
            R.drawable.icon_music_topic_header,
            R.drawable.icon_music_topic_dec,
            R.drawable.icon_music_topic_bg
        )
        iconDataMap[LiveCommonData.modeUnset] = IconData(
            R.drawable.icon_item_topic_header,
            R.drawable.icon_item_topic_dec,
            R.drawable.icon_item_topic_bg
        )
    }

    /**
     * Returns the same map this view fills, typed as read-only.
     */
    fun getIconDatas(): Map<Int, IconData> = iconDataMap

    data class IconData(val header: Int, val dec: Int, val background: Int)

    fun selectIconData(roomData: RoomListResult.Data): IconData {

        /**
         * An unset-mode room gets the link-mic set when its stream_id is non-empty and contains
         * neither "audio_mix" nor "user2star_lian_mai". For example, extension_type modeUnset with
         * stream_id "abc" gives the modeLinkMic icons.
         */
        if (roomData.extension_type == LiveCommonData.modeUnset && !TextUtils.isEmpty(roomData.stream_id) && (!roomData.stream_id.contains(
                "audio_mix"
            ) && !roomData.stream_id.contains("user2star_lian_mai"))
        ) {
            return iconDataMap[LiveCommonData.modeLinkMic]!!
        }

        /**
         * An extension_type with no map entry falls back to the unset-mode set.
         */
        val iconData = iconDataMap[roomData.extension_type]
        if (iconData != null) {
            return iconData
        }
        return iconDataMap[LiveCommonData.modeUnset]!!
    }

    fun applyTextStyle(textSize: Float, leftPadding: Int = 6) {
        findViewById<TextView>(R.id.tvTopic).textSize = textSize
        val padding = DisplayUtils.dpToPx(leftPadding)
        // Right padding is twice the left: the default 6 gives 6dp left and 12dp right, and top
        // and bottom are zeroed. The textSize set above is in sp.
        findViewById<TextView>(R.id.tvTopic).setPadding(padding, 0, padding * 2, 0)
    }

    fun setIconSize(iconSize: Int) {
        // The header and decoration icons become squares of iconSize dp. The background only gets
        // the height; its width stays as the layout sets it.
        val width = DisplayUtils.dpToPx(iconSize)
        findViewById<ImageView>(R.id.ivTopicHeader).layoutParams.height = width
        findViewById<ImageView>(R.id.ivTopicHeader).layoutParams.width = width
        findViewById<ImageView>(R.id.imgDec).layoutParams.height = width
        findViewById<ImageView>(R.id.imgDec).layoutParams.width = width
        findViewById<ImageView>(R.id.imgBg).layoutParams.height = width
    }

    fun setTopicDrawable(icon: IconData) {
        findViewById<ImageView>(R.id.ivTopicHeader).setImageResource(icon.header)
        findViewById<ImageView>(R.id.imgDec).setImageResource(icon.dec)
        findViewById<ImageView>(R.id.imgBg).setImageResource(icon.background)
    }

    fun setTopicText(topic: String) {
        findViewById<TextView>(R.id.tvTopic).text = topic
    }

    fun setTopicDrawable(roomData: RoomListResult.Data) {
        setTopicDrawable(selectIconData(roomData))
        applyTextStyle(14f)
        setIconSize(22)
    }
}
