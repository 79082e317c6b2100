// Stand-in for the Bonree APM agent (com.bonree.sdk.agent.engine.external), which no registry
// here serves: the hooks it puts in X5 (com.tencent.smtt) WebView clients. The callbacks only
// reported page timings and errors to Bonree's server, which isn't here, so they return; the
// client setter still installs the client on the WebView, as the call it replaced did.
package com.bonree.sdk.agent.engine.external;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebViewInstrumentation {
    private X5WebViewInstrumentation() {
    }

    /** In place of {@link WebView#setWebViewClient(WebViewClient)}. */
    public static void setsetWebViewClient(WebView webView, WebViewClient client) {
        if (webView != null) {
            webView.setWebViewClient(client);
        }
    }

    public static void webViewPageFinished(WebView view, String url) {
    }

    public static void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public static void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    public static void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
    }

    public static void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }
}
