/*
 * Shows an agreement web page in a popup for a dialog queue, and offers static helpers that open
 * agreement pages in web-view activities. The instance fixes its page address at construction from
 * isUpdate. ensureWindow builds and configures the popup once, then reuses it. The queue's show,
 * dismiss and showing-check callbacks all go through that one window. showWindow acts only when
 * the host activity has window focus and a root view is given. The dismiss listener is forwarded
 * when the popup dismisses.
 */
package com.welnotix.android.widget

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings

import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.PrimevalWebViewActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.DialogLevelConfig
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.DialogQueueManager
import com.welnotix.android.widget.live.H5JsActivityComWindow

class AgreementPopHelper(var context: Context?, isUpdate: Boolean) : DialogQueueManager.DialogController {
    interface onPopDismissListener {
        fun onDismiss()
    }

    companion object {
        val agreementUrl = PropertiesUtils.getH5_2339Flint().agreement_update
        val noticeUrl10279 = "https://www.notice-host.example/mobile/notice/10279"
        /**
         * Read once when the companion initialises, by appending the update query to agreementUrl.
         */
        val agreementUpdateUrl = "$agreementUrl?update=1"
        val noticeUrl10278 = "https://www.notice-host.example/mobile/notice/10278"


        /**
         * 查看用户服务协议
         *
         * @param context 用以打开对应的Activity
         */
        @JvmStatic
        fun showUserAgreement(context: Context?) {
            // A null context opens nothing and raises no error.
            if (context != null) {
                val intent = Intent(ActivityManager.getActivity(context),
                    PrimevalWebViewActivity::class.java)
                // With both flags, an existing instance of the target activity is brought forward
                // and the activities above it are cleared, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("title", "用户协议")
                intent.putExtra("hide_share", true)
                intent.putExtra("finish", true)
                intent.putExtra("click_url", noticeUrl10278)
                context.startActivity(intent)
            }
        }

        /**
         * 查看隐私条款
         *
         * @param context 用以打开对应的Activity
         */
        @JvmStatic
        fun showPrivacyPolicy(context: Context?) {
            if (context != null) {
                val intent = Intent(ActivityManager.getActivity(context),
                    PrimevalWebViewActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("title", "隐私政策")
                intent.putExtra("finish", true)
                intent.putExtra("hide_share", true)
                intent.putExtra("click_url", noticeUrl10279)
                context.startActivity(intent)
            }
        }

        /**
         * 查看《主播入驻协议》
         *
         * @param context 用以打开对应的Activity
         */
        @JvmStatic
        fun showBannerAgreement(context: Context?) {
            if (context != null) {
                val intent = Intent(ActivityManager.getActivity(context),
                    BannerActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("title", "示例聊主播入驻协议")
                intent.putExtra("finish", true)
                // Unlike the two fixed addresses above, this address is built from
                // APIConfig.getWwwUrl() on each call, and no hide_share extra is set.
                intent.putExtra("click_url", APIConfig.getWwwUrl() + "/mobile/notice/351")
                context.startActivity(intent)
            }
        }

    }

    var window: H5JsActivityComWindow? = null
    var dismissListener: onPopDismissListener? = null
    /**
     * Chosen once at construction: isUpdate true takes the address with the update query.
     * showWindow reloads whatever this holds each time it shows.
     */
    var url: String = if (isUpdate) {
        agreementUpdateUrl
    }else {
        agreementUrl
    }

    override fun doDismissAction() {
        dismissWindow()
    }

    override fun doShowAction(config: DialogLevelConfig) {
        val view = config.view
        showWindow(view)
    }

    /**
     * Goes through ensureWindow, so asking the state creates the popup if none exists yet, unlike
     * isWindowShowing, which never creates it.
     */
    override fun checkIsShowing(): Boolean {
        return ensureWindow().isShowing

    }

    fun trackAgree() {
        SensorsAutoTrackUtils.getInstance().trackViewClick(null, "Atc068b001")
    }

    fun trackDecline() {
        SensorsAutoTrackUtils.getInstance().trackViewClick(null, "Atc068b002")
    }

    fun dismissWindow() {
        // Dismissing a showing window fires the listener set in ensureWindow. A hidden window only
        // has its web view destroyed, without calling the listener. The window reference is kept
        // either way, so later calls reuse the same object.
        if (window?.isShowing == true) {
            window?.dismiss()
        }else {
            window?.destroyWebView()
        }
    }

    fun ensureWindow(): H5JsActivityComWindow {
        if (window == null) {
            // The lazy creation means configuration runs once per helper. A new url assigned later
            // is applied by showWindow through setUrl, not here.
            window = H5JsActivityComWindow(context, url).apply {
                this.makeTransparent()
                this.setCacheMode2(WebSettings.LOAD_DEFAULT)
                this.setShowLoadingPrompt(true)
                // Black at alpha 0x66, roughly 40 percent, dims the content behind the page.
                this.setBackgroundDrawable(ColorDrawable(Color.parseColor("#66000000")))
                // -1 is the platform's MATCH_PARENT value, so the popup covers the whole screen.
                height = -1
                width = -1
                setOnDismissListener {
                    dismissListener?.onDismiss()
                }
            }
        }
        // The branch above assigns the window when it is null, so it is non-null at this point.
        return window!!
    }

    fun isWindowShowing(): Boolean {
        return window != null && window!!.isShowing
    }



    fun showWindow(rootView: View?) {
        val activity = ActivityManager.getActivity(context)
        // Without focus the call returns silently, and checkIsShowing then reports false to the
        // queue.
        if (activity?.hasWindowFocus() != true) {
            return
        }

        // The page is reloaded and the view event reported only when the popup actually goes from
        // hidden to shown.
        if (!ensureWindow().isShowing && rootView != null) {
            window?.setUrl(url)
            window?.showAtLocation(rootView, Gravity.CENTER, 0, 0)
            SensorsUtils.currentInstance.reportCustomView("Atc068")
        }
    }
}
