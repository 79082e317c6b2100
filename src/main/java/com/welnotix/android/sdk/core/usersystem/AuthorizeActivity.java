/*
 * Hosts the Authorize flow in a full-screen WebView and returns its result to the caller. onCreate
 * builds the view and an Authorize whose type comes from the launch Intent. It then exposes that
 * Authorize to page JavaScript as "UserSystem", so pages can call setUserInfo. onStart calls
 * startAuthPage, whose onStart callback loads the first page, and onStop cancels any request. When
 * Authorize reports, even with null, the activity sets RESULT_OK with the result under
 * Authorize.RESULT_KEY and finishes. A progress dialog shown in onResume is closed by the first
 * draw after a page finishes loading.
 */
package com.welnotix.android.sdk.core.usersystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 通过WebView完成认证，认证结果以Authorize.RESULT_KEY放入返回的Intent中
 */

public class AuthorizeActivity extends Activity {
    /**
     * Read as an int in onCreate; if absent it defaults to TYPE_UNSET, which makes the Authorize
     * constructor throw.
     */
    public static final String EXTRA_AUTHORIZE_TYPE = "Authorize_Key";

    private static final int REQUEST_CODE = 100;

    /** 认证流程所经页面的域名（QQ、新浪微博的授权登录页，用户系统及其回调页），只有它们在可调用UserSystem的WebView中加载 */
    private static final String[] AUTH_HOSTS = {"qq.com", "weibo.com", "weibo.cn", "sina.com.cn", "accounts.example", "members.example"};

    private Authorize authorizer;
    private LocalWebView webView;
    private ProgressDialog loadingDialog;
    /**
     * Set by the first onPageFinished and never reset, so later draws keep dismissing the dialog.
     */
    private boolean pageLoaded;

    /**
     * 继承自WebView，通过onDraw方法监听视图是否已绘制
     */
    private static class LocalWebView extends WebView {
        interface OnViewPresentListener {
            void onViewPresent();
        }

        private OnViewPresentListener listener;

        public LocalWebView(final Context context, final OnViewPresentListener listener) {
            super(context);

            if (listener == null)
                throw new IllegalArgumentException("listener must not be null");

            this.listener = listener;
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            // onDraw runs on every redraw, so the listener is called many times, not once.
            listener.onViewPresent();
        }
    }

    private Authorize.Callback authorizeCallback = new Authorize.Callback() {

        @Override
        public void onResult(final UserResult result) {
            // The cast selects the Parcelable overload of putExtra; a null result is stored as a
            // null extra.
            setResult(RESULT_OK, new Intent().putExtra(Authorize.RESULT_KEY, (Parcelable) result));
            finish();
        }

        @Override
        public void onStart(final String url) {
            webView.loadUrl(url);
            // The analytics helper is told of each load made here.
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    };

    private LocalWebView.OnViewPresentListener presentListener = new LocalWebView.OnViewPresentListener() {

        @Override
        public void onViewPresent() {
            // Draws before any page finishes leave the dialog visible.
            if (pageLoaded)
                loadingDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new LocalWebView(this, presentListener);
        setContentView(webView);

        authorizer = new Authorize(getIntent().getIntExtra(EXTRA_AUTHORIZE_TYPE, Authorize.TYPE_UNSET), authorizeCallback);

        webView.setInitialScale(100);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setUserAgentString(EnvironmentUtils.getSystemUserAgent());

        // Lets page JavaScript call UserSystem.setUserInfo(json) to finish the flow with a result
        // from the page.
        webView.addJavascriptInterface(authorizer, "UserSystem");

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize,
                    final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
                // Each quota overflow grants twice the estimated size, e.g. an estimate of 5 MB
                // gives a 10 MB quota.
                quotaUpdater.updateQuota(estimatedSize * 2);
            }

            @Override
            public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
                // Rewrites the current page URL, not the dialog message, and loads it; the
                // rewritten URL is also passed to the default handling.
                final String jumpUrl = url.replaceAll("which=ConfirmPage", "which=Login");

                view.loadUrl(jumpUrl);
                SensorsDataAutoTrackHelper.loadUrl2(view, jumpUrl);

                return super.onJsConfirm(view, jumpUrl, message, result);
            }

            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);

                pageLoaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // http or https links outside AUTH_HOSTS open in another app through ACTION_VIEW;
                // auth hosts and other schemes load in this WebView. Returning true means the
                // WebView does no loading of its own.
                if (url.startsWith("http") && !isAuthPage(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // With no app to handle the link it is logged and ignored, and the page
                        // stays where it is.
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
        });

        loadingDialog = new ProgressDialog(this);
    }

    /**
     * 网页链接是否属于认证流程的域名，其余网页交给浏览器打开
     */
    private static boolean isAuthPage(final String url) {
        // For a URL without a host, String.valueOf(null) gives "null", which matches no entry, so
        // it returns false.
        final String host = String.valueOf(Uri.parse(url).getHost()).toLowerCase();
        // Matches the exact host or a subdomain: "graph.qq.com" ends with ".qq.com" and matches,
        // while "fakeqq.com" does not.
        for (final String authHost : AUTH_HOSTS)
            if (host.equals(authHost) || host.endsWith("." + authHost))
                return true;
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadingDialog.setMessage("loading...");
        // The dialog is shown again on every resume, even when a page has already loaded.
        loadingDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the activity becomes visible; onStop's cancelRequest clears busy first,
        // so ensureIdle does not throw on return.
        authorizer.startAuthPage();
    }

    @Override
    protected void onStop() {
        super.onStop();

        authorizer.cancelRequest();
    }
}
