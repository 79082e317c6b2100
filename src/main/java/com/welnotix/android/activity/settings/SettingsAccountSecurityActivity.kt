/*
 * Shows an account security screen: it fills a set of reusable rows (account id, linked phone,
 * identity verification, password, switch account, account cancellation) by looking up shared
 * child ids such as tvTitle, tvContent and imgArrow inside each row, and wires each row's click to
 * another screen or dialog. onCreate builds the static rows, asks the server whether a password
 * exists, then spins the shield icon for one second. Only when that animation ends or is cancelled
 * are the phone and verification rows filled from UserUtils. Later changes arrive two ways: an
 * ISSUE_INFO_REFRESH notification redraws the verification row, and the MOBILE_BIND_SUCCESS and
 * LOGOUT commands call onMobileBind and onLogout. The observer is registered in onCreate and
 * removed in onDestroy.
 */
package com.welnotix.android.activity.settings

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.activity.user.account.AccountSettingsActivity
import com.welnotix.android.activity.user.account.ChangePasswordActivity
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.activity.verified.VerifiedActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.fragment.login.QuickVerifySmsActivity
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.HasPasswordResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.LoginUtils
import com.welnotix.android.utils.PhoneCheckUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import java.lang.reflect.Method

@com.youngfeng.snake.annotations.EnableDragToClose
class SettingsAccountSecurityActivity : BaseTitleBarActivity(),
    com.welnotix.android.framework.control.observer.OnDataChangeObserver {
    /**
     * Rotation animator on the imgMark icon, created in onCreate and kept as a field so onDestroy
     * can end it if it is still spinning.
     */
    var iconAnim: ObjectAnimator? = null

    /**
     * Asks the server, using the current token, whether the user has a password, and shows the
     * password row only when the result says one is set; a failed request hides the row. The row's
     * visibility is decided only here, while onCreate sets its title and click target regardless
     * of the answer.
     */
    private fun hasSettedPassword() {
        PublicAPI.hasPassword(UserUtils.getTokenKey())
            .setTag("SettingsAccountSecurityActivity")
            .execute(
                UserUtils.getTokenKey(),
                object : RequestCallback<HasPasswordResult> {
                    override fun onRequestSuccess(result: HasPasswordResult?) {
                        findViewById<View>(R.id.itemPassword)
                            .setVisibility(if (result?.isIs_set_pwd()!!) View.VISIBLE else View.GONE)
                    }

                    override fun onRequestFailure(result: HasPasswordResult?) {
                        findViewById<View>(R.id.itemPassword).setVisibility(View.GONE)
                    }
                })
    }

    /**
     * Draws the linked-phone status in the header (tip text, tip colour, shield image) and in the
     * phone row. When a number is bound and non-empty, the row shows it masked by
     * PhoneCheckUtils.maskPhone, hides the arrow and copies the account row's text colours. When
     * no number is bound, the row shows a prompt to link in a warning colour and leaves the arrow
     * untouched. In that state a tap on the row starts binding through toBind. Called from
     * showResult after the icon animation and again from onMobileBind.
     */
    private fun showPhoneNumber() {
        findViewById<TextView>(R.id.tvPhoneTips).setVisibility(View.VISIBLE)
        if (UserUtils.isMobileBound()) {
            findViewById<TextView>(R.id.tvPhoneTips).setTextColor(Color.parseColor("#FF333333"))
            findViewById<TextView>(R.id.tvPhoneTips).setText("暂未发现安全隐患")
            findViewById<ImageView>(R.id.imgMark)
                .setImageResource(R.drawable.img_seeting_security_safe)
            val mobile =
                UserUtils.getUserInfoResult().getData().getDetailInfo().getMobile()
            // If a number counts as bound but the stored value is empty, only the header changes
            // and the row keeps whatever content and arrow it already had.
            if (!TextUtils.isEmpty(mobile)) {
                val imgArrow =
                    findViewById<View>(R.id.itemPhone).findViewById<ImageView>(R.id.imgArrow)
                imgArrow.setVisibility(View.GONE)
                val tvContent = findViewById<View>(R.id.itemPhone)
                    .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
                tvContent.setVisibility(View.VISIBLE)
                // Reuses the account row's ColorStateList so the phone number and the account id
                // look the same without repeating a colour value here.
                tvContent.setTextColor(
                    findViewById<View>(R.id.itemAccount)
                        .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
                        .textColors
                )
                findViewById<View>(R.id.itemPhone)
                    .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
                    .setText(
                        PhoneCheckUtils.maskPhone(mobile)
                    )
                // With the arrow gone, the value gets the same right padding of MEM_CONTENT_SPACE
                // dp (16, turned into pixels for the screen density) that onCreate gives the
                // account row, so the two values line up.
                findViewById<View>(R.id.itemPhone)
                    .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
                    .setPadding(0, 0, DisplayUtils.dpToPx(MEM_CONTENT_SPACE), 0)
            }
        } else {
            findViewById<TextView>(R.id.tvPhoneTips).setTextColor(Color.parseColor("#FFFF3B30"))
            findViewById<TextView>(R.id.tvPhoneTips).setText("您的账号存在安全风险，请完善相关信息")
            findViewById<ImageView>(R.id.imgMark)
                .setImageResource(R.drawable.icon_account_setting_bg_unbind)
            findViewById<View>(R.id.itemPhone)
                .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
                .setVisibility(View.VISIBLE)
            findViewById<View>(R.id.itemPhone)
                .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
                .setText("去关联")
            findViewById<View>(R.id.itemPhone)
                .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
                .setTextColor(Color.parseColor("#FFFE0034"))
        }
    }

    /**
     * Fills both status rows together; run by the animator listener once the spin stops.
     */
    private fun showResult() {
        showPhoneNumber()
        showVeriedResult()
    }

    /**
     * Draws the identity-verification row from UserUtils.isIdentityAuthed. Because onDataChanged
     * can call this again after a refresh, each branch also undoes what the other branch set. The
     * verified branch removes the click listener, so the row no longer opens VerifiedActivity. The
     * unverified branch hides the tvState image and installs the listener again.
     */
    private fun showVeriedResult() {
        if (UserUtils.isIdentityAuthed()) {
            val imgArrow =
                findViewById<View>(R.id.itemVeried).findViewById<ImageView>(R.id.imgArrow)
            imgArrow.setVisibility(View.GONE)
            findViewById<View>(R.id.itemVeried)
                .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
                .setVisibility(View.VISIBLE)
            findViewById<View>(R.id.itemVeried)
                .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
                .setTextColor(Color.parseColor("#FFA3A3A3"))
            // Shows the stored real name in grey where the arrow was.
            findViewById<View>(R.id.itemVeried)
                .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
                .setText(
                    UserUtils.getUserInfoResult().getData().getRealName()
                )
            findViewById<View>(R.id.itemVeried).findViewById<ImageView>(R.id.tvState)
                .setVisibility(View.VISIBLE)
            findViewById<View>(R.id.itemVeried).setOnClickListener(null)
        } else {
            findViewById<View>(R.id.itemVeried)
                .findViewById<ImageView>(R.id.imgArrow).visibility = View.GONE
            findViewById<View>(R.id.itemVeried)
                .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
                .setText("去认证")
            findViewById<View>(R.id.itemVeried)
                .findViewById<ImageView>(R.id.tvState).visibility = View.GONE
            findViewById<View>(R.id.itemVeried)
                .findViewById<ImageView>(R.id.imgArrow).visibility = View.VISIBLE
            findViewById<View>(R.id.itemVeried)
                .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
                .visibility = View.VISIBLE
            findViewById<View>(R.id.itemVeried)
                .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
                .setTextColor(Color.parseColor("#FFFF3B30"))
            // Tapping an unverified row logs a tracking event, opens VerifiedActivity, then
            // reports the click to the Sensors helper, the same order the other click handlers
            // here use.
            findViewById<View>(R.id.itemVeried)
                .setOnClickListener(object : View.OnClickListener {
                    @SensorsDataInstrumented
                    override fun onClick(v: View?) {
                        SensorsAutoTrackUtils.getInstance().trackEvent("A067b006")
                        startActivity(
                            Intent(
                                this@SettingsAccountSecurityActivity,
                                VerifiedActivity::class.java
                            )
                        )
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    }
                })
        }
    }

    /**
     * Opens QuickVerifySmsActivity for phone binding. The extras set the bindMobileBackToMainKey
     * flag to true, set showBackKey and showJumpKey to false, and set SmsCodeActivity.TYPE to
     * KEY_VERIFY_BIND. Only reached from the phone row while no number is bound.
     */
    private fun toBind() {
        SensorsAutoTrackUtils.getInstance().trackEvent("A0670001")
        val intent = Intent(this, QuickVerifySmsActivity::class.java)
        intent.putExtra(
            com.welnotix.android.fragment.login.bindMobileBackToMainKey, true
        )
        intent.putExtra(
            com.welnotix.android.fragment.login.showBackKey, false
        )
        intent.putExtra(
            com.welnotix.android.fragment.login.showJumpKey, false
        )
        intent.putExtra(
            SmsCodeActivity.TYPE,
            SmsCodeActivity.KEY_VERIFY_BIND
        )
        startActivity(intent)
    }

    /**
     * Builds the screen in a fixed order. The layout comes first, since every later call finds
     * views in it. Then come the password request, the static row titles and click handlers, the
     * icon animation and finally the observer registration.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that anything the base class's onCreate reads from this
        // flag already sees true.
        needFixStatueBar = true
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_settings_account_security)
        hasSettedPassword()
        findViewById<View>(R.id.itemAccount)
            .findViewById<TextView>(R.id.tvTitle)
            .setText("西瓜号")
        findViewById<View>(R.id.itemAccount)
            .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
            .setVisibility(View.VISIBLE)
        findViewById<View>(R.id.itemAccount)
            .findViewById<ImageView>(R.id.imgArrow)
            .setVisibility(View.GONE)
        // Concatenating onto an empty string turns the id into text, whatever its type; a bare Int
        // passed to setText would be read as a string resource id.
        findViewById<View>(R.id.itemAccount)
            .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
            .setText("" + UserUtils.getUserId())
        findViewById<View>(R.id.itemAccount)
            .findViewById<com.welnotix.android.widget.common.DinNumTextView>(R.id.tvContent)
            .setPadding(0, 0, DisplayUtils.dpToPx(MEM_CONTENT_SPACE), 0)
        findViewById<View>(R.id.itemVeried)
            .findViewById<TextView>(R.id.tvTitle)
            .setText("实名认证")
        findViewById<View>(R.id.itemPhone)
            .findViewById<TextView>(R.id.tvTitle)
            .setText("关联手机号")
        // setCompoundDrawables draws nothing for a drawable without bounds. So the question icon
        // is sized to its minimum width and height before it is placed at the right end of the
        // phone title.
        val tipsIcon: Drawable?
        tipsIcon = this.resources.getDrawable(R.drawable.icon_phone_question)
        tipsIcon!!.setBounds(
            0,
            0,
            tipsIcon.getMinimumWidth(),
            tipsIcon.getMinimumHeight()
        )
        findViewById<View>(R.id.itemPhone)
            .findViewById<TextView>(R.id.tvTitle)
            .setCompoundDrawables(null, null, tipsIcon, null)
        // A tap on the phone row acts only while no number is bound; once one is bound, the click
        // is still reported to the Sensors helper but nothing opens.
        findViewById<View>(R.id.itemPhone)
            .setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    if (!UserUtils.isMobileBound()) {
                        toBind()
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        // The title has its own listener, so a tap on the title with its question icon opens the
        // rlPhoneHint panel instead of reaching the row's bind action. The imgClose handler below
        // hides the panel again.
        findViewById<View>(R.id.itemPhone)
            .findViewById<TextView>(R.id.tvTitle)
            .setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    findViewById<RelativeLayout>(R.id.rlPhoneHint).visibility = View.VISIBLE
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        findViewById<ImageView>(R.id.imgClose)
            .setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    findViewById<RelativeLayout>(R.id.rlPhoneHint).visibility = View.GONE
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        findViewById<View>(R.id.itemPassword)
            .findViewById<TextView>(R.id.tvTitle)
            .setText("修改密码")
        findViewById<View>(R.id.itemPassword)
            .setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    SensorsAutoTrackUtils.getInstance().trackEvent("A0670003")
                    startActivity(
                        Intent(
                            this@SettingsAccountSecurityActivity,
                            ChangePasswordActivity::class.java
                        )
                    )
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        findViewById<View>(R.id.itemSwitch)
            .findViewById<TextView>(R.id.tvTitle)
            .setText("切换账号")
        findViewById<View>(R.id.itemSwitch)
            .setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    startActivity(
                        Intent(
                            this@SettingsAccountSecurityActivity,
                            AccountSettingsActivity::class.java
                        )
                    )
                    SensorsAutoTrackUtils.getInstance().trackEvent("A0670004")
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        // The cancellation row is visible only when the young-mode config's logout flag is on; its
        // title and click handler are set either way.
        findViewById<View>(R.id.itemLogout).setVisibility(if (PropertiesUtils.getYoungModeConfig().isLogout_open()) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.itemLogout)
            .findViewById<TextView>(R.id.tvTitle)
            .setText("注销账号")
        findViewById<View>(R.id.itemLogout)
            .setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    val intent = Intent(
                        this@SettingsAccountSecurityActivity,
                        BannerActivity::class.java
                    )
                    // The page address is the H5 base URL from APIConfig with "app/cancellation"
                    // appended, opened in BannerActivity with its action bar turned off.
                    intent.putExtra("click_url", APIConfig.getH5Url() + "app/cancellation")
                    intent.putExtra("show_action_bar", false)
                    startActivity(intent)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        // Shows the logout dialog. This handler does not finish the screen; onLogout does that
        // when the LOGOUT command arrives.
        findViewById<TextView>(R.id.txtAccountogout)
            .setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    LoginUtils.showLogoutDialog(this@SettingsAccountSecurityActivity)
                    SensorsAutoTrackUtils.getInstance().trackEvent("A0670005")
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        // Spin the security icon once; the check results are shown when it stops
        iconAnim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.imgMark), "rotation", 0f, 359f)
        // One full turn from 0 to 359 degrees over 1000 ms.
        iconAnim!!.setDuration(1000)
        // End and cancel both lead to showResult, so the status rows are filled even if the spin
        // is stopped early.
        iconAnim!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                showResult()
            }

            override fun onAnimationCancel(animation: Animator) {
                showResult()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        iconAnim!!.start()
        // Registered here and removed in onDestroy. Without the removal, the notification
        // singleton would keep this activity referenced and keep calling it after it is gone.
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_INFO_REFRESH, this)
        LiveUtils.blocked = false
    }

    /**
     * Only ISSUE_INFO_REFRESH is handled, and only the verification row is redrawn. The payload v
     * is ignored, because the row reads fresh values from UserUtils.
     */
    override fun onDataChanged(key: IssueKey?, v: Any?) {
        if (IssueKey.ISSUE_INFO_REFRESH == key) {
            showVeriedResult()
        }
    }

    /**
     * Ending a running animator jumps it to its final rotation and fires onAnimationEnd, so
     * showResult still runs once during teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        DataChangeNotification.getInstance().removeObserver(this)
        if (iconAnim != null && iconAnim!!.isRunning) {
            iconAnim!!.end()
        }
    }

    /**
     * Called through the command map when MOBILE_BIND_SUCCESS arrives. It redraws only the phone
     * parts and leaves the verification row alone.
     */
    fun onMobileBind() {
        showPhoneNumber()
    }

    /**
     * Commands are bound to methods by name strings, so renaming onMobileBind or onLogout without
     * changing these strings breaks the mapping.
     */
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>) {
        CommandMapBuilder.create(this, commandMap)
            .add(CommandID.MOBILE_BIND_SUCCESS, "onMobileBind")
            .add(CommandID.LOGOUT, "onLogout")
    }

    /**
     * Closes this screen when the LOGOUT command arrives.
     */
    fun onLogout() {
        finish()
    }

    companion object {
        /**
         * Right padding in dp for the account and phone values, converted to pixels with
         * DisplayUtils.dpToPx wherever it is applied.
         */
        private val MEM_CONTENT_SPACE = 16
    }
}
