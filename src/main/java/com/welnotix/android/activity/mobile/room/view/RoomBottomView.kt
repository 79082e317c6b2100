/*
 * Builds and drives the bottom bar of a live room: it inflates the chat input, gift, game, IM,
 * tools and host controls, routes their clicks to room managers or notification issues, and
 * updates them when issues are posted. The init block registers the view with RoomRouter under the
 * current room mode, so the room lifecycle reaches it through the ControllerProxy callbacks.
 * roomStartLoad subscribes to DataChangeNotification issues, roomDataLoad binds views to
 * RoomBottomManager, and roomStopLoad or roomDestoryLoad remove every subscription. State shared
 * between paths includes jump2BindPhone, which the bind-phone dialog sets and
 * ISSUE_BIND_PHONE_SUCCESS consumes, the last star audio dialog, and the open or closed state kept
 * in the mic and camera buttons' view tags.
 */
package com.welnotix.android.activity.mobile.room.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes

import com.zallevan.android.R
import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.room.MutiRandowPkManager
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.fragment.login.QuickVerifySmsActivity
import com.welnotix.android.fragment.login.bindMobileBackToMainKey
import com.welnotix.android.fragment.login.showJumpKey
import com.welnotix.android.fragment.login.showBackKey
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.SecretFileUtil
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.AnimationUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.request.TalkBuilder
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.getInviteType
import com.welnotix.android.utils.clickDelay
import com.welnotix.android.utils.MessageSendUtils
import com.welnotix.android.widget.common.GuardImageHead
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.dialog.AutoDismissPopWindow
import com.welnotix.android.widget.dialog.RoomStarAudioListDialog
import com.welnotix.android.widget.gift_combo.ComboClickView
import com.opensource.svgaplayer.SVGAImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class RoomBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver, View.OnClickListener, ControllerProxy {

    /**
     * Serves both as the log tag and as the request tag that RetrofitManager cancels or
     * unregisters, so requests must be tagged with it to be cancelled here.
     */
    val TAG: String = RoomBottomView::class.java.simpleName
    /**
     * isChatLimited treats the room as limited only when the room's chatLimit equals this value
     * exactly, so any other limit value never blocks chat through that check.
     */
    val CHAT_LIMIT_LEVEL_0 = 1000
    /**
     * Set once from the hideGameLayout styleable attribute in init; when true,
     * refreshGameAndQuickTalk hides the game entry even after refreshGameEntry has shown it.
     */
    private var hideGameLayout = false
    /**
     * Replaced on every star PK click; the invite handler shows the red dot only while this is
     * null or not added, so an open dialog suppresses the dot.
     */
    var mRoomStarAudioListDialog: RoomStarAudioListDialog? = null
    /**
     * Kept so roomStopLoad can dismiss a popup that is still showing when the room stops.
     */
    var senGiftPop: AutoDismissPopWindow? = null


    /**
     * Returns true when the talk is blocked and false when it went through. Checks run in order:
     * login, bound mobile, then the chat limit for non-stars. A kind other than 0 sends non-empty
     * content at once; kind 0, as built by the input click, only posts INPUT_METHOD_OPENED so
     * another observer opens the input. Example: kind 1 with empty content passes every check,
     * sends nothing and still returns false.
     */
    private fun handleTalk(talkBuilder: TalkBuilder): Boolean {
        val isLogin = UserUtils.ensureLoggedIn()
        if (!isLogin) {
            return true
        }
        if (!UserUtils.isMobileBound()) {
            UiAlertDialog(context).setMessage("根据相关规定，用户发布内容需完成手机号验证。感谢您的理解和支持")
                .setNegativeButton("知道了")
                .setPositiveButton("绑定手机号") { dialog, which ->
                    openBindPhoneVerify(false)
                    // Marks that the verify screen was opened from here, so
                    // ISSUE_BIND_PHONE_SUCCESS clicks the input again once binding succeeds.
                    jump2BindPhone = true
                    dialog?.dismiss()
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                }.show()
            return true
        }

        // Stars skip the chat limit; everyone else is blocked only when all three conditions in
        // isChatLimited hold.
        if (!UserUtils.isStar() && isChatLimited()) {
            PromptUtils.showToast(R.string.send_public_chat_tips)
            return true
        }
        if (talkBuilder.getKind() != 0) {
            talkBuilder.getContent()?.let {
                if (it.isNotEmpty()) {
                    MessageSendUtils.sendTextMessage(it)
                }
            }
        } else {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.INPUT_METHOD_OPENED)
        }
        return false
    }

    /**
     * The combo listener sends through the multiple gift dialog held by RoomBottomManager, so
     * nothing is sent while that dialog is null; stopping the combo both hides the view and stops
     * its animation.
     */
    private fun initComboView() {
        findViewById<ComboClickView>(R.id.comboView).addComboListener(object :
            ComboClickView.OnComboViewListener {
            override fun onComboClick(isLongClick: Boolean) {
                val mRoomMultipleGiftDialog =
                    RoomBottomManager.getInstance().mRoomMultipleGiftDialog
                mRoomMultipleGiftDialog?.sendGift()
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b014")
            }

            override fun onComboStop() {
                findViewById<ComboClickView>(R.id.comboView)
                    .visibility = View.GONE
                findViewById<ComboClickView>(R.id.comboView)
                    .stopComboAnimation()
            }
        })
    }

    var jump2BindPhone = false

    /**
     * Shows the red tip only when cached stage info exists and total_prop_num is above zero; null
     * info or a count of 0 hides it. Later changes arrive through ISSUE_SHOW_GAME_STAGE_TIPS.
     */
    private fun updateGameRedTip() {
        val result = Cache.getGameStageInfo()
        if (result != null && result.total_prop_num > 0) {
            findViewById<ImageView?>(R.id.ivGameRedTip)?.visibility = View.VISIBLE
        } else {
            findViewById<ImageView?>(R.id.ivGameRedTip)?.visibility = View.GONE
        }

    }

    /**
     * Shows the first-time gift popup at most once: any non-empty stored IS_SHOW_SEND_GIFT value
     * returns early, and the flag is written before the popup is shown, so it is not shown again
     * even if that show call does not display it.
     */
    private fun showSendGiftPopWindow() {
        val isShowSendGiftPop = SecretFileUtil.getInstance().getString("IS_SHOW_SEND_GIFT", "")
        if (isShowSendGiftPop.isNotEmpty()) {
            return
        }

        // The init block runs while the popup is built, filling in the current user's nickname and
        // setting a 132dp left margin on the hint image.
        senGiftPop = object : AutoDismissPopWindow(
            context, 30000, 1000
        ) {
            override fun getLayoutId(): Int {
                return R.layout.pop_new_user_send_gift
            }

            init {
                val name = mRootView.findViewById<TextView>(R.id.tv_user_name)
                val hint = mRootView.findViewById<ImageView>(R.id.im_hint)
                val userInfo = UserUtils.getUserInfoResult()
                name.text = userInfo.data.nickName
                val layoutParams = hint.layoutParams as RelativeLayout.LayoutParams
                layoutParams.leftMargin = DisplayUtils.dpToPx(132)
                hint.layoutParams = layoutParams
            }
        }
        // Places the popup 122dp left of and 30dp above the gift button's screen position. Example
        // at a density of 1: a button at (900, 1800) puts the popup at (778, 1770).
        val temp = IntArray(2)
        SecretFileUtil.getInstance().putString2("IS_SHOW_SEND_GIFT", "1")
        findViewById<RelativeLayout>(R.id.LayoutSendGift).getLocationOnScreen(temp)
        senGiftPop?.showAtLocation(
            findViewById<RelativeLayout>(R.id.LayoutSendGift),
            Gravity.NO_GRAVITY,
            temp[0] - DisplayUtils.dpToPx(122),
            temp[1] - DisplayUtils.dpToPx(30)
        )
        // The button swings between -20 and 20 degrees around its centre; repeatCount 10 gives 11
        // passes, and REVERSE makes alternate passes run backwards. Dismissing the popup cancels
        // the swing.
        val anim = AnimationUtils.createRotateAnimation(
            -20f,
            20f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, 300
        )
        anim.repeatCount = 10
        anim.repeatMode = Animation.REVERSE
        findViewById<RelativeLayout>(R.id.LayoutSendGift).startAnimation(anim)
        senGiftPop?.setOnDismissListener { anim.cancel() }
    }

    /**
     * Applies only when the current user owns the room: host controls are shown and viewer
     * controls hidden. For other users it changes nothing, so it never restores views hidden
     * earlier. The tracking event fires on each owner call.
     */
    private fun updateStarModeViews() {
        if (LiveCommonData.isOwnerMe()) {
            findViewById<ImageView>(R.id.ivMicPk).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivStarClosedWheat).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.LayoutGame).visibility = View.GONE
            findViewById<ImageView>(R.id.ivStarMore).visibility = View.VISIBLE
            SensorsAutoTrackUtils.getInstance().trackEvent("A159b007")
            findViewById<RelativeLayout>(R.id.LayoutSendGift).visibility = View.GONE
            findViewById<GuardImageHead>(R.id.rivHead).visibility = View.GONE
            findViewById<RoomQuickTalkView>(R.id.rvQuickTalk).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layoutTools).visibility = View.GONE
        }
    }

    /**
     * Reads the room star result fresh on each call; for example a room with chatLimit 1000 and
     * plebs_shield on blocks a level 0 user, while a level 1 user or a limit of 500 passes.
     */
    private fun isChatLimited(): Boolean {
        val chatLimit = CHAT_LIMIT_LEVEL_0
        return chatLimit == LiveCommonData.getRoomStarResult().data.room.chatLimit &&
                LiveCommonData.getRoomStarResult().data.room.plebs_shield &&
                UserUtils.getUserLevel() == 0
    }

    /**
     * Works on siblings found through the parent, so the view must already be attached to a
     * ViewGroup. starMic and stTimer stay mutually exclusive: showing the mic hides the timer, and
     * any other value hides the mic and shows the timer.
     */
    private fun setMicView(visible: Int) {
        val myParent = parent as ViewGroup
        val viewGroup = myParent.findViewById<View?>(R.id.starMic)
        viewGroup?.visibility = visible
        if (visible == View.VISIBLE) {
            myParent.findViewById<StarTimerView>(R.id.stTimer).visibility = View.GONE
        } else {
            myParent.findViewById<StarTimerView>(R.id.stTimer).visibility = View.VISIBLE
        }
    }

    /**
     * Every control except the input routes to onClick; the input uses clickDelay and builds a
     * kind 0 TalkBuilder, so a click only asks for the input to open.
     */
    fun initClickListeners() {
        findViewById<GuardImageHead>(R.id.rivHead).setOnClickListener(this)
        findViewById<RoundRelativeLayout>(R.id.LayoutInputMessage).clickDelay {

            val talkBuilder = TalkBuilder()
            talkBuilder.setKind(0)
            val canSend = handleTalk(talkBuilder)
            // handleTalk returns true when it blocked the talk, so the tracking event is recorded
            // only for clicks that passed every check.
            if (canSend) {
                return@clickDelay
            }
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b015")
        }

        findViewById<RelativeLayout>(R.id.LayoutGame).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.LayoutSendGift).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivStarPk).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivMicPk).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivStarClosedWheat).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivStarClosedCamera).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layoutIm).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivStarMore).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layoutTools).setOnClickListener(this)
    }

    /**
     * Resolves the colour through the context's resources with no theme argument.
     */
    fun getColorById(@ColorRes resId: Int): Int {
        return context.resources.getColor(resId)
    }

    /**
     * Truncates the dimension toward zero, so 10.7 pixels becomes 10.
     */
    fun getDimenPixel(@DimenRes resId: Int): Int {
        return context.resources.getDimension(resId).toInt()

    }

    /**
     * Only ever hides views: the game entry for hideGameLayout or the room owner, and quick talk
     * outside the user's two-day window. Showing them again is up to refreshGameEntry or the
     * layout defaults.
     */
    fun refreshGameAndQuickTalk() {
        if (hideGameLayout || LiveCommonData.isOwnerMe()) {
            findViewById<RelativeLayout>(R.id.LayoutGame).visibility = View.GONE
        }
        if (!UserUtils.isWithinTwoDayWindow()) {
            findViewById<RoomQuickTalkView>(R.id.rvQuickTalk).visibility = View.GONE
        }


    }

    /**
     * Treats a context without an activity, or a finishing activity, as destroyed; on API 17 and
     * above it returns isDestroyed, and below that it returns false.
     */
    fun isActivityDestroyed(): Boolean {
        var mActivity: Activity = ActivityManager.getActivity(context) ?: return true
        if (mActivity.isFinishing) return true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LogUtils.debug(TAG, "ActivityDestoryed return")
            return mActivity.isDestroyed
        }
        return false
    }

    /**
     * Removes this observer from all issues and unregisters the TAG requests; roomDestoryLoad
     * calls it.
     */
    fun unregisterObservers() {
        DataChangeNotification.getInstance().removeObserver(this)
        RetrofitManager.unregister(TAG)
    }

    /**
     * Starts the verify screen from the current foreground activity rather than this view's
     * context, and does nothing when there is none; the extras ask for the bind-verify type with
     * the back and jump options off.
     */
    fun openBindPhoneVerify(isFreeGift: Boolean) {
        val activity = ActivityManager.getInstance().getCurrentActivity()
        if (activity != null) {
            val intent = Intent(activity, QuickVerifySmsActivity::class.java)
            intent.putExtra(bindMobileBackToMainKey, true)
            intent.putExtra(showBackKey, false)
            intent.putExtra(showJumpKey, false)
            intent.putExtra(SmsCodeActivity.TYPE, SmsCodeActivity.KEY_VERIFY_BIND)
            activity.startActivity(intent)
        }
    }

    /**
     * The young-mode game_open flag is checked before the user-level check; either one shows the
     * entry with the same image. The closing refreshGameAndQuickTalk may hide it again for
     * hideGameLayout or the owner.
     */
    fun refreshGameEntry() {
        val result = PropertiesUtils.getYoungModeConfig()
        when {
            result.isGame_open -> {
                findViewById<SVGAImageView>(R.id.ivGame).setImageResource(R.drawable.word_game)
                findViewById<RelativeLayout?>(R.id.LayoutGame)?.visibility = View.VISIBLE
            }
            UserUtils.isGameEntryVisible() -> {
                findViewById<SVGAImageView>(R.id.ivGame).setImageResource(R.drawable.word_game)
                findViewById<RelativeLayout?>(R.id.LayoutGame)?.visibility = View.VISIBLE
            }
            else -> findViewById<RelativeLayout?>(R.id.LayoutGame)?.visibility = View.GONE
        }

        refreshGameAndQuickTalk()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Logged-out clicks are still reported to the auto-track helper before returning, matching
        // the final call that every other path reaches.
        if (!UserUtils.ensureLoggedIn()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        // Each branch compares the clicked view with the view found by id, so one handler serves
        // every control wired in initClickListeners.
        if (v == findViewById<RelativeLayout>(R.id.layoutTools)) {


            RoomBottomManager.getInstance().openUserTask()

            SensorsAutoTrackUtils.getInstance().trackEvent("A087b097")

        } else if (v == findViewById<GuardImageHead>(R.id.rivHead)) {
        } else if (v == findViewById<RelativeLayout>(R.id.LayoutGame)) {
            //游戏
            RoomBottomManager.getInstance().showGameListDialog()
        } else if (v == findViewById<RelativeLayout>(R.id.LayoutSendGift)) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT)
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b016")
        } else if (v == findViewById<ImageView>(R.id.ivStarPk)) {
            // The dialog opens only inside BroadCastRoomActivity; a new dialog is built on each
            // click, and its page listener clears the PK red dot when page 1 is selected.
            val activity = ActivityManager.getActivity(context)
            if (activity is BroadCastRoomActivity) {
                mRoomStarAudioListDialog = RoomStarAudioListDialog(context)
                mRoomStarAudioListDialog!!.show(
                    activity.supportFragmentManager,
                    "RoomStarAudioListDialog"
                )
                mRoomStarAudioListDialog!!.pageListener = (object : RoomStarAudioListDialog.OnPageListener {
                    override fun onStarPageSelect(position: Int) {
                        if (position == 1) {
                            findViewById<RoundTextView>(R.id.tvRedStarPk).visibility = View.GONE
                        }
                    }
                })
            }

        } else if (v == findViewById<ImageView>(R.id.ivMicPk)) {
            // When a PK cannot start, the help dialog issue is posted instead; the click is
            // tracked either way.
            if (!MutiRandowPkManager.checkCanStartPk()) {
                DataChangeNotification.getInstance()
                    .notifyDataChanged(IssueKey.ISSUE_SHOW_LIANMAIHELP_DIALOG)
            }
            SensorsAutoTrackUtils.getInstance()
                .trackViewClick(v, "A159b005")
        } else if (v == findViewById<ImageView>(R.id.ivStarClosedWheat)) { //收麦
            // The toggle notification is posted before the tag changes. The tag holds the open
            // state: null counts as closed, so the first click opens. Example: null becomes true,
            // showing starMic and hiding the timer; the next click sets false and reverses both.
            DataChangeNotification.getInstance()
                .notifyDataChanged(IssueKey.ISSUE_ENABL_EMIC)
            if (v!!.tag != null) {
                if (v.tag as Boolean) {
                    v.tag = false
                    setMicView(View.GONE)
                    v.setBackgroundResource(R.drawable.word_mic_closed)
                    SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A159b001")
                } else {
                    v.tag = true
                    setMicView(View.VISIBLE)
                    v.setBackgroundResource(R.drawable.word_mic_open)
                    SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A159b002")
                }
            } else {
                v.tag = true
                setMicView(View.VISIBLE)
                v.setBackgroundResource(R.drawable.word_mic_open)
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A159b002")
            }
        } else if (v == findViewById<ImageView>(R.id.ivStarClosedCamera)) { // 收摄像头
            // Same tag toggle as the mic button, but it changes only the icon and never touches
            // sibling views.
            DataChangeNotification.getInstance()
                .notifyDataChanged(IssueKey.ISSUE_ENABL_CAMERA)
            if (v!!.tag != null) {
                if (v.tag as Boolean) {
                    v.tag = false
                    v.setBackgroundResource(R.drawable.word_camera_closed)
                    SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A159b003")
                } else {
                    v.tag = true
                    v.setBackgroundResource(R.drawable.word_camera_open)
                    SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A159b004")
                }
            } else {
                v.tag = true
                v.setBackgroundResource(R.drawable.word_camera_open)
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A159b004")
            }
        } else if (v == findViewById<RelativeLayout>(R.id.layoutIm)) {
            // Opens the IM conversation list from this view's context.
            ImProviderManager.openConversationList(context)
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b059")
        } else if (v == findViewById<ImageView>(R.id.ivStarMore)) { // 更多
            // The menu is opened by whichever observer handles ISSUE_OPEN_STAR_MENU.
            DataChangeNotification.getInstance()
                .notifyDataChanged(IssueKey.ISSUE_OPEN_STAR_MENU)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }


    /**
     * Handles only the issues subscribed in roomStartLoad; other issues fall through to the empty
     * else branch.
     */
    override fun onDataChanged(issue: IssueKey?, value: Any?) {

        when (issue) {
            IssueKey.ISSUE_SHOW_GAME_STAGE_TIPS -> {
                // A null value leaves the tip unchanged; a non-null value must be a Boolean or the
                // cast throws.
                if (value == null) {
                    return
                }

                if (value as Boolean) {
                    findViewById<ImageView?>(R.id.ivGameRedTip)?.visibility = View.VISIBLE
                } else {
                    findViewById<ImageView?>(R.id.ivGameRedTip)?.visibility = View.GONE
                }
            }
            // Publishes the gift button's screen position for other views, clamping y when it lies
            // below the screen. Example: screen height 2000 and y 2150 give y = 2000 minus 50dp in
            // pixels. If the button is missing, location stays (0, 0).
            IssueKey.ISSUE_GET_GIFT_VIEW_LOCATION -> {
                val location = IntArray(2)
                findViewById<RelativeLayout?>(R.id.LayoutSendGift)?.getLocationOnScreen(location)
                if (location[1] > DisplayUtils.getScreenHeight()) {
                    location[1] = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(50)
                }
                LogUtils.error(TAG, "${location[0]}  按钮位置  ${location[1]}")
                DataChangeNotification.getInstance()
                    .notifyDataChanged(IssueKey.ISSUE_SET_GIFT_VIEW_LOCATION, location)
            }
            IssueKey.ISSUE_UPDATE_GIFT_OPENED -> {
                // Skipped when the hosting activity is gone, so the popup is never shown over a
                // dead window.
                if (isActivityDestroyed()) return
                showSendGiftPopWindow()
            }

            IssueKey.ISSUE_LIANMAI_INVITE_V3 -> {
                // The PK red dot appears only for invites whose type matches getInviteType and
                // only while the star audio dialog is not on screen.
                if (value != null && value is Message.LianMaiInviteV3) {
                    if (value.type.equals(getInviteType()) && (mRoomStarAudioListDialog == null || !mRoomStarAudioListDialog!!.isAdded)) {
                        findViewById<RoundTextView>(R.id.tvRedStarPk).visibility = View.VISIBLE
                    }
                }
            }
            IssueKey.ISSUE_CHAT_TAG_SELECT -> {
                val type = value as? String
                // Branches on the raw value: public and the two private tags set different hints,
                // and any other value leaves the hint alone. Text is written only when it differs.
                when (value) {
                    "public" -> if (findViewById<TextView>(R.id.tv_hint).text != "一起聊...") {
                        findViewById<TextView>(R.id.tv_hint).text = "一起聊..."
                    }
                    "star", "user" -> if (findViewById<TextView>(R.id.tv_hint).text != "说悄悄话...") {
                        findViewById<TextView>(R.id.tv_hint).text = "说悄悄话..."
                    }
                }
            }

            IssueKey.ISSUE_OPEN_PUBLIC_CHAT -> { //打开聊天框
                // Posting defers the click until after the current message, and performClick
                // reuses the input's full path, including the login and phone checks.
                findViewById<RoundRelativeLayout>(R.id.LayoutInputMessage).post {
                    findViewById<RoundRelativeLayout>(R.id.LayoutInputMessage).performClick()
                }
            }
            IssueKey.ISSUE_CLICK_COMBOVIEW -> {//连击
                // The view is made visible and its progress reset before the combo click is
                // performed.
                findViewById<ComboClickView>(R.id.comboView).visibility = View.VISIBLE
                findViewById<ComboClickView>(R.id.comboView).resetProgress()
                findViewById<ComboClickView>(R.id.comboView).performComboClick(false)
            }
            IssueKey.ISSUE_SHOW_COMBOVIEW -> {
                // Values that are null or not Boolean are ignored; false also stops the animation
                // before hiding.
                if (value != null && value is Boolean) {
                    if (value) {
                        findViewById<ComboClickView>(R.id.comboView).visibility = View.VISIBLE
                    } else {
                        findViewById<ComboClickView>(R.id.comboView).stopComboAnimation()
                        findViewById<ComboClickView>(R.id.comboView).visibility = View.GONE
                    }
                }

            }

            IssueKey.ISSUE_BIND_PHONE_SUCCESS -> {
                // The input is reopened only when binding began from handleTalk's dialog, and the
                // flag is cleared either way so a later success does not reopen it.
                if (jump2BindPhone) {
                    findViewById<RoundRelativeLayout>(R.id.LayoutInputMessage).performClick()
                }
                jump2BindPhone = false
            }

            IssueKey.ISSUE_CHAT_UNREADCOUNT -> {
                // Hands the raw value and the badge view to ImProviderManager, which decides how
                // to render the count.
                ImProviderManager.bindUnreadBadge(
                    value,
                    findViewById<RoundTextView?>(R.id.tvMsgNum)
                )
            }
            IssueKey.ISSUE_IS_NEWUSER_ROLE -> {
                // Null is ignored. A true value hides the guard head, loads the gift icon and
                // returns early; any other value shows the head for viewers and hides it for the
                // owner before loading the same icon.
                if (value != null) {
                    refreshGameEntry()
                    RoomBottomManager.getInstance()
                        .bindBottomEditInfo(findViewById(R.id.tv_hint))
                    if (value is Boolean) {
                        if (value) { //是新用户
                            findViewById<GuardImageHead>(R.id.rivHead).visibility =
                                View.GONE
                            if (LiveCommonData.isNormalMode()) {
                                ImageUtils.loadCircleResource(
                                    findViewById<ImageView>(R.id.ivSendGift),
                                    R.drawable.word_gift
                                )
                            } else {
                                ImageUtils.loadCircleResource(
                                    findViewById<ImageView>(R.id.ivSendGift),
                                    R.drawable.word_gift
                                )
                            }
                            return
                        }
                    }
                    if (LiveCommonData.isOwnerMe()) {
                        findViewById<GuardImageHead>(R.id.rivHead).visibility =
                            View.GONE
                    } else {
                        findViewById<GuardImageHead>(R.id.rivHead).visibility =
                            View.VISIBLE
                    }
                    ImageUtils.loadCircleResource(
                        findViewById<ImageView?>(R.id.ivSendGift),
                        R.drawable.word_gift
                    )
                }

            }
            IssueKey.ISSUE_QUICK_TALK -> {
                // The blocked or passed result of handleTalk is not used here.
                if (value != null && value is TalkBuilder) {
                    handleTalk(value)
                }
            }
            IssueKey.ISSUE_LOVEGROUP_STATE_SUCCESS -> { //是否是亲密团成员回调
                // Refreshes the guard head with the current love-guard level and the user's avatar
                // URL.
                findViewById<GuardImageHead>(R.id.rivHead).setGuardType(
                    LiveCommonData.getLoveGuardResult().level,
                    UserUtils.getUserInfoResult().data.picUrl
                )

            }

            IssueKey.ISSUE_LOVE_GIFT_QUICKENTER -> {//守护礼物快速入口
                // True makes the gift button INVISIBLE, keeping its space in the layout; false
                // shows it again; null or non-Boolean values are ignored.
                if (value != null && value is Boolean) {
                    if (value) {
                        findViewById<RelativeLayout?>(R.id.LayoutSendGift)?.visibility =
                            View.INVISIBLE
                    } else {
                        findViewById<RelativeLayout?>(R.id.LayoutSendGift)?.visibility = View.VISIBLE
                    }
                }
            }
            else -> {
            }
        }

    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

    }

    /**
     * Resets the bar for newly loaded room data: rebinds the hint, hides the combo view, cancels
     * pending TAG requests, rebinds the gift view, lets RoomBottomManager load, then reapplies
     * owner and game rules. In active room mode the guard head is reset to level 0 with the user's
     * avatar.
     */
    override fun roomDataLoad(refresh: Boolean) {
        RoomBottomManager.getInstance().bindBottomEditInfo(findViewById(R.id.tv_hint))
        findViewById<ComboClickView>(R.id.comboView).stopComboAnimation()
        findViewById<ComboClickView>(R.id.comboView).visibility = View.GONE

        RetrofitManager.cancelWithTag(TAG)
        RoomBottomManager.getInstance()
            .bindGiftView(findViewById<RelativeLayout>(R.id.LayoutSendGift))
        RoomBottomManager.getInstance().roomLoadData()
        updateStarModeViews()
        refreshGameAndQuickTalk()
        if (LiveCommonData.isRoomModeActive()) {
            findViewById<GuardImageHead>(R.id.rivHead).setGuardType(
                0,
                UserUtils.getUserInfoResult().data.picUrl
            )
        }
    }

    /**
     * Only removes subscriptions and unregisters requests; it leaves the popup and combo view
     * untouched.
     */
    override fun roomDestoryLoad() {
        unregisterObservers()

    }

    override fun roomStartLoad() {
        // Must run before issues are posted for this view to react; roomStopLoad removes every
        // subscription added here.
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
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BIND_PHONE_SUCCESS, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_CHAT_UNREADCOUNT, this)

        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_IS_NEWUSER_ROLE, this)

        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_QUICK_TALK, this)

        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_LOVEGROUP_STATE_SUCCESS, this)
        // 守护礼物快速入口
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_LOVE_GIFT_QUICKENTER, this)
    }

    override fun roomStop() {
        super.roomStop()
    }

    override fun roomStopLoad() {
        // Unsubscribes first so no issue updates the view while it is torn down, then cancels
        // requests, dismisses the popup and resets the combo view.
        DataChangeNotification.getInstance().removeObserver(this)
        RetrofitManager.cancelWithTag(TAG)
        senGiftPop?.dismiss()
        RoomBottomManager.getInstance().roomStopLoad()
        findViewById<ComboClickView>(R.id.comboView).stopComboAnimation()
        findViewById<ComboClickView>(R.id.comboView).visibility = View.GONE
    }


    init {
        // Registers this proxy with RoomRouter for the current room mode before inflating, so the
        // lifecycle callbacks can reach it.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        val typeArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.RoomBottomView
        )
        if (typeArray != null) {
            hideGameLayout = typeArray.getBoolean(
                R.styleable.RoomBottomView_hideGameLayout, false
            )
            typeArray.recycle()
        }
        // Inflating into this view must come before the init calls below, because they all look up
        // child views by id.
        LayoutInflater.from(context)
            .inflate(R.layout.room_bottom_view, this)
        // Turning off clipping lets children such as the swinging gift button draw outside this
        // view's bounds.
        clipChildren = false
        clipToPadding = false
        initComboView()
        initClickListeners()
        updateGameRedTip()
        RoomBottomManager.getInstance().checkRoomDialog()
        refreshGameAndQuickTalk()
        setTag(R.id.tag_keep, 1)
        // The IM entry depends on a version switch, and the tools entry is hidden when
        // UserUtils.isFeatureEnabled returns true.
        val layoutIm = findViewById<RelativeLayout>(R.id.layoutIm)
        layoutIm.visibility =
            if (PropertiesUtils.isImChatVersionSwitch()) View.VISIBLE else View.GONE
        if (UserUtils.isFeatureEnabled()) {
            val tools = findViewById<RelativeLayout?>(R.id.layoutTools)
            tools?.visibility = GONE
        }
    }
}
