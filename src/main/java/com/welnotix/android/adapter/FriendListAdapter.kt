/*
 * Binds a single-column friend list in which star accounts come first and ordinary users follow,
 * both drawn from two nullable lists that must be set before the list is bound or counted. The
 * base adapter creates each row through onExtendCreateView and fills it through onExtendBindView.
 * onExtendBindView maps the adapter position and hands it to fillItem, which picks the user, shows
 * a role-specific level badge and wires the tap that opens a conversation. A sticky header, when
 * configured, is measured once and its height cached.
 */
package com.welnotix.android.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.welnotix.android.activity.friend.ConversationActivity
import com.welnotix.android.cloudapi.config.UserRole
import com.welnotix.android.cloudapi.result.FriendListResult
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.widget.live.LevelSpanUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class FriendListAdapter(
    private val context: Context,
    private var starList: List<FriendListResult.User>?,
    private var userList: List<FriendListResult.User>?
) : BaseRecyclerViewAdapter() {

    private var headerHeight = 0
    private var extraCount = 0

    /**
     * Only swaps the list references and does not call a notify method, so the caller must trigger
     * the refresh.
     */
    fun updateData(starlist: List<FriendListResult.User>, userlist: List<FriendListResult.User>) {
        starList = starlist
        userList = userlist
    }

    inner class ViewHolder(itemView: View) : UltimateRecyclerviewViewHolder<Any>(itemView) {
        val starItemHolder: StarItemHolder = StarItemHolder(itemView)
    }

    /**
     * Indexes stars first and users after them, e.g. with 3 stars and 5 users, position 4 is past
     * the stars and reads userList[4 - 3] = userList[1].
     */
    private fun fillItem(context: Context, holder: StarItemHolder, position: Int) {
        val user: FriendListResult.User = if (position < starList!!.size) {
            starList!![position]
        } else {
            userList!![position - starList!!.size]
        }
        // Captured here so the click listener sends the values of the user bound at this moment.
        val nickName = user.nickName
        val id = user.id
        val pic = user.pic
        val roleType = user.role.value

        // Reset on every bind so a recycled row never shows a stale time or message.
        holder.timeText.visibility = View.GONE
        holder.messageText.visibility = View.GONE
        ImageUtils.loadUrlAnimated(
            holder.coverImage,
            user.pic,
            DisplayUtils.dpToPx(40),
            DisplayUtils.dpToPx(40),
            R.drawable.default_user_bg
        )
        holder.titleText.text = user.nickName
        // Stars get their level from benefitTotal and a mic icon, while everyone else gets a level
        // from coinSpendTotal, a different span style and no mic.
        if (user.role == UserRole.STAR) {
            val finance = user.getFinance()
            val level = LevelUtils.getStarLevelInfo(finance.benefitTotal).getLevel().toInt()
            LevelSpanUtils.setLevelDefault(context, holder.levelText, level, DisplayUtils.dpToPx(14), 10)
            holder.micImage.visibility = View.VISIBLE
            holder.timeText.visibility = View.GONE
        } else {
            val finance = user.getFinance()
            val level = LevelUtils.getLevelInfo(finance.coinSpendTotal).getLevel().toInt()
            LevelSpanUtils.setLevelSpan(context, holder.levelText, level, DisplayUtils.dpToPx(14), 10)
            holder.micImage.visibility = View.GONE
        }
        // A fresh listener per bind replaces the previous one, so a recycled row opens the
        // conversation of its current user.
        holder.rootView.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                val intent = Intent(context, ConversationActivity::class.java)
                intent.putExtra("from_user_name", nickName)
                intent.putExtra("from_user_id", id)
                intent.putExtra("from_user_pic_url", pic)
                intent.putExtra("from_user_role_type", roleType)
                context.startActivity(intent)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    /**
     * Throws if either list is still null, so both must be non-null before the view asks for
     * items.
     */
    override fun getAdapterItemCount(): Int {
        return starList!!.size + userList!!.size
    }


    override fun newHeaderHolder(view: View): RecyclerView.ViewHolder {
        // Measures only while headerHeight is still 0, so the header layout is inflated once and
        // later calls reuse the cached height.
        if (stickHeaderView > 0 && headerHeight == 0) {
            val lp = view.layoutParams
            if (lp is StaggeredGridLayoutManager.LayoutParams) {
                val stickHeader =
                    this@FriendListAdapter.stickHeaderView?.let {
                        View.inflate(
                            view.context,
                            it,
                            null
                        )
                    }
                // Height is measured with no constraint, giving the header's natural height.
                stickHeader!!.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                headerHeight = stickHeader.measuredHeight
            }
        }
        return UltimateRecyclerviewViewHolder<Any>(view)
    }

    /**
     * Returns null, so no footer holder is built by this adapter.
     */
    override fun newFooterHolder(view: View): RecyclerView.ViewHolder? {
        return null
    }

    /**
     * Returns true for every type, so each row spans the full width.
     */
    override fun isFullItem(type: Int): Boolean {
        return true
    }

    override fun onExtendCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_recycler_universal_line_item,
                parent,
                false
            )
        return ViewHolder(view)
    }

    override fun onExtendBindView(holder: RecyclerView.ViewHolder, position: Int) {
        // Converts the adapter position into an index into the combined star-plus-user data before
        // fillItem reads the lists.
        val position = getDataPosition(position)
        val vh = holder as ViewHolder
        val context = vh.context
        fillItem(context, vh.starItemHolder, position)
    }

    /**
     * Gives the same -1 for every position, so no item gets its own header id.
     */
    override fun generateHeaderId(position: Int): Long {
        return -1
    }
}
