/*
 * Hosts a web page in a hybrid web view with the app's action bar. onCreate reads the intent
 * extras, registers for the page's status-bar messages, sets up the web view and then loads the
 * address with the user's token added. Back navigation (header button and back key) steps through
 * page history unless the "finish" extra is set; non-web schemes are caught in
 * shouldOverrideUrlLoading and handed to other screens. onDestroy undoes the registration and
 * frees the web view.
 */
package com.welnotix.android.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.welnotix.android.hybrid.dsbridge.api.JsApi
import com.welnotix.android.hybrid.dsbridge.data.WebViewStatusBarInfo
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.UrlUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zallevan.android.R
import com.zallevan.android.wxapi.ShareInfoResult
import com.zallevan.android.wxapi.dialog.ShareSelectDialog

/**
 * Log tag shared by the page-load and status-bar log lines below.
 */
fun bannerLogTag(): String = "BannerActivity"

/**
 * The in-app web page. Extras: "click_url" the page, "title" the header title, "show_action_bar"
 * (default true), "hide_share" (default false), "user_h5_title" takes the page's own title (default
 * true), "finish" closes the screen on back instead of going back in the page history,
 * "intent_refresh_not" reloads the page when the screen is shown again.
 */
class BannerActivity : ActionBarActivity(), View.OnClickListener, OnDataChangeObserver {

    /**
     * Header title and page address, both read once from the extras in onCreate.
     */
    private var mTitle: String? = null
    private var mClickUrl: String? = null
    private var doFinish = false
    private var refreshOnReturn = false
    private var userH5Title = true
    /**
     * Null before onCreate and again after onDestroy, so every use goes through a null check.
     */
    private var mWebView: DX5WebView? = null

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_abc_back -> goBackOrFinish()
            R.id.img_abc_close -> finish()
            R.id.img_abc_share -> showShareDialog()
        }
        // Tracked after the handling, for every click including ids the when above ignores.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_banner)
        mWebView = findViewById(R.id.webView)

        mTitle = intent.getStringExtra("title")
        mClickUrl = intent.getStringExtra("click_url")
        doFinish = intent.getBooleanExtra("finish", false)
        refreshOnReturn = intent.getBooleanExtra("intent_refresh_not", false)
        userH5Title = intent.getBooleanExtra("user_h5_title", true)
        // The extra's title shows first; onPageFinished may later replace it with the page's own
        // title.
        actionBarController.setTitleTextValue(mTitle)
        if (!intent.getBooleanExtra("show_action_bar", true)) {
            hideActionBar()
        }
        actionBarController.setShareVisible(!intent.getBooleanExtra("hide_share", false))
        // All three header buttons share this listener, and onClick tells them apart by view id.
        actionBarController.backButton.setOnClickListener(this)
        actionBarController.closeButton.setOnClickListener(this)
        actionBarController.shareButton.setOnClickListener(this)

        // Registered before the page loads; onDestroy removes it.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_WEB_STATUS_BAR_FIX, this)
        // The client and the script bridge must be in place before loadPage, or the first page
        // would load without them.
        initWebView()
        loadPage()
    }

    private fun initWebView() {
        val webView = mWebView ?: return
        // Exposes JsApi to the page's scripts through the bridge.
        webView.addJavascriptObject(JsApi(this, this), null)
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Shown on every page start, redirects included; onPageFinished and onDestroy
                // dismiss it.
                PromptUtils.showProgressDialog(this@BannerActivity, com.xiaoneng.xnchatui.R.string.doing_loading)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                PromptUtils.dismissProgressDialog()
                // The close button appears only when there is history, because back then steps
                // within the page rather than leaving.
                actionBarController.setCloseVisible(view?.canGoBack() == true)
                val title = view?.title
                // An empty page title keeps the title already shown.
                if (userH5Title && !TextUtils.isEmpty(title)) {
                    actionBarController.setTitleTextValue(title)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning false lets the web view load empty and plain web addresses itself.
                if (url.isNullOrEmpty() || url.startsWith("http://") || url.startsWith("https://")) {
                    return false
                }
                if (url.startsWith("android://close")) {
                    // The page is done: the user info is refreshed and the screen closes.
                    CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
                    finish()
                    return true
                }
                // App links (mmshow...) need a signed-in user; other schemes go to their app.
                val intent = if (url.startsWith("mmshow") && !UserUtils.isLoggedIn()) {
                    Intent(this@BannerActivity, EntryLoginActivity::class.java)
                } else {
                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                }
                // When no app can open the address, the user gets a toast instead of a crash.
                if (intent.resolveActivity(packageManager) != null) {
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    PromptUtils.showToast(R.string.not_install_app)
                }
                // Any other scheme is always handled here and never loaded by the web view.
                return true
            }
        }
    }

    private fun loadPage() {
        // Without a "click_url" extra nothing is loaded.
        var url = mClickUrl ?: return
        // A signed-in user's token goes along, unless the address already has one.
        if (UserUtils.hasAccessToken() && !url.contains("access_token")) {
            url += (if (url.contains("?")) "&" else "?") + "access_token=" + UserUtils.getTokenKey()
        }
        url = UrlUtils.buildUrl(url)
        // The token is kept out of the log.
        LogUtils.info(bannerLogTag(), "banner url:" + url.replace(Regex("access_token=[^&]*"), "access_token=***"))
        mWebView?.loadUrl(url)
        // The final address is also reported to the analytics helper.
        SensorsDataAutoTrackHelper.loadUrl2(mWebView, url)
    }

    private fun goBackOrFinish() {
        val webView = mWebView
        // With the "finish" extra the screen closes even when the page has history.
        if (!doFinish && webView != null && webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }

    private fun showShareDialog() {
        val url = mWebView?.url
        // A page with no address yet shows no share dialog.
        if (StringUtils.isEmpty(url)) {
            return
        }
        val shareInfo = ShareInfoResult()
        shareInfo.setContent(mTitle)
        // The token added in loadPage is stripped so the shared link does not carry the user's
        // session.
        shareInfo.setContentUrl(StringUtils.removeParameter(url, "access_token"))
        // The dialog needs a current activity; with none, nothing is shown.
        ActivityManager.getInstance().getCurrentActivity()?.let {
            ShareSelectDialog(it, shareInfo, 1).show()
        }
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
        if (key == IssueKey.ISSUE_WEB_STATUS_BAR_FIX && value is String) {
            // Only string messages under this key are handled; a null parse result ends here.
            val info = JSONUtils.fromJson(value, WebViewStatusBarInfo::class.java) ?: return
            // mode "dark" asks for dark status bar icons; bgColor is a colour such as "#ffffff".
            setStatueBarDarkMode(info.mode == "dark")
            // Window.statusBarColor exists from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !info.bgColor.isNullOrEmpty()) {
                try {
                    // Color.parseColor throws IllegalArgumentException on an unknown colour
                    // string, which is logged and leaves the bar colour unchanged.
                    window.statusBarColor = Color.parseColor(info.bgColor)
                } catch (e: IllegalArgumentException) {
                    LogUtils.info(bannerLogTag(), "bad status bar colour " + info.bgColor)
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val webView = mWebView
        // Same rule as goBackOrFinish; other keys, and back with no history, go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !doFinish && webView != null && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        super.onRestart()
        if (refreshOnReturn) {
            // onRestart runs only when the screen comes back after being stopped, so the first
            // start does not reload.
            mWebView?.reload()
        }
    }

    override fun onResume() {
        super.onResume()
        // Passes the screen's lifecycle on so the web view resumes its page work here and pauses
        // it in onPause.
        mWebView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mWebView?.onPause()
    }

    override fun onDestroy() {
        // The observer goes first so no status-bar message reaches a closing screen; the view is
        // taken out of its parent before destroy, and the field is nulled so later calls skip it.
        DataChangeNotification.getInstance().removeObserver(this)
        PromptUtils.dismissProgressDialog()
        mWebView?.let {
            (it.parent as? android.view.ViewGroup)?.removeView(it)
            it.destroy()
        }
        mWebView = null
        super.onDestroy()
    }
}
