/*
 * Hosts a game-equipment web page in a WebView, loading a configured base URL with the token, user
 * id, category and a timestamp filled in. onCreate sets up the WebView: a JS bridge object, a page
 * client that shows a progress dialog while loading and sends each navigated URL back through
 * checkUrl, and a chrome client that routes the page's file inputs to a TakePhotoAttacher. The
 * page's file callback waits in one of two fields until onSuccess delivers the picked image URI
 * and clears it. Activity-result, permission-result and resume events are passed on to the
 * attacher, so onCreate must create it before any of them arrive.
 */
package com.welnotix.android.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View

import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.ReactJSObject
import com.welnotix.android.hybrid.dsbridge.api.JsApi
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.TakePhotoAttacher
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zallevan.android.R
import kotlinx.android.synthetic.main.activity_game_equip_game.*

/**
 * 游戏装备WebActivity
 */
class GameEquipWebActivity : BaseActivity(), TakePhotoAttacher.OnUriEventListener {

    // Intent extra key; its string value is appended to every loaded URL as the cat query
    // parameter.
    val CAT = "cat"
    private lateinit var mHandler: Handler
    // Used for debug logging and handed to TakePhotoAttacher.
    private val TAG = "UnionApplicationActivity"

    private lateinit var mTakePhotoAttacher: TakePhotoAttacher
    // Array-based callback from onShowFileChooser, held until onSuccess answers it.
    private var mFilePathCallback5: ValueCallback<Array<Uri>>? = null
    // Single-Uri callback stored by the openFileChooser overloads, held until onSuccess answers
    // it.
    private var mFilePathCallback4: ValueCallback<Uri>? = null


    /**
     * 请求图片权限后选择图片
     */
    private fun requestPicPermissions() {
        // Uses request code 1; the picker opens only from the granted callback.
        PermissionUtils.requestPermissions(this, PermissionUtils.STORAGE_PERMISSIONS,
            1, object : PermissionUtils.PermissionRequestSuccessCallBack {
                override fun onHasPermission() {
                    mTakePhotoAttacher.pickPhoto()
                }
            })
    }

    /**
     * 处理url
     */
    fun checkUrl(url: String, catValue: String): String {
        var transformUrl = url
        // The token goes in only when one exists and the URL's host matches the configured
        // game-equip host; otherwise the literal placeholder stays in the URL.
        if (transformUrl.contains("{access_token}") && !TextUtils.isEmpty(UserUtils.getTokenKey())
            && isGameEquipHost(transformUrl)) {
            var token = UserUtils.getTokenKey()
            transformUrl = transformUrl.replace("{access_token}", token!!)
        }
        // Unlike the token, the user id is filled in whatever the host.
        if (transformUrl.contains("{uid}")) {
            transformUrl = transformUrl.replace("{uid}", UserUtils.getUserId().toString())
        }
        return transformUrl + "&cat=${catValue}&t=${System.currentTimeMillis()}"
    }

    /**
     * url是否与游戏装备页面同一主机
     */
    private fun isGameEquipHost(url: String): Boolean {
        // If either URL parses without a host, the result is false; hosts are compared ignoring
        // case.
        val host = Uri.parse(url).host ?: return false
        val baseHost = Uri.parse(PropertiesUtils.getGameEquipUrl()).host ?: return false
        return host.equals(baseHost, ignoreCase = true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the attacher finish a pick it started, which then reaches onSuccess.
        mTakePhotoAttacher.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_equip_game)
        // Created here only so that onDestroy can clear its queue.
        mHandler = Handler()
        intent.apply {
            // May be null; every use below falls back to "".
            var catValue = getStringExtra(CAT)
            mWebView.setBackgroundResource(R.drawable.game_profile_bg)
            mWebView.setBackgroundColor(Color.TRANSPARENT)
            mWebView.addJavascriptObject(
                JsApi(
                    this@GameEquipWebActivity,
                    this@GameEquipWebActivity
                ), null
            )

            mWebView.settings.javaScriptEnabled = true
            mWebView.settings.domStorageEnabled = true
            //去掉滚动条
            mWebView.isHorizontalScrollBarEnabled = false
            mWebView.isVerticalScrollBarEnabled = false

            // Shown before the first load; onPageStarted shows it again for each page and
            // onPageFinished dismisses it.
            PromptUtils.showProgressDialog(this@GameEquipWebActivity, com.xiaoneng.xnchatui.R.string.doing_loading)
            mTakePhotoAttacher = TakePhotoAttacher(
                this@GameEquipWebActivity, this@GameEquipWebActivity,
                TAG
            )
            // The placeholder image stays visible until the first page finishes loading.
            ivThumb.visibility = View.VISIBLE
            mWebView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(webView: WebView?, url: String?) {
                    PromptUtils.dismissProgressDialog()
                    ivThumb.visibility = View.GONE
                }

                override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
                    super.onPageStarted(webView, url, bitmap)
                    PromptUtils.showProgressDialog(this@GameEquipWebActivity, com.xiaoneng.xnchatui.R.string.doing_loading)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    LogUtils.debug(TAG, "url = $url")
                    when {
                        url.startsWith("android://close") -> {
                            return true
                        }
                        else -> {
                            view.loadUrl(checkUrl(url, catValue?:""))
                        }
                    }
                    return true
                }
            }

            mWebView.webChromeClient = object : WebChromeClient() {
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    // Stores the callback before opening the picker so that onSuccess can answer
                    // it; returning true tells the WebView the app handles the chooser. This path
                    // opens the picker without going through requestPicPermissions.
                    mFilePathCallback5 = filePathCallback
                    mTakePhotoAttacher.pickPhoto()
                    return true
                }

                // Each openFileChooser variant stores a single-Uri callback and opens the picker
                // only after the storage permission request.
                fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
                    mFilePathCallback4 = uploadMsg
                    this@GameEquipWebActivity.requestPicPermissions()
                }

                override fun openFileChooser(
                    uploadMsg: ValueCallback<Uri>?,
                    acceptType: String?,
                    capture: String?
                ) {
                    mFilePathCallback4 = uploadMsg
                    this@GameEquipWebActivity.requestPicPermissions()
                }

                fun openFileChooser(uploadMsgs: ValueCallback<Uri>?) {
                    mFilePathCallback4 = uploadMsgs
                    this@GameEquipWebActivity.requestPicPermissions()
                }
            }

            // The final user agent is the system agent followed by the app string formatted with
            // the version name.
            val uniqueUA = EnvironmentUtils.getSystemUserAgent()
            val webUA =
                String.format(BaseApplication.getApplication().getString(R.string.webview_user_agent), EnvironmentUtils.Config.getVersionName())
            mWebView.settings.userAgentString = uniqueUA + webUA
            ReactJSObject(null).setJSObject(mWebView)

            val gameEquipUrl = PropertiesUtils.getGameEquipUrl()
            var loadUrl = checkUrl(gameEquipUrl, catValue ?: "")
            mWebView.loadUrl(loadUrl)
            mWebView.settings.setJavaScriptEnabled(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The attacher may be waiting on this result before it can pick.
        mTakePhotoAttacher.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        mTakePhotoAttacher.onResume()
    }

    // The callback is chosen by SDK level. From API 21 the array callback receives a one-element
    // array, or null when no URI came back; below that, the single-Uri callback receives the URI.
    // Each field is cleared after use, so a callback is answered at most once.
    override fun onSuccess(imageUri: Uri?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (imageUri == null) {
                mFilePathCallback5?.onReceiveValue(null)
            } else {
                mFilePathCallback5?.onReceiveValue(arrayOf(imageUri))
            }
            mFilePathCallback5 = null
        } else {
            mFilePathCallback4?.onReceiveValue(imageUri)
            mFilePathCallback4 = null
        }
    }
}
