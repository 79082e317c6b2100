/*
 * Shows a live room's audience list in a RecyclerView, turning one flat list of mixed items into
 * footer rows, section-title rows (VIP or audience counts) and per-user rows. getItemViewType
 * picks the row kind from each item's class and item_type. onExtendCreateView inflates the layout
 * for that kind, and onExtendBindView fills it in. The dark-mode and space flags are read only at
 * create and bind time, so changes to them show only after the next rebind. User rows get a
 * gradient card background from companion-object drawables that are built once per guard tier and
 * shared by every adapter instance.
 */
package com.welnotix.android.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.cloudapi.data.Audience
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.widget.common.GuardImageHead
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.live.LevelSpanUtils
import com.noober.background.drawable.DrawableCreator
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R

class LiveAudienceAdapter : BaseRecyclerViewAdapter() {

    /**
     * Backing list for all rows. The setter copies the incoming list before clearing, so assigning
     * the adapter's own list (mData = mData) keeps its items instead of emptying it. It then
     * rebinds every row with notifyDataSetChanged; mutating the list in place skips that
     * notification.
     */
    var mData: MutableList<Any> = ArrayList()
        set(value) {
            val items = ArrayList(value)
            field.clear()
            field.addAll(items)
            notifyDataSetChanged()
        }

    private var spaceVisible = false
    val isSpaceVisible: Boolean
        get() = spaceVisible

    private var darkMode = false
    val isDarkMode: Boolean
        get() = darkMode

    /**
     * Dark mode also picks the footer layout at inflation time, so footer holders created before a
     * change keep their old layout even after a rebind.
     */
    fun setDarkMode(darkMode: Boolean) {
        this.darkMode = darkMode
    }

    /**
     * Neither setter notifies the adapter, so the new value shows only on rows bound afterwards,
     * for example after the next mData assignment.
     */
    fun setSpaceVisible(spaceVisible: Boolean) {
        this.spaceVisible = spaceVisible
    }

    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // Inflates by view type. Type 12 gets the title layout and 11 the footer layout chosen by
        // darkMode. Every other type, including the 2 returned for out-of-range positions, gets
        // the audience row layout.
        val view = when (viewType) {
            12 -> LayoutInflater.from(parent?.context).inflate(R.layout.live_audience_item_title, parent, false)
            11 -> LayoutInflater.from(parent?.context).inflate(
                if (darkMode) R.layout.rank_footer_item_dark else R.layout.rank_footer_item,
                parent, false
            )
            else -> LayoutInflater.from(parent?.context).inflate(R.layout.live_audience_item, parent, false)
        }
        return LiveAudienceViewHolder(view)
    }

    // 11: footer, 12: section title, 6: audience entry
    override fun getItemViewType(position: Int): Int {
        // Positions past the end of mData get type 2 instead of indexing out of range.
        if (position >= mData.size) {
            return 2
        }
        val item = mData[position]
        return when {
            item is FooterItem -> 11
            // Title rows are Audience.User objects marked only by item_type, so this check must
            // come before the entry fallback. Items of any other class also fall through to 6.
            item is Audience.User && (item.item_type == Audience.User.TITLE_VIP || item.item_type == Audience.User.TITLE_AUDIENCE) -> 12
            else -> 6
        }
    }

    override fun isFullItem(type: Int): Boolean {
        return true
    }

    override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
        // Each branch re-reads the item and checks its class with is, so an item whose class does
        // not match its type is left unbound.
        when (getItemViewType(position)) {
            11 -> {
                val item = mData[position]
                if (item is FooterItem) {
                    (holder as LiveAudienceViewHolder).itemView.findViewById<TextView>(R.id.tvRankFoot).text = item.text
                }
            }
            12 -> {
                val item = mData[position]
                if (item is Audience.User) {
                    val itemView = (holder as LiveAudienceViewHolder).itemView
                    val imIcon = itemView.findViewById<ImageView>(R.id.imIcon)
                    val tvVipNum = itemView.findViewById<TextView>(R.id.tvVipNum)
                    // The VIP title shows vipNum with a 30x12 dp icon, and the audience title
                    // below shows num with an 18x18 dp icon. Both set icon, size, color and Space
                    // on every bind, because a recycled holder may have shown the other title.
                    if (item.item_type == Audience.User.TITLE_VIP) {
                        imIcon.setImageResource(R.drawable.img_vip_icon)
                        tvVipNum.text = "贵宾 " + item.vipNum + " 人"
                        tvVipNum.setTextColor(itemView.context.resources.getColor(R.color.FFB70A))
                        imIcon.layoutParams = imIcon.layoutParams.apply {
                            width = DisplayUtils.dpToPx(30)
                            height = DisplayUtils.dpToPx(12)
                        }
                        itemView.findViewById<Space>(R.id.space).visibility = View.GONE
                    } else if (item.item_type == Audience.User.TITLE_AUDIENCE) {
                        imIcon.setImageResource(R.drawable.img_audice)
                        tvVipNum.text = "观众 " + item.num + " 人"
                        tvVipNum.setTextColor(itemView.context.resources.getColor(R.color.f9D9D9D))
                        imIcon.layoutParams = imIcon.layoutParams.apply {
                            width = DisplayUtils.dpToPx(18)
                            height = DisplayUtils.dpToPx(18)
                        }
                        // The audience title follows spaceVisible; the VIP title always hides
                        // the Space.
                        if (spaceVisible) {
                            itemView.findViewById<Space>(R.id.space).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<Space>(R.id.space).visibility = View.GONE
                        }
                    }
                }
            }
            else -> {
                val item = mData[position]
                // Only Audience.User items are bound as entries; anything else leaves the recycled
                // views as they were.
                if (item !is Audience.User) return
                val itemView = (holder as LiveAudienceViewHolder).itemView
                // The click handler captures this item and the position at bind time. The tracked
                // event id is the fixed prefix followed by StringUtils.formatCount(position).
                itemView.findViewById<GuardImageHead>(R.id.rivHead).setOnClickListener { view ->
                    UserInfoDialogNew(itemView.context).showOperatePanel(item as ChatUserInfo)
                    SensorsAutoTrackUtils.getInstance().trackEvent("A149t05l" + StringUtils.formatCount(position))
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
                itemView.findViewById<TextView>(R.id.tvNickName).text = item.nickName
                // The platform icon is hidden for pc users. For other devices it is shown only
                // when the current user owns the room (LiveCommonData.isOwnerMe). Each branch sets
                // visibility explicitly so recycled rows don't keep it.
                if (item.deviceType == "pc") {
                    itemView.findViewById<ImageView>(R.id.ivPhoneIcon).visibility = View.GONE
                } else if (LiveCommonData.isOwnerMe()) {
                    itemView.findViewById<ImageView>(R.id.ivPhoneIcon).visibility = View.VISIBLE
                    ImageUtils.loadCircleResource(itemView.findViewById(R.id.ivPhoneIcon), LiveCommonData.getPlatformIcon(item.deviceType))
                } else {
                    itemView.findViewById<ImageView>(R.id.ivPhoneIcon).visibility = View.GONE
                }
                // Dark mode hides the level badge and uses white nickname text on a transparent
                // row. Light mode restores all three, since a holder can be rebound under either
                // mode.
                if (darkMode) {
                    itemView.findViewById<TextView>(R.id.tvLevelIcon).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvNickName).setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                    itemView.findViewById<ConstraintLayout>(R.id.LayParent).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.transparent))
                } else {
                    itemView.findViewById<TextView>(R.id.tvLevelIcon).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvNickName).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_FF292929))
                    itemView.findViewById<ConstraintLayout>(R.id.LayParent).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
                }
                // The level span is written only when room mode is not active. In room mode the
                // badge is emptied, so a recycled row keeps no other user's level.
                if (!LiveCommonData.isRoomModeActive()) {
                    // The level comes from the user's total coin spend. Level and sub-level are
                    // passed as ints, with a 14 dp size for the badge.
                    val levelInfo = LevelUtils.getLevelInfo(item.finance.getCoinSpendTotal())
                    LevelSpanUtils.setLevelSpan(itemView.context, itemView.findViewById(R.id.tvLevelIcon), levelInfo.getLevel().toInt(), DisplayUtils.dpToPx(14), levelInfo.getSubLevel().toInt())
                } else {
                    itemView.findViewById<TextView>(R.id.tvLevelIcon).text = ""
                }
                if (item.noble != null) {
                    itemView.findViewById<TextView>(R.id.tvNobleIcon).visibility = View.VISIBLE
                    LevelSpanUtils.setNobleLevel(itemView.context, itemView.findViewById(R.id.tvNobleIcon), item.noble)
                } else {
                    itemView.findViewById<TextView>(R.id.tvNobleIcon).visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.tvSpendIcon).visibility = View.VISIBLE
                val groupInfo = item.group_info
                // With a fan group, the guard type drives the group badge, the avatar frame, the
                // tier icon and, in light mode, the card gradient. Without one, guard type 0 is
                // used for the avatar and background, and the group badge and tier icon are
                // hidden.
                if (groupInfo != null) {
                    val levelSpan = LevelSpanUtils.createGuardLevelSpan(
                        itemView.context,
                        groupInfo.group_level,
                        DisplayUtils.dpToPx(18),
                        8,
                        groupInfo.group_name,
                        groupInfo.guard_type
                    )
                    // A null span from createGuardLevelSpan hides the group text instead of
                    // showing a blank badge.
                    if (levelSpan != null) {
                        // The span covers indexes 1 to 6, the five letters of "level", leaving the
                        // leading space as plain text before the badge.
                        val spannable = SpannableString(" level").apply {
                            setSpan(levelSpan, 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        itemView.findViewById<TextView>(R.id.tvLoveGroup).text = spannable
                        itemView.findViewById<TextView>(R.id.tvLoveGroup).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id.tvLoveGroup).visibility = View.GONE
                    }
                    // A null curr_ornaments is looked up as an empty id, and a missing dress or
                    // picture gives an empty ornament url, so that argument to setGuardType is
                    // never null.
                    val dress = Cache.findDressUpById(item.decorator.curr_ornaments ?: "")
                    val picUrl = dress?.picture ?: ""
                    itemView.findViewById<GuardImageHead>(R.id.rivHead).setGuardType(groupInfo.guard_type, item.picUrl, picUrl, item.decorator.ornaments_guard_first)
                    itemView.findViewById<ImageView>(R.id.imGuardType).visibility = View.VISIBLE
                    // The card background is changed only in light mode; in dark mode bgParent
                    // keeps whatever background it already has.
                    if (!darkMode) {
                        applyGuardBackground(itemView.findViewById(R.id.bgParent), groupInfo.guard_type)
                    }
                    // Sets the tier icon for each guard type; a value outside the four constants
                    // leaves the previous image in place.
                    when (groupInfo.guard_type) {
                        GuardImageHead.TYPE_NONE -> itemView.findViewById<ImageView>(R.id.imGuardType).setImageResource(R.drawable.transparent)
                        GuardImageHead.TYPE_FIRST -> itemView.findViewById<ImageView>(R.id.imGuardType).setImageResource(R.drawable.bg_rank_img_star)
                        GuardImageHead.TYPE_SECOND -> itemView.findViewById<ImageView>(R.id.imGuardType).setImageResource(R.drawable.bg_rank_img_king)
                        GuardImageHead.TYPE_THIRD -> itemView.findViewById<ImageView>(R.id.imGuardType).setImageResource(R.drawable.bg_rank_img_god)
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.tvLoveGroup).visibility = View.GONE
                    val dress = Cache.findDressUpById(item.decorator.curr_ornaments ?: "")
                    val picUrl = dress?.picture ?: ""
                    itemView.findViewById<GuardImageHead>(R.id.rivHead).setGuardType(0, item.picUrl, picUrl, item.decorator.ornaments_guard_first)
                    itemView.findViewById<ImageView>(R.id.imGuardType).visibility = View.GONE
                    if (!darkMode) {
                        applyGuardBackground(itemView.findViewById(R.id.bgParent), 0)
                    }
                }
                if (item.isAdmin) {
                    itemView.findViewById<ImageView>(R.id.imManage).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.imManage).visibility = View.GONE
                }
                // This check reads the visibilities set earlier in this bind, so it must stay
                // after them. Example: in dark mode (level hidden), a user with no fan group who
                // is not an admin and uses a pc device hides the whole layLoveGroup container.
                if (itemView.findViewById<TextView>(R.id.tvLevelIcon).visibility != View.VISIBLE &&
                    itemView.findViewById<TextView>(R.id.tvLoveGroup).visibility != View.VISIBLE &&
                    itemView.findViewById<ImageView>(R.id.imManage).visibility != View.VISIBLE &&
                    itemView.findViewById<ImageView>(R.id.ivPhoneIcon).visibility != View.VISIBLE) {
                    itemView.findViewById<LinearLayout>(R.id.layLoveGroup).visibility = View.GONE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.layLoveGroup).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Counts only mData; footers and titles are ordinary entries in that list, not extra rows.
     */
    override fun getAdapterItemCount(): Int {
        return mData.size
    }

    /**
     * Holds no view references, so binding looks up every child with findViewById on each call.
     */
    inner class LiveAudienceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * Start and middle color of every card gradient.
         */
        val whiteColor = Color.parseColor("#ffffff")
        /**
         * Per-tier gradient drawables. Each is null until first built, then reused for every row
         * and every adapter instance in the process.
         */
        var noGuardDrawable: Drawable? = null
        var kingGuardDrawable: Drawable? = null
        var starGuardDrawable: Drawable? = null
        var godGuardDrawable: Drawable? = null

        /**
         * End color for the next drawable to build. It is reassigned only when that tier's cache
         * is empty.
         */
        var gradientColor = Color.parseColor("#ffffff")

        // Builds the gradient background for a guard type once and caches it
        fun applyGuardBackground(view: View, guardType: Int) {
            var drawable: Drawable? = null
            // Looks up the tier's cached drawable and, on a miss, sets its tint: TYPE_FIRST gets
            // #F3F7FF, TYPE_SECOND #FBEEFF, TYPE_THIRD #FFF5EE and TYPE_NONE plain white. A guard
            // type outside the four constants also misses, with gradientColor left at its last
            // value.
            when (guardType) {
                GuardImageHead.TYPE_NONE -> {
                    drawable = noGuardDrawable
                    if (drawable == null) {
                        gradientColor = Color.parseColor("#ffffff")
                    }
                }
                GuardImageHead.TYPE_FIRST -> {
                    drawable = starGuardDrawable
                    if (drawable == null) {
                        gradientColor = Color.parseColor("#F3F7FF")
                    }
                }
                GuardImageHead.TYPE_SECOND -> {
                    drawable = kingGuardDrawable
                    if (drawable == null) {
                        gradientColor = Color.parseColor("#FBEEFF")
                    }
                }
                GuardImageHead.TYPE_THIRD -> {
                    drawable = godGuardDrawable
                    if (drawable == null) {
                        gradientColor = Color.parseColor("#FFF5EE")
                    }
                }
            }
            if (drawable != null) {
                view.background = drawable
            } else {
                // Builds an 8 dp rounded gradient from white to the tier tint at angle 0, then
                // stores it under its tier. A type outside the constants is rebuilt on every call
                // and never stored.
                val drawable1 = DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtils.dpToPx(8).toFloat())
                    .setGradientColor(whiteColor, whiteColor, gradientColor)
                    .setGradientAngle(0)
                    .build()
                view.background = drawable1
                when (guardType) {
                    GuardImageHead.TYPE_NONE -> noGuardDrawable = drawable1
                    GuardImageHead.TYPE_FIRST -> starGuardDrawable = drawable1
                    GuardImageHead.TYPE_SECOND -> kingGuardDrawable = drawable1
                    GuardImageHead.TYPE_THIRD -> godGuardDrawable = drawable1
                }
            }
        }
    }
}
