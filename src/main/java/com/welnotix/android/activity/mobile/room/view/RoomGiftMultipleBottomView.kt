/*
 * Bottom bar of the room gift panel: it shows the chosen gift count, the coin balance and a pay
 * entry, and turns the send button on or off for the bound gift and recipients. A caller binds a
 * gift and a recipient list with bindGiftAndUsers, which resets the count to 1 and runs the lock
 * and privilege checks. Count changes then arrive from popup picks or from the
 * ISSUE_CHANGE_BOTTOM_EDIT_NUM event, and all of them pass through updateGiftCount. The setters
 * for the listener, userCount and modeType copy each value into the shared popup so the two stay
 * in step.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.welnotix.android.cloudapi.data.GiftUserInterface
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.cloudapi.result.PayMoneyBean
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.createColorText
import com.welnotix.android.utils.createRelativeSizeText
import com.welnotix.android.utils.getGiftCheckLimited
import com.welnotix.android.utils.getGiftCheckNoLimit
import com.welnotix.android.utils.getGiftCheckSendable
import com.welnotix.android.utils.getGiftCheckUnlocked
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.dialog.RoomMultipleGiftCountPop
import com.zallevan.android.R

class RoomGiftMultipleBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, OnDataChangeObserver {

    /**
     * A single popup is reused for every open. It gets the listener, user count and mode through
     * the setters below and reports picks back through onGiftCountSelect.
     */
    private val giftCountPop = RoomMultipleGiftCountPop(context)
    var mSelectGift: GiftListResult.Gift? = null
    private var users: List<GiftUserInterface> = arrayListOf()
    /**
     * The listener is also handed to the popup, so the host hears count changes made there as well
     * as those from updateGiftCount.
     */
    var onGiftCountChangedListener: OnGiftCountChangedListener? = null
        set(value) {
            field = value
            giftCountPop.onGiftCountChangedListener = value
        }
    var marqueuePrice: Long = PropertiesUtils.getGiftBoardMarqueeVisiblePrice()
    var userCount = 1
        set(value) {
            field = value
            giftCountPop.userCount = value
        }
    /**
     * 当前礼物条数
     */
    var giftCount: Long = 1
    /**
     * Chooses how the count is drawn and which recipient check bindGiftAndUsers runs. Values other
     * than the four getGiftCheck* results leave both the text and the button state untouched.
     */
    var modeType: Int = getGiftCheckSendable()
        set(value) {
            field = value
            giftCountPop.modeType = value
        }
    private var mLayoutGiftNum: RoundRelativeLayout
    private var mTvGiftNum: TextView
    private var mTvSend: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.room_git_multiple_bottom_view, this)
        // Observers are added here and stay until ISSUE_ROOM_ONDESTORY arrives or
        // unregisterDataObservers is called.
        registerDataObservers()
        findViewById<ImageView>(R.id.ivShouchong).setOnClickListener(this)
        findViewById<RoundRelativeLayout>(R.id.layoutPay).setOnClickListener(this)
        mTvSend = findViewById(R.id.tvSend)
        mTvSend.setOnClickListener(this)
        mLayoutGiftNum = findViewById(R.id.layoutGiftNum)
        mTvGiftNum = findViewById(R.id.tvGiftNum)
        mLayoutGiftNum.setOnClickListener(this)
        giftCountPop.onGiftCountSelectListener = object : RoomMultipleGiftCountPop.OnGiftCountSelectListener {
            override fun onGiftCountSelect(giftCount: Long) {
                updateGiftCount(giftCount)
            }
        }
        // Puts the arrow back down however the popup closes; onClick turns it up before showing
        // the popup.
        giftCountPop.setOnDismissListener {
            val mIvArrow = findViewById<ImageView>(R.id.ivArrow)
            mIvArrow.setImageResource(R.drawable.word_arrow_down)
        }
    }

    /**
     * 更新礼物条数
     */
    private fun updateGiftCount(curCount: Long) {
        mTvGiftNum.requestLayout()
        giftCount = curCount
        when (modeType) {
            getGiftCheckSendable() -> {
                mTvGiftNum.text = "$giftCount"
            }
            getGiftCheckLimited(),
            getGiftCheckUnlocked(),
            getGiftCheckNoLimit() -> {
                // With several recipients the count reads per person. For example, userCount 3 and
                // giftCount 5 show a white "5" followed by the unit at 70% size. With one
                // recipient or none, only the number is shown.
                if (userCount > 1) {
                    val builder = SpannableStringBuilder()
                    val appendGiftCount = createColorText("${giftCount}", "#FFFFFF")
                    val appendUnit = createRelativeSizeText("个/人", 0.7f)
                    builder.append(appendGiftCount)
                    builder.append(appendUnit)
                    mTvGiftNum.text = builder
                } else {
                    mTvGiftNum.text = "$giftCount"
                }
            }
            else -> {
            }
        }
        // This runs even when the mode matched no branch, so the host always learns the new count.
        onGiftCountChangedListener?.onGiftCountChanged(curCount)
    }

    private fun setSendButtonEnabled(enable: Boolean) {
        if (enable) {
            mTvSend.isEnabled = true
            mLayoutGiftNum.visibility = VISIBLE
            mLayoutGiftNum.isEnabled = true
        } else {
            mTvSend.isEnabled = false
            // INVISIBLE rather than GONE keeps the space the count selector takes in the layout.
            mLayoutGiftNum.visibility = INVISIBLE
            mLayoutGiftNum.isEnabled = false
        }
    }

    fun bindGiftAndUsers(gift: GiftListResult.Gift?, users: List<GiftUserInterface>) {
        // A null gift maps to id 0 on both sides, so binding null after null does not count as a
        // gift change.
        val giftId = gift?.id ?: 0L
        val selectId = mSelectGift?.id ?: 0L
        if (giftId != selectId) {
            resetGiftCheck(false)
        }
        mSelectGift = gift
        this.users = users
        // An empty list gives 0, which also makes updateGiftCount show the plain number.
        userCount = if (users.isNotEmpty()) {
            users.size
        } else {
            0
        }
        giftCountPop.userCount = userCount
        giftCountPop.bindSelectGift(gift)
        // Gift id 3016 hides the count row; every other gift, and no gift at all, shows it.
        if (gift != null) {
            if (gift.id == 3016L) {
                findViewById<LinearLayout>(R.id.llNum).visibility = GONE
            } else {
                findViewById<LinearLayout>(R.id.llNum).visibility = VISIBLE
            }
        } else {
            findViewById<LinearLayout>(R.id.llNum).visibility = VISIBLE
        }
        // Every bind resets the count to 1. When there is a gift, the reset also goes through
        // updateGiftCount, so the text and the listener reflect it.
        if (gift == null) {
            giftCount = 1
            setSendButtonEnabled(false)
        } else {
            giftCount = 1
            updateGiftCount(giftCount)
            // A locked gift disables sending before any recipient or privilege check.
            if (gift.isLocked) {
                setSendButtonEnabled(false)
                return
            }
            val guardResult = LiveCommonData.getLoveGuardResult()
            val level = guardResult?.love_group_level ?: 0

            when (modeType) {
                getGiftCheckSendable() -> {
                    if (users.isNotEmpty()) {
                        //多个用户前端不进行处理
                        val giftUser = users[0]
                        if (giftUser != null && giftUser.giftUserId == UserUtils.getUserId()) {
                            gift.isSelf
                        }
                        // In this mode only the room star id is checked. Sending is enabled when
                        // the gift has no privilege type, or when canSendPrivilegedGift returns
                        // false for the star.
                        val canSend = if (hasPrivilegeType(gift.privilegeType)) {
                            !canSendPrivilegedGift(gift.privilegeType, LiveCommonData.getStarId(), gift.needLoveGroupLevel)
                        } else {
                            true
                        }
                        setSendButtonEnabled(canSend)
                    } else {
                        setSendButtonEnabled(false)
                    }
                }
                getGiftCheckLimited(),
                getGiftCheckUnlocked(),
                getGiftCheckNoLimit() -> {
                    if (users.isNotEmpty()) {
                        var canSend = true
                        // Each recipient is checked. A single user for whom canSendPrivilegedGift
                        // returns true disables the button for the whole selection.
                        if (hasPrivilegeType(gift.privilegeType)) {
                            for (gu in users) {
                                if (canSendPrivilegedGift(gift.privilegeType, gu.giftUserId, gift.needLoveGroupLevel)){
                                    canSend = false
                                }
                            }
                        }
                        setSendButtonEnabled(canSend)
                    } else {
                        setSendButtonEnabled(false)
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun resetGiftCheck(fromCodeClick: Boolean) {
    }

    /**
     * 更新支付入口显示
     */
    fun refreshPayEntry() {
        val result = Cache.getUserPayCount()
        // The pay layout and balance replace ivShouchong only once a cached pay count exists. With
        // nothing cached, the views keep their layout visibility.
        if (result != null) {
            val count = result.count
            val mIvShouchong = findViewById<ImageView>(R.id.ivShouchong)
            mIvShouchong.visibility = View.GONE
            val mLayoutPay = findViewById<RoundRelativeLayout>(R.id.layoutPay)
            mLayoutPay.visibility = View.VISIBLE
            val mTvMoney = findViewById<DinNumTextView>(R.id.tvMoney)
            mTvMoney.visibility = View.VISIBLE
        }
    }

    fun registerDataObservers() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CHANGE_BOTTOM_EDIT_NUM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFRESH_BAG_POP_NUM, this)
    }

    fun unregisterDataObservers() {
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * 刷新金币显示
     */
    fun refreshCoinCount() {
        val result = UserUtils.getUserInfoResult()
        result?.let {
            // The count stays 0 when finance data is missing, and then shows as formatCount(0).
            var count: Long = 0
            it.data?.finance?.apply {
                count = this.coinCount
            }
            val sb = StringBuilder()
            // Balances above 9999999999 are capped. For example, 12345678901 shows as
            // formatCount(9999999999) followed by "+".
            if (count > 9999999999L) {
                sb.append(StringUtils.formatCount(9999999999L))
                sb.append("+")
            } else {
                sb.append(StringUtils.formatCount(count))
            }
            val mTvMoney = findViewById<DinNumTextView>(R.id.tvMoney)
            mTvMoney.text = sb.toString()
        }
    }

    override fun onClick(v: View?) {
        // Views are matched by identity against the cached fields and fresh findViewById lookups.
        // A tap on ivShouchong only records an event.
        when (v) {
            findViewById<ImageView>(R.id.ivShouchong) -> SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b010")
            findViewById<RoundRelativeLayout>(R.id.layoutPay) -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b005")
                // The pay dialog is requested through the notification bus rather than opened
                // here.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, PayMoneyBean(1L))
            }
            mTvSend -> { // send gift
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b007")
                onGiftCountChangedListener?.onSendGiftClick()
            }
            mLayoutGiftNum -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b008")
                val mIvArrow = findViewById<ImageView>(R.id.ivArrow)
                mIvArrow.setImageResource(R.drawable.word_arrow_up)
                giftCountPop.show(mLayoutGiftNum)
            }
        }
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            IssueKey.ISSUE_ROOM_ONDESTORY -> {
                unregisterDataObservers()
            }
            IssueKey.ISSUE_CHANGE_BOTTOM_EDIT_NUM -> {// update gift count
                (data as? String)?.apply {
                    try {
                        // A non-numeric string makes toLong throw. The exception is swallowed and
                        // the count stays as it was, while "12" sets the count to 12 and notifies
                        // the listener.
                        updateGiftCount(this.toLong())
                    } catch (e: Exception) {
                    }
                }
            }
            IssueKey.ISSUE_REFRESH_BAG_POP_NUM -> {
                (data as? GiftListResult.Gift)?.apply {
                    // Only the popup's copy of the gift is refreshed; the bar's count and button
                    // state are not rebound.
                    giftCountPop.bindSelectGift(this)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Implemented by the host. onGiftCountChanged fires on every count update, and onSendGiftClick
     * on each tap of the send button.
     */
    interface OnGiftCountChangedListener {
        fun onGiftCountChanged(giftCount: Long)
        fun onSendGiftClick()
    }
}
