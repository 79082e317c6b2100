package com.welnotix.android.activity.mobile.room

import android.view.View
import com.welnotix.android.widget.common.nineoldandroids.animation.Animator
import com.welnotix.android.widget.common.nineoldandroids.animation.AnimatorListenerAdapter
import com.tencent.smtt.sdk.WebView

class X5ViewHideListener(
    private val animated: Boolean,
    private val webView: WebView?
) : AnimatorListenerAdapter() {

    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        // Hides the web view when this callback runs. A null view is skipped.
        webView?.visibility = View.GONE
    }
}
