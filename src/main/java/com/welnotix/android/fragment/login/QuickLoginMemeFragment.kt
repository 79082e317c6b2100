/*
 * Drives a login screen where the user signs in with an account id and password, picks a cached
 * account from a drop-down, or leaves through third-party, phone, visitor, help or back routes.
 * Every click goes through one onClick dispatcher. Most sign-in routes first require the agreement
 * check and then hand off to ThridLoginActivity with an integer id. Screen switches are posted
 * through DataChangeNotification for the host to perform. The FastLoginPopWindow built in
 * onViewCreated holds the cached accounts: typing filters it, the arrow toggles it, and choosing
 * an entry fills the fields or starts a cached login.
 */
package com.welnotix.android.fragment.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation

import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.ThridLoginActivity
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.result.LoginInfo
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.request.ValidUnameResult
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.SecurityUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.ClickSpanNotification
import com.welnotix.android.utils.createClickableText
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.welnotix.android.widget.AgreementPopHelper
import com.welnotix.android.widget.FastLoginPopWindow
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_quick_login_meme.*
import kotlinx.android.synthetic.main.fragment_quick_login_meme.view.*

class QuickLoginMemeFragment : BaseFragment(), View.OnClickListener,
    OnDataChangeObserver{
    // Whether the password field shows plain text. The eye icon flips it and setPwdCanSee applies
    // it, so the field starts masked.
    var canSee: Boolean = false
    // Cached-login drop-down. It is lateinit and assigned in onViewCreated, so onDestroy and the
    // listeners that use it depend on the view having been created first.
    lateinit var mFastLoginPopupWindow: FastLoginPopWindow
    // Id of the account whose password was last reset, taken from ISSUE_SETPWD_SUCCESS; an empty
    // string means none. A cached entry with this id is neither logged in automatically nor filled
    // with its stored password.
    var resetPwdMemeId = ""

    override fun immersionBarEnabled(): Boolean {
        return true
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        // Binds the layout's statusBarView placeholder and switches to dark status bar icons. It
        // needs requireView, so it can only run once the view exists.
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarView(requireView().statusBarView).init()
    }

    private fun bindClickListener() {
        // Registers for the password-reset event; the matching removeObserver is in onDestroy, so
        // the fragment keeps receiving it until then.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SETPWD_SUCCESS, this)
        requireView().ivQQ?.setOnClickListener(this)
        requireView().ivPhone?.setOnClickListener(this)
        requireView().ivWechat?.setOnClickListener(this)
        requireView().ivWeibo?.setOnClickListener(this)
        requireView().tvForgetPassword?.setOnClickListener(this)
        requireView().tvKeFu?.setOnClickListener(this)
        requireView().itemLogin?.setOnClickListener(this)
        requireView().ivBack?.setOnClickListener(this)
        // The account watcher filters the cached-login drop-down and updates the login button; the
        // password watcher only updates the button.
        requireView().etAccount?.addTextChangedListener(memeAccountListener)
        requireView().etVerity?.addTextChangedListener(memeEditListener)
        requireView().ivAccountArrow?.setOnClickListener(this)
        requireView().itemVisitor?.setOnClickListener(this)
        // Focus on either field sends a tracking event.
        requireView().etAccount?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus){
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc135b001")
            }
        }
        requireView().etVerity?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus){
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc135b002")
                // Focusing the password field also asks the server whether the typed account
                // exists, so an unknown id is reported before submit.
                checkMemeNumVail()
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_quick_login_meme, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        DataChangeNotification.getInstance().removeObserver(this)
        // mFastLoginPopupWindow is lateinit, so this line throws if onViewCreated never ran.
        mFastLoginPopupWindow.dismiss()
        // Clearing the agreement content drops the clickable spans from buildMessage, whose click
        // callbacks capture this fragment.
        view?.mLoginAgreeView?.setContent("")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().etAccount?.removeTextChangedListener(memeAccountListener)
        requireView().etAccount?.handler?.removeCallbacksAndMessages(null)//把handle的队列清空
        requireView().mLoginAgreeView?.setContent("")
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because initImmersionBar and bindClickListener both call requireView, which
        // only succeeds from this point on.
        initImmersionBar()
        bindClickListener()
        // The plain click listener is removed and LinkMovementMethod is set so taps reach the
        // clickable spans; the transparent highlight keeps a coloured box from appearing on press.
        requireView().mLoginAgreeView?.contentText?.setOnClickListener(null)
        requireView().mLoginAgreeView?.contentText?.movementMethod = LinkMovementMethod.getInstance()
        requireView().mLoginAgreeView?.contentText?.highlightColor = resources.getColor(android.R.color.transparent)
        requireView().mLoginAgreeView?.setContent(buildMessage())
        requireView().mLoginAgreeView?.setAgreeTextColor("#A3A3A3")
        // Created before checkHasHistoryCache runs, because that method calls reloadLoginInfos on
        // this window.
        mFastLoginPopupWindow =
            FastLoginPopWindow(currentActivity, mOnItemSelectedListener, mOnWindowDismissListener)
        // The arrow points one way (0°) while the list is closed and is turned 180° while it is
        // shown.
        mFastLoginPopupWindow.setOnDismissListener {
            view?.ivAccountArrow?.rotation = 0f
        }
        mFastLoginPopupWindow.setShowListener(object : FastLoginPopWindow.ShowListener {
            override fun onShow() {
                requireView().ivAccountArrow?.rotation = 180f
            }
        })
        // Shows the arrow only when cached logins exist to pick from.
        checkHasHistoryCache()
        requireView().ivPwdEye.setOnClickListener {
            canSee = !canSee
            setPwdCanSee(canSee)
        }
        // Applies the starting state so the eye icon and the input type agree from the first
        // frame.
        setPwdCanSee(canSee)
        SensorsUtils.currentInstance.reportScreenView("A022")
        // The QQ entry is hidden whenever PropertiesUtils.isQQLoginHide returns true.
        requireView().ivQQ.visibility = (if (PropertiesUtils.isQQLoginHide()) View.GONE else View.VISIBLE)
    }

    private fun setPwdCanSee(canSee: Boolean) {
        if (canSee) {
            requireView().ivPwdEye?.setImageResource(R.drawable.pwd_open_eye)
            // Both states keep TYPE_CLASS_TEXT; only the variation changes, between a visible
            // password and a masked password.
            requireView().etVerity?.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            requireView().ivPwdEye?.setImageResource(R.drawable.pwd_close_eye)
            requireView().etVerity?.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }

    // Builds the agreement text as two clickable segments, each opening its document through
    // AgreementPopHelper and sending a tracking event. They only respond because onViewCreated
    // sets LinkMovementMethod.
    private fun buildMessage(): SpannableStringBuilder {
        /* 协议部分颜色的处理 */
        val langstyle1: String = "《示例用户协议》"
        val langstyle2: String = " 《示例隐私政策》"
        val builder = SpannableStringBuilder()
        builder.append(
            createClickableText(langstyle1,"#292929",false,object :
                ClickSpanNotification {
                override fun onSpanClick(widget: View) {
                    AgreementPopHelper.showUserAgreement(context)
                    SensorsAutoTrackUtils.getInstance().trackEvent("A022b009")
                }
            })
        ).append(
            createClickableText(langstyle2,"#292929",false,object :
                ClickSpanNotification {
                override fun onSpanClick(widget: View) {
                    AgreementPopHelper.showPrivacyPolicy(context)
                    SensorsAutoTrackUtils.getInstance().trackEvent("A022b010")
                }
            })
        )
        return builder
    }

    /**
     * 检验协议是否同意了
     */
    private fun checkAgreement(view: View?): Boolean {
        // Gives the agreement view the tapped control and then asks it whether the user agreed. If
        // mLoginAgreeView is null, the run block is skipped and the method returns false, so the
        // caller aborts.
        requireView().mLoginAgreeView?.run {
            clickView = view
            if (checkAgreement()) {
                return true
            }
        }
        return false
    }

    override fun onClick(v: View?) {
        // Matches the tapped view by identity against each control; a view with no branch does
        // nothing.
        when (v) {
            // The help dialog is shown by whoever observes ISSUE_SHOW_LOGIN_KEFU_DIALOG; this
            // route needs no agreement.
            requireView().tvKeFu -> {
                DataChangeNotification.getInstance()
                    .notifyDataChanged(IssueKey.ISSUE_SHOW_LOGIN_KEFU_DIALOG)
            }
            requireView().ivWeibo -> {
                if (!checkAgreement(v)) {
                    return
                }
                SensorsAutoTrackUtils.getInstance().trackEvent("A022b008")
                // The Weibo, QQ and WeChat routes differ only in their tracking event and the
                // integer id passed to ThridLoginActivity.IntentToLogin.
                ThridLoginActivity.IntentToLogin(currentActivity, 1001)
            }
            requireView().ivQQ -> {
                if (!checkAgreement(v)) {
                    return
                }
                SensorsAutoTrackUtils.getInstance()
                    .trackEvent("Atc134b005")
                ThridLoginActivity.IntentToLogin(currentActivity, 1000)
            }
            requireView().ivPhone -> {
                if (!checkAgreement(v)) {
                    return
                }
                SensorsAutoTrackUtils.getInstance()
                    .trackEvent("Atc134b001")
                // Requests the switch to the phone-login fragment by posting its simple class
                // name; the observing host does the replacement.
                DataChangeNotification.getInstance().notifyDataChanged(
                    IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT
                    , QuickLoginPhoneFragment::class.java.simpleName
                )
            }
            requireView().ivWechat -> {
                if (!checkAgreement(v)) {
                    return
                }
                SensorsAutoTrackUtils.getInstance()
                    .trackEvent("Atc134b004")
                ThridLoginActivity.IntentToLogin(currentActivity, 1005)
            }
            requireView().itemLogin -> {
                if (!checkAgreement(v)) {
                    return
                }
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc135b003")
                // Values are trimmed, matching the watchers' rule, so an account of only spaces
                // counts as empty. These lines read the synthetic fields directly instead of going
                // through requireView.
                val memeId = etAccount.text.toString().trim()
                val password = etVerity.text.toString().trim()
                val thridLoginIntent = Intent(currentActivity, ThridLoginActivity::class.java)
                thridLoginIntent.putExtra("username", memeId)
                thridLoginIntent.putExtra("password", password)
                thridLoginIntent.putExtra("id", 10031)
                // The credentials travel as extras, with id 10031, to ThridLoginActivity, which
                // performs the login.
                ThridLoginActivity.IntentToLogin(currentActivity, thridLoginIntent)
            }
            requireView().tvForgetPassword -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A022b004")
                // Opens the SMS verification screen in reset-password mode, with the showBackKey
                // extra true and showJumpKey false; no agreement check is needed.
                val intent = Intent(currentActivity, QuickVerifySmsActivity::class.java)
                intent.putExtra(showBackKey, true)
                intent.putExtra(showJumpKey, false)
                intent.putExtra(SmsCodeActivity.TYPE, SmsCodeActivity.KEY_RESET_PASSWORD_GET_KEY)
                startActivity(intent)
            }
            requireView().ivBack -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A022b001")
                // Back navigation is also left to the host through an issue key.
                DataChangeNotification.getInstance()
                    .notifyDataChanged(IssueKey.ISSUE_LOGIN_BACK_FRAGMENT)
            }
            requireView().ivAccountArrow -> {
                // The arrow toggles the list. update() runs before the window is shown, anchored
                // to layoutPhoneNumber with a 12 dp offset.
                if (mFastLoginPopupWindow.isShowing) {
                    mFastLoginPopupWindow.dismiss()
                } else {
                    mFastLoginPopupWindow.update()
                    mFastLoginPopupWindow.showWithOffset(
                        requireView().layoutPhoneNumber,
                        DisplayUtils.dpToPx(12)
                    )
                }
            }
            requireView().itemVisitor -> {
                if (!checkAgreement(v)) {
                    return
                }
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc134b007")
                // Visitor mode stops the current star's stream, logs out any user, opens
                // MainActivity and then broadcasts ISSUE_LOGIN_VISITOR.
                StreamPlayerManager.player.stopStream(LiveCommonData.getStarId().toString())
                UserUtils.logout()
                MainActivity.startMainActivity(context)
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_VISITOR)
            }
        }
    }

    // After the drop-down reports a dismissal, re-checks whether cached entries remain so the
    // arrow's visibility stays correct.
    private val mOnWindowDismissListener = object : FastLoginPopWindow.OnWindowDismissListener {
        override fun onDismiss(isDismiss: Boolean) {
            checkHasHistoryCache()
        }
    }
    // Choosing a cached account works like this. If it is the account already logged in, only a
    // toast appears. Otherwise its id goes into the account field and, unless it is the just-reset
    // account, a progress dialog opens and the whole LoginInfo is passed to ThridLoginActivity
    // with id 1007.
    private val mOnItemSelectedListener = object : FastLoginPopWindow.OnItemSelectListener {
        override fun onItemSelect(loginInfo: LoginInfo) {
            SensorsAutoTrackUtils.getInstance().trackEvent("A022b002")
            val userInfo = loginInfo.userInfoResult.data
            // Example: while logged in as 123, picking 123 only shows the toast. Picking 456 when
            // resetPwdMemeId is "456" fills the field but starts no login.
            if (userInfo.id == UserUtils.getUserId()) {
                PromptUtils.showToast(resources.getString(R.string.you_have_logged_in_this_account))
            } else {
                requireView().etAccount?.setText(userInfo.id.toString())
                if(userInfo.id.toString()!=resetPwdMemeId) {
                    PromptUtils.showProgressDialog(currentActivity, com.xiaoneng.xnchatui.R.string.doing_login)
                    val thridLoginIntent = Intent(currentActivity, ThridLoginActivity::class.java)
                    thridLoginIntent.putExtra("cache_login", loginInfo)
                    thridLoginIntent.putExtra("id", 1007)
                    ThridLoginActivity.IntentToLogin(currentActivity, thridLoginIntent)
                }
            }
            // When the cached entry holds both a user name and an encrypted password, and the
            // account's password was not just reset, both fields are overwritten with them. This
            // replaces the id written above.
            if (userInfo.id.toString() != resetPwdMemeId && !StringUtils.isEmpty(loginInfo.userName) && !StringUtils.isEmpty(loginInfo.encreptPassword)) {
                requireView().etAccount?.setText(loginInfo.userName)
                // The stored password is RC4-decrypted through SecurityUtils before it fills the
                // password field.
                requireView().etVerity?.setText(SecurityUtils.RC4.decrypt(loginInfo.encreptPassword))
                val mAnimation = TranslateAnimation(0.0f, 0.0f, 0.0f, -60.0f)
                mAnimation.duration = 4
                mAnimation.fillAfter = true
                mAnimation.startNow()
            }
        }
    }

    // The Boolean result of reloadLoginInfos alone decides whether the arrow is shown.
    private fun checkHasHistoryCache() {
        if (mFastLoginPopupWindow.reloadLoginInfos()) {
            // Uses view? rather than requireView, because this also runs from the dismissal
            // callback, not only from onViewCreated.
            view?.ivAccountArrow?.visibility = View.VISIBLE
        } else {
            view?.ivAccountArrow?.visibility = View.GONE
        }
    }

    private val memeEditListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Reads both fields whichever one changed, and enables login only when both trimmed values
        // are non-empty.
        override fun afterTextChanged(s: Editable?) {
            val account = requireView().etAccount?.text?.toString()?.trim()?:""
            val pwd = requireView().etVerity?.text?.toString()?.trim()?:""
            requireView().itemLogin?.isEnabled = account.isNotEmpty() && pwd.isNotEmpty()
        }
    }

    private val memeAccountListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
        override fun afterTextChanged(inputString: Editable?) {
            // Posted to the field's queue, so the drop-down reacts after the current edit
            // finishes; onDestroyView clears these pending posts. When filter finds matches, a
            // hidden list is shown; otherwise a showing list is dismissed.
            requireView().etAccount?.post {
                if (mFastLoginPopupWindow.filter(inputString?.toString())) {
                    if (!mFastLoginPopupWindow.isShowing) {
                        // Checks the ActivityManager's current activity so the window is never
                        // shown on one that is finishing.
                        val isCanCheckId = ActivityManager.getInstance().currentActivity
                        if (!isCanCheckId.isFinishing) {
                            mFastLoginPopupWindow.showWithOffset(
                                requireView().layoutPhoneNumber,
                                DisplayUtils.dpToPx(12)
                            )
                        }
                    }
                } else {
                    if (mFastLoginPopupWindow.isShowing) {
                        mFastLoginPopupWindow.dismiss()
                    }
                }
            }
            // Repeats the enabling rule because the password watcher does not fire on account
            // edits.
            val account = requireView().etAccount?.text?.toString()?.trim()?:""
            val pwd = requireView().etVerity?.text?.toString()?.trim()?:""
            requireView().itemLogin?.isEnabled = account.isNotEmpty() && pwd.isNotEmpty()
        }

    }

    private fun checkMemeNumVail() {
        // Sends the untrimmed account text, tagged with activityName. Only a successful reply
        // whose isResult is false shows a toast; failures are ignored.
        UserSystemAPI.validateUsername(etAccount?.text.toString())
            .setTag(activityName)
            .execute(object : RequestCallback<ValidUnameResult> {
                override fun onRequestSuccess(validUnameResult: ValidUnameResult?) {
                    validUnameResult?.run {
                        if (!validUnameResult.isResult) {
                            PromptUtils.showToast("示例账号不存在")
                        }
                    }
                }

                override fun onRequestFailure(validUnameResult: ValidUnameResult?) {
                }

            })
    }

    // Only ISSUE_SETPWD_SUCCESS is handled, and only when its payload is a String. Setting the
    // account text also fires the account watcher, which filters the drop-down.
    override fun onDataChanged(issueKey: IssueKey?, obj: Any?) {
        when (issueKey) {
            IssueKey.ISSUE_SETPWD_SUCCESS -> {
                val memeId = obj
                if (memeId is String) {
                    resetPwdMemeId = memeId
                    view?.etAccount?.setText(memeId)
                }
            }
            else -> {
            }
        }
    }

}
