/*
 * Shows a full-screen, bottom-aligned dialog whose web view loads a help notice page from the web
 * host on each show(). Init enables JavaScript and DOM storage, turns caching off, makes the
 * window transparent and undimmed with a window animation, and wires the close icon.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.tencent.smtt.sdk.WebSettings
import com.zallevan.android.R

class GameHelpDialog(context: Context?) : BaseDialog(context, R.layout.dialog_game_help, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM) {

    init {
        findViewById<DX5WebView>(R.id.mWebView).also {
            it.settings.also {
                // With caching off, each load fetches the page again.
                it.cacheMode = WebSettings.LOAD_NO_CACHE
                it.javaScriptEnabled = true
                it.domStorageEnabled = true
            }
        }

        window!!.also {
            it.setWindowAnimations(R.style.mobileGiftDialogWindowAnim)
            val params: WindowManager.LayoutParams = it.attributes
            params.dimAmount = 0.0f
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.attributes = params
        }

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }

    override fun show() {
        super.show()
        findViewById<DX5WebView>(R.id.mWebView).also {
            // Loaded in show() rather than init, so reopening the same instance reloads the page.
            val helpUrl = "${APIConfig.getWebHost()}/mobile/notice/796"
            it.loadUrl(helpUrl)
        }
    }
}
