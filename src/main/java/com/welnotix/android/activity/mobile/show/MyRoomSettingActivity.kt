/*
 * Settings screen with five CheckedTextView switches: enter-room messages, gift animation, mount
 * animation, the gift RAM switch and VIP hidden mode. onCreate sends every switch click to
 * onClick. onResume reloads the four local switches from Preferences and sets hidden mode first
 * from cached user info, then from a fresh server fetch. The local switches flip, show a toast and
 * save with apply(). Hidden mode is gated by level and VIP type, then sent to the server, whose
 * callback confirms or reverts the check, and mIsShowToast controls that callback's toast.
 */
package com.welnotix.android.activity.mobile.show

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.activity.shop.MemberCenterActivity
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.VipType
import com.welnotix.android.cloudapi.result.UserInfoResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.umeng.UmengConfig
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.StandardDialog
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.SDKVersionUtils
import com.welnotix.android.utils.RequestUtils
import com.umeng.analytics.MobclickAgent
import com.zallevan.android.R

class MyRoomSettingActivity : BaseTitleBarActivity(), View.OnClickListener {

    /**
     * Starts false. It is set true by a hidden-mode click, by the end of every successful hiding
     * callback, and when requestUpdateUserInfo gets no data, so only a callback after one of these
     * shows a toast.
     */
    private var mIsShowToast = false

    /**
     * Defaults: enter messages are on, gift and mount animation follow whether the device is
     * Lollipop or newer, and the RAM switch is off.
     */
    private fun initCheckTextView() {
        var isChecked = Preferences.getBoolean("show_enter_message", true)
        var checkedTextView = findViewById<CheckedTextView>(R.id.checkEnterRoomMsgView)
        checkedTextView.isChecked = isChecked

        var isCornetOpen = Preferences.getBoolean("gift_effect_on", SDKVersionUtils.hasLollipop())
        checkedTextView = findViewById(R.id.checkGiftAnimView)
        checkedTextView.isChecked = isCornetOpen

        // This only logs whether the key exists, because the read below uses the same default
        // either way.
        if (Preferences.hasKey("mount_effect_on"))
        {
            LogUtils.debug("settings", "contains MOUNT_EFFECT_ON")
        }
        else{
            LogUtils.debug("settings", "no MOUNT_EFFECT_ON")
        }
        val isMountEffectEnabled = Preferences.getBoolean("mount_effect_on", SDKVersionUtils.hasLollipop())
        checkedTextView = findViewById(R.id.checkEnterRoomAnimView)
        checkedTextView.isChecked = isMountEffectEnabled

        val ramEnable = Preferences.getBoolean("gift_ram_on", false)
        val checkRamSwitch = findViewById<CheckedTextView>(R.id.checkRamSwitch)
        checkRamSwitch.isChecked = ramEnable
    }

    /**
     * Sends the wanted hiding state b to the server. On failure the check goes back to !b, which
     * undoes the early flip onClick made before calling here.
     */
    private fun requestSetVipHidingState(b: Boolean) {
        if (UserUtils.hasAccessToken()) {
            UserSystemAPI.setVipHiding(UserUtils.getTokenKey(), b).execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {

                override fun onRequestSuccess(result: BaseResult?) {
                    val currentActivity = ActivityManager.getInstance().getCurrentActivity()
                    // All UI work is skipped unless a MyRoomSettingActivity is in front when the
                    // response arrives.
                    if (currentActivity is MyRoomSettingActivity) {
                        RequestUtils.refreshUserInfoFlags(
                            this@MyRoomSettingActivity, false, false, false,
                            false, false, false
                        )
                        // With mIsShowToast false, the check is left as it is and no toast is
                        // shown. The flag is still set true below, so later successes do show it.
                        if (mIsShowToast) {
                            if (b) {
                                PromptUtils.showToast( R.string.extreme_vip_opened)
                                findViewById<CheckedTextView>(R.id.checkHiddenModeView).setChecked(true)
                            } else {
                                PromptUtils.showToast( R.string.extreme_vip_closed)
                                findViewById<CheckedTextView>(R.id.checkHiddenModeView).setChecked(false)
                            }
                        }
                        mIsShowToast = true
                    }
                }

                override fun onRequestFailure(result: BaseResult?) {
                    val checkedTextView = findViewById<CheckedTextView>(R.id.checkHiddenModeView)
                    checkedTextView.isChecked = !b
                }
            })
        }
    }

    /**
     * 强制更新用户信息?
     */
    private fun requestUpdateUserInfo() {
        // Fetches fresh user info and sets the hidden-mode check from isVipHiding. A null result
        // or null data unchecks it and sets mIsShowToast.
        if (UserUtils.hasAccessToken()) {
            UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), object : RequestCallback<UserInfoResult> {
                override fun onRequestSuccess(userInfoResult: UserInfoResult?) {
                    if (userInfoResult != null && userInfoResult.data != null) {
                        val userInfo = userInfoResult.data
                        findViewById<CheckedTextView>(R.id.checkHiddenModeView).setChecked(userInfo!!.isVipHiding)
                    } else {
                        mIsShowToast = true
                        findViewById<CheckedTextView>(R.id.checkHiddenModeView).setChecked(false)
                    }
                }

                // On failure the check keeps the value updateUserInfo set from the cached user
                // info.
                override fun onRequestFailure(userInfoResult: UserInfoResult?) {

                }
            })
        }
    }

    /**
     * This runs on every resume, so values changed elsewhere appear when the user returns to this
     * screen.
     */
    override fun onResume() {
        super.onResume()
        initCheckTextView()
        updateUserInfo()
    }

    /**
     * The dialog's positive button opens MemberCenterActivity. It is used when a user with
     * VipType.NONE taps hidden mode.
     */
    private fun showBuyVipDialog() {
        val buyDialog = StandardDialog(this)
        buyDialog.setPositiveButtonText2(R.string.buy_now)
        buyDialog.setContentText(R.string.super_vip_can_open)
        buyDialog.setPositiveButtonClickListener { startActivity(Intent(this@MyRoomSettingActivity, MemberCenterActivity::class.java)) }
        buyDialog.show()
    }

    /**
     * Dispatches the REQUEST_USER_INFO command, then, only when logged in, shows the cached
     * isVipHiding at once and asks the server for the current value, which overwrites it on
     * success.
     */
    private fun updateUserInfo() {
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
        if (UserUtils.isLoggedIn()) {
            val userInfoResult = UserUtils.getUserInfoResult()

            val userinfo = userInfoResult.data

            findViewById<CheckedTextView>(R.id.checkHiddenModeView).setChecked(false)
            findViewById<CheckedTextView>(R.id.checkHiddenModeView).setChecked(userinfo.isVipHiding)


            requestUpdateUserInfo()
        }
    }

    override fun onClick(checkedTextView: View) {


        // Each branch matches the clicked view by identity against one switch. A click from any
        // other view does nothing.
        if (checkedTextView === findViewById<CheckedTextView>(R.id.checkEnterRoomMsgView)) {
            // The view is toggled first and read back after. This way the toast and the saved
            // preference both reflect the new state.
            findViewById<CheckedTextView>(R.id.checkEnterRoomMsgView).setChecked(!findViewById<CheckedTextView>(R.id.checkEnterRoomMsgView).isChecked)
            val isChecked = findViewById<CheckedTextView>(R.id.checkEnterRoomMsgView).isChecked
            PromptUtils.showToast(if (isChecked) R.string.enter_message_opened else R.string.enter_message_closed)
            Preferences.currentEditor().putBoolean("show_enter_message", isChecked).apply()
        } else if (checkedTextView === findViewById<View>(R.id.checkGiftAnimView)) {
            findViewById<CheckedTextView>(R.id.checkGiftAnimView).setChecked(!findViewById<CheckedTextView>(R.id.checkGiftAnimView).isChecked)
            val isChecked = findViewById<CheckedTextView>(R.id.checkGiftAnimView).isChecked
            // Besides the saved preference, the new value is passed to LiveCommonData.
            LiveCommonData.setGiftEffectOn(isChecked)
            PromptUtils.showToast(if (isChecked) R.string.gift_effect_on else R.string.gift_effect_off)
            Preferences.currentEditor().putBoolean("gift_effect_on", isChecked).apply()
        } else if (checkedTextView === findViewById<View>(R.id.checkEnterRoomAnimView)) {
            findViewById<CheckedTextView>(R.id.checkEnterRoomAnimView).setChecked(!findViewById<CheckedTextView>(R.id.checkEnterRoomAnimView).isChecked)
            val isChecked = findViewById<CheckedTextView>(R.id.checkEnterRoomAnimView).isChecked
            LiveCommonData.setMountEffectOn(isChecked)
            PromptUtils.showToast(if (isChecked) R.string.mount_effect_on else R.string.mount_effect_off)
            Preferences.currentEditor().putBoolean("mount_effect_on", isChecked).apply()
        } else if (checkedTextView === findViewById<View>(R.id.checkHiddenModeView)) {
            // With no cached user info, the tap changes nothing and logs no analytics event.
            val userInfo = if (UserUtils.getUserInfoResult() == null) null else UserUtils.getUserInfoResult().data
            if (userInfo == null) {
                return
            }

            val userInfoResult = UserUtils.getUserInfoResult()
            val user = userInfoResult.data
            // The checks run in order: level below 10 first, then VipType.NONE, and only then the
            // toggle. For example, a level-9 VIP gets the level-up prompt, while a level-12 user
            // with VipType.NONE gets the buy dialog. Both refusals force the check off.
            if (LevelUtils.getLevelInfo(user.finance).getLevel() < 10) {
                findViewById<CheckedTextView>(R.id.checkHiddenModeView).setChecked(false)
                val prompt = StandardPromptDialog(this, null)
                prompt.setPromptText(R.string.level_up_can_open)
                prompt.setSureButtonText(getString(R.string.just_know_about_text))
                prompt.show()
            } else if (userInfo.vipType == VipType.NONE) {
                findViewById<CheckedTextView>(R.id.checkHiddenModeView).setChecked(false)
                showBuyVipDialog()
            } else {
                // The check flips before the server answers, and requestSetVipHidingState reverts
                // it on failure. Setting mIsShowToast makes a success show the opened or closed
                // toast.
                findViewById<CheckedTextView>(R.id.checkHiddenModeView).setChecked(!findViewById<CheckedTextView>(R.id.checkHiddenModeView).isChecked)
                mIsShowToast = true
                requestSetVipHidingState(findViewById<CheckedTextView>(R.id.checkHiddenModeView).isChecked)
            }
            // This event is logged for every hidden-mode tap that passed the user-info check,
            // whether it was refused or sent.
            MobclickAgent.onEvent(this, "\u8bbe\u7f6e\u9875\u9762\u5404\u9879\u70b9\u51fb\u72b6\u51b5", UmengConfig.SettingsPageItem.VIP_HIDE.value)
        } else if (checkedTextView === findViewById<View>(R.id.checkRamSwitch)) {
            findViewById<CheckedTextView>(R.id.checkRamSwitch)
                .isChecked = !findViewById<CheckedTextView>(R.id.checkRamSwitch).isChecked

            val checked = findViewById<CheckedTextView>(R.id.checkRamSwitch).isChecked
            val ramHintRes = if (checked) {
                R.string.gift_ram_open_hint
            }else {
                R.string.gift_ram_off_hint
            }
            // Only the RAM switch changes the hint text under the settings.
            findViewById<TextView>(R.id.tvSettingHint).setText(ramHintRes)
            PromptUtils.showToast(if (checked) R.string.gift_ram_on else R.string.gift_ram_off)
            Preferences.currentEditor().putBoolean("gift_ram_on", checked ).apply()

        }
    }

    /**
     * Switch states are not set here. onResume fills them, which also covers the first display.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_room_setting)
        findViewById<View>(R.id.checkEnterRoomAnimView).setOnClickListener(this)
        findViewById<View>(R.id.checkGiftAnimView).setOnClickListener(this)
        findViewById<View>(R.id.checkRamSwitch).setOnClickListener(this)
        findViewById<View>(R.id.checkEnterRoomMsgView).setOnClickListener(this)
        findViewById<View>(R.id.checkHiddenModeView).setOnClickListener(this)
    }

    /**
     * Preferences.sync runs on Manager's IO executor, not on the main thread.
     */
    override fun onStop() {
        super.onStop()
        Manager.getInstance().executeOnIo(Runnable {
            Preferences.sync()
        })
    }


}
