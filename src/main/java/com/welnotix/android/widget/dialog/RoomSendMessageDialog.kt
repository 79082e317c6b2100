/*
 * Runs the live room's chat input as a full-screen dialog: an input box with the keyboard,
 * optional quick-talk chips and an emoji panel, and on send it trims, checks and routes the text
 * to MessageSendUtils and, for targets without remind, to ImHelper. While shown it lifts the
 * activity's RoomFeedMessageView into its own layout and resizes it from a keyboard height
 * measured by a global layout listener; dismiss puts the view back at its old index with its old
 * params. It observes DataChangeNotification from construction: INPUT_METHOD_OPENED opens it, and
 * SHOW_OPER_BOTTOM_VIEW closes it. The dialog posts that same key itself when the keyboard closes
 * or the background is tapped. Delayed steps run through mHandler, which dismiss and room teardown
 * clear.
 */
package com.welnotix.android.widget.dialog

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.mobile.room.FollowGuideManager
import com.welnotix.android.activity.mobile.room.view.RoomFeedMessageView
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.data.To
import com.welnotix.android.cloudapi.result.PayCountResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.SecretFileUtil
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.AudienceUtils
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.helper.UserTaskManager
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.BaseTextWatcher
import com.welnotix.android.utils.MessageSendUtils
import com.welnotix.android.widget.ChatSwitchView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.expression.ExpressionPanel
import com.welnotix.android.widget.popwindow.BarrageMenu
import com.welnotix.android.widget.live.chat.RoomMessageListView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R

import kotlin.jvm.JvmField

/**
 * Handles observer issues and clicks on the emoji button, the send button and the background
 * space, all through the single onClick below; the layout fills the screen with bottom gravity.
 */
class RoomSendMessageDialog(context: Context?) : BaseDialog(context, R.layout.dialog_room_send_message,
    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM), OnDataChangeObserver,
    View.OnClickListener {
    /**
     * Chat target set from outside through INPUT_METHOD_OPENED. When it is set, sendMsg builds the
     * To from it instead of the room's current To, and the text watcher raises its length limit by
     * the name's length. It is cleared after a successful send or when the @ prefix is deleted.
     */
    var sendUser: ChatUserInfo? = null
    var atText: String
    @JvmField
    var isEmotionPanelShow = false
    @JvmField
    var isFastSndMsgViewShow = false
    var TAG: String = "RoomSendMessageDialog"
    private lateinit var expressionAnimation: ValueAnimator
    /**
     * Selects how sendMsg hands text to MessageSendUtils: MESSAGE, COM_BARRAGE and
     * LOVE_GROUP_BARRAGE are sent there, and any other type sends nothing through it.
     */
    private var mType = BarrageMenu.BarrageType.MESSAGE
    /**
     * The feed view borrowed from the activity while shown, plus its old parent, child index and
     * layout params, so putMessageViewBack2Bottom can reinsert it in the same place; dismiss
     * clears all three references afterwards.
     */
    var messageView: RoomFeedMessageView? = null
    var messageOriginParams: ConstraintLayout.LayoutParams? = null
    var layControl: ViewGroup? = null
    var messageOriginIndex = 0
    /**
     * Set once the feed view has been moved up; dismiss reads it for tracking before
     * putMessageViewBack2Bottom resets it.
     */
    var put2Top = false
    /**
     * Marks that the next keyboard close comes from opening the emoji panel, so
     * changeMessageHeight does not treat it as leaving the input; the next applied height change
     * consumes it.
     */
    var clickEmotion = false
    var firstOpenMessage = false
    /**
     * Last keyboard height applied by changeMessageHeight; init starts it at -1 so the first
     * measured value, even 0, differs and gets applied.
     */
    var keyboardHeight: Int
    var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Created on first need in the pay-count branch and reused for later prompts.
     */
    private var unLockSendMsgDialog: UnLockSendMsgDialog? = null
    /**
     * Handler() binds to the looper of the thread that builds the dialog. The delayed show steps,
     * the background-tap close and the room-change reopen are posted here, so
     * removeCallbacksAndMessages(null) cancels them all at once.
     */
    var mHandler: Handler = Handler()
    override fun show() {
        super.show()
        // The rest runs only if the dialog is actually showing after super.show().
        if (!isShowing) {
            return
        }
        LogUtils.info(TAG, "show roomSendMessageDialog")
        // firstOpenMessage records whether the stored flag was empty before this show. The flag is
        // written right after, so later shows read false; handlingRecommend uses the value to pick
        // the chip style.
        val value: String = SecretFileUtil.getInstance().getString("FIRST_OPEN_MESSAGE_PANEL", "")
        firstOpenMessage = value.isEmpty()
        SecretFileUtil.getInstance().putString2("FIRST_OPEN_MESSAGE_PANEL", "open")
        // The send bar stays invisible until the keyboard has had time to rise. After 200 ms
        // showInputChat runs and posts its own work, which reveals the bar 200 ms later, so the
        // bar appears roughly 400 ms after show.
        findViewById<LinearLayout>(R.id.roomMsgSendView).visibility = View.INVISIBLE
        mHandler.postDelayed({
            showInputChat()
            moveMessage2Top()
        }, 200)
        SensorsUtils.currentInstance.trackEvent("Atc023")
        // Each show replaces the layout listener held in onGlobalLayoutListener; dismiss removes the
        // one stored there.
        getkeyBoardHeight()
        // The keyboard's Send action sends the same way as the send button; returning true
        // consumes only that action, and other actions fall through.
        findViewById<EditText>(R.id.editInputBox)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    var handled = false
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendMsg()
                        handled = true
                    }
                    return handled
                }
            })
    }

    /**
     * Only unregisters the observer added in init. Dismissing the dialog does not, so without this
     * call or ISSUE_ROOM_ONDESTORY the dialog keeps reacting to notifications.
     */
    fun onDestory() {
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * Rebuilds the quick-talk chips on each open from the configured phrases. The whole row is
     * hidden when there are none or the current user owns the room.
     */
    fun handlingRecommend() {
        val recommend = PropertiesUtils.getQuickTalkConfig()
        if (CheckUtils.isEmpty(recommend) || LiveCommonData.isOwnerMe()) {
            findViewById<RelativeLayout>(R.id.rlRecommend).visibility = View.GONE
            return
        }
        handlingRecommendStyle()
        findViewById<HorizontalScrollView>(R.id.llRecommend).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlRecommend).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.flRecommendContent).removeAllViews()
        for (content in recommend) {
            val textView: TextView
            // The first open of the panel gets white text on the bg_first_message drawable; later
            // opens use grey text on a light, rounded RoundTextView.
            if (firstOpenMessage) {
                textView = TextView(context)
                textView.setTextColor(Color.parseColor("#ffffff"))
                textView.background = ContextCompat.getDrawable(context, R.drawable.bg_first_message)
            } else {
                textView = RoundTextView(context)
                textView.setTextColor(Color.parseColor("#ff666666"))
                textView.delegate.setBackgroundColor(Color.parseColor("#FFF5F5F5"))
                textView.delegate.setBackgroundPressColor(Color.parseColor("#FFF5F5F5"))
                textView.delegate.setCornerRadius(16)
            }
            textView.text = content
            textView.textSize = 12f
            textView.maxLines = 1
            textView.setSingleLine()
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.gravity = Gravity.CENTER
            // Each chip is 23 dp tall and wraps its text width, with an 8 dp top margin and 12 dp
            // before the next chip.
            val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(23))
            lp.setMargins(0, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(0))
            textView.setPadding(DisplayUtils.dpToPx(18), 0, DisplayUtils.dpToPx(18), 0)
            // Tapping a chip appends its phrase to the box and sends at once. The clicktag on
            // tvSend tells sendMsg to send without a target, and performClick routes through
            // onClick to sendMsg. When logged in, the append fires the text watcher, which
            // attaches the send listener while the box is non-empty.
            textView.setOnClickListener {
                val text = textView.text.toString()
                if (findViewById<EditText>(R.id.editInputBox) != null) {
                    findViewById<EditText>(R.id.editInputBox)
                        .setText(findViewById<EditText>(R.id.editInputBox).text.toString() + text)
                }
                findViewById<EditText>(R.id.editInputBox)
                    .setSelection(findViewById<EditText>(R.id.editInputBox).text.length)
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc023b001")
                findViewById<TextView>(R.id.tvSend).setTag(R.id.clicktag, 1)
                findViewById<TextView>(R.id.tvSend).performClick()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            findViewById<LinearLayout>(R.id.flRecommendContent)?.addView(textView, lp)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Runs any guide that sendSuccess flagged as pending.
        FollowGuideManager.triggerPendingGuide()
        // Cancels every pending mHandler step, so a dismiss within the first 200 ms stops
        // showInputChat and moveMessage2Top from running afterwards.
        mHandler.removeCallbacksAndMessages(null)
        if (put2Top) {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc023b010")
        }
        // The feed view must be put back before messageView, layControl and messageOriginParams
        // are nulled below, since putMessageViewBack2Bottom reads all three.
        putMessageViewBack2Bottom()
        val activity: Activity? = ActivityManager.getInstance().getCurrentActivity()
        if (activity != null) {
            ImmersionBar.destroy(activity, this)
        }
        messageOriginParams = null
        messageView = null
        layControl = null
        // Removes the listener installed by the last getkeyBoardHeight, so layout passes after
        // dismiss stop measuring the keyboard.
        val l = onGlobalLayoutListener
        if (l != null) {
            window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(l)
        }
    }

    /**
     * Moves the activity's RoomFeedMessageView into this dialog's clickHiddenInput at index 0, so
     * the feed shows above the keyboard. The saved params get the view's current width and height,
     * so reinsertion restores its measured size. removeViewInLayout detaches the view without
     * requesting a layout on the old parent.
     */
    private fun moveMessage2Top() {
        put2Top = true
        val activity = ActivityManager.getInstance().getCurrentActivity()
        if (activity != null) {
            if (activity.isFinishing) {
                return
            }
            // ImmersionBar pads the status bar through the fixBar Space, resizes with the keyboard
            // and hides the navigation bar; ImmersionBar.destroy in dismiss undoes this for the
            // same activity and dialog.
            ImmersionBar.with(activity, this).apply {
                val fixView = findViewById<Space>(R.id.fixBar)
                statusBarView(fixView)
                keyboardEnable(true)
                hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            }.init()
            val messageView: RoomFeedMessageView? = activity.findViewById(R.id.roomFeedMessageView)
            if (messageView != null) {
                this.messageView = messageView
                val p: ViewParent? = messageView.parent
                val parent: ViewGroup? = if (p is ViewGroup) p else null
                if (parent != null) {
                    layControl = parent
                    messageOriginIndex = parent.indexOfChild(messageView)
                    messageOriginParams =
                        if (messageView.layoutParams is ConstraintLayout.LayoutParams) messageView.layoutParams as ConstraintLayout.LayoutParams else null
                    messageOriginParams?.height = messageView.height
                    messageOriginParams?.width = messageView.width
                    parent.removeViewInLayout(this.messageView)
                    LogUtils.info(TAG, "remove roomFeedMessageView")
                }
                val lp = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                findViewById<ConstraintLayout>(R.id.clickHiddenInput).addView(this.messageView, 0, lp)
                LogUtils.info(
                    TAG,
                    "add roomFeedMessageView in clickHiddenInput   clickHiddenInput#visiable:" + (findViewById<ConstraintLayout>(
                        R.id.clickHiddenInput
                    ).visibility == View.VISIBLE)
                )
            }
        }
        // Tells observers that the feed view now sits in the dialog; putMessageViewBack2Bottom
        // sends the matching close issue.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_MESSAGE_VIEW, true)
    }

    /**
     * Detaches the feed view from its current parent and reinserts it into its old parent at its
     * old index with the saved params, adding a bottomToBottom constraint to that parent's id. It
     * is not reinserted when layControl is null or the activity is finishing. The close issue is
     * sent in every case.
     */
    private fun putMessageViewBack2Bottom() {
        put2Top = false
        val p = messageView?.parent
        val parent: ViewGroup? = if (p is ViewGroup) p else null
        parent?.removeViewInLayout(messageView)
        val activity = ActivityManager.getInstance().getCurrentActivity()
        if (activity != null && !activity.isFinishing && layControl != null) {
            messageOriginParams?.bottomToBottom = layControl!!.id
            layControl?.addView(messageView, messageOriginIndex, messageOriginParams)
        }
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_MESSAGE_VIEW, true)
    }

    /**
     * The emoji button has three paths. If the quick-send flag is up, it just shows the panel
     * without animation. If the panel is closed, it hides the keyboard, sets clickEmotion so the
     * keyboard drop does not dismiss the dialog, and animates the panel open. Otherwise it closes
     * the panel at once and brings the keyboard back.
     */
    override fun onClick(v: View) {
        if (v === findViewById<ImageView>(R.id.imgExpression)) {
            if (isFastSndMsgViewShow) {
                isFastSndMsgViewShow = false
                findViewById<ExpressionPanel>(R.id.expressionView)?.visibility = View.VISIBLE
                isEmotionPanelShow = true
            } else if (!isEmotionPanelShow) {
                isEmotionPanelShow = true
                clickEmotion = true
                InputMethodUtils.hideSoftInputForView(findViewById<EditText>(R.id.editInputBox))
                expressionVisibleAnimation(View.VISIBLE)
            } else {
                isEmotionPanelShow = false
                findViewById<EditText>(R.id.editInputBox)?.requestFocus()
                expressionVisibleAnimation(View.GONE)
                InputMethodUtils.showSoftInput2(findViewById<EditText>(R.id.editInputBox))
            }
        } else if (v === findViewById<TextView>(R.id.tvSend)) {
            sendMsg()
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc023b007")
        } else if (v === findViewById<ImageView>(R.id.space)) {
            // Tapping the background hides the keyboard. After 200 ms it posts
            // SHOW_OPER_BOTTOM_VIEW, which this dialog also observes and answers with dismiss, and
            // clears both panel flags.
            InputMethodUtils.hideSoftInputForView(findViewById<EditText>(R.id.editInputBox))
            mHandler.postDelayed({
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SHOW_OPER_BOTTOM_VIEW)
                if (isEmotionPanelShow) {
                    isEmotionPanelShow = false
                    findViewById<ExpressionPanel>(R.id.expressionView)?.visibility = View.GONE
                }
                if (isFastSndMsgViewShow) {
                    isFastSndMsgViewShow = false
                }
            }, 200)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Resets input state after a send: it clears the box, the prefix and the target, and closes
     * the emoji panel. Only if that panel was visible does it post SHOW_OPER_BOTTOM_VIEW, which
     * makes this dialog dismiss. dismiss consumes the pending-guide flag set here.
     */
    private fun sendSuccess(to: To?) {
        FollowGuideManager.isPendingGuide = true
        atText = ""
        sendUser = null
        findViewById<EditText>(R.id.editInputBox)?.setText(atText)
        isEmotionPanelShow = false
        isFastSndMsgViewShow = false
        if (findViewById<ExpressionPanel>(R.id.expressionView) != null && findViewById<ExpressionPanel>(R.id.expressionView).visibility == View.VISIBLE) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SHOW_OPER_BOTTOM_VIEW)
        }
        findViewById<ExpressionPanel>(R.id.expressionView)?.visibility = View.GONE
        clickEmotion = false
        SensorsConfig.currentPayChannel = SensorsConfig.PayChannelType.MOBILE_LIVE_CHAT.getValue()
    }

    /**
     * Sizes the feed view to the space above the keyboard and input bar, reserving 143 dp when the
     * chip row is visible and 110 dp otherwise. For a 2400 px screen, a 900 px keyboard and
     * density 3, the chip case gives 2400 - 900 - 429 = 1071 px. The height is stored only when
     * the view has ConstraintLayout params; otherwise every layout pass recomputes it.
     */
    private fun changeMessageHeight(keyboardHeight: Int) {
        if (keyboardHeight == this.keyboardHeight) return
        val height: Int
        height = if (findViewById<RelativeLayout>(R.id.rlRecommend).visibility == View.VISIBLE) {
            DisplayUtils.getScreenHeight() - keyboardHeight - DisplayUtils.dpToPx(143)
        } else {
            DisplayUtils.getScreenHeight() - keyboardHeight - DisplayUtils.dpToPx(110)
        }
        val lp = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        val messageView = messageView
        if (messageView != null && messageView.layoutParams is ConstraintLayout.LayoutParams) {
            messageView.layoutParams = lp
            // A drop from a positive height to 0 or less means the keyboard closed. Unless that
            // came from opening the emoji panel, SHOW_OPER_BOTTOM_VIEW is posted, which dismisses
            // this dialog once the current layout pass ends.
            if (this.keyboardHeight > 0 && keyboardHeight <= 0 && !clickEmotion) {
                messageView.post { DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SHOW_OPER_BOTTOM_VIEW) }
            }
            clickEmotion = false
            this.keyboardHeight = keyboardHeight
        }
    }

    /**
     * Empties the box and forgets the @ prefix; sendUser is left unchanged.
     */
    fun clearInputText() {
        findViewById<EditText>(R.id.editInputBox)?.setText("")
        atText = ""
    }

    /**
     * Sends the box text with every occurrence of atText removed. Logged-out users get the login
     * screen instead, and the chip tag is cleared so it does not carry over to a later send.
     */
    private fun sendMsg() {
        val text = findViewById<EditText>(R.id.editInputBox)
            ?.text.toString().replace(atText, "")
        if (UserUtils.isLoggedIn()) {
            // Finds the first and last characters above ' ' (code 32), the same rule as
            // String.trim. For "  hi ", st moves from 0 to 2, then end moves from 4 to 3 and stops
            // at 'i', giving "hi". For all-blank text st passes end and the slice is empty; for
            // empty text end is -1 and the loop never runs. The slice serves only the emptiness
            // check, and the untrimmed text is what gets sent.
            var st = 0
            var end = text.length - 1
            var startHead = false
            while (st <= end) {
                val index = if (startHead) end else st
                val IsEmpty = text[index].code <= ' '.code
                if (!startHead) {
                    if (!IsEmpty) {
                        startHead = true
                    } else {
                        st++
                    }
                } else {
                    if (IsEmpty) {
                        end--
                    } else {
                        break
                    }
                }
            }
            if (StringUtils.isEmpty(text.subSequence(st, end + 1).toString())) {
                PromptUtils.showToast(R.string.message_cant_be_null)
                return
            }
            // A chosen target user takes precedence over the room's current To.
            val user = sendUser
            val target: To?
            target = if (user != null) {
                AudienceUtils.buildTo(user, null)
            } else {
                LiveCommonData.getCurrentTo()
            }
            var to: To? = null
            // a message sent from a recommend chip goes without a target
            if (findViewById<TextView>(R.id.tvSend).getTag(R.id.clicktag) != null) {
                findViewById<TextView>(R.id.tvSend).setTag(R.id.clicktag, null)
            } else {
                to = target
            }
            // Room modes 1 and 3 turn remind on. Otherwise remind is on only when the chat switch
            // is visible and not set to private. Whenever there is a target, users who are neither
            // privileged nor at level 3 or above get remind on, whatever the switch says.
            if (checkRoomShow()) {
                to?.setRemind(true)
            } else if (to != null) {
                to.setRemind(findViewById<ChatSwitchView>(R.id.chatSwitch).visibility == View.VISIBLE && !findViewById<ChatSwitchView>(
                    R.id.chatSwitch
                ).isPrivate)
            }
            if (!UserUtils.isPrivilegedUser() && UserUtils.getUserLevel() < 3 && to != null) {
                to.setRemind(true)
            }
            // When a target exists and remind is off, the text also goes through ImHelper to the
            // target's id and setAudioRoom gets true; otherwise it gets false. MessageSendUtils
            // then sends with the same To. sendSuccess and the chat-count report follow only when
            // canSendMessage allowed the text.
            if (MessageSendUtils.canSendMessage(context, text)) {
                if (to != null && !to.isRemind) {
                    LiveCommonData.setAudioRoom(true)
                    ImHelper.sendTextMessage(to.id.toString(), text)
                } else {
                    LiveCommonData.setAudioRoom(false)
                }
                if (mType == BarrageMenu.BarrageType.MESSAGE) {
                    MessageSendUtils.sendMessage(context, text, BarrageMenu.BarrageType.MESSAGE, to)
                } else if (mType == BarrageMenu.BarrageType.COM_BARRAGE || mType == BarrageMenu.BarrageType.LOVE_GROUP_BARRAGE) {
                    MessageSendUtils.sendMessage(context, text, mType, to)
                }
                sendSuccess(to)
                UserTaskManager.getInstance().reportChatCount()
            }
        } else {
            findViewById<TextView>(R.id.tvSend).setTag(R.id.clicktag, null)
            AppUtils.showLogin(context)
        }
    }

    /**
     * True for room modes 1 and 3; these force remind on in sendMsg and keep the chat switch
     * hidden in showInputChat.
     */
    fun checkRoomShow(): Boolean {
        val q = LiveCommonData.getRoomMode()
        return q == 1 || q == 3
    }

    /**
     * Enables the send button only while the box holds text: red and clickable when non-empty,
     * grey with no listener when empty, so taps and performClick on an empty box do nothing.
     */
    private fun adjustSendButtonVisible() {
        var e: Editable? = findViewById<EditText>(R.id.editInputBox)?.text
        if (e?.length!! > 0) {
            findViewById<TextView>(R.id.tvSend)?.setOnClickListener(this)
            findViewById<TextView>(R.id.tvSend).setTextColor(Color.parseColor("#FFFE0034"))
        } else {
            findViewById<TextView>(R.id.tvSend).setTextColor(Color.parseColor("#A3A3A3"))
            findViewById<TextView>(R.id.tvSend)?.setOnClickListener(null)
        }
    }

    /**
     * 表情弹出动画
     */
    private fun expressionVisibleAnimation(visible: Int) {
        // Opening animates the panel height from 0 to 260 dp over 250 ms; at fraction 0.5, for
        // example, the height is 130 dp in pixels. Closing runs with duration 0, so the height
        // jumps to 0.
        var value = 0f
        if (visible == View.VISIBLE) {
            value = 1f
            expressionAnimation.setFloatValues(0f, 1f)
            expressionAnimation.duration = 250
            expressionAnimation.start()
        } else {
            value = 0f
            expressionAnimation.setFloatValues(1f, 0f)
            expressionAnimation.duration = 0
            expressionAnimation.start()
        }
        val lp = findViewById<ExpressionPanel>(R.id.expressionView).layoutParams
        val finalHeight = DisplayUtils.dpToPx(260)
        val finalValue = value
        // Listeners are replaced on each call, so a previous direction's listener cannot keep
        // writing heights. Visibility changes only when the fraction reaches the end value.
        expressionAnimation.removeAllUpdateListeners()
        expressionAnimation.addUpdateListener { animation ->
            val fraction = animation.animatedValue as Float
            lp.height = (finalHeight * fraction).toInt()
            findViewById<RelativeLayout>(R.id.expressionView)?.layoutParams = lp
            if (fraction == finalValue) { //到达终点值时设置最终的可见性
                findViewById<ExpressionPanel>(R.id.expressionView).visibility = visible
            }
        }
    }

    /**
     * Wires the input once from init. The expression panel writes into editInputBox with a
     * 500-character cap, and a tap on the box closes the emoji panel. The watcher caps the length
     * and refreshes the counter and send button, and a delete key can drop the @ target.
     */
    private fun initView() {
        // The animator starts empty; expressionVisibleAnimation sets float values before every
        // start.
        expressionAnimation = ValueAnimator.ofInt()
        findViewById<ImageView>(R.id.imgExpression)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvSend)?.setOnClickListener(this)
        findViewById<ExpressionPanel>(R.id.expressionView)?.bindEditText(findViewById<EditText>(R.id.editInputBox), false)
        findViewById<ExpressionPanel>(R.id.expressionView)?.setMaxLength(MAX_COMMENT_LENGTH)
        findViewById<EditText>(R.id.editInputBox)?.setOnFocusChangeListener { v, hasFocus ->
            LogUtils.info(
                TAG,
                "editInputBox:$hasFocus"
            )
        }
        findViewById<EditText>(R.id.editInputBox)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                LogUtils.info(TAG, "editInputBox:click")
                if (isEmotionPanelShow) {
                    isEmotionPanelShow = false
                    findViewById<EditText>(R.id.editInputBox)?.requestFocus()
                    expressionVisibleAnimation(View.GONE)
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        // When logged in, text longer than 50 characters plus the target name's length is cut back
        // to that limit. With sendUser "Ann" the limit is 53, so a paste at position 0 that makes
        // 60 characters gives index 7 and keeps the first 53. The setText here reenters the
        // watcher, which then sees 53 characters and stops cutting.
        findViewById<EditText>(R.id.editInputBox)?.addTextChangedListener(object : BaseTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    resumeEditHintText()
                }
                if (UserUtils.isLoggedIn()) {
                    val writeCount = 50 + (sendUser?.name?.length ?: 0)

                    if (s.length > writeCount) {
                        var index = 0
                        if (start == 0 && count > before) {
                            index = s.length - writeCount
                        }
                        if (start > 0) {
                            index = start + count - writeCount
                        }
                        if (index > 0 && s.length > index) {
                            PromptUtils.showToast(R.string.word_too_long_to_50)
                            val st = s.length - index
                            findViewById<EditText>(R.id.editInputBox)?.setText(s.subSequence(0, st))
                            findViewById<EditText>(R.id.editInputBox)?.setSelection(st)
                        }
                    }
                    updateWriteCount()
                    adjustSendButtonVisible()
                }
            }
        })
        // On a delete key while a target is set, the box length is compared with atText.length -
        // 1, which is 4 for "@Ann ". On a match, the box, the prefix and the target are cleared
        // and the chat switch is reset and hidden. Returning false lets the EditText still handle
        // the key.
        findViewById<EditText>(R.id.editInputBox)?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // del
                if (keyCode == KeyEvent.KEYCODE_DEL && sendUser != null) {
                    val len = findViewById<EditText>(R.id.editInputBox)?.text?.length
                    if (len!! == atText.length - 1) {
                        if (sendUser != null) {
                            findViewById<EditText>(R.id.editInputBox).setText("")
                            atText = ""
                            findViewById<ChatSwitchView>(R.id.chatSwitch).resetTabs()
                        }
                        sendUser = null
                        findViewById<ChatSwitchView>(R.id.chatSwitch).visibility = View.GONE
                        resumeEditHintText()
                    }
                }
                return false
            }
        })
        if (Build.BRAND.contains("vivo")) {
            findViewById<EditText>(R.id.editInputBox).isLongClickable = false
        }
        // The switch's check receives sendUser == null, that is, whether no target is set.
        findViewById<ChatSwitchView>(R.id.chatSwitch).clickCheckListener = (object : ChatSwitchView.OnClickCheckListener {
            override fun onClick(): Boolean {
                return sendUser == null
            }
        })
        findViewById<ImageView>(R.id.space)?.setOnClickListener(this)
        updateWriteCount()
    }

    /**
     * Prepares and focuses the input on the next loop pass. In chat page mode 0 the chat switch
     * shows only when several conditions hold: the target allows private chat, the user is level 3
     * or above or privileged, and the room mode is not 1 or 3. The @ prefix is written unless the
     * target is the user. Other modes strip the prefix and drop the target. The send bar appears
     * 200 ms after the keyboard is forced up.
     */
    fun showInputChat() {
        findViewById<LinearLayout>(R.id.roomMsgSendView).visibility = View.INVISIBLE
        mHandler.post {
            handlingRecommend()
            resumeEditHintText()
            if (RoomMessageListView.chatPageMode == 0) {
                if (sendUser != null && AudienceUtils.canPrivateChat(false, context) && (UserUtils.getUserLevel() >= 3 ||
                            UserUtils.isPrivilegedUser()) && !checkRoomShow()
                ) {
                    findViewById<ChatSwitchView>(R.id.chatSwitch).visibility = View.VISIBLE
                } else {
                    findViewById<ChatSwitchView>(R.id.chatSwitch).visibility = View.INVISIBLE
                }
                findViewById<ChatSwitchView>(R.id.chatSwitch).resetTabs()
                if (sendUser != null && sendUser!!.id != UserUtils.getUserId()) {
                    showAtUser(sendUser!!.name)
                }
            } else {
                findViewById<EditText>(R.id.editInputBox)
                    .setText(findViewById<EditText>(R.id.editInputBox).text.toString().replace(atText, ""))
                atText = ""
                sendUser = null
                findViewById<ChatSwitchView>(R.id.chatSwitch).visibility = View.INVISIBLE
            }
            findViewById<EditText>(R.id.editInputBox)?.isFocusable = true
            findViewById<EditText>(R.id.editInputBox)?.isFocusableInTouchMode = true
            findViewById<EditText>(R.id.editInputBox)?.requestFocus()
            InputMethodUtils.forceShowSoftInput(findViewById<EditText>(R.id.editInputBox))
            mHandler.postDelayed({
                findViewById<LinearLayout>(R.id.roomMsgSendView).visibility = View.VISIBLE
                LogUtils.info(TAG, "set roomMsgSendView VISIBLE")
            }, 200)
        }
    }

    /**
     * 清空输入框提示文字
     */
    fun resumeEditHintText() {
        findViewById<EditText>(R.id.editInputBox)?.hint = ""
    }

    fun handlingRecommendStyle() {

    }

    private fun showAtUser(userName: String?, clearUser: Boolean = false) {
        findViewById<EditText>(R.id.editInputBox)
            .setText(findViewById<EditText>(R.id.editInputBox).text.toString().replace(atText, ""))
        if (clearUser && userName != null) {
            atText = ""
        } else {
            atText = "@$userName "
        }
        if (findViewById<EditText>(R.id.editInputBox) != null) {
            findViewById<EditText>(R.id.editInputBox)
                .setText(atText + findViewById<EditText>(R.id.editInputBox).text.toString())
            findViewById<EditText>(R.id.editInputBox).post {
                if (findViewById<EditText>(R.id.editInputBox) != null) {
                    findViewById<EditText>(R.id.editInputBox)
                        .setSelection(findViewById<EditText>(R.id.editInputBox).text.length)
                }
            }
        }
    }

    override fun onDataChanged(issue: IssueKey, obj: Any?) {
        // INPUT_METHOD_OPENED may carry a ChatUserInfo, which becomes the target before the dialog
        // is shown. INPUT_METHOD_CLOSED hides the keyboard and, when a target is set, drops it
        // together with the box text.
        if (issue == IssueKey.INPUT_METHOD_OPENED) {
            if (obj != null) {
                sendUser = obj as ChatUserInfo
                // @ 逻辑
                if (sendUser!!.id != UserUtils.getUserId()) {
                    showAtUser(sendUser!!.name)
                }
            }
            show()
        } else if (issue == IssueKey.INPUT_METHOD_CLOSED) {
            InputMethodUtils.hideSoftInputForView(findViewById<EditText>(R.id.editInputBox))
            if (sendUser != null) {
                sendUser = null
                findViewById<EditText>(R.id.editInputBox).setText("")
            }
        } else if (IssueKey.PUBLIC_MESSAGE == issue || IssueKey.PRIVATE_MESSAGE == issue) {
            AudienceUtils.buildTo(obj as ChatUserInfo, LiveCommonData.getStarId())
            // Refocuses the box and raises the keyboard 250 ms later.
            findViewById<EditText>(R.id.editInputBox)
                ?.postDelayed({
                    findViewById<EditText>(R.id.editInputBox)?.isFocusable = true
                    findViewById<EditText>(R.id.editInputBox)?.isFocusableInTouchMode = true
                    findViewById<EditText>(R.id.editInputBox)?.requestFocus()
                    InputMethodUtils.showSoftInput2(findViewById<EditText>(R.id.editInputBox))
                }, 250)
        } else if (IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS == issue) {
            // Only results tagged with action "SndMsgInputVew" are handled. A count of 0 at level
            // 0 opens the unlock dialog; anything else opens recharge.
            val payCountResult: PayCountResult = obj as? PayCountResult ?: return
            val count: Int = payCountResult.count
            val action: String? = payCountResult.action
            if (StringUtils.isEmpty(action) || action != "SndMsgInputVew") {
                return
            }
            if (count == 0 && UserUtils.getUserInfoResult().data.let {
                    LevelUtils.getLevelInfo(it)
                }.getLevel() == 0L) {
                if (unLockSendMsgDialog == null) {
                    unLockSendMsgDialog = UnLockSendMsgDialog(context)
                }
                unLockSendMsgDialog?.show()
            } else {
                AppUtils.openRecharge(context)
            }
        } else if (IssueKey.ISSUE_PAY_SUCCESS_NOTIFY == issue || IssueKey.ISSUE_GET_LEMON_SUCCESS == issue) {
            updateWriteCount()
        } else if (IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM == issue) {
            // After a room scroll, an active link is switched off and the input is reopened 400 ms
            // later.
            if (LiveCommonData.isLinkOn()) {
                LiveCommonData.setLinkOn(false)
                mHandler.postDelayed({ showInputChat() }, 400)
            }
        } else if (IssueKey.ISSUE_ROOM_ONDESTORY == issue) {
            // Room teardown stops commands and observation and cancels pending mHandler work; this
            // branch does not dismiss the dialog.
            CommandCenter.getInstance().unregister(this)
            DataChangeNotification.getInstance().removeObserver(this)
            mHandler.removeCallbacksAndMessages(null)
        } else if (IssueKey.SHOW_OPER_BOTTOM_VIEW == issue) {
            dismiss()
        }
    }

    /**
     * Shows how many characters remain of the level's max chat length, floored at 0; with a limit
     * of 40 and 12 typed, it reads 28. This counter is separate from the 50-plus-name cut in the
     * text watcher.
     */
    private fun updateWriteCount() {
        if (UserUtils.getUserInfoResult() == null) {
            return
        }
        var writeCount: Int = LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData()).getMaxChatLength()
        val editInputBox = findViewById<EditText>(R.id.editInputBox)
        val length = editInputBox?.text!!.length
        if (length > 0) {
            writeCount -= findViewById<EditText>(R.id.editInputBox).text.length
        }
        writeCount = Math.max(writeCount, 0)
        val tip = "你还可以输入 $writeCount 个字"
        if (writeCount > 0) {
            findViewById<TextView>(R.id.tvWritCount)?.text = tip
        } else {
            // This branch runs only when the count is 0, so the span from index 7 to 8 covers
            // exactly that single digit, which follows the seven characters before it, and colors
            // it red.
            val builder = SpannableString(tip)
            builder.setSpan(
                ForegroundColorSpan(Color.parseColor("#FFFF1F4D")),
                7,
                8,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tvWritCount)?.text = builder
        }
    }

    /**
     * Measures the keyboard on every layout as screen height minus the bottom of the visible
     * frame; for example, 2400 - 1500 = 900 px. It then resizes the feed view through
     * changeMessageHeight. The Rect is reused across callbacks.
     */
    fun getkeyBoardHeight() {
        val r = Rect()
        onGlobalLayoutListener?.let { window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            window?.decorView?.getWindowVisibleDisplayFrame(r)
            val h = DisplayUtils.getScreenHeight()
            val keyboardHeight = h - r.bottom
            LogUtils.info(TAG, " keyboardHeight : $keyboardHeight")
            val p = findViewById<RelativeLayout>(R.id.container).parent
            val rootView = if (p is ViewGroup) p else null
            if (rootView != null) {
                // When the root's bottom padding is at least 1.5 times the keyboard height, the
                // padding is reset to the keyboard height. The container and clickHiddenInput are
                // then sized to the screen minus the keyboard minus the input bar. With a 900 px
                // keyboard, a padding of 1350 px or more triggers this.
                if (keyboardHeight > 0 && rootView.paddingBottom >= keyboardHeight * 1.5) {
                    LogUtils.error(TAG, "fix keyboardHeight padding from:" + rootView.paddingBottom + " to: " + keyboardHeight)
                    rootView.setPadding(
                        rootView.paddingLeft,
                        rootView.paddingTop,
                        rootView.paddingRight,
                        keyboardHeight
                    )
                    val lp = findViewById<RelativeLayout>(R.id.container).layoutParams
                    lp.height = h - keyboardHeight - findViewById<LinearLayout>(R.id.bottom_input_layout).height
                    findViewById<RelativeLayout>(R.id.container).layoutParams = lp
                    val bottomLp = findViewById<ConstraintLayout>(R.id.clickHiddenInput).layoutParams
                    bottomLp.height = lp.height
                    findViewById<ConstraintLayout>(R.id.clickHiddenInput).layoutParams = bottomLp
                }
            }
            changeMessageHeight(keyboardHeight)
        }
        window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    override fun onStop() {
        super.onStop()
    }

    companion object {
        /**
         * Character cap handed to the expression panel in initView.
         */
        private const val MAX_COMMENT_LENGTH = 500
    }

    /**
     * Registers for twelve issues at construction, so the dialog reacts to INPUT_METHOD_OPENED
     * before it is ever shown; dimAmount 0 leaves the room behind undimmed.
     */
    init {
        window?.attributes?.dimAmount = 0F
        DataChangeNotification.getInstance().addObserver(IssueKey.SHOW_OPER_BOTTOM_VIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_CLOSED, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.PUBLIC_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.PRIVATE_MESSAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_UPDATE_LIVE_CHAT_TO, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_LEMON_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this)
        initView()
        keyboardHeight = -1
        atText = ""
    }
}
