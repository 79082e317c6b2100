/*
 * Shows the recipient picker of a room's gift panel: a horizontal list of users with an all-select
 * toggle, a single-recipient card with placeholder avatars, and a marquee checkbox that appears
 * for large sends. applyUsers sets the mode and user list and picks which layout is visible.
 * updateChosenGift recomputes marquee visibility and whether the selection must be reset, then
 * calls applyUsers again. Selection changes are reported through onGiftuserChangedListener,
 * filtered by getCheckedUsers. Switching between the list and the single card runs chained
 * view-property animations, where one animation's end listener starts the next. Checked state
 * lives on the user objects themselves, so the adapter, the all-select toggle and getCheckedUsers
 * all read and write the same flags.
 */
package com.welnotix.android.activity.mobile.room.view

import android.animation.Animator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.data.GiftUserInterface
import com.welnotix.android.cloudapi.result.GiftListResult.Gift
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.giftCheckLimited
import com.welnotix.android.utils.giftCheckNoLimit
import com.welnotix.android.utils.giftCheckUnlocked
import com.welnotix.android.utils.giftCheckSendable
import com.welnotix.android.utils.guide.SendGiftGuideManager
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.zallevan.android.R
import kotlinx.android.synthetic.main.room_send_gift_user_view.view.*
import kotlinx.android.synthetic.main.send_user_adapter_item.view.*

/**
 * 选座
 */
class RoomSendGiftUserView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var mAdapter: SendUserAdapter
    // Current recipients. This list is replaced only when isUserListChanged reports a difference,
    // so an equal list keeps the old objects and their checked flags.
    private var userList: List<GiftUserInterface> = ArrayList()
    private var selfUser: GiftUserInterface? = null
    // User shown in the single card. It is set by animateSingleCard and read by updateChosenGift
    // to see whether the card shows the current user.
    var singleStar: GiftUserInterface? = null
    // Gift currently chosen. Its isSelf flag decides throughout the view whether the current user
    // may be a recipient.
    var choosenGift: Gift? = null
    // Minimum total coin amount at which the marquee option appears, compared in updateChosenGift.
    var marqueuePrice = PropertiesUtils.getGiftBoardMarqueeVisiblePrice()
    var onGiftuserChangedListener: OnMultipleGiftUserChecked? = null
    // One of the giftCheck values. giftCheckSendable means a single recipient; giftCheckLimited,
    // giftCheckNoLimit and giftCheckUnlocked use the multi-select list.
    var modeType: Int = giftCheckSendable
    var hasMultiChoose = false // 是否有多选
    // Set by updateChosenGift to make applyUsers rebuild the multi-select state even when the user
    // list is unchanged; applyUsers clears it once used.
    var needResetSelectUser = false

    var animatorDuration: Long = 200 // 动画播放时长

    // Receives the filtered list of checked recipients whenever the selection changes.
    interface OnMultipleGiftUserChecked {
        /**
         * 选中的用户改变
         */
        fun onUserChanged(users: List<GiftUserInterface>)
    }

    // Inflates the layout, wires the horizontal list and the click handlers, and restores the
    // marquee state saved for the current star.
    init {
        LayoutInflater.from(context).inflate(R.layout.room_send_gift_user_view, this, true)
        mSenderRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mAdapter = SendUserAdapter()
        mSenderRecyclerView.adapter = mAdapter

        tvAllMic.setOnClickListener {
            // Tapping all-select also closes the step-3 send-gift guide if it is showing.
            if(SendGiftGuideManager.guideActive && SendGiftGuideManager.currentStep == 3){
                if(SendGiftGuideManager.threeStepGuide != null){
                    SendGiftGuideManager.threeStepGuide!!.dismiss(false)
                }
            }
            if (hasOtherUser(userList)) { // 有其他用户可选
                // Flips the all-select state, which checks or unchecks every user and reports the
                // new selection.
                updateAllMic(!tvAllMic.isSelected)
            }
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b015")
        }

        // Tapping the placeholder avatars returns from the single card to the multi-select list.
        layoutStarPlaceHolder.setOnClickListener {
            toggleSingleView(false, null)
        }

        // Restores the marquee choice saved for this star, defaulting to checked.
        setMarqueueChecked(Preferences.getBoolean("send_gift_marquee" + LiveCommonData.getStarId(), true))

        layoutMarqueue.setOnClickListener {
            setMarqueueChecked(!layoutMarqueue.isSelected, true)
        }
    }

    // Returns true when some listed user is not the current user, or when the chosen gift may go
    // to oneself and the list is not empty. An empty list gives false. Example: a list holding
    // only the current user gives false unless choosenGift.isSelf() is true.
    private fun hasOtherUser(users: List<GiftUserInterface>): Boolean {
        var hasOtherSelectedUser = false
        users.forEach {
            if (it.getGiftUserId() != UserUtils.getUserId()) {
                hasOtherSelectedUser = true
                // This only ends the lambda for this element; forEach still visits the remaining
                // users.
                return@forEach
            }
            // 也是可选的
            if (choosenGift?.isSelf() == true) {
                hasOtherSelectedUser = true
            }
        }
        return hasOtherSelectedUser
    }

    // Updates the check look and saves the choice under both the plain key and the star-specific
    // key; the star-specific key is the one read back in init and updateChosenGift. Only user
    // clicks pass isClickEvent, so restoring state records no tracking event.
    private fun setMarqueueChecked(checked: Boolean, isClickEvent: Boolean = false) {
        layoutMarqueue.isSelected = checked
        if (checked) {
            tvMarqueue.setTextColor(Color.parseColor("#ffffffff"))
            ivCheckCircle.setImageResource(R.drawable.check_circle_icon)
        } else {
            tvMarqueue.setTextColor(Color.parseColor("#80ffffff"))
            ivCheckCircle.setImageResource(R.drawable.uncheck_circle_icon)
        }
        Preferences.currentEditor().putBoolean("send_gift_marquee", checked).apply()
        Preferences.currentEditor().putBoolean("send_gift_marquee" + LiveCommonData.getStarId(), checked).apply()
        if (isClickEvent) {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b006")
        }
    }

    /**
     * 显示单个人的卡片 or 显示多人界面
     * @param fromMultiple true 显示单个人卡片 false 显示多个人卡片
     */
    fun toggleSingleView(fromMultiple: Boolean, user: GiftUserInterface?) {
        // When true, the list fades out first and its end listener then brings in the card and
        // placeholder. When false, all checks are cleared first so no stale selection survives,
        // then the card slides out and its end listener fades the list back in.
        if (fromMultiple) {
            animateMultipleLayout(fromMultiple, user)
        } else {
            updateAllMic(false)
            animateSingleCard(fromMultiple, user)
            animateStarPlaceHolder(fromMultiple, user)
        }
    }


    // Writes the same checked flag to every user, optionally reports the resulting selection, and
    // redraws the list. Passing update=false lets applyUsers reset without notifying.
    fun updateAllMic(allMic: Boolean, update: Boolean = true) {
        tvAllMic.isSelected = allMic
        userList.forEach { // 更新所有用户
            it.setChecked(tvAllMic.isSelected)
        }
        if (update) {
            onGiftuserChangedListener?.onUserChanged(getCheckedUsers(choosenGift))
        }
        mAdapter.notifyDataSetChanged()
    }

    // Applies a user list and gift mode. In the multi-select modes, the layout and checks are
    // reset only when the list changed or needResetSelectUser was set, so repeated calls with the
    // same users keep the user's picks.
    fun applyUsers(users: List<GiftUserInterface>, giftType: Int, update: Boolean = true, gift: Gift? = null) {
        this.modeType = giftType
        val userListChanged = isUserListChanged(this.userList, users)
        if (userListChanged) {
            this.userList = users
        }

        if (giftType == giftCheckLimited
            || giftType == giftCheckNoLimit
            || giftType == giftCheckUnlocked
        ) {
            if (userListChanged || needResetSelectUser) {
                layoutMultiple.alpha = 1f
                layoutMultiple.visibility = View.VISIBLE
                layoutSingle.visibility = View.GONE
                layoutStarPlaceHolder.visibility = View.GONE
                updateAllMic(false, update)
                needResetSelectUser = false
                // All-select is hidden in the no-limit mode and for gifts whose parent id is 888.
                if (giftType == giftCheckNoLimit
                    || (gift != null && gift.getParentId() == 888.toString())
                ) {
                    tvAllMic.visibility = View.GONE
                } else {
                    tvAllMic.visibility = View.VISIBLE
                }
            }
        } else if (giftType == giftCheckSendable) { // 单个送礼物
            // Single mode shows the first user on the card, checked and marked with SINGLE_SEAT.
            // It reports the selection when update is true.
            layoutMultiple.visibility = View.GONE
            layoutSingle.visibility = View.VISIBLE
            layoutStarPlaceHolder.visibility = View.GONE
            layoutSingleCard.translationX = 0f
            if (userList.size > 0) {
                val user = users[0]
                user.setChecked(true)
                user.setGiftSeat(SINGLE_SEAT)
                showSingleUser(user)
            }
            if (update) {
                onGiftuserChangedListener?.onUserChanged(getCheckedUsers(choosenGift))
            }
        }
    }

    // Seat marker given to the user in single-recipient mode.
    val SINGLE_SEAT = -1

    // Recomputes marquee visibility and the reset flag for a newly chosen gift, then reapplies the
    // current users without notifying the listener. Example: giftCount 2, count 5 and a coin price
    // of 100 give 1000, and the marquee shows if that is at least marqueuePrice.
    fun updateChosenGift(gift: Gift?, giftCount: Long, count: Int) {
        if (gift != null) {
            val amount = giftCount * count * gift.getCoinPrice()
            if (amount >= marqueuePrice) {
                layoutMarqueue.visibility = View.VISIBLE
                setMarqueueChecked(
                    Preferences.getBoolean(
                        "send_gift_marquee" + LiveCommonData.getStarId(),
                        true
                    )
                )
            } else {
                layoutMarqueue.visibility = View.GONE
            }

            // The flag first becomes true only when the new gift can't go to oneself and the
            // previous gift was absent or differed in that respect. It then stays true only if the
            // single card is visible and shows the current user. Example: switching from a self
            // gift to a normal gift while the card shows oneself resets the selection.
            needResetSelectUser = !(choosenGift?.isSelf() == gift.isSelf() || gift.isSelf())
            if (needResetSelectUser) { // 自己送不能自己
                needResetSelectUser = layoutSingle.visibility == View.VISIBLE
                        && singleStar != null && singleStar!!.getGiftUserId() == UserUtils.getUserId()
            }
            choosenGift = gift
        } else {
            layoutMarqueue.visibility = View.GONE
        }
        if (!needResetSelectUser) {
            if (gift != null && gift.getParentId() == 888.toString()) {
                // 父分类为 888 的礼物需重置选择
                needResetSelectUser = true
            }
        }

        // Passing update=false keeps this refresh from reporting a selection change. Single mode
        // redraws through showSingleUser, so only the list modes need the adapter redrawn.
        applyUsers(userList, modeType, false, gift)
        if (modeType != giftCheckSendable) {
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 单个麦位显示
     */
    fun showSingleUser(user: GiftUserInterface?) {
        // With no user, the card falls back to the default avatar and a host label, with no info
        // click.
        if (user == null) {
            ImageUtils.loadUrlWithMaxSize(rivSingle, "", R.drawable.default_room_user)
            tvSingleName.text = "送给 主播"
            tvSingleUserInfo.setOnClickListener(null)
        } else {
            ImageUtils.loadUrlWithMaxSize(rivSingle, user.getGiftUserPicUrl(), R.drawable.default_room_user)
            // The current user is dimmed and their card hidden unless the chosen gift may go to
            // oneself. Otherwise the name is cut to 8 by StringUtils.truncate, and tapping opens
            // that user's info panel.
            if (user.getGiftUserId() == UserUtils.getUserId() && choosenGift?.isSelf() != true) {
                layoutSingleCard.visibility = View.GONE
                rivSingle.setBorderColor(ColorStateList.valueOf(Color.parseColor("#333333")))
                rivSingle.alpha = 0.36f
            } else {
                layoutSingleCard.visibility = View.VISIBLE
                rivSingle.setBorderColor(ColorStateList.valueOf(Color.parseColor("#F93A70")))
                rivSingle.alpha = 1f
                tvSingleName.text = "送给 " + StringUtils.truncate(user.getGiftUserNickName(), 8)
                tvSingleUserInfo.setOnClickListener {
                    UserInfoDialogNew(context).showOperatePanelWithUid(user.getGiftUserId())
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b018")
                }
            }
        }
    }

    // Returns checked users in list order, dropping the current user unless selectGift is given
    // and isSelf is true. With no gift passed, the current user is always left out.
    fun getCheckedUsers(selectGift: Gift? = null): List<GiftUserInterface> {
        val checkedUsers = ArrayList<GiftUserInterface>()
        for (user in userList) {
            if (user.isChecked()) {
                if (user.getGiftUserId() != UserUtils.getUserId()) {
                    checkedUsers.add(user)
                } else if (selectGift != null && selectGift.isSelf()) {
                    checkedUsers.add(user)
                }
            }
        }
        return checkedUsers
    }

    // Compares by size and then by user id at each index. The same users in a new order count as
    // changed, while new objects with the same ids in the same order do not.
    fun isUserListChanged(oldList: List<GiftUserInterface>, newList: List<GiftUserInterface>): Boolean {
        if (oldList.size != newList.size) return true
        var userListChanged = false
        oldList.forEachIndexed { index, giftUserInterface ->
            if (giftUserInterface.getGiftUserId() != newList[index].getGiftUserId()) {
                userListChanged = true
            }
        }
        return userListChanged
    }

    // setListener replaces any earlier listener on this view's animator, so each call's
    // fromMultiple decides the end action. Going to single, the list turns GONE only after the
    // fade, and then the card and placeholder start. Going back, the list is made visible at start
    // and faded to full alpha.
    fun animateMultipleLayout(fromMultiple: Boolean, user: GiftUserInterface?) {
        layoutMultiple.animate().setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (fromMultiple) {
                    layoutMultiple.visibility = View.GONE
                    animateSingleCard(fromMultiple, user)
                    animateStarPlaceHolder(fromMultiple, user)
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                if (!fromMultiple) {
                    layoutMultiple.visibility = View.VISIBLE
                }
            }

        })
        if (fromMultiple) {
            layoutMultiple.animate().alpha(0f).setDuration(animatorDuration).start()
        } else {
            layoutMultiple.animate().alpha(1f).setDuration(animatorDuration).start()
        }
    }

    // Records the card's user first so updateChosenGift sees it. Entering, the card is filled
    // before it slides in from the left. Leaving, it is refilled with user after sliding out, the
    // single layout is hidden, and the list fades back in.
    fun animateSingleCard(fromMultiple: Boolean, user: GiftUserInterface?) {
        singleStar = user
        if (fromMultiple) {
            showSingleUser(user)
        }
        layoutSingleCard.animate().setListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (fromMultiple) {
                    layoutSingle.visibility = View.VISIBLE
                } else {
                    showSingleUser(user)
                    layoutSingle.visibility = View.GONE
                    animateMultipleLayout(fromMultiple, user)
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
        // The slide distance is the card's own width. Before the first layout pass that width is
        // 0, so the card is measured unconstrained to get a usable value.
        var measuredWidth = layoutSingleCard.measuredWidth.toFloat()
        if (measuredWidth <= 0) {
            layoutSingleCard.measure(0, 0) //计算子View的宽高
            measuredWidth = layoutSingleCard.measuredWidth.toFloat()  //获得子View的宽
        }
        if (fromMultiple) {
            // Starts one full width to the left so the slide ends at its resting position.
            layoutSingleCard.translationX = -measuredWidth
            layoutSingle.visibility = View.VISIBLE
            layoutSingleCard.animate().translationX(0f).setDuration(animatorDuration).start()
        } else {
            layoutSingleCard.translationX = 0f
            layoutSingleCard.animate().translationX(-measuredWidth).setDuration(animatorDuration).start()
        }
    }

    fun animateStarPlaceHolder(fromMultiple: Boolean, user: GiftUserInterface?) {
        if (fromMultiple) {
            // Default images are set first so slots with no remaining user still show a
            // placeholder.
            ImageUtils.loadUrlWithMaxSize(rivStar1, "", R.drawable.icon_default_star_red)
            ImageUtils.loadUrlWithMaxSize(rivStar2, "", R.drawable.icon_default_star_yellow)
            ImageUtils.loadUrlWithMaxSize(rivStar3, "", R.drawable.icon_default_star_blue)
            val star = ArrayList<GiftUserInterface>()
            star.addAll(userList)
            // The user shown on the card is left out, and the first three of the others fill the
            // three slots in order; any further users are not shown.
            star.remove(user)
            star.forEachIndexed { index, giftUserInterface ->
                if (index == 0) {
                    ImageUtils.loadUrlWithMaxSize(
                        rivStar1,
                        giftUserInterface.getGiftUserPicUrl(),
                        R.drawable.icon_default_star_red
                    )
                } else if (index == 1) {
                    ImageUtils.loadUrlWithMaxSize(
                        rivStar2,
                        giftUserInterface.getGiftUserPicUrl(),
                        R.drawable.icon_default_star_yellow
                    )
                } else if (index == 2) {
                    ImageUtils.loadUrlWithMaxSize(
                        rivStar3,
                        giftUserInterface.getGiftUserPicUrl(),
                        R.drawable.icon_default_star_blue
                    )
                }
            }
        }
        // The end listener sets the final visibility. Entering also shows the view at zero alpha
        // before fading it in.
        layoutStarPlaceHolder.animate().setListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (fromMultiple) {
                    layoutStarPlaceHolder.visibility = View.VISIBLE
                } else {
                    layoutStarPlaceHolder.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
        if (fromMultiple) {
            layoutStarPlaceHolder.visibility = View.VISIBLE
            layoutStarPlaceHolder.alpha = 0f
            layoutStarPlaceHolder.animate().alpha(1f).setDuration(animatorDuration).start()
        } else {
            layoutStarPlaceHolder.animate().alpha(0f).setDuration(animatorDuration).start()
        }
    }

    // Room mode is read once when the view is created; the adapter uses it to choose seat labels.
    val roomtype = LiveCommonData.getRoomMode()

    // Binds userList entries, reading checked flags, modeType and choosenGift from the outer view
    // on each bind.
    inner class SendUserAdapter : BaseRecyclerViewAdapter() {

        override fun getAdapterItemCount(): Int {
            return userList.size
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.send_user_adapter_item, parent, false)
            return SendUserViewHolder(view)
        }

        override fun isFullItem(type: Int): Boolean {
            return false
        }

        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            viewHolder as SendUserViewHolder
            val user = userList[position]
            val itemView = viewHolder.itemView
            // Seat badges are hidden in the unlocked mode.
            if (modeType == giftCheckUnlocked) {
                itemView.layoutSeat.visibility = View.GONE
            } else {
                itemView.layoutSeat.visibility = View.VISIBLE
            }
            // The host shows a fixed label, link-mic rooms show the raw seat number, and other
            // rooms show C for seat 1 except in the no-limit mode. Example: seat 1 shows C in the
            // limited mode and 1 in the no-limit mode.
            if (user.isHost()) {
                itemView.tvUserSeat.text = "主"
            } else if (roomtype == LiveCommonData.MODE_LINK_MIC) {
                itemView.tvUserSeat.text = user.getGiftSeat().toString()
            } else {
                itemView.tvUserSeat.text = if (user.getGiftSeat() == 1) {
                    if (modeType != giftCheckNoLimit) {
                        "C"
                    } else {
                        user.getGiftSeat().toString()
                    }
                } else {
                    user.getGiftSeat().toString()
                }
            }

            ImageUtils.loadUrlWithMaxSize(itemView.rivHead, user.getGiftUserPicUrl(), R.drawable.default_room_user)
            // The current user is dimmed, drawn unchecked and made unclickable unless the chosen
            // gift may go to oneself.
            if (UserUtils.getUserId() == user.getGiftUserId() && choosenGift?.isSelf() != true) {
                itemView.alpha = 0.36f
                itemView.bgView.visibility = View.INVISIBLE
                itemView.layoutSeat.setBackgroundResource(R.drawable.bg_gift_mic_uncheck)
                itemView.setOnClickListener(null)
            } else {
                itemView.alpha = 1f
                if (user.isChecked()) { // 用户被选中
                    itemView.bgView.visibility = View.VISIBLE
                    itemView.layoutSeat.setBackgroundResource(R.drawable.bg_gift_mic_check)
                } else {
                    itemView.bgView.visibility = View.INVISIBLE
                    itemView.layoutSeat.setBackgroundResource(R.drawable.bg_gift_mic_uncheck)
                }

                // A tap acts only while no user is checked. It then checks this user, reports the
                // selection, redraws the row and switches to the single card; when any user is
                // already checked, the tap changes nothing.
                itemView.setOnClickListener {
                    var checked = 0
                    userList.forEach {
                        if (it.isChecked()) {
                            checked++
                        }
                    }
                    if (checked == 0) {
                        SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b002")
                        user.setChecked(!user.isChecked())
                        onGiftuserChangedListener?.onUserChanged(getCheckedUsers(choosenGift))
                        notifyItemChanged(position)
                        toggleSingleView(true, user)

                        // Also closes the step-3 guide if it is showing.
                        if(SendGiftGuideManager.guideActive && SendGiftGuideManager.currentStep == 3){
                            if(SendGiftGuideManager.threeStepGuide != null){
                                SendGiftGuideManager.threeStepGuide!!.dismiss(false)
                            }
                        }
                    }
                }
            }

        }

        inner class SendUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }
    }
}
