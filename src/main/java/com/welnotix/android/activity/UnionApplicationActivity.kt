package com.welnotix.android.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.ReactJSObject
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.welnotix.android.hybrid.dsbridge.api.JsApi
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.TakePhotoAttacher
import com.welnotix.android.utils.TakePhotoAttacher.OnUriEventListener
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zallevan.android.R

class UnionApplicationActivity : BaseActivity(), OnUriEventListener {
    /**
     * Simple class name, used as the log tag and passed to TakePhotoAttacher.
     */
    private val TAG = UnionApplicationActivity::class.java.simpleName
    private lateinit var mTakePhotoAttacher: TakePhotoAttacher
    /**
     * Single-Uri callback stored by the openFileChooser overloads; onSuccess clears it after one
     * delivery.
     */
    private var mFilePathCallback4: ValueCallback<Uri>? = null
    /**
     * Array callback stored by onShowFileChooser; onSuccess clears it after one delivery, so each
     * request is answered at most once.
     */
    private var mFilePathCallback5: ValueCallback<Array<Uri>>? = null

    fun showDialog(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_union_application)

        (findViewById<View>(R.id.mWebView) as DX5WebView).addJavascriptObject(JsApi(this, this), null)

        (findViewById<View>(R.id.mWebView) as DX5WebView).settings.javaScriptEnabled = true

        (findViewById<View>(R.id.mWebView) as DX5WebView).settings.domStorageEnabled = true

        (findViewById<View>(R.id.mWebView) as DX5WebView).isHorizontalScrollBarEnabled = false

        (findViewById<View>(R.id.mWebView) as DX5WebView).isVerticalScrollBarEnabled = false

        // The progress dialog is shown before the first load, hidden in onPageFinished and shown
        // again in each onPageStarted.
        PromptUtils.showProgressDialog(this@UnionApplicationActivity, com.xiaoneng.xnchatui.R.string.doing_loading)

        // Built before any web client is attached, because the lateinit field is read by the
        // chooser callbacks and by the forwarded lifecycle methods.
        mTakePhotoAttacher = TakePhotoAttacher(this, this, TAG)

        (findViewById<View>(R.id.mWebView) as DX5WebView).setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                PromptUtils.dismissProgressDialog()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                PromptUtils.showProgressDialog(this@UnionApplicationActivity, com.xiaoneng.xnchatui.R.string.doing_loading)
            }

            // Returns true for every URL, so the WebView never follows a link on its own. The
            // url!! throws if the URL is null.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtils.debug(TAG, "url = $url")
                // A URL with this prefix closes the activity instead of loading anything.
                if (url!!.startsWith("android://close")) {
                    finish()
                    return true
                }

                // Reloading in the same view fires onPageStarted again, which shows the progress
                // dialog again.
                view!!.loadUrl(checkUrl(url))
                return true
            }
        })

        (findViewById<View>(R.id.mWebView) as DX5WebView).setWebChromeClient(object : WebChromeClient() {
            // Goes straight to choosePhoto without requestPicPermissions, unlike the single-Uri
            // overloads below.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                mFilePathCallback5 = filePathCallback
                mTakePhotoAttacher.choosePhoto()
                return true
            }

            // Each single-Uri overload stores its callback and asks for storage permission before
            // choosing a photo.
            fun openFileChooser(valueCallback: ValueCallback<Uri>?) {
                mFilePathCallback4 = valueCallback
                requestPicPermissions()
            }

            fun openFileChooser(valueCallback: ValueCallback<Uri>?, acceptType: String?) {
                mFilePathCallback4 = valueCallback
                requestPicPermissions()
            }

            override fun openFileChooser(valueCallback: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                mFilePathCallback4 = valueCallback
                requestPicPermissions()
            }
        })

        (findViewById<View>(R.id.mWebView) as DX5WebView).settings.userAgentString =
            EnvironmentUtils.getSystemUserAgent() +
                    String.format(BaseApplication.getApplication().getString(R.string.webview_user_agent), EnvironmentUtils.Config.getVersionName())

        ReactJSObject(null).setJSObject(findViewById<View>(R.id.mWebView) as DX5WebView)
        // Passes the initial URL through checkUrl, then loads it and reports the load to Sensors
        // analytics.
        checkUrl(PropertiesUtils.getUnionApplyUrl()).let{
            (findViewById<View>(R.id.mWebView) as DX5WebView).loadUrl(it)
            SensorsDataAutoTrackHelper.loadUrl2((findViewById<View>(R.id.mWebView) as DX5WebView), it)
        }
        (findViewById<View>(R.id.mWebView) as DX5WebView).settings.javaScriptEnabled = true
    }

    /**
     * Replaces every "{access_token}" with the current token, or with an empty string when there
     * is none. Example: "apply?t={access_token}" with token "abc" becomes "apply?t=abc". A URL
     * without the placeholder is returned unchanged.
     */
    fun checkUrl(url: String):String {
        return if (url.contains("{access_token}")) {
            url.replace("{access_token}", UserUtils.getTokenKey() ?: "")
        } else {
            url
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The attacher gets the result after the base class, so it can act on the storage
        // permission it needs.
        mTakePhotoAttacher.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the attacher take the picked or captured image from the returned intent.
        mTakePhotoAttacher.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        mTakePhotoAttacher.onResume()
    }

    /**
     * Picks the callback by API level: on LOLLIPOP and above only mFilePathCallback5 is answered,
     * otherwise only mFilePathCallback4. A null Uri is still passed on, so the page is told the
     * choice ended without a file.
     */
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

    /**
     * Uses request code 1; choosePhoto runs only from the callback that reports the permission is
     * held.
     */
    private fun requestPicPermissions() {
        PermissionUtils.requestPermissions(this, PermissionUtils.STORAGE_PERMISSIONS, 1, object : PermissionUtils.PermissionRequestSuccessCallBack {
            override fun onHasPermission() {
                mTakePhotoAttacher.choosePhoto()
            }
        })
    }
}
