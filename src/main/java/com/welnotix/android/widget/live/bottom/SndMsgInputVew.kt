/*
 * Implements the chat input bar of a live room: it inflates its own layout, wires the edit box,
 * expression panel, recent-chat list, chat switch and recommended phrases, and sends typed text as
 * a chat message or barrage. While attached it observes DataChangeNotification: input-open and
 * input-close events set or clear the addressed user in sendUser and show or hide the soft
 * keyboard, and pay-count and payment events refresh the remaining-character counter. Every
 * keystroke goes through a text watcher that trims the text to a level-based limit and switches
 * the send button on or off. Sending checks login, mobile binding and MessageSendUtils, then
 * clears the box and the expression flags. onFinishInflate binds listeners to the children that
 * init inflated, and sendUser, isExpressionShown and isExpressionRequested are shared by all the
 * handlers.
 */
package com.welnotix.android.widget.live.bottom

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.bonree.sdk.agent.engine.external.Instrumented
import com.welnotix.android.cloudapi.config.SmsCodeType
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.data.To
import com.welnotix.android.cloudapi.result.PayCountResult
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.AudienceUtils
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.UserTaskManager
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.theme_manager.OnThemeChangeObserver
import com.welnotix.android.theme_manager.ThemeEnum
import com.welnotix.android.utils.BaseTextWatcher
import com.welnotix.android.utils.MessageSendUtils
import com.welnotix.android.widget.ChatSwitchView
import com.welnotix.android.widget.FlowLayout
import com.welnotix.android.widget.RecentChatView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.dialog.UnLockSendMsgDialog
import com.welnotix.android.widget.dialog.VerifyMobileDialog
import com.welnotix.android.widget.expression.ExpressionPanel
import com.welnotix.android.widget.live.chat.RoomMessageListView
import com.welnotix.android.widget.popwindow.BarrageMenu
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.zallevan.android.R

/**
 * Implements the observer, click and theme interfaces so that one instance receives notifications
 * and clicks on its own children; the theme and activity-result callbacks are empty.
 */
@Instrumented
class SndMsgInputVew(mContext: Context, attrs: AttributeSet?) : RelativeLayout(mContext, attrs),
    OnDataChangeObserver, View.OnClickListener, OnThemeChangeObserver {

    /**
     * sendMessage picks the send path from this value; MESSAGE and the two barrage types send, and
     * any other value sends nothing while the reset still runs.
     */
    private var barrageType: BarrageMenu.BarrageType? = BarrageMenu.BarrageType.MESSAGE
    /**
     * Kept as a property so that lambdas, dialogs and the created phrase views use the
     * constructing context.
     */
    private val context: Context = mContext

    var sendUser: ChatUserInfo? = null

    @JvmField
    var isExpressionShown: Boolean = false
    @JvmField
    var isExpressionRequested: Boolean = false

    private var lastSendTime: Long = 0
    /**
     * Created on the first call to showBindMobileDialog and reused on later calls.
     */
    private var bindMobileDialog: VerifyMobileDialog? = null
    /**
     * Created the first time a pay-count reply finds the send privilege locked, then reused.
     */
    private var unlockDialog: UnLockSendMsgDialog? = null

    /**
     * Created only when a pending show is found on attach; its queued callbacks are dropped in
     * onDetachedFromWindow.
     */
    private var handler: Handler? = null

    init {
        // Inflates with this view as root, so every findViewById below resolves inside the
        // inflated layout.
        View.inflate(context, R.layout.live_room_sndmsg_input, this)
        // A multi-line text class lets long messages wrap; the next line keeps the box from being
        // forced back to a single line.
        findViewById<EditText>(R.id.editInputBox)?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        findViewById<EditText>(R.id.editInputBox)?.setSingleLine(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Dispatches on the issue key; only the nine keys registered in onAttachedToWindow reach this
     * method.
     */
    override fun onDataChanged(issue: IssueKey, data: Any?) {
        if (issue == IssueKey.INPUT_METHOD_OPENED) {
            if (null != data) {
                // Unchecked cast: a non-null payload that is not a ChatUserInfo throws
                // ClassCastException.
                sendUser = data as ChatUserInfo
                // Stores the target as a recent user so it appears in the list that
                // showInputAndRecentChat refreshes.
                findViewById<RecentChatView>(R.id.recentChat).saveRecentUser(
                    AudienceUtils.buildTo(
                        sendUser,
                        null
                    )
                )
            }

            // The show runs 300 ms later through this view's message queue, whether or not a user
            // came with the event.
            this.postDelayed({ showInputAndRecentChat() }, 300)
        } else if (issue == IssueKey.INPUT_METHOD_CLOSED) {
            // The keyboard is always hidden, but the draft is cleared only when a target user was
            // set, so a plain public draft survives closing.
            InputMethodUtils.hideSoftInputForView(findViewById<View>(R.id.editInputBox))
            if (null != sendUser) {
                sendUser = null
                findViewById<EditText>(R.id.editInputBox).setText("")
            }
        } else if (issue == IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS
            || issue == IssueKey.ISSUE_UPDATE_LIVE_CHAT_TO
        ) {
            // 这两类通知无需处理
        } else if (IssueKey.PUBLIC_MESSAGE == issue || IssueKey.PRIVATE_MESSAGE == issue) {
            // The payload must be a ChatUserInfo here as well; the built value is not stored.
            AudienceUtils.buildTo(data as ChatUserInfo, LiveCommonData.getBigrResult())

            // After 250 ms the box is made focusable in both modes, focused, and the keyboard is
            // opened for it.
            findViewById<EditText>(R.id.editInputBox)?.postDelayed({
                findViewById<EditText>(R.id.editInputBox)?.isFocusable = true
                findViewById<EditText>(R.id.editInputBox)?.isFocusableInTouchMode = true
                findViewById<EditText>(R.id.editInputBox)?.requestFocus()
                InputMethodUtils.showSoftInput2(findViewById<EditText>(R.id.editInputBox))
            }, 250)
        } else if (IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS == issue) {
            val result: PayCountResult = data as PayCountResult
            val payCount = result.getCount()
            val action = result.getAction()
            // A reply without an action tag is ignored.
            if (StringUtils.isEmpty(action)) {
                return
            }
            // Only replies whose action equals this class's simple name are handled, so pay-count
            // requests tagged by other screens pass through.
            if (action == SndMsgInputVew::class.java.simpleName) {//如果是本页发起的请求
                // The unlock dialog opens only when both values are zero; for example payCount 0
                // at level 1, or payCount 3 at level 0, goes to AppUtils.onPayCountChecked
                // instead.
                if (payCount == 0 && LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData()).getLevel() == 0L) {//表示未解锁发送消息特权
                    if (null == unlockDialog) {
                        unlockDialog = UnLockSendMsgDialog(context)
                    }
                    unlockDialog?.show()

                } else {//表示已解锁发送消息特权,就直接执行刚才的操作
                    AppUtils.onPayCountChecked(context)
                    return
                }
            }
        } else if (IssueKey.ISSUE_PAY_SUCCESS_NOTIFY == issue || IssueKey.ISSUE_GET_LEMON_SUCCESS == issue) {
            // Recomputes the counter from the current level limit after a payment or lemon event.
            updateRemainingCount()
        }
    }

    fun onLoginFinish(result: CommonResult<*, *>?) {}

    override fun onThemeChange(themeEnum: ThemeEnum?) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Nine keys are registered one by one; onDetachedFromWindow removes them all with a single
        // removeObserver(this).
        val n: DataChangeNotification = DataChangeNotification.getInstance()
        n.addObserver(IssueKey.INPUT_METHOD_OPENED, this)
        n.addObserver(IssueKey.INPUT_METHOD_CLOSED, this)
        n.addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this)
        n.addObserver(IssueKey.PUBLIC_MESSAGE, this)
        n.addObserver(IssueKey.PRIVATE_MESSAGE, this)
        n.addObserver(IssueKey.ISSUE_UPDATE_LIVE_CHAT_TO, this)
        n.addObserver(IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS, this)
        n.addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, this)
        n.addObserver(IssueKey.ISSUE_GET_LEMON_SUCCESS, this)

        // The pending flag is cleared before posting, so a later attach does not open the input a
        // second time.
        if (LiveCommonData.isShowInputPending()) {
            LiveCommonData.setShowInputPending(false)
            if (handler == null) {
                handler = Handler()
            }
            // Runs showInputAndRecentChat after 400 ms; detaching first cancels it through
            // removeCallbacksAndMessages.
            handler?.postDelayed({ showInputAndRecentChat() }, 400)
        }
    }

    override fun onClick(v: View) {
        // Clicks are matched by identity against the child views. For the expression icon there
        // are three states: requested shows the panel, not shown marks it shown and hides the
        // keyboard, shown switches back to the keyboard.
        if (v === findViewById<View>(R.id.imgExpression)) {
            if (isExpressionRequested) {
                isExpressionRequested = false
                findViewById<ExpressionPanel>(R.id.expressionView)?.visibility = View.VISIBLE
                isExpressionShown = true
            } else if (!isExpressionShown) {
                isExpressionShown = true
                // Only the flag and the keyboard change here; the panel's visibility is left as it
                // is.
                InputMethodUtils.hideSoftInputForView(findViewById<View>(R.id.editInputBox))
            } else {
                isExpressionShown = false
                findViewById<EditText>(R.id.editInputBox)?.requestFocus()
                InputMethodUtils.showSoftInput2(findViewById<View>(R.id.editInputBox))
            }
        } else if (v === findViewById<View>(R.id.tvSend)) {
            sendMessage()
        } else if (v === findViewById<View>(R.id.clickHiddenInput)) {
            InputMethodUtils.hideSoftInputForView(findViewById<View>(R.id.editInputBox))
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SHOW_OPER_BOTTOM_VIEW)
            LogUtils.info("devlog", "clickHiddenInput")

            if (isExpressionShown) {
                isExpressionShown = false
                findViewById<ExpressionPanel>(R.id.expressionView)?.visibility = View.GONE
            }

            if (isExpressionRequested) {
                isExpressionRequested = false
            }
        }
    }

    /**
     * Mirrors onAttachedToWindow by dropping this view from the command center and from all
     * notification keys.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        CommandCenter.getInstance().unregister(this)

        val n: DataChangeNotification = DataChangeNotification.getInstance()
        n.removeObserver(this)

        // A null token removes every callback and message posted to this handler.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<ImageView>(R.id.imgExpression)?.setOnClickListener(this)
        findViewById<RoundTextView>(R.id.tvSend)?.setOnClickListener(this)
        // The panel writes expressions into the edit box and is capped at MAX_INPUT_LENGTH
        // characters.
        findViewById<ExpressionPanel>(R.id.expressionView)?.bindEditText(findViewById(R.id.editInputBox), false)
        findViewById<ExpressionPanel>(R.id.expressionView)?.setMaxLength(MAX_INPUT_LENGTH)

        findViewById<EditText>(R.id.editInputBox)?.addTextChangedListener(object : BaseTextWatcher() {
            override fun onTextChanged(c: CharSequence, start: Int, before: Int, count: Int) {
                // The limit is enforced for logged-out users and for users without unlimited
                // input; logged-in users with unlimited input only get the send-button update.
                if (!UserUtils.isLoggedIn() || !LiveCommonData.isInputUnlimited()) {
                    // An empty box restores the hint for the current target.
                    if (c.isEmpty()) {
                        updateHintWithUser()
                    }

                    // Logged-out users get only the hint update; the counter and the button are
                    // left unchanged.
                    if (UserUtils.isLoggedIn()) {// 上限为等级允许字数加上@用户名长度
                        // Example: a level limit of 20 and a target named "Amy" give a maxLength
                        // of 23.
                        val userName = if (null == sendUser) 0 else sendUser!!.getName().length
                        val maxLength = LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData()).getMaxChatLength() + userName
                        if (c.length > maxLength) {//输入的字符已大于最大输入数
                            //表示在原来的字符串中间插入或则复制内容进入时
                            var toEatNumber = 0
                            // Text that grew from position 0 loses its whole overflow, e.g. 30
                            // characters against 23 gives 7; if it did not grow, toEatNumber stays
                            // 0 and nothing is cut.
                            if (start == 0 && count > before) {
                                toEatNumber = c.length - maxLength
                            }

                            //直接复制内容时
                            if (start > 0) {
                                // For a change that starts later, the overflow is how far the end
                                // of the inserted run passes the limit, e.g. 5 characters pasted
                                // at 21 with limit 23 gives 21+5-23 = 3.
                                toEatNumber = start + count - maxLength
                            }
                            // The text keeps its first c.length - toEatNumber characters and the
                            // cursor moves to that end; setText calls this watcher again with the
                            // shorter text.
                            if (toEatNumber > 0) {
                                if (c.length > toEatNumber) {
                                    //弹出提示
                                    MessageSendUtils.showTooLongPrompt(context, maxLength)
                                    //强制设定输入字数为限制的对应字数
                                    val selectPos: Int = c.length - toEatNumber
                                    findViewById<EditText>(R.id.editInputBox)?.setText(
                                        c.subSequence(
                                            0,
                                            selectPos
                                        )
                                    )
                                    //有新输入进入时，将光标停在原来的位置
                                    findViewById<EditText>(R.id.editInputBox)?.setSelection(selectPos)
                                }
                            }
                        }
                        // Both run after any trimming, so the counter and the button reflect the
                        // final text.
                        updateRemainingCount()
                        updateSendButtonState()
                    }
                } else {
                    updateSendButtonState()
                }
            }
        })

        // Backspace in an empty box with a target removes the target: it is deselected in the
        // recent list, the switch tabs are reset and hidden, and the hint is refreshed. Returning
        // false lets the key still reach the EditText.
        findViewById<EditText>(R.id.editInputBox)?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL
                && event.action == KeyEvent.ACTION_DOWN
                && sendUser != null
            ) {
                val len = findViewById<EditText>(R.id.editInputBox)?.text?.length
                // The non-null assertion throws if the edit box lookup returns null.
                if (len!! == 0) {
                    if (null != sendUser) {
                        findViewById<RecentChatView>(R.id.recentChat).deselectUser(
                            sendUser!!.getId()
                        )
                        findViewById<ChatSwitchView>(R.id.chatSwitch).resetTabs()
                    }
                    sendUser = null
                    findViewById<ChatSwitchView>(R.id.chatSwitch).visibility = View.GONE
                    updateHintWithUser()
                }
            }

            false
        }

        findViewById<RecentChatView>(R.id.recentChat)
            .setChildOnClickListener(object : RecentChatView.OnUserClickListener {
                // Choosing a recent user makes it the target and clears the draft; the switch is
                // shown only when private chat is allowed, otherwise its visibility is not
                // changed.
                override fun onUserClick(user: ChatUserInfo?) {
                    sendUser = user
                    findViewById<EditText>(R.id.editInputBox)?.setText("")
                    updateHintWithUser()

                    if (AudienceUtils.canPrivateChat(false, context)) {
                        findViewById<ChatSwitchView>(R.id.chatSwitch).visibility =
                            if (sendUser != null) View.VISIBLE else View.INVISIBLE
                    }
                }
            })

        findViewById<ChatSwitchView>(R.id.chatSwitch).clickCheckListener = object:
            ChatSwitchView.OnClickCheckListener {
            // Returns true only when no user is targeted; how ChatSwitchView uses the result is
            // decided in that class.
            override fun onClick(): Boolean {
                return sendUser == null
            }
        }

        findViewById<LinearLayout>(R.id.clickHiddenInput)?.setOnClickListener(this)
        // Fills the counter once after the listeners are bound.
        updateRemainingCount()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Only GONE clears the target and the draft; INVISIBLE and VISIBLE keep them.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.GONE) {
            sendUser = null
            findViewById<EditText>(R.id.editInputBox).setText("")
        }
    }

    /**
     * Order: login, then mobile binding, then empty input, then MessageSendUtils.canSendMessage;
     * any failed step returns without sending.
     */
    private fun sendMessage() {
        val input = findViewById<EditText>(R.id.editInputBox)?.text.toString()

        if (UserUtils.isLoggedIn()) {
            // Sending goes ahead when the mobile is bound or binding is not required; otherwise
            // the input is closed and, 500 ms later, the bind dialog appears if the mobile is
            // still unbound.
            if (UserUtils.isMobileBound() || !AppUtils.isBindMobileRequired()) {
                // The trim drops every char at or below a space, so whitespace-only input gets the
                // toast instead of being sent.
                if (StringUtils.isEmpty(input.trim { it <= ' ' })) {
                    PromptUtils.showToast(R.string.message_cant_be_null)
                    return
                }
                // The target comes from sendUser, else from the room's current chat target; null
                // means no target.
                var to = if (null != sendUser) AudienceUtils.buildTo(sendUser, null) else LiveCommonData.getChatTo()

                if (null != to) {
                    // Remind is true only when the switch is visible and not on private, i.e. a
                    // public message that names the user.
                    to.setRemind(findViewById<ChatSwitchView>(R.id.chatSwitch).visibility == View.VISIBLE && !findViewById<ChatSwitchView>(R.id.chatSwitch).isPrivate)
                }

                if (!MessageSendUtils.canSendMessage(context, input)) {
                    return
                }

                if (MessageSendUtils.canSendMessage(context, input)) {
                    // An IM text message is sent only to a target with remind off, and the flag
                    // records whether it was sent.
                    if (to != null && !to.isRemind()) {
                        LiveCommonData.setImMessageSent(true)
                        ImHelper.sendTextMessage(to.getId().toString(), input)
                    } else {
                        LiveCommonData.setImMessageSent(false)
                    }
                    val type = BarrageMenu.BarrageType.MESSAGE
                    if (barrageType == type) {
                        MessageSendUtils.sendFromInputView(context, input, type, to)
                    } else if (barrageType == BarrageMenu.BarrageType.COM_BARRAGE
                        || barrageType == BarrageMenu.BarrageType.LOVE_GROUP_BARRAGE
                    ) {
                        MessageSendUtils.sendFromInputView(context, input, barrageType!!, to)
                    }
                    // The box is reset and the chat count is reported after every path through the
                    // barrage check.
                    resetAfterSend(to)
                    UserTaskManager.getInstance().reportChatCount()
                }
            } else {
                isExpressionShown = false
                isExpressionRequested = false
                InputMethodUtils.hideSoftInputForView(findViewById<View>(R.id.editInputBox))
                findViewById<ExpressionPanel>(R.id.expressionView)?.visibility = View.GONE
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SHOW_OPER_BOTTOM_VIEW)
                findViewById<EditText>(R.id.editInputBox)?.postDelayed({
                    // 在此处判断是否需要弹窗绑定手机
                    if (!UserUtils.isMobileBound()) {
                        showBindMobileDialog(false)
                    }
                }, 500)
            }
        } else {
            // Logged-out users are sent to the login screen, and the draft stays in the box.
            AppUtils.showLogin(context)
        }
    }

    /**
     * Saves the recipient as a recent user, clears the draft and expression state, hides keyboard
     * and panel, asks for the bottom bar, and sets the pay channel for analytics.
     */
    private fun resetAfterSend(to: To?) {
        if (null != to) {
            findViewById<RecentChatView>(R.id.recentChat).saveRecentUser(to)
        }
        findViewById<EditText>(R.id.editInputBox)?.setText("")
        isExpressionShown = false
        isExpressionRequested = false
        InputMethodUtils.hideSoftInputForView(findViewById<View>(R.id.editInputBox))
        findViewById<ExpressionPanel>(R.id.expressionView)?.visibility = View.GONE
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SHOW_OPER_BOTTOM_VIEW)
        SensorsConfig.payChannel =  SensorsConfig.PayChannelType.MOBILE_LIVE_CHAT.getValue()
    }

    /**
     * The hint text names LiveCommonData's chat target; the target parameter is only tested for
     * null. Logged-out users always get the fixed everyone hint.
     */
    private fun updateHint(target: To?, isPrivate: Boolean) {
        if (UserUtils.isLoggedIn()) {
            if (null != target) {
                findViewById<EditText>(R.id.editInputBox)?.hint =
                    "对 ${LiveCommonData.getChatTo()?.getNickName()} 说"
            } else if (isPrivate) {
                findViewById<EditText>(R.id.editInputBox)?.hint =
                    "对 ${LiveCommonData.getPrivateChatTargetName()} 说"
            } else {
                findViewById<EditText>(R.id.editInputBox)?.setHint(R.string.mobile_default_hint_txt)
            }
        } else {
            findViewById<EditText>(R.id.editInputBox)?.hint = "对 所有人 说"
        }
    }

    /**
     * Shows phrases, fixes the phrase area height, focuses the box and opens the keyboard, then
     * sets up the recent list and switch by chat page mode.
     */
    private fun showInputAndRecentChat() {
        showRecommendPhrases()

        initRecommendScroll()
        findViewById<EditText>(R.id.editInputBox)?.requestFocus()
        InputMethodUtils.showSoftInput2(findViewById<View>(R.id.editInputBox))
        updateHintWithUser()

        // Any nonzero mode hides the recent list and the switch. In mode 0 the list is refreshed,
        // the switch is visible only with a target and private chat allowed, and the target is
        // highlighted.
        if (RoomMessageListView.chatPageMode != 0) {
            findViewById<RecentChatView>(R.id.recentChat).visibility = View.GONE
            findViewById<ChatSwitchView>(R.id.chatSwitch).visibility = View.INVISIBLE
        } else {
            findViewById<RecentChatView>(R.id.recentChat).visibility = View.VISIBLE
            findViewById<RecentChatView>(R.id.recentChat).refreshRecentUsers()
            if (null == sendUser || !AudienceUtils.canPrivateChat(false, context)) {
                findViewById<ChatSwitchView>(R.id.chatSwitch).visibility = View.INVISIBLE
            } else {
                findViewById<ChatSwitchView>(R.id.chatSwitch).visibility = View.VISIBLE
            }

            findViewById<ChatSwitchView>(R.id.chatSwitch).resetTabs()
            if (null != sendUser) {
                findViewById<RecentChatView>(R.id.recentChat).selectChildUser(
                    sendUser!!.getId()
                )
            }
        }
    }

    // 刷新剩余可输入字数
    private fun updateRemainingCount() {
        // Without user info there is no level limit, so the counter is left as it is.
        if (null == UserUtils.getUserInfoResult()) {
            return
        }
        // Remaining count = level limit minus text length, clamped to 0; for example limit 30 with
        // 12 characters typed gives 18.
        val max: Int =
            LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData()).getMaxChatLength()
        var count = max
        if (findViewById<EditText>(R.id.editInputBox)?.text!!.length > 0) {
            count -= findViewById<EditText>(R.id.editInputBox)!!.text.length
        }

        count = kotlin.math.max(count, 0)
        val tipStr = "你还可以输入 $count 个字"
        if (count > 0) {
            findViewById<TextView>(R.id.tvWritCount)?.text = tipStr
        } else {
            // When the count is 0, the digit sits at index 7 of the tip ("你还可以输入 " is 7 chars), so
            // the span 7 to 8 colours exactly that digit.
            val spa = SpannableString(tipStr)
            spa.setSpan(
                ForegroundColorSpan(Color.parseColor("#FFFF1F4D")),
                7,
                8,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tvWritCount)?.text = spa
        }
    }

    fun showRecommendPhrases() {
        // A cached value that is not a Collection becomes null through as?, and CheckUtils.isEmpty
        // decides what hides the section.
        val phrases: Any? =
            Cache.getCachedObject(ObjectCacheID.RECOMMEND_PHRASES.name)
        if (CheckUtils.isEmpty(phrases as? Collection<*>)) {
            findViewById<RelativeLayout>(R.id.rlRecommend).visibility = View.GONE
            return
        }

        findViewById<ScrollView>(R.id.llRecommend).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlRecommend).visibility = View.VISIBLE

        // Old chips are removed first, so repeated calls do not stack duplicates.
        findViewById<FlowLayout>(R.id.flRecommendContent).removeAllViews()
        // The cached entry is cast to ArrayList<String>, and each string becomes one single-line
        // chip that ends in an ellipsis.
        for (s in phrases as ArrayList<String>) {
            val phrase = RoundTextView(context)
            phrase.text = s
            phrase.textSize = 12f
            phrase.maxLines = 1
            phrase.setSingleLine()
            phrase.ellipsize = TextUtils.TruncateAt.END
            phrase.setTextColor(Color.parseColor("#ff666666"))

            val delegate = phrase.delegate
            delegate.setBackgroundColor(Color.parseColor("#EBEBEB"))
            delegate.setCornerRadius(16)
            phrase.gravity = Gravity.CENTER
            val param = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DisplayUtils.dpToPx(24)
            )
            param.setMargins(
                0,
                DisplayUtils.dpToPx(8),
                DisplayUtils.dpToPx(12),
                DisplayUtils.dpToPx(0)
            )
            phrase.setPadding(
                DisplayUtils.dpToPx(18),
                0,
                DisplayUtils.dpToPx(18),
                0
            )
            // A tap appends the phrase to the current text and puts the cursor at the end; the
            // change passes through the text watcher, so the length limit still applies.
            phrase.setOnClickListener {
                val txt = phrase.text.toString()
                findViewById<EditText>(R.id.editInputBox)
                    ?.setText(findViewById<EditText>(R.id.editInputBox).text.toString() + txt)
                findViewById<EditText>(R.id.editInputBox)
                    .setSelection(findViewById<EditText>(R.id.editInputBox).text.length)
            }

            findViewById<FlowLayout>(R.id.flRecommendContent)?.addView(phrase, param)
        }
    }

    /**
     * The send button's click listener is attached only while there is text and removed when the
     * box is empty, along with a background colour change.
     */
    private fun updateSendButtonState() {
        if (findViewById<EditText>(R.id.editInputBox)?.text!!.length > 0) {
            findViewById<RoundTextView>(R.id.tvSend)?.setOnClickListener(this)
            findViewById<RoundTextView>(R.id.tvSend)?.delegate?.setBackgroundColor(Color.parseColor("#FFFE0034"))
        } else {
            findViewById<RoundTextView>(R.id.tvSend)?.delegate?.setBackgroundColor(Color.parseColor("#FFFEB2C2"))
            findViewById<RoundTextView>(R.id.tvSend)?.setOnClickListener(null)
        }
    }


    fun initRecommendScroll() {
        // Sets the phrase scroll area to a fixed 50 dp; the touch listener consumes touches, so it
        // does not scroll, while imgSwitch has no tag.
        findViewById<ScrollView>(R.id.llRecommend).layoutParams.height = DensityUtil.dp2px(50F)
        findViewById<ScrollView>(R.id.llRecommend).setOnTouchListener { _, _ ->
            findViewById<ImageView>(R.id.imgSwitch).tag == null
        }
    }

    fun updateHintWithUser() {
        if (null != sendUser) {
            val hint = "@" + sendUser!!.getName()
            findViewById<EditText>(R.id.editInputBox)?.hint = hint
        }

        if (null == sendUser) {
            findViewById<EditText>(R.id.editInputBox)?.hint = ""
        }
    }

    /**
     * Creates the dialog once with the BIND_MOBILE type, then on each call sets the free-gift or
     * send-message hint, shows it and sets an empty dismiss listener.
     */
    fun showBindMobileDialog(isFreeGift: Boolean) {
        if (null == bindMobileDialog) {
            if (!LiveCommonData.isMobileRoom()) {
                bindMobileDialog = VerifyMobileDialog(context).apply {
                    setType(SmsCodeType.BIND_MOBILE)
                }
            } else {
                bindMobileDialog = VerifyMobileDialog(context).apply {
                    setType(SmsCodeType.BIND_MOBILE)
                }
            }
        }

        if (isFreeGift) {
            bindMobileDialog?.setBindHintText(resources.getString(R.string.bind_hint_free_gift))
        } else {
            bindMobileDialog?.setBindHintText(resources.getString(R.string.bind_hint_send_message))
        }

        bindMobileDialog?.show()
        bindMobileDialog?.setOnDismissListener { }
    }

    companion object {
        /**
         * Caps how many characters the expression panel may put into the edit box.
         */
        private const val MAX_INPUT_LENGTH = 500
    }
}
