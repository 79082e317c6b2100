/*
 * Shows a web page in a full-width dialog at the bottom of the screen, with no dimming behind it.
 * The dialog closes when the user drags BottomDragLayout past its slop or taps the white X.
 * Callers create the dialog, may resize its window with setSize, and load content through loadUrl,
 * which also keeps the last address in url.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView

import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.BottomDragLayout
import com.welnotix.android.widget.RoundScrollWebView
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebViewClient
import com.zallevan.android.R

/**可拖动Web弹窗*/
class DragWebDialog(context: Context?) : BaseDialog(context, R.layout.dialog_drag_web, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM) {

    /**
     * Holds the last address passed to loadUrl and stays empty until that is called; nothing in
     * this class reads it back.
     */
    var url: String = ""

    init {
        window?.setWindowAnimations(R.style.AnimationDialog)
        // A dim amount of zero leaves the screen behind the sheet at full brightness.
        window?.setDimAmount(0f)

        findViewById<RoundScrollWebView>(R.id.webView).setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        findViewById<RoundScrollWebView>(R.id.webView).settings.apply {
            javaScriptEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            useWideViewPort = true // 设置此属性，可任意比例缩放。
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_DEFAULT //设置缓存模式
        }
        findViewById<RoundScrollWebView>(R.id.webView).webViewClient = object : WebViewClient() {}
        // Of the three callbacks, only the release callback acts; slide progress and state changes
        // are ignored.
        findViewById<BottomDragLayout>(R.id.layoutBottomDrag).slideListener = (object : BottomDragLayout.OnSlideListener{
            override fun onSlideChanged(left: Int, top: Int, dx: Int, dy: Int) {}

            override fun onSlideRelease(overSlop: Boolean) {
                // A release that does not pass the slop leaves the dialog open, and any snap-back
                // is left to BottomDragLayout.
                if (overSlop) dismiss()
            }

            override fun onSlideState(state: Int) {}
        })
        findViewById<ImageView>(R.id.ivWhiteX).setOnClickListener{
            dismiss()
        }
    }

    /**
     * The address is stored before loading, so url matches the latest request even if the page
     * fails to load.
     */
    fun loadUrl(url : String){
        this.url = url
        findViewById<RoundScrollWebView>(R.id.webView).apply { loadUrl(url) }
    }

    /**
     * Width and height are window layout values, either pixels or constants such as MATCH_PARENT.
     * Assigning attributes back to the window applies them. If there is no window, the call does
     * nothing.
     */
    fun setSize(width: Int, height: Int){
        val layoutParams = window?.attributes
        layoutParams?.width = width
        layoutParams?.height = height
        window?.attributes = layoutParams
    }
}
