/*
 * Shows a full-screen, bottom-gravity dialog that hosts a web view. The init block sets up the web
 * settings, the transparent undimmed window and the close button. Each show then loads a fixed
 * notice path under the configured web host.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.smtt.sdk.WebSettings
import com.zallevan.android.R

class ButtomWebDialog(context: Context?) : BaseDialog(context, R.layout.dialog_buttom_web_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM) {
    init {
        findViewById<DX5WebView>(R.id.dialog_webview).apply {
            settings.apply {
                // With no cache, every load fetches the page again, so the notice content is
                // current on each show.
                cacheMode = WebSettings.LOAD_NO_CACHE
                javaScriptEnabled = true
                domStorageEnabled = true
            }
        }
        // The window is force-unwrapped, so this throws if the dialog has no window.
        getWindow()!!.apply {
            setWindowAnimations(R.style.mobileGiftDialogWindowAnim)
            val lp = attributes
            lp.dimAmount = 0f
            setBackgroundDrawableResource(android.R.color.transparent)
            // Assigning the attributes back is what applies the zero dim amount to the window.
            attributes = lp
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
    }

    override fun show() {
        // The dialog is shown before the page load starts, and each call to show reloads the page.
        super.show()
        findViewById<DX5WebView>(R.id.dialog_webview).apply {
            val url = APIConfig.getWebHost() + "/mobile/notice/10157"
            loadUrl(url)
            // Reports the same URL load to the Sensors Data auto-tracking helper.
            SensorsDataAutoTrackHelper.loadUrl2(this, url)
        }
    }
}
