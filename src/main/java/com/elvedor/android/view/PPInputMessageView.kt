/*
 * Inflates a chat input bar with a text box, an expression panel and a send button, and uses the
 * expressionVisible flag to keep the panel and the soft keyboard from showing together. The host
 * reports heights to adjustViewSpace. That method grows the view_space spacer by how far a height
 * exceeds the first one it saw, and collapses the spacer otherwise. The keyboard send action, the
 * send button and postMessage all go through sendMessage. It posts the trimmed text to the room,
 * collapses the spacer, tells the listener to hide the panel and clears the box.
 */
package com.elvedor.android.view

import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.utils.MessageSendUtils
import com.welnotix.android.widget.expression.ExpressionPanel
import com.welnotix.android.widget.popwindow.BarrageMenu
import com.elvedor.android.listener.InputPanelListener
import com.zallevan.android.R

class PPInputMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Asked to hide the input panel each time the spacer collapses, whether from a height change
     * or after a send.
     */
    var inputPanelListener: InputPanelListener? = null

    /**
     * True while the expression panel is shown instead of the keyboard; adjustViewSpace ignores
     * reported heights while it is set.
     */
    @JvmField
    var expressionVisible: Boolean = false

    private var panelHeight: Int = 0
    /**
     * Height from the first adjustViewSpace call; every later height is measured against it.
     */
    private var baseHeight = 0

    private val expressionAnimation: ValueAnimator by lazy {
        ValueAnimator.ofInt()
    }

    // The first height reported after inflation is taken as the base height
    private var awaitingBaseHeight: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.pp_view_input_message, this, true)

        // Binds the panel to the input box and gives the panel MAX_LENGTH as its length limit.
        findViewById<ExpressionPanel>(R.id.expressionView)?.bindEditText(
            findViewById(R.id.editInputBox),
            false
        )
        findViewById<ExpressionPanel>(R.id.expressionView)
            ?.setMaxLength(MAX_LENGTH)
        findViewById<EditText>(R.id.editInputBox)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the send action is consumed; other actions return false and get the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage()
                    return true
                }
                return false
            }
        })
        findViewById<EditText>(R.id.editInputBox)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the box while the panel is open closes the panel and puts focus back on
                // the box.
                if (expressionVisible) {
                    expressionVisible = false
                    findViewById<EditText>(R.id.editInputBox)?.requestFocus()
                    applyExpressionVisibility(View.GONE)
                }
            }
        })
        findViewById<ImageView>(R.id.imgExpression)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggle: opening the panel hides the keyboard first, and closing it refocuses the
                // box and shows the keyboard again.
                if (expressionVisible.not()) {
                    expressionVisible = true
                    InputMethodUtils.hideSoftInputForView(findViewById<EditText>(R.id.editInputBox))
                    applyExpressionVisibility(View.VISIBLE)
                } else {
                    expressionVisible = false
                    findViewById<EditText>(R.id.editInputBox)?.requestFocus()
                    applyExpressionVisibility(View.GONE)
                    InputMethodUtils.showSoftInput2(findViewById<EditText>(R.id.editInputBox))
                }
            }
        })
        findViewById<TextView>(R.id.tvSend)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendMessage()
            }
        })
        awaitingBaseHeight = true
    }

    fun adjustViewSpace(height: Int, orientation: Int) {
        // Worked case: a first call with 1000 sets baseHeight to 1000. A later call with 1600 sets
        // the spacer to 600 after 100 ms, and any call with 1000 or less collapses it at once.
        if (awaitingBaseHeight) {
            awaitingBaseHeight = false
            baseHeight = height
        }

        if (expressionVisible) {
            return
        }

        if (height <= baseHeight) {
            collapseViewSpace()
        } else {
            // The delayed runnable uses the height captured by this call, not the latest one.
            findViewById<View>(R.id.view_space).postDelayed(object : Runnable {
                override fun run() {
                    val layoutParams = findViewById<View>(R.id.view_space).getLayoutParams()
                    layoutParams.height = height - baseHeight
                    findViewById<View>(R.id.view_space).setVisibility(View.VISIBLE)
                    findViewById<View>(R.id.view_space).setLayoutParams(layoutParams)
                }
            }, 100)
        }
    }

    fun onInputStateChanged(state: Int) {
    }

    /**
     * Makes the box focusable before asking for focus, because requestFocus fails on a view that
     * cannot take focus. It then forces the keyboard up.
     */
    fun focusInputBox() {
        expressionVisible = false
        findViewById<EditText>(R.id.editInputBox)?.setFocusable(true)
        findViewById<EditText>(R.id.editInputBox)?.setFocusableInTouchMode(true)
        findViewById<EditText>(R.id.editInputBox)?.requestFocus()
        InputMethodUtils.forceShowSoftInput(findViewById<EditText>(R.id.editInputBox))
    }

    /**
     * Sends what the input box holds, as the send button does (PP_EVENT_SEND_MESSAGE). The event
     * value only triggers the send.
     */
    fun postMessage(@Suppress("UNUSED_PARAMETER") event: Int?) {
        sendMessage()
    }

    private fun applyExpressionVisibility(visible: Int) {
        findViewById<ExpressionPanel>(R.id.expressionView).visibility = visible
    }

    private fun collapseViewSpace() {
        // The cast requires view_space to be a child of a RelativeLayout and throws otherwise.
        // Height 0 and GONE together remove the gap.
        val layoutParams = findViewById<View>(R.id.view_space).getLayoutParams() as RelativeLayout.LayoutParams
        layoutParams.height = 0
        findViewById<View>(R.id.view_space).setLayoutParams(layoutParams)
        findViewById<View>(R.id.view_space).setVisibility(View.GONE)
        inputPanelListener?.hideInputPanel()
    }

    private fun sendMessage() {
        // A missing box, or text that is blank after trimming, counts as empty: a toast is shown
        // and nothing is sent.
        val content = findViewById<EditText>(R.id.editInputBox)?.text?.toString()?.trim()
        if (TextUtils.isEmpty(content)) {
            PromptUtils.showToast("消息不能为空")
            return
        }
        // The keyboard is hidden before sending. The box is cleared only at the end, after its
        // content has been read and sent.
        InputMethodUtils.hideSoftInputForView(findViewById<EditText>(R.id.editInputBox))
        MessageSendUtils.sendMessageToRoom(
            context,
            content,
            null,
            false,
            9001L,
            BarrageMenu.BarrageType.MESSAGE
        )
        collapseViewSpace()
        findViewById<EditText>(R.id.editInputBox)?.setText("")
    }

    companion object {
        private const val MAX_LENGTH = 500
    }
}
