/*
 * Shows a full-screen, bottom-gravity chat input dialog whose text box switches between the soft
 * keyboard and an expression panel, tracked by expressionShown. show() registers a layout listener
 * that logs keyboard height and, after 200 ms, focuses the box, forces the keyboard open and
 * applies immersive bar settings; dismiss() cancels that pending task and removes the listener.
 */
package com.elvedor.android.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.LogUtils
import com.zallevan.android.R

import kotlinx.android.synthetic.main.pp_dialog_room_send_message.*

class PPSendMessageDialogBaseDialog(context: Context?) : BaseDialog(context, R.layout.pp_dialog_room_send_message, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM) {

    // Built on the constructing thread's looper; it holds only the delayed task from show(), which
    // dismiss() clears so it cannot run after the dialog closes.
    var mHandler = Handler()

    companion object {
        private const val MAX_MESSAGE_LENGTH = 500
    }

    init {
        expressionView?.bindEditText(editInputBox, false)

        expressionView?.setMaxLength(MAX_MESSAGE_LENGTH)
        editInputBox?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMsg()
                return@OnEditorActionListener true
            }

            return@OnEditorActionListener false
        })

        editInputBox?.setOnClickListener {
            if (expressionShown) {
                expressionShown = false
                editInputBox?.requestFocus()
                expressionVisibleAnimation(View.GONE)
            }
        }



        imgExpression?.setOnClickListener {
            // 切换输入法和表情面板
            if (!expressionShown) {
                expressionShown = true
                // The keyboard is hidden before the panel expands so the two do not stack; on
                // collapse the keyboard is reopened afterwards.
                InputMethodUtils.hideSoftInputForView(editInputBox)
                expressionVisibleAnimation(View.VISIBLE)
            } else {
                expressionShown = false
                editInputBox?.requestFocus()
                expressionVisibleAnimation(View.GONE)
                InputMethodUtils.showSoftInput2(editInputBox)
            }
        }
    }

    @JvmField
    var expressionShown = false
    // Created with no values; each run supplies them through setFloatValues, which is why
    // animatedValue is read as a Float.
    private var expressionAnimator: ValueAnimator? = ValueAnimator.ofInt()

    private fun expressionVisibleAnimation(visible: Int) {

        val endValue = if (visible == View.VISIBLE) { 1F } else { 0F }
        // Clearing old listeners stops an earlier run's listener, with its own end value, from
        // also resizing the panel.
        expressionAnimator?.removeAllUpdateListeners()
        val paramsGroup = expressionView.layoutParams
        val maxHeight = DisplayUtils.dpToPx(260)
        expressionAnimator?.addUpdateListener { animator ->
            val value = animator.animatedValue as Float
            // Height scales linearly with the animated fraction: at a density of 3, 260 dp is 780
            // px, so a value of 0.5 gives 390 px.
            paramsGroup.height = (maxHeight * value).toInt()
            this.expressionView?.layoutParams = paramsGroup

            // Visibility is applied only when the animation lands exactly on its target, so
            // mid-run frames leave it unchanged.
            if (value == endValue) {
                this.expressionView.visibility = visible
            }
        }
        if (visible == View.VISIBLE) {
            expressionAnimator?.setFloatValues(0F, 1F)
            expressionAnimator?.duration = 250L
            expressionAnimator?.start()
        } else {
            expressionAnimator?.setFloatValues(1F, 0F)
            expressionAnimator?.duration = 0L
            expressionAnimator?.start()
        }

    }

    fun getkeyBoardHeight() {
        val r = Rect()
        // Each call replaces the stored listener, so dismiss() can remove only the most recently
        // registered one.
        onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            this.window?.decorView?.getWindowVisibleDisplayFrame(r)
            // Keyboard height is screen height minus the visible frame's bottom, e.g. a 2000 px
            // screen with bottom 1200 gives 800.
            val keyboardHeight = DisplayUtils.getScreenHeight() - r.bottom
            LogUtils.info("KeyboardHeightProvider", "keyboardHeight=$keyboardHeight,top = ${r.top},left=${r.left},right=${r.right},bottom = ${r.bottom}")
        }
        this.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun dismiss() {
        super.dismiss()
        mHandler.removeCallbacksAndMessages(null)
        if (onGlobalLayoutListener != null) {
            this.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    override fun show() {
        super.show()
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                showInputChat()
                ActivityManager.getInstance().getCurrentActivity()?.let { activity ->
                    if (!activity.isFinishing)
                        ImmersionBar.with(activity, this@PPSendMessageDialogBaseDialog).statusBarView(fixBar).keyboardEnable(true).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init()
                }
            }
        },200)
        getkeyBoardHeight()
    }

    fun showInputChat() {
        editInputBox?.isFocusable = true
        editInputBox?.isFocusableInTouchMode = true
        editInputBox?.requestFocus()
        InputMethodUtils.forceShowSoftInput(editInputBox)
    }

    private fun sendMsg() {
    }
}
