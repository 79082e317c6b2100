package com.welnotix.android.activity.mobile.room

import android.view.View
import com.welnotix.android.widget.common.nineoldandroids.animation.Animator
import com.welnotix.android.widget.common.nineoldandroids.animation.AnimatorListenerAdapter
import com.tencent.smtt.sdk.WebView

class X5ViewHideListener(
    private val animated: Boolean,
    private val webView: WebView?
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Sets the web view's visibility when the animation ends, as animateWebView does: GONE
        // after a hide (animated false). A null view is skipped.
        webView?.visibility = if (animated) View.VISIBLE else View.GONE
    }
}
