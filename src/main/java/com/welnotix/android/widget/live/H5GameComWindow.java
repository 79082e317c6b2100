/*
 * Popup window that hosts a game page in a DX5WebView filling the window and exposes JsApi to the
 * page. It intercepts custom URL schemes to close the window, drop notices, or open payment and
 * banner pages. The mode given at construction sets how the window may close: mode 8 and
 * MODE_SPECIAL ignore outside touches, and mode 8 also routes confirmDismiss through a
 * confirmation dialog. While open, the window reloads on ISSUE_NOTIFY_H5_GAME_RELOAD_URL; dismiss
 * removes that observer, and the dismiss listener destroys the WebView, posts
 * ISSUE_CLOSE_CLEAN_SCREEN_MODE and, for a logged-in user, requests game stage info.
 */
package com.welnotix.android.widget.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.EntryLoginActivity;
import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager;
import com.welnotix.android.activity.mobile.room.controller.RoomUnitManager;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.helper.ReactJSObject;
import com.welnotix.android.hybrid.dsbridge.DX5WebView;
import com.welnotix.android.hybrid.dsbridge.api.JsApi;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.dialog.GameListDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zallevan.android.R;

/**
 * 游戏H5页面包装
 *
 */
public class H5GameComWindow extends PopupWindow implements OnDataChangeObserver {
    /**
     * Mode that keeps the window open on outside touches and turns on the vertical scrollbar.
     */
    public static final int MODE_SPECIAL = 99;
    /**
     * URLs starting with this prefix go to the system as a view intent, or to the login screen
     * when the user is signed out.
     */
    private static final String PAY_SCHEME_PREFIX = "mmshow-pay";
    /**
     * Set only for mode 8; confirmDismiss then shows a dialog instead of closing at once.
     */
    public boolean logoutEnabled = false; // 关闭前是否需要二次确认
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Runs after every dismissal. If destroying the WebView throws, the exception is
            // swallowed and the remaining notifications in this block are skipped.
            try {
                webView.removeAllViews();
                webView.destroy();
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE);
                if (UserUtils.isLoggedIn()) {
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_GAME_STAGE_INFO,
                            UserUtils.getTokenKey()));
                }
            } catch (Exception e) {
            }
        }
    };
    private Context context;
    private DX5WebView webView;
    private String url;
    private long mode;
    private String gameName; // 游戏名称
    private StandardDialog logoutDialog;

    public H5GameComWindow(Context context, String url, long mode, String name) {
        super(context);
        this.context = context;
        this.webView = new DX5WebView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The cast requires an Activity context; any other Context type throws ClassCastException
        // here.
        webView.addJavascriptObject(new JsApi((Activity) context, this), null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        setContentView(webView);
        this.url = url;
        this.mode = mode;
        this.gameName = name;

        // 需要二次确认关闭，不可点击外部关闭
        if (mode == 8) {
            logoutEnabled = true;
            setFocusable(false);
            setOutsideTouchable(false);
            setTouchable(true);
        } else if (mode == MODE_SPECIAL) { // 不可点击外部关闭
            setFocusable(false);
            setOutsideTouchable(false);
            setTouchable(true);
        } else {
            // Being focusable and outside-touchable lets a touch outside close the window.
            setFocusable(true);
            setOutsideTouchable(true);
        }
        // The reload observer added next stays registered until dismiss or confirmDismiss removes
        // it.
        setOnDismissListener(dismissListener);
        setupWebView();
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_H5_GAME_RELOAD_URL, this);
    }

    private void setupWebView() {
        // Only URLs starting with http are set up and loaded; any other url leaves the WebView
        // empty.
        if (url.startsWith("http")) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setHorizontalScrollBarEnabled(false);
            if (mode == MODE_SPECIAL) {
                webView.setVerticalScrollBarEnabled(true);
            } else {
                webView.setVerticalScrollBarEnabled(false);
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Custom schemes are checked in order. Each handled one returns true, so the
                    // WebView never navigates to these URLs itself.
                    if (url.startsWith("android://close")) {//关闭游戏悬浮窗
                        // 刷新背包礼物数量
                        RoomBottomManager.getInstance().refreshBagGiftCount();
                        RoomUnitManager.INSTANCE.notifyWebClose();
                        dismiss();
                        return true;
                    } else if (url.startsWith("mmnotice-next")) {
                        // Everything after the first '=' is the notice id, so mmnotice-next?id=42
                        // removes 42; with no '=' nothing is removed, and the window stays open.
                        int index = url.indexOf("=");
                        if (index != -1) {
                            LiveCommonData.removeNoticeId(url.substring(index + 1));
                        }
                        return true;
                    } else if (url.startsWith("mmnotice-close")) {
                        int index = url.indexOf("=");
                        if (index != -1) {
                            LiveCommonData.removeNoticeId(url.substring(index + 1));
                        }
                        // Unlike mmnotice-next, this branch also closes the window and posts
                        // IM_NOTIFY_SYS_OPERATION.
                        dismiss();
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_NOTIFY_SYS_OPERATION);
                        return true;
                    } else if (StringUtils.isEmpty(url)) {
                        view.loadUrl(url);
                        return false;
                    } else if (url.startsWith(PAY_SCHEME_PREFIX)) {
                        // 支付协议特殊处理
                        Intent intent;
                        // A logged-in user gets the pay URL as a view intent; otherwise the login
                        // screen opens. The window closes in both cases.
                        if (UserUtils.isLoggedIn()) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        } else {
                            intent = new Intent(context, EntryLoginActivity.class);
                        }
                        context.startActivity(intent);
                        dismiss();
                        return true;
                    } else if (url.startsWith("mmshow-banner")) {
                        Intent intent;
                        if (UserUtils.isLoggedIn()) {
                            intent = new Intent(context, BannerActivity.class);
                        } else {
                            intent = new Intent(context, EntryLoginActivity.class);
                        }
                        Uri uri = Uri.parse(url);
                        String clickUrl;
                        String title;
                        if (uri != null) {
                            String domain;
                            try {
                                if ("".equals(uri.getAuthority())) {
                                    clickUrl = APIConfig.getMobileHost() + uri.getQueryParameter("url");
                                    title = "";
                                } else {
                                    domain = uri.getSchemeSpecificPart();
                                    if (domain.startsWith("//")) {
                                        domain = domain.replace("//", "/");
                                    } else {
                                        domain = "/" + domain;
                                    }
                                    clickUrl = APIConfig.getMobileHost() + domain;
                                    title = uri.getQueryParameter("title");
                                }
                                intent.putExtra("click_url", clickUrl);
                                // A missing or empty title falls back to a fixed default.
                                if (title != null && !title.equals("")) {
                                    intent.putExtra("title", title);
                                } else {
                                    intent.putExtra("title", "星河直播");
                                }
                                context.startActivity(intent);
                                dismiss();
                            } catch (Exception e) {
                                // On failure the error is printed and the window stays open, but
                                // the URL is still reported as handled.
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }

                    // Any other URL loads inside this same WebView instead of using the default
                    // handling.
                    view.loadUrl(url);
                    return true;
                }
            });
            // The user agent is the system agent followed by the app string formatted with the
            // version name.
            webView.getSettings().setUserAgentString(EnvironmentUtils.getSystemUserAgent()
                    + String.format(BaseApplication.getApplication().getString(R.string.webview_user_agent), EnvironmentUtils.Config.getVersionName()));
            new ReactJSObject(null).setJSObject(webView);
            String completedUrl = url;
            webView.loadUrl(completedUrl);
            // loadUrl2 reports the same page load to Sensors analytics.
            SensorsDataAutoTrackHelper.loadUrl2(webView, completedUrl);
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }

    /**
     * Acts only while the window is showing. In mode 8 the window closes only from the dialog's
     * positive button. The reload observer is removed here in both branches, before the user
     * answers.
     */
    public void confirmDismiss() {
        if (isShowing()) {
            // 需要二次确认时弹窗提醒用户
            if (logoutEnabled) {
                // A new confirmation dialog is built on every call.
                logoutDialog = new StandardDialog(context);
                String text = String.format(context.getString(R.string.logout_game), gameName);
                logoutDialog.setContentText(text);
                logoutDialog.setPositiveButtonClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                        dismiss(); // 真正关闭游戏H5网页
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                logoutDialog.show();
            } else {
                dismiss();
            }
            DataChangeNotification.getInstance().removeObserver(this);
        }
    }

    @Override
    public void dismiss() {
        // Every close path runs here, clearing the global GameListDialog.isGameing flag and
        // removing the reload observer.
        super.dismiss();
        GameListDialog.isGameing = false;
        DataChangeNotification.getInstance().removeObserver(this);
    }

    public void reloadPage() {
        // The null check covers a missing WebView; a WebView already destroyed by the dismiss
        // listener is not detected here.
        if (webView != null) {
            webView.reload();
        }
    }

    public void setTransparentBackground() {
        // Makes the page area transparent so the popup's transparent background shows through.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Only the reload key triggers a reload; the constructor registers this window for no
        // other key.
        if (IssueKey.ISSUE_NOTIFY_H5_GAME_RELOAD_URL.equals(key)) {
            reloadPage();
        }
    }
}
