/*
 * Runs the settings screen. onCreate wires the rows and check boxes to one onClick dispatcher,
 * gates the VIP-hiding and recommendation-hiding switches on the cached user's level and VIP type,
 * shows the cache size, and starts requests for user info and invite-code status. A click either
 * opens another screen, some only when logged in, or flips a switch and pushes its state to the
 * server or to Preferences; a failed server call flips the box back. mIsShowToast is shared by
 * onClick, requestUpdateUserInfo and requestSetVipHidingState to decide whether a success toast
 * appears, and mIsGoToLogin carries a login trip from onClick to onResume. An observed issue key
 * leads to a permission request whose result, matched by request code 5, opens customer service or
 * the app settings.
 */
package com.welnotix.android.activity.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.activity.InviteCodeActivity
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.activity.mobile.show.MyRoomSettingActivity
import com.welnotix.android.activity.shop.MemberCenterActivity
import com.welnotix.android.activity.user.account.PrivacyActivity
import com.welnotix.android.activity.youngthMode.YoungthModeGuideActivity
import com.welnotix.android.cloudapi.FriendAPI
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.VipType
import com.welnotix.android.cloudapi.result.UserInfoResult
import com.welnotix.android.framework.KeyConfig
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsReportHelper
import com.welnotix.android.framework.support.umeng.UmengConfig
import com.welnotix.android.framework.utils.CacheCleanManager
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.dialog.StandardDialog
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.InviteCodeResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.KefuUtil
import com.welnotix.android.utils.LoginUtils
import com.welnotix.android.utils.RequestUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.dialog_string.DialogString
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.umeng.analytics.MobclickAgent
import com.youngfeng.snake.annotations.EnableDragToClose
import java.lang.reflect.Method
import java.util.Arrays
import com.zallevan.android.R

/**
 * Settings screen that acts as its own click listener for every row and as a data-change observer
 * for the issue key registered in initDataNotification.
 */
@EnableDragToClose
class SettingsActivity : BaseTitleBarActivity(), View.OnClickListener, OnDataChangeObserver {

    /**
     * Tag attached to the invite-status request in checkInvite, so RetrofitManager.unregister(TAG)
     * in onDestroy can target requests started by this screen.
     */
    val TAG: String = "SettingsActivity"
    companion object {
        /**
         * 需要修改登录密码
         */
        const val NEED_CHANGE_PASSWORD = 1
        /**
         * 关闭侧边栏
         */
        const val CLOSE_SLIDING_MENU = "close_sliding_menu"
    }

    /**
     * Checked means strangers are refused as friends. It starts from ShowConfig.isNobodyAddFriend,
     * and requestNobodyAddFriend flips it back when the server call fails.
     */
    private var mAddFriendSwitcherCheckBox: CheckBox? = null
    /**
     * 是否显示Toast
     */
    private var mIsShowToast: Boolean = false
    /**
     * Checked means VIP hiding is on. Its checked state is never set in onCreate; it comes from
     * the server in requestUpdateUserInfo and is reset by the gating branches in onClick.
     */
    private var mVipHidingCheckBox: CheckBox? = null
    /**
     * Recommendation-hiding switch whose state lives only in the Preferences key
     * "recomm_star_visibility_state". No server call is made for it.
     */
    private var mRecommHidingCheckBox: CheckBox? = null
    /**
     * 是否进入到登录界面
     */
    private var mIsGoToLogin = false


    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        needFixStatueBar = true
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.layout_settings)
        setBackBtnId("A055b0016")
        // The user-info request goes out before mVipHidingCheckBox is assigned below. Its callback
        // uses ?. calls, so a still-null box only skips the update.
        requestUpdateUserInfo()
        findViewById<RelativeLayout>(R.id.A055b001).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.A055b012).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.A055b013).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.A055b009).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.A055b008).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.A055b010).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlClear).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlPrivacy).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layYoungth).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlInvite).setOnClickListener(this)
        mVipHidingCheckBox = findViewById<CheckBox>(R.id.A055b003)
        mVipHidingCheckBox?.setOnClickListener(this)
        mRecommHidingCheckBox = findViewById<CheckBox>(R.id.A055b004)
        mRecommHidingCheckBox?.isChecked =ShowConfig.getRecommendStarVisibilityState()
        mRecommHidingCheckBox?.setOnClickListener(this)
        mAddFriendSwitcherCheckBox = findViewById<CheckBox>(R.id.add_friend_notify_checkbox)
        mAddFriendSwitcherCheckBox?.isChecked = ShowConfig.isNobodyAddFriend()
        mAddFriendSwitcherCheckBox?.setOnClickListener(this)
        // Gating uses the locally cached user info. When that is null neither branch runs, and the
        // hints and boxes keep the visibility the layout gives them.
        val result = UserUtils.getUserInfoResult()
        if (result != null) {
            val level = LevelUtils.getLevelInfo(result.data.finance).level
            // VIP hiding needs level 10 or more and a VIP type other than NONE. For example, a
            // level 12 user whose type is NONE sees the hint, the box is hidden and the row is
            // made unclickable.
            if (level < 10 || result.data.vipType===VipType.NONE) {
                findViewById<TextView>(R.id.tvVipHint).visibility = View.VISIBLE
                findViewById<CheckBox>(R.id.A055b003).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.A055b012).isClickable = false
            } else {
                findViewById<TextView>(R.id.tvVipHint).visibility = View.GONE
                findViewById<CheckBox>(R.id.A055b003).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.A055b012).isClickable = true
            }

            // Recommendation hiding needs level 25 or more. A level 20 user sees the hint instead
            // of the box. Unlike the VIP row, the A055b013 row's clickability is not changed here.
            if (level < 25) {
                findViewById<TextView>(R.id.tvRecommendHint).visibility = View.VISIBLE
                findViewById<CheckBox>(R.id.A055b004).visibility = View.GONE

            } else {
                findViewById<TextView>(R.id.tvRecommendHint).visibility = View.GONE
                findViewById<CheckBox>(R.id.A055b004).visibility = View.VISIBLE
            }
        }
        // Computing the cache size can throw; the catch shows "0K" so the label is never left
        // without a value.
        try {
            findViewById<DinNumTextView>(R.id.tvCache).text = CacheCleanManager.getTotalCacheSize(application)
        } catch (e: Exception) {
            e.printStackTrace()
            findViewById<DinNumTextView>(R.id.tvCache).text = "0K"
        }
        initDataNotification()
        checkInvite()
    }

    /**
     * 检查是否显示邀请码模块
     */
    private fun checkInvite() {
        // The row's visibility depends only on this server answer. A null result or a failure
        // leaves the layout's default visibility.
        val apiV2Service = RetrofitManager.getApiService(APIConfig.getUserUrl(), ApiV5Service::class.java)
        // Retries up to three times before reporting failure. The TAG links it to the unregister
        // call in onDestroy.
        apiV2Service.partnerBindStatus().setTag(TAG).retry(3).setClass(InviteCodeResult::class.java).enqueue(object :RequestCallback<InviteCodeResult>{
            override fun onRequestSuccess(result: InviteCodeResult?) {
                if (result != null) {
                    // Promoters and a status of 2 both hide the invite row; any other status shows
                    // it.
                    if (result.isPromoter) {
                        findViewById<RelativeLayout>(R.id.rlInvite).visibility = View.GONE
                    } else if (result.status == 2) {
                        findViewById<RelativeLayout>(R.id.rlInvite).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.rlInvite).visibility = View.VISIBLE
                    }
                }
            }

            override fun onRequestFailure(result: InviteCodeResult?) {

            }

        })

    }

    /**
     * Binds CommandID.LOGOUT to onLogout by its method name, so renaming onLogout makes this
     * lookup throw NoSuchMethodException.
     */
    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>?) {
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.LOGOUT, "onLogout")
    }

    //退出登录
    @Suppress("unused")
    fun onLogout() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy so tagged requests are dropped once the screen is gone.
        RetrofitManager.unregister(TAG)
    }


    /**
     * Dispatches every click by view id. The two early returns call trackViewOnClick themselves,
     * so each click is tracked exactly once, either there or at the end.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.A055b001 -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A055b002")
                // When logged out, mIsGoToLogin is set so that onResume can send the user to the
                // main screen after a successful login.
                if (UserUtils.isLoggedIn()) {
                    mIsShowToast = false
                    startActivity(Intent(this, SettingsAccountSecurityActivity::class.java))
                } else {
                    mIsGoToLogin = true
                    startActivity(Intent(this, EntryLoginActivity::class.java))
                }
            }
            R.id.A055b008 -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A055b008")
                if (UserUtils.isLoggedIn()) {
                    startActivity(Intent(this, SettingsMessageNotifyActivity::class.java))
                } else {
                    LoginUtils.showLoginSelector(this, DialogString.getPleaseLoginFirst())
                }
            }
            R.id.A055b009 -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A055b009")
                if (UserUtils.isLoggedIn()) {
                    startActivity(Intent(this, MyRoomSettingActivity::class.java))
                } else {
                    LoginUtils.showLoginSelector(this, DialogString.getPleaseLoginFirst())
                }
            }
            R.id.A055b010 -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A055b010")
                startActivity(Intent(this, AboutActivity::class.java))
            }
            // Tapping the box has already toggled it, so only the layout id needs a manual flip
            // before the current state is sent. Either way the server receives the state now
            // shown.
            R.id.add_friend_notify_checkbox, R.id.add_friend_layout -> {
                if (v.id == R.id.add_friend_layout) {

                    mAddFriendSwitcherCheckBox?.let {
                        it.isChecked = !(it?.isChecked)!!
                    }
                }
                requestNobodyAddFriend(mAddFriendSwitcherCheckBox?.isChecked!!)
            }
            R.id.A055b012, R.id.A055b003 -> {
                // Without cached user info nothing can be gated, so the click is tracked and
                // handled no further.
                val info = if (UserUtils.getUserInfoResult() == null) null else UserUtils.getUserInfoResult().data
                if (info == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }

                // Checked in order: low level, then no VIP, then the actual toggle. A level 8 user
                // tapping the box, which the widget has just checked, gets the box unchecked and
                // the level prompt. A level 15 user whose type is NONE gets the buy dialog. A
                // level 15 VIP tapping the row gets the box flipped and the new state sent.
                if (LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().data.finance).level < 10
                        && (mVipHidingCheckBox?.isChecked!! || v.id == R.id.A055b012)) {
                    mVipHidingCheckBox?.isChecked = false
                    StandardPromptDialog(this, null).apply {
                        setPromptText(R.string.level_up_can_open)
                        setSureButtonText(getString(R.string.just_know_about_text))
                        show()
                    }
                } else if (info.vipType==(VipType.NONE)) {
                    mVipHidingCheckBox?.isChecked = false
                    showBuyVipDialog()
                } else {
                    if (v.id == R.id.A055b012) {
                        mVipHidingCheckBox?.let {
                            it.isChecked = !it.isChecked
                        }
                    }
                    // Set before the request so that requestSetVipHidingState shows the opened or
                    // closed toast on success.
                    mIsShowToast = true
                    requestSetVipHidingState(mVipHidingCheckBox?.isChecked!!)
                }
                // Reports the box state after the branches above have run, so a refused attempt is
                // logged as unchecked.
                SensorsReportHelper().put("\$element_id", "A055b003").put("display_contents_concretely", mVipHidingCheckBox?.isChecked).track("\$AppClick")
                MobclickAgent.onEvent(this, "设置页面各项点击状况", UmengConfig.SettingsPageItem.VIP_HIDE.value)
            }
            R.id.rlPrivacy -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A055b014")
                startActivity(Intent(this, PrivacyActivity::class.java))
            }
            R.id.rlClear -> {
                // The label is set straight to "0K" after clearing instead of measuring the cache
                // again.
                CacheCleanManager.clearAllCache(application)
                findViewById<TextView>(R.id.tvCache).text = "0K"
                PromptUtils.showToast("清除缓存成功")
                SensorsAutoTrackUtils.getInstance().trackEvent("A055b015")
            }
            R.id.A055b004, R.id.A055b013 -> {
                val result = UserUtils.getUserInfoResult()
                if (result == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                // Same gating as the VIP switch, with a threshold of 25 and no VIP check. A level
                // 20 user tapping the row gets the prompt, and the box and the stored preference
                // are both forced to false.
                if (LevelUtils.getLevelInfo(result.data.finance).level < 25
                        && (mRecommHidingCheckBox?.isChecked!! || v.id == R.id.A055b013)) {
                    //25级可开启此功能
                    mRecommHidingCheckBox?.isChecked = false
                    // Writes false as well so that the stored state matches the box the prompt
                    // just reset.
                    Preferences.currentEditor().putBoolean("recomm_star_visibility_state", false).apply()
                    StandardPromptDialog(this, null).apply {
                        setPromptText(R.string.level_up_can_open_recomm)
                        setSureButtonText(getString(R.string.just_know_about_text))
                        show()
                    }
                } else {
                    if (v.id == R.id.A055b013) {
                        mRecommHidingCheckBox?.let {
                            it.isChecked = !it.isChecked
                        }
                    }
                    mIsShowToast = true
                    // Stores the new state locally; unlike the VIP switch, no request is sent to
                    // the server.
                    Preferences.currentEditor().putBoolean("recomm_star_visibility_state", mRecommHidingCheckBox?.isChecked!!).apply()
                }
                SensorsReportHelper().put("\$element_id", "A055b004").put("display_contents_concretely", mRecommHidingCheckBox?.isChecked).track("\$AppClick")
            }
            R.id.rlInvite -> {
                startActivity(Intent(this, InviteCodeActivity::class.java))

            }

            R.id.layYoungth -> {
                //青少年模式
                YoungthModeGuideActivity.startGuideActivity(this)
            }

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Goes to the main screen only when the user left from the account row for login and is now
     * logged in. Any other return clears the flag, so a cancelled login does not trigger the jump
     * later.
     */
    override fun onResume() {
        super.onResume()
        if (mIsGoToLogin && UserUtils.isLoggedIn()) {
            gotoMainActivity()
        } else {
            mIsGoToLogin = false
        }

    }

    /**
     * 初始化DataNotification
     */
    private fun initDataNotification() {
        // After this call, onDataChanged receives notifications for this issue key.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_JS_CLOSE_WEBVIEW_ZHUXIAO, this)
    }


    /**
     * 是否允许陌生人加我好友
     */
    private fun requestNobodyAddFriend(isRefused:Boolean){
        // Logged-out users and an empty token send nothing, and the box keeps the state the click
        // gave it.
        if (UserUtils.isLoggedIn()) {
            val from = UserUtils.getTokenKey()
            if (!StringUtils.isEmpty(from)) {
                // The server gets 1 to refuse stranger requests and 0 to allow them.
                FriendAPI.setRefuseApply(from, if (isRefused) 1 else 0).execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult?) {
                        // Undoes the click's toggle. A box checked by the click becomes unchecked
                        // again when the call fails.
                        mAddFriendSwitcherCheckBox?.isChecked = !(mAddFriendSwitcherCheckBox!!.isChecked)
                    }

                    override fun onRequestSuccess(result: BaseResult?) {
                        PromptUtils.showToast(if (isRefused) {
                            R.string.nobody_add_friend_on
                        } else {
                            R.string.nobody_add_friend_off
                        })
                        // The local "set_nobody_add_friend" preference changes only after the
                        // server accepts the new value.
                        Preferences.currentEditor().putBoolean("set_nobody_add_friend", isRefused).apply()
                    }

                })
            }
        }
    }

    /**
     * 跳转首页Activity
     */
    private fun gotoMainActivity() {
        MainActivity.startMainActivity(this)
    }

    /**
     * 设置极速VIP开关
     */
    fun requestSetVipHidingState(isVipHiding: Boolean) {
        // When isLoginValid is false, nothing is sent and the box keeps the state the click gave
        // it.
        if (UserUtils.isLoginValid()) {
            UserSystemAPI.setVipHiding(UserUtils.getTokenKey(), isVipHiding).execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                override fun onRequestFailure(baseResult: BaseResult?) {
                    // Restores the box to the opposite of the requested state, which is its state
                    // before the click.
                    mVipHidingCheckBox?.isChecked = !isVipHiding
                }

                override fun onRequestSuccess(baseResult: BaseResult?) {
                    val topActivity = ActivityManager.getInstance().topActivity
                    // The refresh and toast happen only while this screen is still on top; a
                    // success that arrives after the user has moved on has no visible effect.
                    if (topActivity is SettingsActivity) {
                        RequestUtils.refreshUserInfoFlags(this@SettingsActivity, false, false, false, false, false, false)
                        if (mIsShowToast) {
                            if (isVipHiding) {
                                PromptUtils.showToast(R.string.extreme_vip_opened)
                            } else {
                                PromptUtils.showToast(R.string.extreme_vip_closed)
                            }
                        }
                        // Reset to true after each success, so later successful toggles keep
                        // showing a toast.
                        mIsShowToast = true
                    }
                }
            })
        }
    }

    /**
     * 请求更新用户信息
     */
    private fun requestUpdateUserInfo() {
        // 根据VIP隐身状态更新CheckBox
        if (UserUtils.isLoginValid()) {
            // Fetches fresh user info to set the VIP-hiding box from the server's value.
            UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), object : RequestCallback<UserInfoResult> {
                override fun onRequestFailure(userInfoResult: UserInfoResult?) {

                }

                override fun onRequestSuccess(userInfoResult: UserInfoResult?) {
                    val info = userInfoResult?.data
                    // A null info or null flag counts as not hiding, and those cases take the else
                    // branch.
                    val vipHiding = info?.isVipHiding == true
                    if (info != null && vipHiding) {
                        mVipHidingCheckBox?.isChecked = true
                    } else {
                        // The else branch sets mIsShowToast to true; the hiding branch leaves it
                        // unchanged.
                        mIsShowToast = true
                        mVipHidingCheckBox?.isChecked = false
                    }
                }
            })
        }
    }

    /**
     * 显示购买VIP Dialog
     */
    private fun showBuyVipDialog() {
        // Confirming opens MemberCenterActivity; the dialog itself changes no switch state.
        StandardDialog(this).apply {
            setPositiveButtonText2(R.string.buy_now)
            setContentText(R.string.super_vip_can_open)
            setPositiveButtonClickListener(View.OnClickListener {
                startActivity(Intent(this@SettingsActivity, MemberCenterActivity::class.java))
            })
            show()
        }
    }

    /**
     * Reacts only to the issue key registered in initDataNotification. Request code 5 ties this
     * permission request to the handling in onRequestPermissionsResult.
     */
    override fun onDataChanged(issue: IssueKey, o: Any?) {
        if (issue == IssueKey.ISSUE_JS_CLOSE_WEBVIEW_ZHUXIAO) {
            if (UserUtils.isLoggedIn()) {
                SensorsAutoTrackUtils.getInstance().trackViewClick(null, "A054b028")
                PermissionUtils.requestPermissions(this, PermissionUtils.KEFU_PERMISSIONS, 5)
            } else {
                PromptUtils.showToast("请先登录...")
            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only code 5, the code used in onDataChanged, is handled here; other codes go straight to
        // super.
        if (requestCode == 5) {
            PermissionUtils.checkPermissions(this, PermissionUtils.KEFU_PERMISSIONS, object :PermissionUtils.PermissionCheckCallBack {
                // Denied permissions get a toast that names them, and customer service is still
                // opened.
                override fun onPermissionDenied(vararg permission: String) {
                    PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限")
                    KefuUtil.openCustomerService(this@SettingsActivity, KeyConfig.KF_SESSION_ONE)
                }

                // When the system will not ask again, the app settings screen opens instead of
                // customer service.
                override fun onPermissionNeverAskAgain(vararg permission: String) {
                    PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionNames(Arrays.toString(permission)) + "权限")
                    PermissionUtils.openAppSettings(this@SettingsActivity)
                }

                override fun onHasPermission() {
                    KefuUtil.openCustomerService(this@SettingsActivity, KeyConfig.KF_SESSION_ONE)
                }

            })

        }

        // Called for every request code, after the code-5 handling above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
