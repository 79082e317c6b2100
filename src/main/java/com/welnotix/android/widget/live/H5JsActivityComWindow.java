/*
 * Hosts an H5 page in a popup window backed by a DX5WebView with a JsApi bridge object. The page
 * is loaded at construction and loaded again on each doShowAction or setUrl. Each of the four
 * overridden show methods registers the window for data-change issues once the popup is shown, and
 * both dismissal paths unregister it, so observers follow the visible lifetime. A room scroll
 * change or a native close request dismisses the window, and a hybrid refresh reloads the page.
 * Before closing, dismiss broadcasts two close notices and pushes a "bridge.webView.hide" message
 * into the page through the "nativeCallJs" handler.
 */
package com.welnotix.android.widget.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager;
import com.welnotix.android.activity.mobile.room.controller.RoomUnitManager;
import com.welnotix.android.cloudapi.data.BaseMessage;
import com.welnotix.android.cloudapi.result.DialogLevelConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.crash.CrashHelper;
import com.welnotix.android.helper.ReactJSObject;
import com.welnotix.android.hybrid.dsbridge.DX5WebView;
import com.welnotix.android.hybrid.dsbridge.OnReturnValue;
import com.welnotix.android.hybrid.dsbridge.api.JsApi;
import com.welnotix.android.hybrid.dsbridge.data.PublishData;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;
import com.welnotix.android.utils.DialogQueueManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xiaoneng.xnchatui.R;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Acts both as a data-change observer and as a controller that a dialog queue can ask to show,
 * dismiss or query for visibility.
 */
public class H5JsActivityComWindow extends PopupWindow implements OnDataChangeObserver, DialogQueueManager.DialogController{
	private static final String TAG = "H5JsActivityComWindow";
	
	/**
	 * Only read by isKeepOpen and cleared before a notification-driven dismissal; dismiss itself
	 * never checks it.
	 */
	boolean keepOpen = false;
	private Context  context;
	private String url;
	private DX5WebView webView;
	/**
	 * When true, the page client shows a progress dialog on each page start and dismisses it on
	 * each page finish.
	 */
	private boolean showLoadingPrompt = false;
	
	public H5JsActivityComWindow(Context context, String url) {
		super(context);
		this.context = context;

		webView = new DX5WebView(context);
		webView.setLayoutParams(
			new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// If no activity can be resolved, the constructor stops here: no bridge object, no content
		// view, url stays null and setupWebView never runs.
		Activity activity = ActivityManager.getActivity(context);
		if (activity == null) {
			return;
		}
		// JsApi gets both the activity and this window, so page scripts reach native code that
		// knows about this popup.
		webView.addJavascriptObject(new JsApi(activity, this), null);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.openCache();
		setContentView(webView);

		this.url = url;

		setFocusable(true);
		setOutsideTouchable(true);
		setupWebView();
	}
	
	private void registerDataObservers() {
		DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this);
		DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFLESH_HYBRID, this);
		DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NATIVE_CLOSE_WEBVIEW, this);
		DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, this);
	}

	/**
	 * Only URLs starting with "http" (which covers "https") get a client, a user agent and an
	 * initial load; any other string leaves the web view blank.
	 */
	private void setupWebView() {
		if (url.startsWith("http")) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {

					if(showLoadingPrompt){
						PromptUtils.dismissProgressDialog();
					}
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					if(showLoadingPrompt){
						PromptUtils.showProgressDialog(context, context.getResources().getString(R.string.doing_loading), true, true, true);
					}
				}


				@Override
				public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
					super.onReceivedHttpError(webView, request, response);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("android://close")) {
						RoomBottomManager.getInstance().refreshBagGiftCount();
						RoomUnitManager.INSTANCE.notifyWebClose();
						dismiss();
						return true;
					}
					view.loadUrl(url);
					return true;

				}
			});

			// User agent is the system one followed by an app suffix formatted with the version
			// name.
			webView.getSettings().setUserAgentString(EnvironmentUtils.getSystemUserAgent()
					+ String.format(BaseApplication.getApplication().getString(com.zallevan.android.R.string.webview_user_agent),
					EnvironmentUtils.Config.getVersionName()));
			ReactJSObject reactJSObject = new ReactJSObject(null);
			reactJSObject.setJSObject(webView);
			// The built URL is stored back in the field, so later loads from doShowAction use the
			// built form rather than the caller's string.
			url = UrlUtils.buildUrl(url);
			webView.loadUrl(url);
			SensorsDataAutoTrackHelper.loadUrl2(webView, url);
			webView.getSettings().setJavaScriptEnabled(true);
		}
	}

	@Override
	public boolean checkIsShowing() {
		return isShowing();
	}

	/**
	 * Bypasses the overridden dismiss, so no close notices are broadcast and the page gets no hide
	 * message; it only unregisters observers and closes the popup.
	 */
	public void dismissIfShowing() {
		if (isShowing()) {
			DataChangeNotification.getInstance().removeObserver(this);
			super.dismiss();
		}
	}

	/**
	 * Does nothing when the activity is invalid or the window is hidden. The hide message is sent
	 * while the page is still attached, before super.dismiss. Any exception is printed and skips
	 * super.dismiss, leaving the popup open.
	 */
	@Override
	public void dismiss() {
		if (!CheckUtils.isActivityValid(context)) {
			return;
		}
		if (isShowing()) {
			try {
				DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE);
				DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_H5_POP_WINDOW);
				DataChangeNotification.getInstance().removeObserver(this);
				// The page receives an outer "lib.message.publish" action wrapping the inner hide
				// action, serialized by dispatchToJs.
				PublishData publishData = new PublishData<>();
				publishData.setAction("lib.message.publish");
				BaseMessage baseMessage = new BaseMessage();
				baseMessage.setAction("bridge.webView.hide");
				publishData.setData(baseMessage);
				dispatchToJs(publishData);
				super.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void doDismissAction() {
		dismiss();
	}

	/**
	 * Reloads url every time the queue shows this window, then picks the show call by exact match
	 * on the signature string; any other string loads the page but shows nothing.
	 */
	@Override
	public void doShowAction(@NotNull DialogLevelConfig dialogLevelConfig) {
		if (null != webView) {
			webView.loadUrl(url);
			SensorsDataAutoTrackHelper.loadUrl2(webView, url);
		}
		if (dialogLevelConfig.getInvokeShowMethod().equals("showAtLocation(View parent, int gravity, int x, int y)")){
			showAtLocation(dialogLevelConfig.getView(),dialogLevelConfig.getGravity(),dialogLevelConfig.getX(),dialogLevelConfig.getY());
		}else if (dialogLevelConfig.getInvokeShowMethod().equals("showAsDropDown(View anchor, int xoff, int yoff, int gravity)")){
			// Note the argument order differs from showAtLocation: x and y come before gravity
			// here.
			showAsDropDown(dialogLevelConfig.getView(),dialogLevelConfig.getX(),dialogLevelConfig.getY(),dialogLevelConfig.getGravity());
		}
	}

	public DX5WebView getWebView() {
		return webView;
	}

	public boolean isKeepOpen() {
		return keepOpen;
	}

	/**
	 * Sends {"action":"native:checkUserMobile","data":{"status":status}} as one string to the
	 * page's "notify" handler; the reply is ignored and JSON errors are only printed.
	 */
	public void sendCheckUserMobile(boolean status) {
		JSONObject json = new JSONObject();
		try {
			json.put("action", "native:checkUserMobile");
			JSONObject data = new JSONObject();
			data.put("status", status);
			json.put("data", data);
			webView.callHandler("notify", new Object[] { json.toString() }, new OnReturnValue<String>() {

				@Override
				public void onValue(String retValue) {
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same message shape as sendCheckUserMobile, with action "native:userChargeAct".
	 */
	public void sendUserChargeAct(boolean status) {
		JSONObject json = new JSONObject();
		try {
			json.put("action", "native:userChargeAct");
			JSONObject data = new JSONObject();
			data.put("status", status);
			json.put("data", data);
			webView.callHandler("notify", new Object[] { json.toString() }, new OnReturnValue<String>() {

				@Override
				public void onValue(String retValue) {
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serializes publishData with JSONUtils and passes it as the single argument of
	 * "nativeCallJs"; the reply is ignored and failures are only printed.
	 */
	public void dispatchToJs(PublishData publishData) {
		try {
			webView.callHandler("nativeCallJs", new Object[] { JSONUtils.toJson(publishData) },
                    new OnReturnValue<String>() {
				@Override
				public void onValue(String retValue) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reload failures are reported through CrashHelper rather than thrown.
	 */
	public void reload() {
		if (webView != null) {
			try {
				webView.reload();
			} catch (Exception e) {
				CrashHelper.reportException(e);
			}
		}
	}

	/**
	 * Removes child views before destroying the web view; dismiss does not call this, so teardown
	 * is left to the caller.
	 */
	public void destroyWebView() {
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
	}

	/**
	 * Unlike setupWebView, the URL is loaded as given, with no "http" check and no
	 * UrlUtils.buildUrl.
	 */
	public void setUrl(String url) {
		this.url = url;
		if (webView != null) {
			webView.loadUrl(url);
			SensorsDataAutoTrackHelper.loadUrl2(webView, url);
		}
	}

	/**
	 * Scroll-change and native-close dismiss only while showing with a valid activity, clearing
	 * keepOpen first; hybrid refresh reloads; any other key is ignored.
	 */
	@Override
	public void onDataChanged(IssueKey issueKey, Object value){
		if (issueKey.equals(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM)
				|| issueKey.equals(IssueKey.ISSUE_NATIVE_CLOSE_WEBVIEW)) { // 更换直播间/直接关闭 H5
			if (isShowing() && CheckUtils.isActivityValid(context)) {
				setKeepOpen(false);
				dismiss();
			}
		} else if(issueKey.equals(IssueKey.ISSUE_REFLESH_HYBRID)) {
			reload();
		}
	}
	
	/**
	 * Overrides the LOAD_NO_CACHE mode set at construction with any WebSettings cache mode.
	 */
	public void setCacheMode2(int model) {
		if (webView != null)
			webView.getSettings().setCacheMode(model);
	}
	public void setKeepOpen(boolean keepOpen) {
		this.keepOpen = keepOpen;
	}

	public void setShowLoadingPrompt(boolean showLoadingPrompt) {
		this.showLoadingPrompt = showLoadingPrompt;
	}

	/**
	 * Lets the transparent popup background show through the page, then invalidates to force a
	 * redraw.
	 */
	public void makeTransparent() {
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.invalidate();
	}

	/**
	 * Each show override logs, refuses when the activity is invalid and registers observers only
	 * after the popup is shown, so a refused show leaves no observer registered.
	 */
	@Override
	public void showAsDropDown(View anchor) {
		LogUtils.info(TAG, getClass().getSimpleName() + "showAsDropDown");
		if (!CheckUtils.isActivityValid(context)) {
			return;
		}
		super.showAsDropDown(anchor);
		registerDataObservers();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		LogUtils.info(TAG, getClass().getSimpleName() + "showAtLocation");
		if (!CheckUtils.isActivityValid(context)) {
			return;
		}
		super.showAtLocation(parent, gravity, x, y);
		registerDataObservers();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		LogUtils.info(TAG, getClass().getSimpleName() + "showAsDropDown");
		if (!CheckUtils.isActivityValid(context)) {
			return;
		}
		super.showAsDropDown(anchor, xoff, yoff);
		registerDataObservers();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		LogUtils.info(TAG, getClass().getSimpleName() + "showAsDropDown");
		if (!CheckUtils.isActivityValid(context)) {
			return;
		}
		super.showAsDropDown(anchor, xoff, yoff, gravity);
		registerDataObservers();
	}

	public void onCleanup() {

	}
	
}
