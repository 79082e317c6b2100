/*
 * Binds a list of group entries to full-width rows: each row shows a cover, name, level badge,
 * live flag and an intimacy bar with its numeric text. Tapping a row sets the video channel type,
 * tracks a click event and enters a room built from the entry. setStars only stores the list, so
 * the caller must refresh the adapter afterwards.
 */
package com.welnotix.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.cloudapi.result.LoveGroupListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

/** 我的爱豆群适配器  */
class MyLoveGroupAdapter(mContext: Context) : BaseRecyclerViewAdapter() {

    private val context: Context
    /**
     * A null list counts as zero items.
     */
    private var stars: List<LoveGroupListResult.Data>? = null

    init {
        this.context = mContext
    }

    /**
     * Rounds to one decimal place, for example 3.46 becomes round(34.6) = 35, then 3.5.
     */
    private fun formatOneDecimal(value: Float): String {
        return "" + (Math.round(value * 10).toFloat() / 10).toString()
    }

    fun setStars(starsList: List<LoveGroupListResult.Data>?) {
        this.stars = starsList
    }

    override fun getAdapterItemCount(): Int {
        return stars?.size ?: 0
    }

    override fun onExtendBindView(holder: RecyclerView.ViewHolder, position: Int) {
        // The adapter position is mapped with getDataPosition before indexing the list.
        val data = stars?.get(getDataPosition(position))
        data?.let {
            holder.itemView.findViewById<RoundImageView>(R.id.star_cover).apply {
                ImageUtils.loadUrlAnimated(this, it.pic, DisplayUtils.dpToPx(72), DisplayUtils.dpToPx(72), R.drawable.default_star_img)
            }
            holder.itemView.findViewById<TextView>(R.id.star_name)?.text = it.nickName
            holder.itemView.findViewById<RelativeLayout>(R.id.img_user_level)?.setBackgroundResource(LevelUtils.getLevelBackground(it.level.toLong()))
            holder.itemView.findViewById<TextView>(R.id.txt_user_level)?.text = "${it.level} ${it.groupName}"
            holder.itemView.findViewById<ImageView>(R.id.id_live_flag)?.visibility = if (it.isLive) View.VISIBLE else View.GONE
            val level_progressbar = R.id.level_progressbar
            holder.itemView.findViewById<RoundTextView>(level_progressbar)?.layoutParams?.apply {
                // The bar width is the share of intimate in intimateTop, scaled to 100dp; both
                // values are truncated to Int first, so 30.7 of 60 gives 30 * dpToPx(100) / 60.
                width = it.intimate.toInt() * DisplayUtils.dpToPx(100) / it.intimateTop.toInt()
            }?.let {
                // Assigns the edited params back to the same view so the new width takes effect.
                holder.itemView.findViewById<RoundTextView>(level_progressbar)?.layoutParams = it
            }
            // Shows both values to one decimal, for example 30.7/60.0.
            holder.itemView.findViewById<TextView>(R.id.level_detail)?.text = formatOneDecimal(it.intimate) + "/" + formatOneDecimal(it.intimateTop)
            holder.itemView.setOnClickListener { view ->

                val formatPosition = StringUtils.formatNumber("000", position)

                // The channel type is set before tracking and entering the room.
                SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.LOVE_GROUP.value
                SensorsAutoTrackUtils.getInstance().trackEvent(view, "A085t01l$formatPosition", it.groupId)
                // groupId is used as both the room id and the star id.
                val starRoomInfo = StarRoomInfo(true, it.groupId, it.groupId, it.pic, "", it.nickName, 0, 0, "", 0, 0, 0L, 0, 0, null)

                // 扩展直播间
                if (ShowUtils.checkInMultiRoom(it)) {
                    // For a multi-room entry, the room and star ids are replaced by the extension
                    // room id, and the room is marked live.
                    val extensionRoomId = it.extension_room_id
                    starRoomInfo.setExtensionType(it.multi_room_extension_type)
                    starRoomInfo.setmRoomId(extensionRoomId)
                    starRoomInfo.setmStarId(extensionRoomId)
                    starRoomInfo.setmIsLive(true)
                }
                ShowUtils.enterRoom(context, starRoomInfo)
            }
        }
    }

    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated with no parent.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_fav_love_group_item, null))
    }

    /**
     * Every item reports the same id, 0.
     */
    override fun getItemId(i: Int): Long {
        return 0
    }

    /**
     * Returns true for every view type.
     */
    override fun isFullItem(type: Int): Boolean {
        return true
    }

    private inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)
}
