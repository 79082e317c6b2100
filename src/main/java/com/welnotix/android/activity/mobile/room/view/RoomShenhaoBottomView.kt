/*
 * Renders a live room's bottom bar: avatar, talk entry, game entry, gift button, IM entry with
 * unread badge, and a combo gift button. It routes taps and bus events on these views. At
 * construction the view registers with RoomRouter as a ControllerProxy for the current room mode,
 * and the room lifecycle then drives it. roomStartLoad subscribes to DataChangeNotification keys,
 * roomDataLoad binds user and gift data and resets the combo button, and roomStopLoad and release
 * unsubscribe and drop requests tagged TAG. Chat from a tap or from ISSUE_QUICK_TALK passes
 * through sendTalk's checks.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.activity.mobile.show.MyLiveInfoActivity
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.fragment.login.QuickVerifySmsActivity
import com.welnotix.android.fragment.login.bindMobileBackToMainKey
import com.welnotix.android.fragment.login.showBackKey
import com.welnotix.android.fragment.login.showJumpKey
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.request.TalkBuilder
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.GameUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.MessageSendUtils
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.gift_combo.ComboClickView
import com.welnotix.android.widget.live.chat.RoomMessageListView
import com.zallevan.android.R

class RoomShenhaoBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver, View.OnClickListener, ControllerProxy {

    /**
     * Serves as both the log tag and the Retrofit request tag, so cancelWithTag and unregister
     * only affect requests filed under this class name.
     */
    val TAG = RoomShenhaoBottomView::class.java.simpleName

    init {
        // Registration uses the room mode read once at construction. A later mode change does not
        // re-register this view.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.room_shenhao_bottom_view, this, true)
        setupComboView()
        bindClickListeners()
        RoomBottomManager.getInstance().checkRoomDialog()
        // Together with clipToPadding below, this lets children draw beyond this layout's bounds
        // and padding.
        clipChildren = false
        clipToPadding = false
        // When the switch is off, GONE removes the IM entry from layout entirely. Its click
        // listener is still bound in bindClickListeners.
        findViewById<RelativeLayout>(R.id.layoutIm).visibility =
            if (PropertiesUtils.isImChatVersionSwitch()) View.VISIBLE else View.GONE
    }

    /**
     * Applies checks in a fixed order: phone binding first, then the chat restriction, then the
     * action for the builder's kind. Each failed check stops without sending anything.
     */
    private fun sendTalk(builder: TalkBuilder) {
        if (!UserUtils.isMobileBound()) {
            // Shows a prompt instead of sending. Only the positive button leads to phone
            // verification.
            UiAlertDialog(context).setMessage("根据相关规定，用户发布内容需完成手机号验证。感谢您的理解和支持")
                .setNegativeButton("知道了")
                .setPositiveButton("绑定手机号", { dialog, _ ->
                    openPhoneVerify(false)
                    dialog?.dismiss()
                }).show()
            return
        }
        // A non-star user below level 3 is blocked while chatPageMode is 1. For example, level 2
        // gets the toast, level 3 passes, and a star passes at any level.
        val isExceedNormalRange = !UserUtils.isStar() && RoomMessageListView.chatPageMode == 1 && UserUtils.getUserLevel() < 3
        if (isExceedNormalRange) {
            PromptUtils.showToast(R.string.send_chat_tips)
            return
        }
        // Kind 0 only broadcasts INPUT_METHOD_OPENED so another observer can open the input. Any
        // other kind sends its content directly, and null or empty content is silently dropped.
        if (builder.getKind() == 0) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_OPENED)
        } else {
            if (!builder.getContent().isNullOrEmpty()) {
                MessageSendUtils.sendTextMessage(builder.getContent())
            }
        }
    }

    private fun setupComboView() {
        (findViewById<ComboClickView>(R.id.comboView)).addComboListener(object : ComboClickView.OnComboViewListener {
            // Each combo tap resends through the multiple-gift dialog when one exists. If the
            // dialog is null, no gift is sent but the event is still tracked.
            override fun onComboClick(isLongClick: Boolean) {
                RoomBottomManager.getInstance().mRoomMultipleGiftDialog?.sendGift()
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b014")
            }
            // Animation is stopped as well as the view hidden, so a stopped combo does not keep
            // animating while invisible.
            override fun onComboStop() {
                findViewById<ComboClickView>(R.id.comboView).visibility = View.GONE
                findViewById<ComboClickView>(R.id.comboView).stopComboAnimation()
            }
        })
    }

    /**
     * onClick tells sources apart by comparing against findViewById results, so any view added
     * here needs a matching branch there.
     */
    fun bindClickListeners() {
        findViewById<RoundImageView>(R.id.rivHead).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.ivGame).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.layoutTalk).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.LayoutSendGift).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layoutIm).setOnClickListener(this)
    }

    /**
     * removeObserver drops every key registered in roomStartLoad at once. Pending requests tagged
     * TAG are unregistered, and any open game window is closed.
     */
    fun release() {
        DataChangeNotification.getInstance().removeObserver(this)
        RetrofitManager.unregister(TAG)
        GameUtils.closeWindow()
    }

    /**
     * Starts from the current foreground activity rather than this view's context. If there is
     * none, nothing opens. The extras ask the verify screen to return to main after binding, with
     * back and jump hidden.
     */
    fun openPhoneVerify(isFreeGift: Boolean) {
        ActivityManager.getInstance().getCurrentActivity()?.let {
            val intent = Intent(it, QuickVerifySmsActivity::class.java)
            intent.putExtra(bindMobileBackToMainKey, true)
            intent.putExtra(showBackKey, false)
            intent.putExtra(showJumpKey, false)
            intent.putExtra(SmsCodeActivity.TYPE, SmsCodeActivity.KEY_VERIFY_BIND)
            it.startActivity(intent)
        }
    }

    /**
     * A click from any view not matched here does nothing.
     */
    override fun onClick(v: View?) {
        when {
            v == findViewById<RoundImageView>(R.id.rivHead) -> {
                context.startActivity(Intent(context, MyLiveInfoActivity::class.java))
            }
            v == findViewById<ConstraintLayout>(R.id.layoutTalk) -> {
                sendTalk(TalkBuilder())
            }
            v == findViewById<FrameLayout>(R.id.ivGame) -> {
                // The game list opens only for a seat owner. Everyone else gets a toast and an
                // early return.
                if (!LiveCommonData.isBigrSeatOwner()) {
                    PromptUtils.showToast("上麦之后才可以参与游戏哦！")
                    return
                }
                RoomBottomManager.getInstance().showGameListDialog()
            }
            v == findViewById<RelativeLayout>(R.id.LayoutSendGift) -> {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT)
            }
            v == findViewById<RelativeLayout>(R.id.layoutIm) -> {
                ImProviderManager.openConversationList(context)
                SensorsAutoTrackUtils.getInstance().trackEvent("A087b059")
            }
        }
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
        when (key) {
            // Replies to a location query with the gift button's screen coordinates, posted as
            // ISSUE_SET_GIFT_VIEW_LOCATION. If the button is not found, the array stays {0, 0}.
            IssueKey.ISSUE_GET_GIFT_VIEW_LOCATION -> {
                val array = IntArray(2)
                val rlGift = findViewById<RelativeLayout>(R.id.LayoutSendGift)
                rlGift?.getLocationOnScreen(array)
                // Clamps a y below the screen. For example, with screen height 1920 and y 2000, at
                // density 3 y becomes 1920 - 150 = 1770.
                if (array[1] > DisplayUtils.getScreenHeight()) {
                    array[1] = DisplayUtils.getScreenHeight() - (DisplayUtils.dpToPx(50))
                }
                LogUtils.error(TAG, "${array[0]}  按钮位置  ${array[1]}")
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SET_GIFT_VIEW_LOCATION, array)
            }
            // Shows the combo button, resets its progress, then fires a non-long combo click on
            // it.
            IssueKey.ISSUE_CLICK_COMBOVIEW -> {
                findViewById<ComboClickView>(R.id.comboView).visibility = View.VISIBLE
                findViewById<ComboClickView>(R.id.comboView).resetProgress()
                findViewById<ComboClickView>(R.id.comboView).performComboClick(false)
            }
            IssueKey.ISSUE_SHOW_COMBOVIEW -> {
                // Values that are not Boolean are ignored. Hiding stops the animation before the
                // view goes GONE.
                if (value is Boolean) {
                    if (value) {
                        findViewById<ComboClickView>(R.id.comboView).visibility = View.VISIBLE
                    } else {
                        findViewById<ComboClickView>(R.id.comboView).stopComboAnimation()
                        findViewById<ComboClickView>(R.id.comboView).visibility = View.GONE
                    }
                }
            }
            IssueKey.ISSUE_CHAT_UNREADCOUNT -> {
                ImProviderManager.bindUnreadBadge(value, findViewById(R.id.tvMsgNum))
            }
            IssueKey.ISSUE_IS_NEWUSER_ROLE -> {
                // A null value changes nothing. Any non-null value rebinds the hint, but the
                // avatar hides only when the value is Boolean true; every other value shows it.
                if (value != null) {
                    RoomBottomManager.getInstance().bindBottomEditInfo(findViewById(R.id.tvHint))
                    if (value is Boolean && value) {
                        findViewById<RoundImageView>(R.id.rivHead).visibility = View.GONE
                    } else {
                        findViewById<RoundImageView>(R.id.rivHead).visibility = View.VISIBLE
                    }
                }
            }
            IssueKey.ISSUE_QUICK_TALK -> {
                // Quick talk goes through the same phone and level checks as tapping the talk
                // entry.
                if (value is TalkBuilder) {
                    sendTalk(value)
                }
            }
            else -> {}
        }
    }

    /**
     * Resets the combo button and cancels requests tagged TAG before RoomBottomManager reloads.
     * This keeps results from a previous load from arriving after the refresh.
     */
    override fun roomDataLoad(refresh: Boolean) {
        RoomBottomManager.getInstance().bindBottomEditInfo(findViewById(R.id.tvHint))
        LiveUtils.showGameGuild(findViewById(R.id.svagGame), findViewById(R.id.ivGame), this)
        findViewById<ComboClickView>(R.id.comboView).stopComboAnimation()
        findViewById<ComboClickView>(R.id.comboView).visibility = View.GONE
        RetrofitManager.cancelWithTag(TAG)
        RoomBottomManager.getInstance().bindGiftView(findViewById(R.id.LayoutSendGift))
        RoomBottomManager.getInstance().roomLoadData()
        // Falls back to default_room_user while loading or when the URL cannot be loaded.
        ImageUtils.loadUrlWithMaxSize(findViewById(R.id.rivHead), UserUtils.getUserInfoResult().getData().getPicUrl(), R.drawable.default_room_user)
        // This only hides the quick-talk row. Nothing in this class makes it visible again.
        if (!UserUtils.isWithinTwoDayWindow()) {
            findViewById<RoomQuickTalkView>(R.id.rvQuickTalk).visibility = View.GONE
        }
    }

    override fun roomDestoryLoad() {
        release()
    }

    /**
     * Subscribes this view to bus keys. Keys with no branch in onDataChanged reach its else branch
     * and are ignored.
     */
    override fun roomStartLoad() {
        DataChangeNotification.getInstance().addObserver(IssueKey.SELECT_SEND_GIFT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_GAME_STAGE_TIPS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_GIFT_VIEW_LOCATION, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_UPDATE_GIFT_OPENED, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CHAT_TAG_SELECT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_INVITE_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_INVITE_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_PUBLIC_CHAT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLICK_COMBOVIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_COMBOVIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CHAT_UNREADCOUNT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_IS_NEWUSER_ROLE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_QUICK_TALK, this)
    }

    override fun roomStop() {
        // Delegates to ControllerProxy's default roomStop, since FrameLayout and the interfaces
        // both bring inherited members.
        super<ControllerProxy>.roomStop()
    }

    /**
     * Undoes roomStartLoad's subscriptions and cancels requests tagged TAG. Unlike release, it
     * does not unregister the tag or close the game window.
     */
    override fun roomStopLoad() {
        DataChangeNotification.getInstance().removeObserver(this)
        RetrofitManager.cancelWithTag(TAG)
        RoomBottomManager.getInstance().roomStopLoad()
        findViewById<ComboClickView>(R.id.comboView).stopComboAnimation()
        findViewById<ComboClickView>(R.id.comboView).visibility = View.GONE
    }
}
