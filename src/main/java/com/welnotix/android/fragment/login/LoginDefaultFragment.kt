/*
 * Presents the login entry screen: a set of login choices plus an agreement view whose text links
 * to the user agreement and privacy policy. Every choice first asks the agreement view whether the
 * user has agreed. Only then does it start the third-party login activity with a numeric code, or
 * post a notification through DataChangeNotification that either swaps in the phone login fragment
 * or asks for a one-login pre-token. Clicks are reported to Sensors analytics, and link taps in
 * the agreement text open popups through AgreementPopHelper.
 */
package com.welnotix.android.fragment.login

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.welnotix.android.activity.ThridLoginActivity
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.widget.AgreementPopHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_login_default.*

class LoginDefaultFragment : BaseFragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_default, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindClickListener()

        // LinkMovementMethod routes taps on the text to its ClickableSpans. The view's own click
        // listener is cleared and the highlight color made transparent, so tapping a link shows no
        // highlight.
        mLoginAgreeView?.contentText?.setOnClickListener(null)
        mLoginAgreeView?.contentText?.movementMethod = LinkMovementMethod.getInstance()
        mLoginAgreeView?.contentText?.highlightColor = resources.getColor(android.R.color.transparent)
        mLoginAgreeView?.setContent(buildMessage())
    }

    private fun bindClickListener() {
        itemQQ?.setOnClickListener(this)
        itemWeiBo?.setOnClickListener(this)
        itemPhone?.setOnClickListener(this)
        itemMeme?.setOnClickListener(this)
        itemMi?.setOnClickListener(this)
        itemWechat?.setOnClickListener(this)
        itemOneLogin?.setOnClickListener(this)

    }

    private fun buildMessage(): SpannableStringBuilder {
        val ssb = SpannableStringBuilder()
        // The result reads 《用户协议》和《隐私政策》: the two titles in opaque white each open their popup,
        // and the joining 和 is white at alpha 0xCC and cannot be clicked.
        ssb.append(getClickSpan("《用户协议》", "#ffffffff", object : ClickSpanNotification {
            override fun onSpanClicked(widget: View) {
                AgreementPopHelper.showUserAgreement(context)
            }
        })).append(getColorSpan("和", "#ccffffff")
        )
                .append(getClickSpan("《隐私政策》", "#ffffffff", object : ClickSpanNotification {
                    override fun onSpanClicked(widget: View) {
                        AgreementPopHelper.showPrivacyPolicy(context)

                    }

                }))
        return ssb
    }

    override fun onClick(v: View?) {
        when (v) {
            // Each branch sits in an inline run lambda, so return leaves onClick itself and skips
            // the tracking call at the end; that is why the click is tracked just before
            // returning.
            itemQQ -> run {
                if (!checkAgreement(itemQQ!!)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                // The third-party branches differ only in the code they pass to IntentToLogin.
                ThridLoginActivity.IntentToLogin(activity, 1000)

            }
            itemWeiBo -> run {
                if (!checkAgreement(itemWeiBo!!)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                ThridLoginActivity.IntentToLogin(activity, 1001)

            }
            itemPhone -> run {
                // The phone and Meme branches log their custom click event before the agreement
                // check, so it is logged even when login is blocked; the one-login branch logs
                // only after the check passes.
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141b007")
                if (!checkAgreement(itemPhone!!)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                // Phone and Meme both request LoginMemePhoneFragment, named by its simple class
                // name.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT, LoginMemePhoneFragment::class.java.simpleName)

            }
            itemOneLogin -> run {
                if (!checkAgreement(itemOneLogin!!)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141b001")
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_ONELOGIN_PRETOKEN)

            }
            itemMeme -> run {
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141b008")
                if (!checkAgreement(itemMeme!!)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }

                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT, LoginMemePhoneFragment::class.java.simpleName)

            }
            itemWechat -> run {
                if (!checkAgreement(itemWechat!!)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }

                ThridLoginActivity.IntentToLogin(activity, 10051)

            }
            itemMi -> run {
                if (!checkAgreement(itemMi!!)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                ThridLoginActivity.IntentToLogin(activity, 1004)

            }
        }
        // Reached after a branch that passed its agreement check, or for a view that matches none
        // of the branches.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    //用不用处理同意状态
    private fun checkAgreement(view: View): Boolean {
        if (mLoginAgreeView != null) {

            mLoginAgreeView!!.clickView = view
            return mLoginAgreeView!!.checkAgreement()
        }
        return false
    }

    // Callback through which buildMessage supplies the action for each clickable span.
    interface ClickSpanNotification {
        fun onSpanClicked(widget: View)
    }

    // The span covers the whole message. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended at either
    // end outside it, so the 和 appended next stays unclickable.
    private fun getClickSpan(message: String, color: String, clickSpanNotification: ClickSpanNotification?): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(message)
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickSpanNotification?.onSpanClicked(widget)
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The underline and shadow are removed, so the link looks like plain colored text.
                // Color.parseColor runs on every draw here, so a color string it cannot parse
                // throws at draw time rather than when the span is built.
                ds.color = Color.parseColor(color)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }


        }, 0, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }

    private fun getColorSpan(message: String, color: String): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(message)
        // Unlike the click span, the color here is parsed once, when the span is created.
        ssb.setSpan(ForegroundColorSpan(Color.parseColor(color)), 0, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }

}
