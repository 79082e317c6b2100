/*
 * Hosts a DWebView page whose URL, title and help-button flag come from intent extras, adding the
 * user's access token when one exists. It sends special schemes to other activities, to a
 * download, or to the login screen. initData must run before the rest of onCreate, which reads
 * mClickUrl and mTitle to choose a shortcut path or to configure and load the WebView. The
 * action-bar share button either toggles a help popup or opens a share dialog for the current
 * page. The share helpers build a ShareInfoResult and report WeChatApi problems through
 * mMessageHandler toasts.
 */
package com.welnotix.android.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.KeyConfig
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.DownloadManager
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.hybrid.dsbridge.DWebView
import com.welnotix.android.hybrid.dsbridge.api.JsApi
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.UrlUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.GameMallHelpPopWindow
import com.welnotix.android.widget.common.IFontTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import com.zallevan.android.wxapi.ShareApiFactory
import com.zallevan.android.wxapi.ShareInfoResult
import com.zallevan.android.wxapi.api.WeChatApi
import com.zallevan.android.wxapi.dialog.ShareSelectDialog

import java.io.File

class PrimevalWebViewActivity : ActionBarActivity(), View.OnClickListener {

    private var mTitle: String? = null
    private var mUserName: String? = null
    /**
     * Page to load; it may fall back to the notice URL, gain an access_token parameter, and then
     * pass through UrlUtils.buildUrl before loading.
     */
    private var mClickUrl: String? = null
    /**
     * When true, the share button shows the help icon and toggles the help popup instead of
     * sharing.
     */
    private var mShowHelpBtn = false
    /**
     * Non-null only while a popup created by showHelpInfoPopWindow may be showing; a second toggle
     * dismisses it and clears this back to null.
     */
    private var mHelpPopupWindow: GameMallHelpPopWindow? = null
    private var doFinish: Boolean = false
    /**
     * When true, onPageFinished replaces the action-bar title with the loaded page's document
     * title.
     */
    private var userH5Title = true

    /**
     * Turns empty-message codes into toasts; codes with no branch are ignored. The no-argument
     * Handler binds to the thread that builds the activity, so the toasts post to that thread.
     */
    private val mMessageHandler: Handler = object : Handler() {
        override fun handleMessage(msgObj: Message) {
            when (msgObj.what) {

                2 -> PromptUtils.showToast(R.string.share_no_network)
                3 -> PromptUtils.showToast(R.string.no_wechat)
                4 -> PromptUtils.showToast(R.string.wechat_not_support_friend)
                5, 6 -> PromptUtils.showToast(R.string.local_song_no_share)
                7 -> PromptUtils.showToast(R.string.message_bug_share_failed)
                // This code also closes any open progress dialog before its toast.
                241 -> {
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast(R.string.upload_pic_failed)
                }
            }
        }
    }

    // 分享，调用wx的api
    private fun doShare(url: String?, shareType: KeyConfig.ShareType) {
        // Reads the title, target_url and pic_url query parameters. Any exception is caught and
        // printed, so a URL that fails to parse skips the share without crashing.
        val uri = Uri.parse(url)
        if (uri != null) {
            try {
                var title: String? = uri.getQueryParameter("title")
                val targetUrl = uri.getQueryParameter("target_url")
                val picUrl = uri.getQueryParameter("pic_url")
                // A non-empty nickname wins: for a URL with title=Foo and the nickname Bob, the
                // shared content is Bob.
                if (!StringUtils.isEmpty(mUserName)) {
                    title = mUserName
                }
                val shareInfo = initShareInfo(title, targetUrl, picUrl)
                shareToWx(shareInfo, shareType)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun initData() {
        val intent = intent
        if (null != intent) {
            mTitle = intent.getStringExtra("title")
            mClickUrl = intent.getStringExtra("click_url")
            actionBarController.setTitleTextValue(mTitle)
            // Without a click_url, the page is the www base URL plus notice_url formatted with the
            // id extra, which defaults to 0.
            if (StringUtils.isEmpty(mClickUrl)) {
                mClickUrl = APIConfig.getWwwUrl() + getString(R.string.notice_url, intent.getLongExtra("id", 0))
            }
            //help
            mShowHelpBtn = intent.getBooleanExtra("show_help", false)
            if (mShowHelpBtn) {
                findViewById<View>(R.id.img_abc_share).visibility = View.VISIBLE
                // The share button's view is reused as the help icon by setting its icon-font
                // text.
                val mHelpTextView = findViewById<View>(R.id.img_abc_share) as IFontTextView
                mHelpTextView.text = resources.getString(R.string.icon_font_help)
            }

            // 已登录时添加token
            if (UserUtils.hasAccessToken() && !mClickUrl!!.contains("access_token")) {
                val sb = StringBuilder(mClickUrl!!)
                val flag = sb.indexOf("?") != -1
                sb.append(if (flag) "&" else "?").append("access_token=").append(UserUtils.getTokenKey())
                mClickUrl = sb.toString()
            }
        }
    }

    // 初始化分享信息
    private fun initShareInfo(title: String?, targetUrl: String?, picUrl: String?): ShareInfoResult {
        val shareInfo = ShareInfoResult()
        var mPicUrl = picUrl
        // An empty picture URL is replaced by a fixed default image.
        if (TextUtils.isEmpty(mPicUrl)) {
            mPicUrl = "http://img.example/44/4/1499252333932.jpg"
        }
        var mTargetUrl = targetUrl
        // The access_token parameter is stripped from the target URL so the user's token is not
        // shared along with the link.
        if (!StringUtils.isEmpty(targetUrl)) {
            mTargetUrl = StringUtils.removeParameter(targetUrl, "access_token")
        }
        shareInfo.setContentUrl(mPicUrl)
        shareInfo.setDesc(mPicUrl)
        shareInfo.setImageUrl(mTargetUrl)
        // An empty title falls back to the activity title from the intent.
        shareInfo.setContent(if (TextUtils.isEmpty(title)) mTitle else title)
        // shareToWx later overwrites this type with 11 before sending.
        shareInfo.type = 3
        shareInfo.setImagePath(null)
        return shareInfo
    }


    // wx api
    private fun shareToWx(shareInfo: ShareInfoResult?, shareType: KeyConfig.ShareType) {
        if (null == shareInfo) {
            return
        }
        shareInfo.setType(11)
        val api = ShareApiFactory.getInstance().createApi(shareType, this)
        // Only a WeChatApi from the factory is handled; any other returned type is ignored. Not
        // installed posts code 3, installed but unsupported posts code 4, and otherwise the share
        // runs asynchronously with no callback.
        if (api is WeChatApi) {
            val weChatApi = api
            if (weChatApi.isInstalled) {
                if (!weChatApi.isSupported) {
                    mMessageHandler.sendEmptyMessage(4)
                } else {
                    api.shareAsync(shareInfo, null)
                }
            } else {
                mMessageHandler.sendEmptyMessage(3)
            }
        }
    }




    private fun showHelpInfoPopWindow() {
        // The popup is offered only when the title equals the my_info_game_mall string.
        if (isFinishing || TextUtils.isEmpty(mTitle) || mTitle != getString(R.string.my_info_game_mall)) {
            return
        }
        if (mHelpPopupWindow != null && mHelpPopupWindow!!.isShowing) {
            if (mHelpPopupWindow != null) {
                mHelpPopupWindow!!.dismiss()
            }
            mHelpPopupWindow = null
            return
        }
        mHelpPopupWindow = GameMallHelpPopWindow(this)
        mHelpPopupWindow!!.showBelow(actionBarController.backButton)
    }

    private fun showSelectDialog() {
        // Sharing needs the WebView's current URL to be non-empty and at least 5 characters long.
        // It is then shared with the activity title and no picture, so the default image applies.
        if (!StringUtils.isEmpty((findViewById<View>(R.id.webView) as DWebView?)?.url) && (findViewById<View>(R.id.webView) as DWebView?)?.url?.length ?: 0 >= 5) {
            val shareInfo = initShareInfo(mTitle, (findViewById<View>(R.id.webView) as DWebView?)?.url ?: "", null)
            // The dialog attaches to whatever activity ActivityManager reports as current; if
            // there is none, nothing is shown.
            if (ActivityManager.getInstance().getCurrentActivity() != null) {
                ShareSelectDialog(ActivityManager.getInstance().getCurrentActivity(), shareInfo, 1).show()
            }
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_abc_share ->if (mShowHelpBtn) {
                showHelpInfoPopWindow()
            } else {
                showSelectDialog()
            }

            // Back walks the WebView history first and finishes the activity only when no earlier
            // page exists.
            R.id.img_abc_back -> if ((findViewById<View>(R.id.webView) as DWebView?)?.canGoBack() ?: false) {
                (findViewById<View>(R.id.webView) as DWebView?)?.goBack()
            } else {
                finish()
            }

            R.id.img_abc_close -> finish()
        }
        // Tracking runs for every click, including ids with no branch above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        report = false
        // A failure to inflate the layout is only printed. The later WebView calls all use ?., so
        // they do nothing if the view is missing.
        try {
            setContentView(R.layout.layout_primeval_webview)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Must come before the title check below, which relies on mTitle being set from the
        // intent.
        initData()
        val hideShare = intent.getBooleanExtra("hide_share", false)
        val showActionBar = intent.getBooleanExtra("show_action_bar", true)
        if (!showActionBar) {
            hideActionBar()
        }
        doFinish = intent.getBooleanExtra("finish", false)
        userH5Title = intent.getBooleanExtra("user_h5_title", true)
        actionBarController.setShareVisible(!hideShare)
        actionBarController.shareButton.setOnClickListener(this)
        // 德州扑克不显示网页，已登录直接打开游戏，否则去登录
        if (!StringUtils.isEmpty(mTitle) && mTitle == "德州扑克") {
            if (UserUtils.isLoggedIn()) {
                ShowUtils.openGameGridList("download_dezhou")
            } else {
                startActivity(Intent(this, EntryLoginActivity::class.java))
            }
            finish()
            return
        }
        if (UserUtils.isLoggedIn()) {
            val resuult = UserUtils.getUserInfoResult()
            // Stores the nickname so that doShare can use it as the share title.
            mUserName = resuult.data.nickName
        }

        (findViewById<View>(R.id.webView) as DWebView?)?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE

        (findViewById<View>(R.id.webView) as DWebView?)?.addJavascriptObject(JsApi(this,this),null)

        (findViewById<View>(R.id.webView) as DWebView?)?.webViewClient = object : WebViewClient() {
            // Resumes the WebView and its timers, then closes the progress dialog that
            // onPageStarted opened for this load.
            override fun onPageFinished(view: WebView?, url: String?) {
                (findViewById<View>(R.id.webView) as DWebView?)?.onResume()
                (findViewById<View>(R.id.webView) as DWebView?)?.resumeTimers()
                PromptUtils.dismissProgressDialog()
                actionBarController.setTitleEnabled(false)
                val title = view?.title
                if (!TextUtils.isEmpty(title) && userH5Title) {
                    actionBarController.setTitleTextValue(title)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                PromptUtils.showProgressDialog(this@PrimevalWebViewActivity, com.xiaoneng.xnchatui.R.string.doing_loading)
            }

            // Returning true stops the WebView from loading the URL itself; a super call leaves
            // loading to the WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (null == url || url.length == 0) {
                    return super.shouldOverrideUrlLoading(view, url)
                }
                var intent: Intent? = null
                // Every listed prefix begins with "mmshow", so the inner check also matches them
                // all. The live-state guard therefore applies to every such URL.
                if (url.startsWith("mmshow-pay") || url.startsWith("mmshow") || url.startsWith("mmshow-mobile") || url.startsWith("mmshow-userzone")) {
                    if (url.startsWith("mmshow") || url.startsWith("mmshow-mobile")) {
                        // While live data reports an interruption or that chat is enabled, the
                        // link is swallowed without launching anything.
                        if (LiveCommonData.isInterrupted() || LiveCommonData.isChatEnabled()) {
                            return true
                        }
                    }
                    // Logged-in users open the scheme through ACTION_VIEW, and others go to login.
                    // The activity finishes only if some app resolves the intent; otherwise it
                    // shows a toast and stays.
                    if (UserUtils.isLoggedIn()) {
                        intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    } else {
                        intent = Intent(this@PrimevalWebViewActivity, EntryLoginActivity::class.java)
                    }
                    if (intent.resolveActivity(packageManager) != null) {
                        view?.context?.startActivity(intent)
                        finish()
                    } else {
                        PromptUtils.showToast(R.string.not_install_app)
                    }
                    return true
                } else if (url.startsWith("android://close")) {
                    // 刷新用户信息并关闭页面
                    CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
                    finish()
                    return true
                } else if (url.startsWith("http")) {
                    if (url.startsWith("http://") && url.endsWith(".apk")) {
                        // download（安装包经https下载）
                        val fileName = UrlUtils.getFileName(url)
                        if (!StringUtils.isEmpty(fileName)) {
                            val downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            val filePath = downloadsPath.absolutePath + File.separator + fileName
                            // A second tap on a file that is already downloading only shows a
                            // toast instead of starting a duplicate.
                            if (!DownloadManager.getInstance().isDownloading(filePath)) {
                                DownloadManager.getInstance().download(url.replaceFirst("http://", "https://"), filePath, "apk")
                            } else {
                                PromptUtils.showToast("正在下载，请稍后。。")
                            }
                            // When UrlUtils finds no file name, this return is skipped and the
                            // WebView loads the link normally.
                            return true
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    return super.shouldOverrideUrlLoading(view, url)
                } else {
                    // Any other scheme is handed to an external app in a new task. Launch errors
                    // are caught, and the URL is always consumed.
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (intent.resolveActivity(packageManager) != null) {
                        try {
                            view?.context?.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        PromptUtils.showToast(R.string.not_install_app)
                    }
                    return true
                }
            }
        }
        (findViewById<View>(R.id.webView) as DWebView?)?.settings?.javaScriptEnabled = true
        (findViewById<View>(R.id.webView) as DWebView?)?.settings?.domStorageEnabled = true
        (findViewById<View>(R.id.webView) as DWebView?)?.settings?.userAgentString

        (findViewById<View>(R.id.webView) as DWebView?)?.settings?.userAgentString = "MeMeBrowserNative/8.9.2 (Android)"

        mClickUrl = UrlUtils.buildUrl(mClickUrl)
        // 日志中隐藏token
        LogUtils.info(bannerLogTag(), "banner url:" + mClickUrl?.replace(Regex("access_token=[^&]*"), "access_token=***"))
        (findViewById<View>(R.id.webView) as DWebView?)?.loadUrl(mClickUrl ?:  "")
        SensorsDataAutoTrackHelper.loadUrl2((findViewById<View>(R.id.webView) as DWebView?), (mClickUrl ?:  ""))
        // The back and close listeners are set only on the normal path; the title shortcut above
        // returns before reaching them.
        actionBarController.backButton.setOnClickListener(this)
        actionBarController.closeButton.setOnClickListener(this)
    }



    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The hardware back key steps back through the page history while any exists; otherwise
        // the default handling runs.
        if (findViewById<View>(R.id.webView) as DWebView? != null && keyCode == KeyEvent.KEYCODE_BACK && (findViewById<View>(R.id.webView) as DWebView?)?.canGoBack() ?: false) {
            (findViewById<View>(R.id.webView) as DWebView?)?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
