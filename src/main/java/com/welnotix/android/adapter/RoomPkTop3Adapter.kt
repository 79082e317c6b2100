/*
 * Shows the top ranked users of one PK side as full-width rows, padding short lists with
 * placeholder users so at least three rows appear. Data comes in through setData, which ranks by
 * index and pads; applyRankedData, which drops placeholders and reorders; or showTop3, which pads
 * the current list and starts the entrance animation. clearData empties the list and stops the
 * animation. A row's view type is mvpType for an MVP user and otherwise the adapter's role, and
 * binding picks rank badge, border and avatar from that type. The shared animationEnabled flag is
 * set by showTop3, read during binding to slide rows in, and cleared when the last row finishes.
 */
package com.welnotix.android.adapter

import android.animation.Animator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.cloudapi.result.LianMaiRankResult
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.helper.OnItemClickListener
import com.welnotix.android.sdk.lib.util.LogUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.room_pk_top3_self_item.view.*

class RoomPkTop3Adapter(var role: Int = redType()) : BaseRecyclerViewAdapter() {
    // Called with the bound position and holder when a row is tapped.
    var itemClickListener: OnItemClickListener? = null
    // True while the entrance animation should play; it blocks repeated showTop3 calls until the
    // last row's animation ends or clearData runs.
    var animationEnabled = false
    /**
     * 数据集
     */
    var items = ArrayList<LianMaiRankResult.User>()

    /** item间距 (px) */
    var itemSpacing = DisplayUtils.dpToPx(40)

    /** 半屏距离 (px) */
    var halfScreenWidth = DisplayUtils.getScreenWidth() / 2f

    /** 入场动画延迟间隔 (ms) */
    var staggerDelay = 200L

    override fun getItemCount() = items.size
    // Every view type spans the full row.
    override fun isFullItem(type: Int) = true

    // An MVP user overrides the role, so non-MVP rows always take the adapter's role type, red or
    // blue.
    override fun getItemViewType(position: Int): Int {
        val user = items[position]
        return if (user?.isMvp == true) {
            mvpType()
        } else {
            role
        }
    }

    inner class RoomPkTop3ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun showTop3() {
        if (animationEnabled) {
            return
        }
        animationEnabled = true
        /**
         * Pads the current list up to three rows, e.g. one item gets two placeholders; lists of
         * three or more are left as they are.
         */
        if (items.size == 0) {
            fillPlaceholders(items, 3)
        } else if (items.size == 1) {
            fillPlaceholders(items, 2)
        } else if (items.size == 2) {
            fillPlaceholders(items, 1)
        }
        if (items.isEmpty()){
            LogUtils.error("top3","Top3唯空填充")
        }else{
            LogUtils.error("top3","Top3有数据")
        }
        /**
         * A full rebind is what starts the slide-in, since the animation runs inside
         * onExtendBindView.
         */
        notifyDataSetChanged()
    }

    fun clearData() {
        animationEnabled = false
        items.clear()
        notifyDataSetChanged()
    }

    // Each placeholder's rank is the list size when it is created, so padding one real user yields
    // placeholders ranked 1 and 2; null data adds nothing.
    private fun fillPlaceholders(data: ArrayList<LianMaiRankResult.User>?, count: Int) {
        for (i in 0 until count) {
            val placeholder = LianMaiRankResult.User().apply {
                isPlaceHolder = true
                rank = data?.size ?: 0  // 使用当前长度作为排名
            }
            data?.add(placeholder)
        }
    }

    fun setData(data: ArrayList<LianMaiRankResult.User>?) {
        this.items.clear()
        // 自动生成 rank 值（仅对真实数据）
        data?.forEachIndexed { index, user ->
            user.rank = index
        }
        // With null data nothing is added, and the padding below then adds three placeholders
        // ranked 0, 1 and 2.
        data?.let { this.items.addAll(it) }

        // 补全逻辑
        when (items.size) {
            0 -> fillPlaceholders(items, 3)
            1 -> fillPlaceholders(items, 2)
            // Lists of three or more entries get no padding.
            2 -> fillPlaceholders(items, 1)
        }
        notifyDataSetChanged()
    }

    override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val data = items[position]
        val user = data
        val actualItemViewType = getItemViewType(position)
        // The holder must be a RoomPkTop3ViewHolder, which onExtendCreateView always creates.
        with(viewHolder as RoomPkTop3ViewHolder) {
            this.itemView.setOnClickListener {
                // The click reports the position captured at bind time.
                itemClickListener?.onItemClick(position, viewHolder)
            }
            // Start offset grows with position on the role's side, e.g. with halfScreenWidth 540
            // px and itemSpacing 120 px, red row 2 starts at -780 px.
            val endTranslate = if (role == redType()) {
                -halfScreenWidth - itemSpacing * position // 红：从左入场
            } else {
                halfScreenWidth + itemSpacing * position  // 蓝：从右入场
            }
            // Red and blue rows hide the MVP icon and take their rank badge from rank; the MVP
            // branch leaves ivRank unchanged and uses the role for the border colour.
            if (actualItemViewType == redType()) {
                this.itemView.ivMvp.visibility = View.GONE
                this.itemView.ivRank.setImageResource(pickRankDrawable(actualItemViewType, data.rank))
                this.itemView.layoutPkBorder.setBackgroundResource(R.drawable.icon_pk_red_sofa)
                ImageUtils.loadUrlWithMaxSize(this.itemView.rivSelf, user?.avatar, com.xiaoneng.xnchatui.R.drawable.transparent)
            } else if (actualItemViewType == blueType()) {
                this.itemView.ivMvp.visibility = View.GONE
                this.itemView.ivRank.setImageResource(pickRankDrawable(actualItemViewType, data.rank))
                this.itemView.layoutPkBorder.setBackgroundResource(R.drawable.icon_pk_blue_sofa)
                ImageUtils.loadUrlWithMaxSize(this.itemView.rivSelf, user?.avatar, com.xiaoneng.xnchatui.R.drawable.transparent)
            } else if (actualItemViewType == mvpType()) {
                this.itemView.ivMvp.visibility = View.VISIBLE
                ImageUtils.loadUrlWithMaxSize(this.itemView.rivSelf, user?.avatar, com.xiaoneng.xnchatui.R.drawable.transparent)
                if (role == redType()) {
                    this.itemView.layoutPkBorder.setBackgroundResource(R.drawable.icon_pk_red_sofa)
                } else {
                    this.itemView.layoutPkBorder.setBackgroundResource(R.drawable.icon_pk_blue_sofa)
                }
            }
            // Without the flag the row's translationX is left as it is, and onViewRecycled resets
            // it to 0.
            if (animationEnabled) {
                this.itemView.translationX = endTranslate
                this.itemView.animate()
                    .translationX(0f)
                    .setDuration(800)
                    .setStartDelay(position * staggerDelay)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator?) {}
                        override fun onAnimationEnd(animation: Animator?) {
                            // items.size is read when the animation ends, so only the row that is
                            // last at that moment clears the flag.
                            if (position == items.size - 1) {
                                animationEnabled = false
                            }
                        }

                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationRepeat(animation: Animator?) {}
                    })
                    .start()
            }
        }
    }

    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent?.context)
            .inflate(R.layout.room_pk_top3_self_item, parent, false)
        return RoomPkTop3ViewHolder(itemView)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        holder as RoomPkTop3ViewHolder

        // 取消入场动画，防止残留 translation
        holder.itemView.animate().cancel()
        // Cancelling alone may leave the view mid-slide, so translation is reset so a reused row
        // starts in place.
        holder.itemView.translationX = 0f
    }

    /**
     * 选取排名框
     */
    private fun pickRankDrawable(type: Int, rank: Int): Int {
        // Ranks 0, 1 and 2 map to top1, top2 and top3; any other rank or type falls back to a top1
        // badge.
        return when {
            type == redType() -> {
                when (rank) {
                    0 -> R.drawable.pk_red_top1
                    1 -> R.drawable.pk_red_top2
                    2 -> R.drawable.pk_red_top3
                    else -> R.drawable.pk_red_top1
                }
            }

            type == blueType() -> {
                when (rank) {
                    0 -> R.drawable.pk_blue_top1
                    1 -> R.drawable.pk_blue_top2
                    2 -> R.drawable.pk_blue_top3
                    else -> R.drawable.pk_blue_top1
                }
            }

            else -> R.drawable.pk_red_top1
        }
    }
    // Keeps only real users with their ranks unchanged and adds no padding; with exactly three
    // users the first two swap places, e.g. [A, B, C] becomes [B, A, C].
    fun applyRankedData(data: ArrayList<LianMaiRankResult.User>?) {
        this.items.clear()
        data?.forEach { item ->
            if (!item.isPlaceHolder) {
                items.add(item)
            }
        }
        if (items.size == 3) {
            val first = items[0]
            items[0] = items[1]
            items[1] = first
        }
        notifyDataSetChanged()
    }

}
