/*
 * Binds each RoomRankUser to a room_user_rank row. The first three positions get a gradient badge
 * showing the formatted chargeNum, and every other position has its badge cleared. The avatar view
 * gets the guard type, image and an ornament picture looked up in Cache, and a separate icon shows
 * the guard level.
 */
package com.welnotix.android.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.cloudapi.result.RoomRankUser
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.TypefaceUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.GuardImageHead
import com.noober.background.drawable.DrawableCreator
import com.zallevan.android.R

class RoomRankUserAdapter : BaseQuickAdapter<RoomRankUser, BaseViewHolder>(R.layout.room_user_rank) {
    override fun convert(helper: BaseViewHolder, item: RoomRankUser) {
        val iconHead = helper.getView<GuardImageHead>(R.id.iconHead)
        val tvNum = helper.getView<DinNumTextView>(R.id.tvNum)
        if (tvNum != null) {
            tvNum.setTypefaceRaw(TypefaceUtils.getDinProMediumFont())
        }
        // Only positions 0 to 2 set a badge and count here; other positions clear tvNum.
        when(helper.layoutPosition){
            0->{
                setChargeBadge("#FFB607","#FFD64F",tvNum,item.chargeNum)
            }
            1->{
                setChargeBadge("#B2B6DD","#7B7FB9",tvNum,item.chargeNum)
            }
            2->{
                setChargeBadge("#F3CEB5","#D28D61",tvNum,item.chargeNum)
            }
            else->{
                // Views are reused, so without clearing a row beyond third place could keep an
                // earlier top-three badge.
                tvNum.background = null
                tvNum.text = ""
            }
        }
        // The ornament picture is looked up by curr_ornaments id, and an empty string is passed
        // when no entry or picture is found.
        iconHead.setGuardType(item.guardType,item.imageUrl,Cache.findDressUpById(item.decorator.curr_ornaments)?.picture?:"",item.decorator.ornaments_guard_first)
        val guard = helper.getView<ImageView>(R.id.guard)

        // Only guardType values 0 to 3 set the icon; any other value leaves the view as it was
        // last bound.
        when (item.guardType) {
            0 -> {
                // 非守护：隐藏
                guard.visibility = View.GONE
            }
            1 -> {
                // 星守护
                guard.visibility = View.VISIBLE
                guard.setImageResource(R.drawable.icon_room_guardian_star)
            }
            2 -> {
                // 王守护
                guard.visibility = View.VISIBLE
                guard.setImageResource(R.drawable.icon_room_guardian_king)
            }
            3 -> {
                // 神守护
                guard.visibility = View.VISIBLE
                guard.setImageResource(R.drawable.icon_room_guardian_god)
            }
        }
    }

    /**
     * Builds a left-to-right gradient with 5.5 dp corners behind tvNum, then parses num as a Long
     * and shows it through StringUtils.formatCount.
     */
    private fun setChargeBadge(
        startColor: String,
        endColor: String,
        tvNum: TextView,
        num: String
    ) {
        val gradientDrawable: Drawable = DrawableCreator.Builder()
            .setCornersRadius(DisplayUtils.dpToPxFloat(5.5F))
            .setGradientAngle(0)
            .setGradientColor(Color.parseColor(startColor), Color.parseColor(endColor))
            .build()
        tvNum.background = gradientDrawable
        try {
            tvNum.text = StringUtils.formatCount(num.toLong())
        } catch (e: NumberFormatException) {
            LogUtils.logException("exceptionStackTrace", e, true)
            LogUtils.error("RoomRankUserAdapter", e.message)
        }
    }
}
