/*
 * Bottom input bar for a group chat screen that switches between a record button and a text input
 * row, toggles an expression panel and sends typed text. initView inflates the layout, wires the
 * shared click and key listeners, and installs a text watcher that caps input at maxInputLength
 * and refreshes the counter and send button colour. Text leaves the bar only through the
 * OnSendInputListener, from either the send button or the Enter key. The bar also observes
 * INPUT_METHOD_OPENED so the expression panel is hidden when the soft keyboard opens, registering
 * on attach and unregistering on detach.
 */
package com.welnotix.android.widget.group

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.utils.AnimationUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.expression.ExpressionPanel
import com.umeng.analytics.MobclickAgent
import com.zallevan.android.R

/**
 * 群聊页底部输入工具栏
 */
class GroupBottomToolbar : LinearLayout, OnDataChangeObserver {

    /**
     * Callback supplied by the host screen; it receives the field's current text on send, and the
     * bar itself never clears the field.
     */
    interface OnSendInputListener {
        fun onSendInput(input: String?)
    }

    private var recordButton: RecordButton? = null
    private var textInputLayout: View? = null
    private var voiceImage: ImageView? = null
    private var textImage: ImageView? = null
    private var sendButton: RoundTextView? = null
    private var expressionPanel: ExpressionPanel? = null
    private var inputEditText: EditText? = null
    private var countText: TextView? = null
    /**
     * Character limit used by the watcher and the counter label; stays 70 unless a logged-in
     * user's level config or setMaxInputLength replaces it.
     */
    private var maxInputLength: Int = 70
    private var textMode: Boolean = false
    private var sendInputListener: OnSendInputListener? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    /**
     * Consumes only Enter key-down by returning true; every other key and action returns false and
     * reaches the EditText's own handling. Property initializers run before the secondary
     * constructor bodies, so this and clickListener are already set when initView attaches them.
     */
    private val keyListener = View.OnKeyListener { _, keyCode, event ->
        if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_DOWN == event.action) {
            sendInputListener?.onSendInput(editText?.text.toString())
            true
        } else {
            false
        }
    }

    private fun initView(context: Context) {
        orientation = VERTICAL
        inflate(context, R.layout.merge_group_bottom, this)

        recordButton = findViewById<View>(R.id.btn_group_record) as RecordButton
        textInputLayout = findViewById(R.id.layout_group_text_input)

        voiceImage = findViewById<ImageView>(R.id.img_group_voice).apply { setOnClickListener(clickListener) }
        textImage = findViewById<ImageView>(R.id.img_group_text).apply { setOnClickListener(clickListener) }
        sendButton = findViewById<RoundTextView>(R.id.A065b005).apply { setOnClickListener(clickListener) }
        expressionPanel = findViewById<ExpressionPanel>(R.id.layout_group_expression).apply { setTabTextSize(14) }
        inputEditText = findViewById<EditText>(R.id.et_group_input).apply { setOnKeyListener(this@GroupBottomToolbar.keyListener) }
        expressionPanel?.bindEditText(inputEditText, false)
        countText = findViewById<View>(R.id.txt_writ_count) as TextView
        findViewById<View>(R.id.img_group_expression).setOnClickListener(clickListener)

        // The limit must be resolved before the counter label is first written, or the label would
        // show the default.
        getUserMaxInputLength()
        countText?.text = "0/$maxInputLength"

        inputEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Trimming, the counter and the send button colour are handled here only for logged-in
            // users.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (UserUtils.isLoggedIn()) {
                    if (s.length > maxInputLength) {
                        var exceeded = 0
                        // Insertion at the start: with a limit of 70, pasting 80 characters into
                        // an empty field gives count 80 and before 0, so 10 characters are cut.
                        if (start == 0 && count > before) {
                            exceeded = count - maxInputLength
                        }
                        // Insertion later in the text: typing 10 characters at position 65 gives
                        // 65 + 10 - 70 = 5 excess, and the text is cut back to 70 from its end.
                        if (start > 0) {
                            exceeded = start + count - maxInputLength
                        }
                        if (exceeded > 0 && s.length > exceeded) {
                            val keepLength = s.length - exceeded
                            // setText re-enters this watcher with text now within the limit, so
                            // the nested pass only updates the counter; the cursor then goes to
                            // the end.
                            inputEditText?.setText(s.subSequence(0, keepLength))
                            inputEditText?.setSelection(keepLength)
                        }
                    }
                    countText?.text = "${inputEditText?.text?.length ?: 0}/$maxInputLength"
                    updateSendButtonColor()
                }
            }

            // Applies whether or not the user is logged in: with a limit of 70 and 73 characters,
            // delta is 3 and the last three characters are deleted. A limit of zero or less skips
            // this check.
            override fun afterTextChanged(s: Editable) {
                if (maxInputLength > 0) {
                    val delta = s.length - maxInputLength
                    if (delta > 0) {
                        s.delete(s.length - delta, s.length)
                        inputEditText?.setText(s)
                        inputEditText?.setSelection(s.length)
                    }
                }
            }
        })
        // Subscribes so onDataChanged can hide the expression panel when the soft keyboard opens.
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this)
    }

    /**
     * One listener shared by the send button, the two mode icons and the expression icon,
     * dispatched by view id.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.A065b005 -> {
                    sendInputListener?.onSendInput(inputEditText?.text.toString())
                    MobclickAgent.onEvent(context, "聊天发送消息按钮点击次数", "小窝聊天发送消息长按")
                }
                R.id.img_group_text -> {
                    voiceImage?.visibility = View.VISIBLE
                    textImage?.visibility = View.INVISIBLE
                    recordButton?.visibility = View.INVISIBLE
                    textInputLayout?.visibility = View.VISIBLE
                }
                // Switching to voice also hides the expression panel at once, cancelling any slide
                // in progress.
                R.id.img_group_voice -> {
                    voiceImage?.visibility = View.GONE
                    textImage?.visibility = View.VISIBLE
                    recordButton?.visibility = View.VISIBLE
                    textInputLayout?.visibility = View.INVISIBLE
                    expressionPanel?.clearAnimation()
                    expressionPanel?.visibility = View.GONE
                }
                R.id.img_group_expression -> {
                    toggleExpressionPanel()
                }
            }
        }
    }

    fun setOnSendInputListener(listener: OnSendInputListener?) {
        sendInputListener = listener
    }

    /**
     * Only stores the value; the counter label keeps its old text until the watcher next rewrites
     * it.
     */
    fun setMaxInputLength(length: Int) {
        maxInputLength = length
    }

    /**
     * Slides the panel in or out over 200 ms, chosen by its visibility at the time of the call.
     * Opening from GONE first hides the soft keyboard so the two are not shown together.
     */
    fun toggleExpressionPanel() {
        val visibility = expressionPanel?.visibility
        if (visibility == View.GONE && InputMethodUtils.isSoftInputShown()) {
            InputMethodUtils.hideSoftInputForView(inputEditText)
        }
        // A visible panel moves from 0 down by its own height, otherwise from its height back to
        // 0; a panel not yet laid out has height 0, so the slide then covers no distance.
        val animation = if (visibility != null && visibility == View.VISIBLE) {
            AnimationUtils.createTranslateAnimation(0.0f, 0.0f, 0.0f, expressionPanel?.height!!.toFloat(), 200L, false)
        } else {
            AnimationUtils.createTranslateAnimation(0.0f, 0.0f, expressionPanel?.height!!.toFloat(), 0.0f, 200L, false)
        }
        expressionPanel?.startAnimation(animation)
        // The listener is set after startAnimation; the animation only begins on the next drawn
        // frame, so the end callback still fires.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                expressionPanel?.clearAnimation()
                // Uses the visibility captured before the animation: GONE becomes VISIBLE and any
                // other state becomes GONE. clearAnimation runs first so the final translation is
                // not left applied.
                expressionPanel?.visibility = if (visibility != null && visibility == View.GONE) View.VISIBLE else View.GONE
            }
        })
    }

    fun setRecordButtonStateChangeListener(listener: RecordButton.OnStateChangeListener?) {
        recordButton?.setOnStateChangeListener(listener)
    }

    fun isExpressionPanelVisible(): Boolean {
        return expressionPanel?.visibility == View.VISIBLE
    }

    val editText: EditText?
        get() = inputEditText

    fun isInputPanelVisible(): Boolean {
        return expressionPanel?.visibility == View.VISIBLE
    }

    /**
     * A visible panel is hidden without animation, and a layout pass is posted so the bar resizes
     * after the change.
     */
    override fun onDataChanged(issueKey: IssueKey?, value: Any?) {
        if (IssueKey.INPUT_METHOD_OPENED == issueKey && isExpressionPanelVisible()) {
            expressionPanel?.visibility = View.GONE
            expressionPanel?.post { expressionPanel?.requestLayout() }
        }
    }

    /**
     * Re-registers after a detach removed this observer, so a reattached bar keeps receiving
     * keyboard notifications.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this)
    }

    /**
     * Unregisters so the notification hub stops calling a bar that has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * Purple when the keyboard or panel is showing and the field has text, the disabled colour
     * when it is empty; if neither is showing, the colour is left unchanged.
     */
    private fun updateSendButtonColor() {
        val delegate = sendButton?.delegate
        if ((InputMethodUtils.isSoftInputShown() || isInputPanelVisible()) && inputEditText?.text!!.length > 0) {
            delegate?.setBackgroundColor(resources.getColor(com.xiaoneng.xnchatui.R.color.color_txt_purple))
        } else if ((InputMethodUtils.isSoftInputShown() || isInputPanelVisible()) && inputEditText?.text!!.length == 0) {
            delegate?.setBackgroundColor(resources.getColor(R.color.disabled_backgroud_color))
        }
    }

    /**
     * When logged out, maxInputLength keeps its current value.
     */
    private fun getUserMaxInputLength() {
        if (UserUtils.isLoggedIn()) {
            val userInfoResult = UserUtils.getUserInfoResult()
            maxInputLength = LevelUtils.getLevelConfig(userInfoResult.data!!).getMaxInputLength()
        }
    }

    /**
     * Reverses the text icon's switch; the expression panel's visibility is left as it was.
     */
    fun switchToRecordMode() {
        textMode = true
        textImage?.visibility = View.VISIBLE
        voiceImage?.visibility = View.INVISIBLE
        recordButton?.visibility = View.VISIBLE
        textInputLayout?.visibility = View.INVISIBLE
    }
}
