/*
 * Builds a one-tap login screen from the cached login records, showing the avatar and a masked
 * name for the first record alongside buttons for other login routes. On view creation it wires
 * the click handlers and subscribes to login-list refresh notices, then reads the cache. With no
 * cached record it asks the host, through DataChangeNotification, to swap in LoginDefaultFragment.
 * Tapping the avatar or retrying launches ThridLoginActivity with the cached record, and the
 * LOGIN_FINISHED command routed to onLoginFinish decides whether the retry dialog appears.
 * Fragment switches are only requested here, as ISSUE_LOGIN_REPLACE_FRAGMENT notices carrying the
 * target class's simple name.
 */
package com.welnotix.android.fragment.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welnotix.android.activity.ThridLoginActivity
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.result.LoginInfo
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.umeng.UmengConfig
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.widget.dialog.LoginFailedDialog
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_login_recomm.*
import java.lang.reflect.Method

class LoginRecommFragment : BaseFragment(), View.OnClickListener,
    LoginFailedDialog.OnLoginFailedClickListener, OnDataChangeObserver {

    /**
     * Reloaded from the cache on every checkLoginInfoCache call; null and empty both mean no
     * stored login.
     */
    var loginInfoList: List<LoginInfo>? = null
    /**
     * Set from the first cached entry only when the cache is non-empty, and LoginWithCache reads
     * it, so that method must not run before a successful checkLoginInfoCache.
     */
    lateinit var recentLoginInfo: LoginInfo
    /**
     * Created in onViewCreated only after the cache check passes; with an empty cache that method
     * returns first and this stays unset.
     */
    lateinit var mLoginFailedDialog: LoginFailedDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_recomm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindClickListener()
        // Registered before the early return, so the observer is active whether or not the cache
        // check passes; onDestroyView removes it.
        bindNotification()

        if (!checkLoginInfoCache()) return

        mLoginFailedDialog = LoginFailedDialog(activity)
        mLoginFailedDialog.setContentText("登录失败，请重试")
        mLoginFailedDialog.setRetryText("点我重试")
        mLoginFailedDialog.clickListener = this
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registration from bindNotification so refresh notices stop reaching this
        // fragment once its view is gone.
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**登录失败对话框点击重试回调*/
    override fun onRetry() {
        LoginWithCache()
    }

    /**登录失败对话框点击关闭回调*/
    override fun onClose() {
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT, LoginDefaultFragment::class.java.simpleName)
    }

    private fun LoginWithCache() {
        // Passes the cached record under "cache_login" together with id 1007 to
        // ThridLoginActivity.IntentToLogin.
        val i = Intent(currentActivity, ThridLoginActivity::class.java)
        i.putExtra("cache_login", recentLoginInfo)
        i.putExtra("id", 1007)
        ThridLoginActivity.IntentToLogin(currentActivity, i)
    }

    private fun bindClickListener() {
        // The safe calls skip any view the synthetic lookup cannot find instead of throwing.
        itemQQ?.setOnClickListener(this)
        itemWeiBo?.setOnClickListener(this)
        itemPhone?.setOnClickListener(this)
        itemLocalPhone?.setOnClickListener(this)
        itemWechat?.setOnClickListener(this)
        layout_OtherAccount?.setOnClickListener(this)
        rivUserHead?.setOnClickListener(this)
        ivClose?.setOnClickListener(this)
    }

    private fun bindNotification() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFLESH_LOGIN_USER_LIST, this)
    }

    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        when (issue) {
            IssueKey.ISSUE_REFLESH_LOGIN_USER_LIST -> {
                // Re-reading the cache can also request LoginDefaultFragment if the list has
                // become empty since the screen was shown.
                checkLoginInfoCache()
            }
            else -> {}
        }
    }

    /*******************************
     *
     * 统一事件处理
     * Start
     */

    override fun onClick(v: View?) {
        // Views are matched by identity; each branch either launches ThridLoginActivity with a
        // numeric id, posts a notice, or logs in with the cached record.
        if (v == itemQQ) {
            ThridLoginActivity.IntentToLogin(currentActivity, 1000)
        } else if (v == itemWeiBo) {
            ThridLoginActivity.IntentToLogin(currentActivity, 1001)
        } else if (v == itemPhone) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT, LoginMemePhoneFragment::class.java.simpleName)
        } else if (v == itemLocalPhone) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_ONELOGIN_PRETOKEN)
        } else if (v == itemWechat) {
            ThridLoginActivity.IntentToLogin(currentActivity, 1005)
        } else if (v == layout_OtherAccount) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141b011")
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT, LoginDefaultFragment::class.java.simpleName)
        } else if (v == rivUserHead) {
            // Tracks the avatar tap before repeating the cached login, the same path the dialog's
            // retry uses.
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A141b010")
            LoginWithCache()
        } else if (v == ivClose) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT, LoginDefaultFragment::class.java.simpleName)
        }
    }

    /*******************************
     *
     * 统一事件处理
     * End
     */

    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>?) {
        super.onLoadCommandMap(commandMap)
        // The handler is registered by its name string, so renaming onLoginFinish requires
        // changing the string here as well.
        CommandMapBuilder.create(this, commandMap)
            .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
    }

    fun onLoginFinish(commonResult: CommonResult<*, *>) {
        // The dialog appears only for result codes outside the five listed, so success, bad user,
        // frozen user, QQ cancel and WeChat error show nothing here; it relies on
        // mLoginFailedDialog having been created.
        if (commonResult.resultCode != ResultCode.SUCCESS && commonResult.resultCode != ResultCode.BAD_USER_LOGIN
            && commonResult.resultCode != ResultCode.FREEZE_USER
            && commonResult.resultCode != ResultCode.ERROR_CODE_QQCANCEL
            && commonResult.resultCode != ResultCode.ERROR_CODE_WECHATERROR
        ) {
            mLoginFailedDialog.show()
        }
    }

    /**
     * 检验有无登录过的用户，加载最近登录用户信息
     */
    private fun checkLoginInfoCache(): Boolean {
        loginInfoList = Cache.getLoginInfos()
        // Null and empty lists both fall through to the else branch.
        if (loginInfoList != null && (loginInfoList?.size ?: 0) > 0) {
            // Index 0 is taken as the most recent login.
            recentLoginInfo = loginInfoList!![0]
            ImageUtils.loadUrlWithMaxSize(
                rivUserHead, recentLoginInfo.userInfoResult.data.picUrl,
                R.drawable.default_user_bg
            )

            when (recentLoginInfo.userSource.userType) {
                UmengConfig.UserSource.OFFICIAL -> {
                    // Official accounts show the numeric user id instead of a nickname.
                    tvNickname.text = recentLoginInfo.userInfoResult.data.id.toString()
                }
                UmengConfig.UserSource.ONEPASS, UmengConfig.UserSource.ONELOGIN -> {
                    val phoneNum = recentLoginInfo.userSource.phoneNum
                    if (TextUtils.isEmpty(phoneNum)) {
                        tvNickname.text =
                            recentLoginInfo.userInfoResult.data.nickName
                    } else {
                        // Keeps the first three and last four characters, so "13812345678" becomes
                        // "138 **** 5678"; numbers shorter than 11 characters are shown unmasked.
                        if (phoneNum!!.length >= 11) {
                            tvNickname.text = (phoneNum.substring(0, 3) + " **** "
                                    + phoneNum.substring(phoneNum.length - 4, phoneNum.length))
                        } else {
                            tvNickname.text = phoneNum
                        }
                    }
                }
                else -> {
                    tvNickname.text =
                        recentLoginInfo.userInfoResult.data.nickName
                }
            }
        } else {
            // With no cached user, this requests the default login page and returns false, so
            // onViewCreated skips creating the failure dialog.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGIN_REPLACE_FRAGMENT, LoginDefaultFragment::class.java.simpleName)

            return false
        }
        return true
    }


}
