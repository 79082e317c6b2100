/*
 * Shows a one-tap login screen. It displays a phone number from a bound PreGetTokenBean with its
 * middle digits masked, and an agreement view whose two text lines hold tappable, colored links.
 * It also has buttons for other login routes. The host calls bindPreGetTokenBean, and onResume
 * reads that bean to refresh the number and the operator link, so binding any time before resume
 * is enough. Every button tap goes through onClick, which either starts ThridLoginActivity with a
 * code or posts a DataChangeNotification issue for a listener to swap or pop fragments; most
 * buttons must first pass checkAgreement.
 */
package com.welnotix.android.fragment.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.ThridLoginActivity
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.utils.OneLoginUtils
import com.welnotix.android.widget.AgreementPopHelper
import com.welnotix.android.widget.LoginAgreeView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class LoginOnelogFragment : BaseFragment(), View.OnClickListener {
    /**
     * Builds the first agreement line: two white clickable titles joined by a white separator,
     * each opening its own popup through AgreementPopHelper. Appending a spanned builder keeps its
     * spans, so each part keeps its own color and click target.
     */
    private fun buildMessage(): SpannableStringBuilder {
        val result = SpannableStringBuilder()
        result.append(getClickSpan("《用户协议》", "#ffffffff", object : ClickSpanNotification {
            override fun onSpanClick(widget: View) {
                AgreementPopHelper.showUserAgreement(context)
            }

        })).append(getColorSpan("、", "#ffffffff"))
            .append(getClickSpan("《隐私政策》", "#ffffffff", object : ClickSpanNotification {
                override fun onSpanClick(widget: View) {
                    AgreementPopHelper.showPrivacyPolicy(context)
                }

            }))
        return result
    }

    /**
     * Builds the second agreement line. The leading word uses "#ccffffff", which Color.parseColor
     * reads as ARGB, so it is white with partial alpha and looks dimmer than the link. The link
     * title falls back to a fixed text when no bean is bound or it has no operatorTitle.
     */
    private fun buildMessage2(): SpannableStringBuilder {
        val result = SpannableStringBuilder()
        result.append(getColorSpan("和 ", "#ccffffff"))
            .append(
                getClickSpan(
                    preGetTokenBean?.operatorTitle ?: "《运营商认证服务协议》", "#ffffffff", object : ClickSpanNotification {
                        override fun onSpanClick(widget: View) {
                            // CLEAR_TOP with SINGLE_TOP reuses an existing BannerActivity in the
                            // task and drops activities above it instead of stacking a second
                            // copy. The URL extra is null when no bean is bound.
                            val intent = Intent(ActivityManager.getActivityContext(context), BannerActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            intent.putExtra("title", "运营商协议")
                            intent.putExtra("finish", true)
                            intent.putExtra("click_url", preGetTokenBean?.operatorUrl)
                            startActivity(intent)
                        }
                    }))
        return result
    }

    /**
     * Wraps content in a ClickableSpan that forwards taps to the given callback and then reports
     * the tap to Sensors tracking. Taps only arrive if the hosting TextView uses
     * LinkMovementMethod, which onViewCreated sets.
     */
    private fun getClickSpan(
        content: String,
        color: String,
        clickSpanNotification: ClickSpanNotification
    ): SpannableStringBuilder {
        val spanStr = SpannableStringBuilder(content)
        spanStr.setSpan(object : ClickableSpan() {
            @SensorsDataInstrumented
            override fun onClick(widget: View) {
                clickSpanNotification.onSpanClick(widget)
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
            }

            // Overrides the default link look: it uses the given color instead of the link color,
            // with no underline and no shadow.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor(color)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }, 0, spanStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanStr
    }

    private fun getColorSpan(content: String, color: String): SpannableStringBuilder {
        val spanStr = SpannableStringBuilder(content)
        spanStr.setSpan(ForegroundColorSpan(Color.parseColor(color)), 0, spanStr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanStr
    }

    /**
     * Stays null until bindPreGetTokenBean is called. While it is null, onResume leaves the phone
     * number untouched and the operator link uses its default title.
     */
    var preGetTokenBean: OneLoginUtils.PreGetTokenBean? = null

    fun bindPreGetTokenBean(preGetTokenBean: OneLoginUtils.PreGetTokenBean) {
        this.preGetTokenBean = preGetTokenBean
    }

    interface ClickSpanNotification {
        fun onSpanClick(widget: View)
    }

    /**
     * Hands the tapped view to LoginAgreeView as clickView and returns that view's own
     * checkAgreement result. It returns false when the layout has no mLoginAgreeView.
     */
    private fun checkAgreement(view: View?): Boolean {
        requireView().findViewById<LoginAgreeView>(R.id.mLoginAgreeView)?.apply {
            clickView = view
            if (checkAgreement()) {
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Numbers of 11 or more characters keep the first 3 and last 4 characters, e.g.
        // "12345678901" becomes "123 **** 8901". Shorter non-empty values are shown as they are,
        // and null or empty values leave the text unchanged.
        preGetTokenBean?.number?.let {
            if (!TextUtils.isEmpty(it)) {
                if (it.length >= 11) {
                    // Mask the middle digits of the phone number
                    requireView().findViewById<TextView>(R.id.tvPhoneNum)!!.text =
                        it.substring(0, 3) + " **** " + it.substring(it.length - 4, it.length)
                } else {
                    requireView().findViewById<TextView>(R.id.tvPhoneNum)!!.text = it
                }
            }
        }
        // Rebuilt on each resume so a bean bound after onViewCreated still updates the operator
        // title and URL in the link.
        requireView().findViewById<LoginAgreeView>(R.id.mLoginAgreeView)?.setContentLine2(buildMessage2())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListener()
        // Both agreement text views drop any view-level click listener and use LinkMovementMethod,
        // so taps reach the ClickableSpans. The transparent highlight hides the colored background
        // that would otherwise flash on a pressed link.
        requireView().findViewById<LoginAgreeView>(R.id.mLoginAgreeView)?.contentText?.apply {
            setOnClickListener(null)
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = resources.getColor(android.R.color.transparent)
        }
        requireView().findViewById<LoginAgreeView>(R.id.mLoginAgreeView)?.contentLine2Text?.apply {
            setOnClickListener(null)
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = resources.getColor(android.R.color.transparent)
        }
        requireView().findViewById<LoginAgreeView>(R.id.mLoginAgreeView)?.setContent(buildMessage())
        requireView().findViewById<LoginAgreeView>(R.id.mLoginAgreeView)?.setContentLine2(buildMessage2())
        // The agreement box starts checked, so checkAgreement in onClick is expected to pass
        // unless the user unchecks it.
        requireView().findViewById<LoginAgreeView>(R.id.mLoginAgreeView)?.isChecked = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_onelog, container, false)
    }

    /**
     * Routes every login, close and back control to this fragment's onClick. The safe calls skip
     * any id missing from the layout.
     */
    private fun bindClickListener() {
        requireView().findViewById<LinearLayout>(R.id.itemQQ)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.itemWeiBo)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.itemMeme)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.itemMi)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.itemWechat)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layoutOther)?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.layoutLogin)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivClose)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivPhoneBack)?.setOnClickListener(this)
    }

    /**
     * Matches the tapped view by reference against each control. Every path reports the tap to
     * Sensors tracking exactly once: the agreement-failure branches report it before returning,
     * and every other path reports it at the end.
     */
    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        if (view == requireView().findViewById<LinearLayout>(R.id.itemQQ)) {
            if (!checkAgreement(view)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
            // The integer passed to IntentToLogin differs per button; it is passed through
            // unchanged.
            ThridLoginActivity.IntentToLogin(activity, 1000)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.itemWeiBo)) {
            if (!checkAgreement(view)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
            ThridLoginActivity.IntentToLogin(activity, 1001)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.itemMeme)) {
            if (!checkAgreement(view)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
            // This branch and layoutOther both replace the current fragment with
            // LoginMemePhoneFragment; they differ only in the tracking id they send.
            SensorsAutoTrackUtils.getInstance().trackViewClick(view, "A141b008")
            DataChangeNotification.getInstance()
                .notifyDataChanged(
                    IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT,
                    LoginMemePhoneFragment::class.java.simpleName
                )
        } else if (view == requireView().findViewById<LinearLayout>(R.id.itemMi)) {
            if (!checkAgreement(view)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
            ThridLoginActivity.IntentToLogin(activity, 1004)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.itemWechat)) {
            if (!checkAgreement(view)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
            ThridLoginActivity.IntentToLogin(activity, 1005)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.layoutOther)) {
            if (!checkAgreement(view)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
            SensorsAutoTrackUtils.getInstance().trackViewClick(view, "A141t02b002")
            DataChangeNotification.getInstance()
                .notifyDataChanged(
                    IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT,
                    LoginMemePhoneFragment::class.java.simpleName
                )
        } else if (view == requireView().findViewById<RelativeLayout>(R.id.layoutLogin)) {
            if (!checkAgreement(view)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
            SensorsAutoTrackUtils.getInstance().trackViewClick(view, "A141t02b001")
            // The token request is not made here; the fragment only posts
            // ISSUE_LOGIN_ONELOGIN_TAKETOKEN for whoever observes it.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_ONELOGIN_TAKETOKEN)
        } else if (view == requireView().findViewById<ImageView>(R.id.ivClose)) {
            // Close and back skip the agreement check, so they work even when the box is
            // unchecked.
            DataChangeNotification.getInstance()
                .notifyDataChanged(
                    IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT,
                    LoginDefaultFragment::class.java.simpleName
                )
        } else if (view == requireView().findViewById<ImageView>(R.id.ivPhoneBack)) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_BACK_FRAGMENT)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
