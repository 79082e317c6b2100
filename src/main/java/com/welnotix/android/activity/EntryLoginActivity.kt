/*
 * Hosts the login flow, showing one of three login fragments in a single container, chosen by a
 * class-name tag taken from the launch intent or from a notification. onCreate registers this
 * activity for five issue keys, builds the fragments and calls handleIntent, which reads the
 * intent extras into clickBacktoFinish and argument and then shows the tagged fragment. After
 * that, onDataChanged routes replace and back requests to replaceFragmentByTag and
 * replaceFragment. Those two keep mPreFragment and mCurrentFragment so that one back step can
 * return to the previous fragment. onBackPressed uses pressBack and exitTime for the back step and
 * for the double-press exit.
 */
package com.welnotix.android.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.welnotix.android.activity.im.provider.ImAppNotificationManager
import com.welnotix.android.fragment.login.QuickLoginMainFragment
import com.welnotix.android.fragment.login.QuickLoginMemeFragment
import com.welnotix.android.fragment.login.QuickLoginPhoneFragment
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.utils.OneLoginUtils
import com.welnotix.android.utils.PermissionsDialogUtils
import com.zallevan.android.R

class EntryLoginActivity : BaseActivity(), OnDataChangeObserver {
    /**
     * Time in ms of the last back press that showed the exit prompt; it starts at zero, so the
     * first press that reaches the exit branch always prompts.
     */
    private var exitTime: Long = 0
    lateinit var mLoginDefaultFragment: QuickLoginMainFragment
    lateinit var mLoginPhoneFragment: QuickLoginPhoneFragment
    lateinit var mLoginMemeFragment: QuickLoginMemeFragment

    /**
     * Fragment shown before the current one; only replaceFragment sets it, and it is the target of
     * a back step.
     */
    var mPreFragment: Fragment? = null
    var mCurrentFragment: Fragment? = null

    /**
     * Built by handleArgument and passed to replaceFragmentByTag; handleIntent assigns it before
     * its first use in onCreate.
     */
    lateinit var argument: Bundle

    /**
     * When true, a back press finishes the activity at once instead of stepping back or prompting
     * to exit.
     */
    var clickBacktoFinish = false

    companion object {
        @JvmField
        val REPLACEFRAGMENT: String = "replace_fragment"
        @JvmField
        val CLICKBACK_DO_FINISH = "CLICKBACK_DO_FINISH"
        @JvmField
        val DO_FINISH = "do_finish"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_entry_login)

        bindDataNotification()

        // These must exist before handleIntent runs, because replaceFragmentByTag reads these
        // lateinit fields.
        mLoginDefaultFragment = QuickLoginMainFragment()
        mLoginPhoneFragment = QuickLoginPhoneFragment()
        mLoginMemeFragment = QuickLoginMemeFragment()
        handleIntent()
    }

    private fun bindDataNotification() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOGIN_FINISH_TO_MAIN, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOGIN_BACK_FRAGMENT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOGIN_ONELOGIN_PRETOKEN, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LOGIN_KEFU_DIALOG, this)
    }

    private fun replaceFragment(fragment: Fragment?) {
        if (null != fragment) {
            // Skipping an already added fragment means that asking for the current fragment again
            // leaves mPreFragment unchanged instead of pointing it at itself.
            if (!fragment.isAdded) {
                mPreFragment = mCurrentFragment
                // commitAllowingStateLoss lets the swap go through even after the state has been
                // saved, for example when a notification arrives while the activity is paused;
                // such a swap may be lost on restore.
                supportFragmentManager.beginTransaction().replace(R.id.frameDefault,fragment).commitAllowingStateLoss()
                mCurrentFragment = fragment
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Any touch while the keyboard is visible hides the keyboard first, and the event is still
        // dispatched as usual.
        if (InputMethodUtils.isKeyboardVisible(this)) {
            InputMethodUtils.hideSoftInputForActivity(this)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    fun handleArgument(intent: Intent?) {
        val clickBackDoFinish = intent?.getBooleanExtra(CLICKBACK_DO_FINISH, false)
        // Only the DO_FINISH extra sets clickBacktoFinish; CLICKBACK_DO_FINISH is only passed on
        // to the fragments through argument. A null intent leaves both false.
        DO_FINISH.let { clickBacktoFinish = intent?.getBooleanExtra(it, false) ?: false }

        argument = Bundle()
        argument.putBoolean(CLICKBACK_DO_FINISH, clickBackDoFinish ?: false)
        ImAppNotificationManager.unregister()
    }

    fun handleIntent() {

        val replaceFragment = intent.getStringExtra(REPLACEFRAGMENT)
        handleArgument(intent)

        // A missing or empty tag shows the default fragment; any other tag goes through
        // replaceFragmentByTag, where unknown tags also fall back to the default.
        if (TextUtils.isEmpty(replaceFragment)) {
            replaceFragmentByTag(
                    mLoginDefaultFragment::class.java.simpleName, argument)
        } else {
            replaceFragmentByTag(replaceFragment, argument)
        }

    }

    /**
     * Set after a back step is requested and cleared by each replaceFragmentByTag, so a second
     * back press without a new tag switch goes to the exit prompt.
     */
    var pressBack = false

    override fun onBackPressed() {
        if (clickBacktoFinish) {
            finish()
        } else {
            if (mPreFragment != null && !pressBack) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_BACK_FRAGMENT)
                pressBack = true
            } else {
                // Example: with exitTime 0, a press at 10000 shows the toast and stores 10000; a
                // press at 11500 (1500 ms later, within 2000) exits the app, while a press at
                // 12500 prompts again.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    PromptUtils.showToast("再按一次退出程序")
                    exitTime = System.currentTimeMillis()
                } else {
                    BaseApplication.exitApp(0L)
                }
            }
        }
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
        when (key) {
            IssueKey.ISSUE_LOGIN_FINISH_TO_MAIN -> {
                // Finishing waits 500 ms on the Manager handler instead of happening at once.
                Manager.getInstance().getHandler().postDelayed({
                    finish()
                },500)
            }
            IssueKey.ISSUE_LOGIN_BACK_FRAGMENT -> {
                // Replaces with the previous fragment, or finishes when there is none. Because
                // replaceFragment then stores the fragment being left as mPreFragment, repeated
                // back steps alternate between the same two fragments.
                mPreFragment?.also {
                    replaceFragment(it)
                }?: finish()
            }

            IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT -> {
                // The notification value is used as the tag; any value that matches none of the
                // names shows the default fragment.
                replaceFragmentByTag(value, argument)
            }

            IssueKey.ISSUE_LOGIN_ONELOGIN_PRETOKEN -> {
                OneLoginUtils.preGetPhoneNumber()
            }

            IssueKey.ISSUE_SHOW_LOGIN_KEFU_DIALOG -> {
                UiAlertDialog(this).setCustomView(LayoutInflater.from(this).inflate(R.layout.dialog_kefu_show_login, null)).showPositiveButtonOnly().setPositiveButton("确定").show()
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only the flags and argument are refreshed here; no fragment is switched, so a
        // REPLACEFRAGMENT extra in the new intent has no effect.
        handleArgument(intent)
    }

    fun replaceFragmentByTag(tag: Any?, argument: Bundle) {
        pressBack = false
        if (tag != null) {
            // Tags are compared with the simple class names by equality, so a String equal to a
            // fragment's class name selects that fragment.
            when (tag) {
                QuickLoginMainFragment::class.java.simpleName -> {
                    replaceFragment(mLoginDefaultFragment)
                }
                QuickLoginPhoneFragment::class.java.simpleName -> {
                    // The phone fragment shows its back control only when OneLoginUtils has a
                    // non-empty recorded phone number.
                    mLoginPhoneFragment.showBack = OneLoginUtils.getRecordedPhoneNumber().isNotEmpty()
                    replaceFragment(mLoginPhoneFragment)
                }
                QuickLoginMemeFragment::class.java.simpleName -> {
                    replaceFragment(mLoginMemeFragment)
                }
                else -> {
                    replaceFragment(mLoginDefaultFragment)
                }
            }

        } else {
            replaceFragment(mLoginDefaultFragment)
        }
    }


    override fun onPause() {
        super.onPause()
        if (InputMethodUtils.isKeyboardVisible(this)) {
            InputMethodUtils.hideSoftInputForActivity(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1005 is handled: when all permissions are granted
        // EnvironmentUtils.Network is refreshed, and otherwise a request dialog is shown.
        if (requestCode == 1005) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                EnvironmentUtils.Network.refresh()
            } else {
                PermissionsDialogUtils.showRequestDialog(this)
            }
        }
    }
}
