/*
 * Runs a login screen that offers a masked one-tap phone login when a phone-number pre-fetch
 * succeeds, and a plain phone-login button when it does not. Row items either open
 * ThridLoginActivity or ask the host, through DataChangeNotification, to swap in another fragment.
 * onViewCreated registers the fragment with DataChangeNotification and OneLoginUtils and starts
 * the pre-fetch. The OneLoginResult callbacks then set isOneLogin and redraw the button through
 * setPhoneNumber. Every click must first pass the agreement check on mLoginAgreeView, and
 * isHideStyle switches to a restyled layout whose phone-login clicks restart EntryLoginActivity.
 */
package com.welnotix.android.fragment.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.activity.ThridLoginActivity
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.ClickSpanNotification
import com.welnotix.android.utils.OneLoginResult
import com.welnotix.android.utils.OneLoginUtils
import com.welnotix.android.utils.PermissionsDialogUtils
import com.welnotix.android.utils.applyColorSpan
import com.welnotix.android.utils.createClickableText
import com.welnotix.android.widget.AgreementPopHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_quick_login_main.*
import org.json.JSONObject

class QuickLoginMainFragment : BaseFragment(), View.OnClickListener, OneLoginResult, OnDataChangeObserver {
    /**
     * Set by the pre-fetch callbacks and read by onClick to choose one-tap login or the
     * phone-login fragment. Being public, a value set before onViewCreated decides the first
     * layout setPhoneNumber draws.
     */
    var isOneLogin = false
    /**
     * Read only by hideStyle and checkAppLogin. hideStyle runs only from onViewCreated, so this
     * must be set before the view is created for the restyle to apply.
     */
    var isHideStyle = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets onDataChanged recompute the login-row visibility whenever this issue is posted;
        // removed again in onDestroyView.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_FLINT_APP_PUBLIC_SUCCESS, this)
        initImmersionBar()
        bindClickListener()

        // LinkMovementMethod routes touches on the agreement text to its clickable spans, and the
        // transparent highlight hides the pressed background.
        mLoginAgreeView?.contentText?.setOnClickListener(null)
        mLoginAgreeView?.contentText?.movementMethod = LinkMovementMethod.getInstance()
        mLoginAgreeView?.contentText?.highlightColor = resources.getColor(android.R.color.transparent)
        mLoginAgreeView?.setContent(buildMessage())
        // Draws the layout from the current isOneLogin before the pre-fetch answers; the callbacks
        // redraw it later.
        setPhoneNumber(isOneLogin)
        // Registered before the pre-fetch starts so its callbacks reach this fragment; onResume
        // adds it again and onPause removes it.
        OneLoginUtils.addListener(this)
        //预取号
        OneLoginUtils.preGetPhoneNumber()

        SensorsUtils.currentInstance.reportScreenView("Atc134")

        checkHideLoginItem()

        // Runs last so its colors and its second setContent override what the steps above set.
        hideStyle()
    }

    private fun bindClickListener() {
        itemQQ?.setOnClickListener(this)
        itemMeme?.setOnClickListener(this)
        itemWechat?.setOnClickListener(this)
        itemWeiBo?.setOnClickListener(this)
        layoutLogin?.setOnClickListener(this)
        layoutOther?.setOnClickListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If inflation throws, the host activity is finished and null is returned, so no view
        // exists and onViewCreated is not called.
        return try {
            inflater.inflate(R.layout.fragment_quick_login_main, container, false)
        } catch (e: Exception) {
            e.printStackTrace()
            activity?.finish()
            null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Replaces the spanned text, whose click callbacks refer back to this fragment, before the
        // view goes away.
        mLoginAgreeView?.setContent("")
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar
            .with(this)
            .statusBarView(statusBarView)
            .statusBarDarkFont(false)
            .init()
    }

    override fun immersionBarEnabled(): Boolean {
        return true
    }


    /**
     * Builds two clickable agreement links in color followed by a line in otherColor. The defaults
     * suit the normal style; hideStyle passes darker colors for its light layout.
     */
    private fun buildMessage(color: String = "#ffffffff", otherColor: String = "#ccffffff"): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder()
        spannableString.apply {
            append(createClickableText("《西瓜用户协议》", color, false, object : ClickSpanNotification {
                override fun onSpanClick(widget: View) {
                    AgreementPopHelper.showUserAgreement(context)
                    SensorsAutoTrackUtils.getInstance().trackEvent("A020b007")
                }
            }))
            append(createClickableText(" 《西瓜隐私政策》", color, false, object : ClickSpanNotification {
                override fun onSpanClick(widget: View) {
                    AgreementPopHelper.showPrivacyPolicy(context)
                    SensorsAutoTrackUtils.getInstance().trackEvent("A020b008")
                }
            }))
            append(applyColorSpan("\n并授权西瓜获取本机号码", otherColor))
        }
        return spannableString
    }

    override fun onClick(v: View?) {
        // Agreement gate: when the terms are not accepted, only the click tracking runs. Each
        // early return below also makes this tracking call before leaving.
        if (v != null && !checkAgreement(v)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        when (v) {
            itemQQ -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc134b005")
                ThridLoginActivity.IntentToLogin(activity, 1000)
            }
            itemMeme -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc134b006")
                // No activity is started here; the observer of ISSUE_LOGIN_REPLACE_FRAGMENT
                // chooses the fragment by this simple class name.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT, QuickLoginMemeFragment::class.java.simpleName)
            }
            itemWechat -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc134b004")
                ThridLoginActivity.IntentToLogin(activity, 10051)
            }
            itemWeiBo -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A020b006")
                ThridLoginActivity.IntentToLogin(activity, 1001)
            }
            layoutLogin -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc134b001")
                // One-tap login starts only when the permission check returns true; otherwise the
                // click ends after tracking.
                if (isOneLogin) {
                    val context = activity ?: context
                    if (PermissionsDialogUtils.checkPermissionsAndPrompt(requireContext())) {
                        OneLoginUtils.oneKeyLogin(false)
                    }
                } else {
                    // A true result means checkAppLogin has already finished this activity and
                    // started EntryLoginActivity, so the fragment swap is skipped.
                    if (checkAppLogin()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        return
                    }
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT, QuickLoginPhoneFragment::class.java.simpleName)
                }
            }
            layoutOther -> {
                // Unlike layoutLogin, the tracking event here fires only after checkAppLogin lets
                // the click through.
                if (checkAppLogin()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc134b003")
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT, QuickLoginPhoneFragment::class.java.simpleName)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onResume() {
        super.onResume()
        // Re-registers because onPause removes the listener, so callbacks arriving while paused do
        // not reach this fragment.
        OneLoginUtils.addListener(this)
    }

    override fun onPause() {
        super.onPause()
        OneLoginUtils.removeListener(this)
    }

    private fun checkAgreement(view: View): Boolean {
        // Hands the tapped view to the agreement view before asking it. If mLoginAgreeView is
        // null, the comparison with true fails and every click is blocked.
        mLoginAgreeView?.clickView = view
        return mLoginAgreeView?.checkAgreement() == true
    }

    /**
     * 设置本机认证获取到手机号
     */
    private fun setPhoneNumber(isOneLogin: Boolean) {
        // Falls back to the plain phone-login layout when one-tap is off or no number was
        // recorded.
        if (!isOneLogin) {
            setMemePhoneLayout()
            return
        }
        val phoneNum = OneLoginUtils.getRecordedPhoneNumber()
        if (phoneNum.isEmpty()) {
            setMemePhoneLayout()
            return
        } else {
            // Masks the middle digits, for example 12345678901 becomes "123 **** 8901 ". A
            // non-empty number shorter than 11 keeps the previous texts, but the logo and
            // layoutOther are still updated.
            if (phoneNum.length >= 11) {
                tvPhoneNum?.setText(
                        phoneNum.substring(0, 3) + " **** " + phoneNum.substring(phoneNum.length - 4, phoneNum.length) + " ")
                tvLogin?.setText("本机号码一键登录")
            }
            ivPhoneLogo?.setVisibility(View.GONE)
            layoutOther?.setVisibility(View.VISIBLE)
            layoutOther?.setEnabled(true)
        }
    }

    /**
     * 手机号登录样式
     */
    private fun setMemePhoneLayout() {
        // Fallback texts, also used after a failed pre-fetch, which leave tvPhoneNum empty.
        tvLogin?.setText("手机登录")
        tvPhoneNum?.setText("")
        ivPhoneLogo?.setVisibility(View.GONE)
        layoutOther?.setVisibility(View.VISIBLE)
        layoutOther?.setEnabled(true)
    }

    private fun checkAppLogin(): Boolean {
        // Has side effects: when isHideStyle is set it finishes the current activity and opens
        // EntryLoginActivity on QuickLoginPhoneFragment with DO_FINISH true, then returns true so
        // callers stop.
        if (isHideStyle) {
            activity?.finish()
            val context = context
            val intent = Intent(context, EntryLoginActivity::class.java)
            intent.putExtra(EntryLoginActivity.REPLACEFRAGMENT, QuickLoginPhoneFragment::class.java.simpleName)
            intent.putExtra(EntryLoginActivity.DO_FINISH, true)
            startActivity(intent)
            return true
        }
        return false
    }

    private fun checkHideLoginItem() {
        // Shows or hides the whole row of login items from the PropertiesUtils flag. It is re-run
        // each time ISSUE_FLINT_APP_PUBLIC_SUCCESS arrives, so the row follows the current flag.
        val loginTypeHide = PropertiesUtils.isHideLoginFourItem()
        if (loginTypeHide) {
            layout_loginItem?.visibility = View.GONE
        } else {
            layout_loginItem?.visibility = View.VISIBLE
        }
    }

    override fun onDataChanged(issue: IssueKey?, value: Any?) {
        when (issue) {
            IssueKey.ISSUE_FLINT_APP_PUBLIC_SUCCESS -> {
                checkHideLoginItem()
            }
            else -> {}
        }
    }

    /**
     * 预取号成功
     */
    override fun onPreGetTokenSuccess(preGetTokenBean: OneLoginUtils.PreGetTokenBean) {
        // The bean is not used; setPhoneNumber reads the number from
        // OneLoginUtils.getRecordedPhoneNumber instead.
        isOneLogin = true
        setPhoneNumber(isOneLogin)
    }

    /**
     * 预取号失败，客户端兜底页面样式
     */
    override fun onPreGetTokenFailed() {
        isOneLogin = false
        setPhoneNumber(isOneLogin)
    }

    /**
     * 一键登录成功回调
     */
    override fun onRequestTokenSuccess(requestTokenBean: OneLoginUtils.RequestTokenBean) {
        //一键登录获取token成功，将数据传递到第三方绑定界面
        val intent = Intent(currentActivity, ThridLoginActivity::class.java)
        // Passes a numeric id and the token bean in the intent, and hands the intent to the Intent
        // overload of ThridLoginActivity.IntentToLogin.
        intent.putExtra("id", 1006)
        intent.putExtra("RequestTokenBean", requestTokenBean)
        ThridLoginActivity.IntentToLogin(currentActivity, intent)
    }


    override fun onRequestTokenFailed(jsonObject: JSONObject?) {
        // Only a toast is shown; the JSON is ignored and isOneLogin keeps its value, so a later
        // tap tries one-tap login again.
        PromptUtils.showToast("一键登录失败")
    }

    fun hideStyle() {
        // Does nothing unless isHideStyle is set.
        if (isHideStyle) {
            ivMemeLogo.visibility = View.GONE
            tvTitleTip.visibility = View.GONE
            tvMeme.textSize = 20f
            tvMeme.setTextColor(Color.parseColor("#FF666666"))
            tvMore.setTextColor(Color.parseColor("#FF666666"))
            tvPhoneNum.setTextColor(Color.parseColor("#FF292929"))
            // Posted so the scroll is stopped and the view hidden after the current message, once
            // the layout is attached.
            layoutRoot?.post {
                layoutRoot?.stopScroll()
                layoutRoot?.visibility = View.GONE
            }
            imgRight.setImageResource(R.drawable.icon_login_right_arrow)
            mLoginAgreeView.setAgreeTextColor("#FFA3A3A3")
            mLoginAgreeView?.apply {
                // Replaces the agreement text set in onViewCreated with darker link colors that
                // fit this lighter style.
                setContent(buildMessage("#FF292929", "#FFA3A3A3"))
                unCheckedDrawable = R.drawable.icon_login_check_box
            }
            flContent.visibility = View.VISIBLE
            // Mutates the existing layout params in place; the new margins take effect on the next
            // layout pass.
            val layoutParams = llLoginContent.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.bottomMargin = DisplayUtils.dpToPx(68)
            }
            val linearLayoutParams = layoutLogin.layoutParams
            if (linearLayoutParams is LinearLayout.LayoutParams) {
                linearLayoutParams.topMargin = DisplayUtils.dpToPx(10)
            }
        }
    }
}
