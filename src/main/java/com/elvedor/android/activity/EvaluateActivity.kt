/*
 * Shows an evaluation web page inside a lazily built DX5WebView, which initViews() configures and
 * adds to R.id.mFMRoot before load() opens PPConstant.evaluateUrl. A JsApi object is registered
 * for page scripts, and a WebViewClient shows a progress dialog while each page loads.
 * PPLiveCommend.evaluateData is cleared both in finish() and on back press. The web view is
 * destroyed and detached on back press and again in onDestroy().
 */
package com.elvedor.android.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.helper.ReactJSObject
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.welnotix.android.hybrid.dsbridge.api.JsApi
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.elvedor.android.PPConstant
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.bean.PPLiveCommend
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zallevan.android.R

/**
 * 测评页面
 */
class EvaluateActivity : LocalActivity() {

    private val TAG = this::class.java.simpleName
    /**
     * Built on first access, which happens in initViews(), so the view uses this activity as its
     * context and fills its parent.
     */
    val mDXWeb by lazy {
        val mLayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        DX5WebView(this@EvaluateActivity).apply {
            layoutParams = mLayoutParams
        }
    }

    /**
     * Any exception from loading is printed and swallowed, so a failure only shows up in the log.
     */
    private fun load() {
        try {
            val url = PPConstant.evaluateUrl
            mDXWeb.loadUrl(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun finish() {
        super.finish()
        PPLiveCommend.evaluateData = null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_evaluate
    }

    override fun initViews() {
        mDXWeb.let {
            it.addJavascriptObject(JsApi(this@EvaluateActivity, this@EvaluateActivity), null)
            it.x5WebViewExtension?.setScrollBarFadingEnabled(false)
            val webSettings = it.settings
            webSettings.javaScriptEnabled = true
            webSettings.setSupportZoom(false)
            webSettings.builtInZoomControls = false
            webSettings.useWideViewPort = true
            webSettings.loadWithOverviewMode = true
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
            // The suffix is appended to the engine's own user agent, so the page sees the original
            // string followed by the app's suffix.
            webSettings.userAgentString = webSettings.userAgentString + EnvironmentUtils.getUserAgentSuffix()

            val javascriptObject = ReactJSObject(null)
            javascriptObject.setJSObject(it)
            it.webViewClient = object : WebViewClient(){
                override fun onPageStarted(
                    webView: WebView?,
                    url: String?,
                    favicon: Bitmap?,
                ) {
                    super.onPageStarted(webView, url, favicon)
                    // Paired with the dismiss in onPageFinished, so the dialog stays up from the
                    // start of a page load until that page finishes.
                    PromptUtils.showProgressDialog(
                        this@EvaluateActivity,
                        com.xiaoneng.xnchatui.R.string.doing_loading
                    )
                }
                override fun onPageFinished(webView: WebView?, url: String?) {
                    super.onPageFinished(webView, url)
                    PromptUtils.dismissProgressDialog()
                }
            }
            it.openCache()
            findViewById<FrameLayout>(R.id.mFMRoot).addView(it)
        }
        load()
    }

    /**
     * Detaches and destroys the web view and clears the shared evaluation data before the default
     * back handling runs.
     */
    override fun onBackPressed() {
        findViewById<FrameLayout>(R.id.mFMRoot).removeAllViews()
        mDXWeb?.destroy()
        PPLiveCommend.evaluateData = null
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // orientation() is called before the base onCreate runs, so whatever it sets is already in
        // place when the base class sets up the activity.
        orientation()
        super.onCreate(savedInstanceState)
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // While isRequestedOrientation() returns true, every orientation request from any caller
        // is ignored.
        if (isRequestedOrientation()) {
            return
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    override fun onDestroy() {
        super.onDestroy()
        mDXWeb?.destroy()
        findViewById<FrameLayout>(R.id.mFMRoot).removeAllViews()
    }
}
