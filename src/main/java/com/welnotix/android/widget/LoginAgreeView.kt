/*
 * A FrameLayout widget with a login-agreement checkbox, a label and content text, which reports
 * whether login may go ahead. On construction it inflates its layout, reads one styleable flag and
 * applies a protocol config that sets the box's starting checked state, its visibility and the
 * label. Each change to the checked state repaints the box, and checking it calls markAgreed to
 * start deferred app initialization. While attached, it observes webview agree, webview disagree
 * and config-published events; detaching unregisters it and closes its popups.
 */
package com.welnotix.android.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.welnotix.android.Application
import com.welnotix.android.cloudapi.data.LoginCheckFlint
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.widget.popwindow.TipsPop
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_login_check_agreement.view.*

class LoginAgreeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener,
    OnDataChangeObserver {
    // Assigned in applyLoginProtocol during init, so it is set before any event handler reads it;
    // it is assigned again when the config-published event arrives.
    lateinit var loginCheckFlint: LoginCheckFlint
    // Created on the first showTips call and reused after that; dismissed on detach.
    var mTips: TipsPop? = null
    lateinit var mAgreementHelper: AgreementPopHelper
    // 勾选框背景
    var checkedDrawable: Int = R.drawable.style3_agree_check
    var unCheckedDrawable: Int = R.drawable.style3_agree_uncheck

    var goOnLoginListener: GoOnLoginLisener? = null // 继续同意登录监听

    // After an agree event from the webview, this view gets a click so the action that was waiting
    // for consent runs again.
    var clickView: View? = null // webview 用户同意后的继续执行的中间view

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_login_check_agreement, this)
        mAgreementHelper = AgreementPopHelper(context, false)

        // The listener is registered before applyLoginProtocol runs, so the checked-state
        // assignments there also repaint the drawable and, on checking, call markAgreed when they
        // change the state.
        check_box_agreenment.setOnCheckedChangeListener { _, isChecked ->
            updateCheckDrawable(isChecked)
        }

        val array = context.obtainStyledAttributes(attrs, R.styleable.LoginAgreeView)
        val ifCheckedFirstJumpToWeb = array.getBoolean(R.styleable.LoginAgreeView_lav_checkedFirstJumpToWeb, false)
        // Recycling returns the TypedArray to the framework; the flag is read before this.
        array.recycle()
        Layout_click.setOnClickListener(this)
        Layout_Content.setOnClickListener(this)
        applyLoginProtocol(ifCheckedFirstJumpToWeb)
    }

    /**
     * 应用登录协议配置
     */
    private fun applyLoginProtocol(ifCheckedFirstJumpToWeb: Boolean) {
        loginCheckFlint = PropertiesUtils.getLoginCheckConfig(ifCheckedFirstJumpToWeb)
        var text = "已阅读并同意"
        var visibility = VISIBLE
        // Type 1 checks the box and marks agreement at once. Type 2 checks it only if the
        // "user_first_has_login" preference is true. Type 3 leaves it unchecked. Any other value
        // checks and hides the box and switches to the implied-consent label.
        when (loginCheckFlint.loginPprotocolType) {
            1 -> {
                check_box_agreenment.isChecked = true
                markAgreed()
            }
            2 -> {
                val boolean =  Preferences.getBoolean("user_first_has_login", false)
                check_box_agreenment.isChecked = boolean
            }
            3 -> {
                check_box_agreenment.isChecked = false
            }
            else -> {
                text = "登录即表明同意"
                check_box_agreenment.isChecked = true
                visibility = GONE
            }
        }
        // When the box is GONE, checkAgreement returns true without looking at its state.
        check_box_agreenment.visibility = visibility
        tvAgree.text = text
    }

    private fun updateCheckDrawable(isChecked: Boolean) {
        if (isChecked) {
            check_box_agreenment.setBackgroundResource(checkedDrawable)
            markAgreed()
        } else {
            check_box_agreenment.setBackgroundResource(unCheckedDrawable)
        }
    }

    private fun showTips() {
        val activity = ActivityManager.getActivity(context)
        // A popup needs a focused window to attach to, so the tip is skipped when there is no
        // activity or it lacks focus.
        if (activity == null || !activity.hasWindowFocus()) return
        if (mTips == null) {
            mTips = TipsPop(context)
        }
        val tipsPop = mTips ?: return
        if (!tipsPop.isShowing) {
            val arrays = IntArray(2)
            check_box_agreenment.getLocationOnScreen(arrays)
            tipsPop.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val popupWidth = tipsPop.contentView.measuredWidth
            val popupHeight = tipsPop.contentView.measuredHeight
            // The x offset is fixed at 20dp. y puts the popup just above the checkbox: for a
            // checkbox top at 1200px and a popup 150px high, y is 1050.
            tipsPop.showAtLocation(check_box_agreenment, Gravity.NO_GRAVITY, DisplayUtils.dpToPx(20), arrays[1] - popupHeight)
        }
        // The tip shakes on every failed check, including when it is already showing.
        tipsPop.startShakeAnimation()
    }

     fun markAgreed() {
        val app = Application.application
         // Application.application may be null, and then nothing starts.
         app?.startDeferredInit()
    }

    fun checkAgreement(): Boolean {
        if (check_box_agreenment.visibility == GONE) return true
        if (!check_box_agreenment.isChecked) {
            // 未同意，显示提示弹窗
            showTips()
        }
        return check_box_agreenment.isChecked
    }
    // The setter pushes the value into the checkbox, and that triggers the drawable listener.
    var isChecked: Boolean = false
        set(value) {
            field = value
            check_box_agreenment.isChecked = value
        }

    val contentText: TextView
        get() = tvContent

    val contentLine2Text: TextView
        get() = tvContentLine2

    // Each setter returns this view through apply, so calls can be chained.
    fun setAgreeText(text: String) = apply {
        tvAgree.text = text
    }

    fun setAgreeTextColor(colorString: String) = apply {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        tvAgree.setTextColor(Color.parseColor(colorString))
    }

    fun setDrawables(checkedId: Int, unCheckedId: Int) = apply {
        this.checkedDrawable = checkedId
        this.unCheckedDrawable = unCheckedId
        // 立即刷新状态
        updateCheckDrawable(check_box_agreenment.isChecked)
    }

    fun setContentLine2(content: CharSequence) = apply {
        tvContentLine2.visibility = VISIBLE
        tvContentLine2.text = content
    }

    fun setContent(content: CharSequence) = apply {
        tvContent.text = content
    }

    fun setContentColor(colorString: String) = apply {
        tvContent.setTextColor(Color.parseColor(colorString))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        UserUtils.isLoggingOut = false
        // These registrations are paired with removeObserver in onDetachedFromWindow, so events
        // stop once the view leaves the window.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_JS_CLOSE_WEBVIEW_UPDATE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_JS_CLOSE_WEBVIEW_DISAGREE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_FLINT_APP_PUBLIC_SUCCESS, this)
    }

    override fun onClick(v: View?) {
        when (v) {
            Layout_click -> {
                // Tapping the row toggles the box, which runs the checked-change listener.
                check_box_agreenment.isChecked = !check_box_agreenment.isChecked
            }
            Layout_Content -> {
                AgreementPopHelper.showUserAgreement(context)
            }
        }
    }

    /**
     * 数据改变
     */
    override fun onDataChanged(issue: IssueKey?, value: Any?) {
        issue?.let {
            when (it) {
                IssueKey.ISSUE_JS_CLOSE_WEBVIEW_UPDATE-> {
                    check_box_agreenment.isChecked = true
                    mAgreementHelper.trackAgree()
                    // First replays the pending click, then tells the listener to continue login.
                    clickView?.performClick()
                    goOnLoginListener?.onGoOnLogin()
                }
                IssueKey.ISSUE_JS_CLOSE_WEBVIEW_DISAGREE -> {
                    // Unchecks the box, records the decline, shows the helper's window over the
                    // root view and opens the user agreement again.
                    check_box_agreenment.isChecked = false
                    mAgreementHelper.trackDecline()
                    mAgreementHelper.showWindow(rootView)
                    AgreementPopHelper.showUserAgreement(context)
                }

                IssueKey.ISSUE_FLINT_APP_PUBLIC_SUCCESS -> {
                    // The protocol is applied again on a later message. The log below runs first,
                    // so it shows the sceneType from before the re-apply.
                    post {
                        applyLoginProtocol(false)
                    }
                    LogUtils.error("publicconfig", "status=${loginCheckFlint.sceneType}")
                }
                else -> {}
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DataChangeNotification.getInstance().removeObserver(this)
        // Dismisses both popups so none outlives the detached view.
        mAgreementHelper.dismissWindow()
        mTips?.dismiss()
    }

    interface GoOnLoginLisener {
        fun onGoOnLogin()
    }
}
