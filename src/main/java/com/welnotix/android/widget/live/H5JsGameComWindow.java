package com.welnotix.android.widget.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager;
import com.welnotix.android.activity.mobile.room.controller.RoomUnitManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.ReactJSObject;
import com.welnotix.android.hybrid.dsbridge.DX5WebView;
import com.welnotix.android.hybrid.dsbridge.api.JsApi;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xiaoneng.xnchatui.R;

public class H5JsGameComWindow extends PopupWindow {
	private Context  context;
	private String url;
	private long displayMode;
	private DX5WebView webView;
	/**
	 * Compared against the long displayMode; only this value turns on the vertical scroll bar.
	 */
	public static final int FULLSCREEN_MODE = 99;

	/**
	 * Exceptions here are swallowed silently, so a failure while destroying the web view also
	 * skips the notice and the command that follow.
	 */
	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			try {
				webView.removeAllViews();
				webView.destroy();
				DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE);
				
				if (UserUtils.isLoggedIn()) {					
					// The request carries the user's token key and is sent only when a user is
					// logged in.
					CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_GAME_STAGE_INFO, UserUtils.getTokenKey()));
				}
			} catch (Exception e) {
			}
		}
	};
	
	public H5JsGameComWindow(Context context, String url, long displayMode) {
		super(context);
		this.context = context;

		webView = new DX5WebView(context);

		webView.setLayoutParams(
			new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Requires an Activity context; any other Context throws ClassCastException at this cast.
		webView.addJavascriptObject(new JsApi((Activity) context, this), null);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		setContentView(webView);

		this.url = url;
		this.displayMode = displayMode;

		setFocusable(true);
		setOutsideTouchable(true);
		// Registering the listener here means every dismissal path tears down the web view.
		setOnDismissListener(dismissListener);
		setupWebView();
	}
	
	private void setupWebView() {

		if (url.startsWith("http")) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.setHorizontalScrollBarEnabled(false);
			if(displayMode == FULLSCREEN_MODE){
				webView.setVerticalScrollBarEnabled(true);
			} else {
				webView.setVerticalScrollBarEnabled(false);
			}

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {

					// A displayMode of -1 shows the progress dialog on page start and dismisses it
					// here on page finish.
					if(displayMode == -1){
						PromptUtils.dismissProgressDialog();
					}
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					if(displayMode == -1){
						PromptUtils.showProgressDialog(context, R.string.doing_loading);
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Same close signal as in the page: refresh the gift bag count, notify web
					// close and dismiss; any other URL loads in this view.
					if (url.startsWith("android://close")) {
						RoomBottomManager.getInstance().refreshBagGiftCount();
						RoomUnitManager.INSTANCE.notifyWebClose();
						H5JsGameComWindow.this.dismiss();
						return true;
					}
					view.loadUrl(url);
					return true;

				}
			});
			
			webView.getSettings().setUserAgentString(EnvironmentUtils.getSystemUserAgent()
					+ String.format(BaseApplication.getApplication().getString(com.zallevan.android.R.string.webview_user_agent),
					EnvironmentUtils.Config.getVersionName()));
			ReactJSObject reactJSObject = new ReactJSObject(null);
			reactJSObject.setJSObject(webView);
			// The URL is loaded exactly as passed, without UrlUtils.buildUrl.
			webView.loadUrl(url);
			SensorsDataAutoTrackHelper.loadUrl2(webView, url);
			webView.getSettings().setJavaScriptEnabled(true);
		}
	}

	public void dismissIfShowing() {
		if (isShowing())
			dismiss();
	}
	
	public void reloadPage() {
		if (webView != null) {
			webView.reload();
		}
	}
	public void makeTransparent() {
		webView.setBackgroundColor(Color.TRANSPARENT);
	}
}
