/*
 * Hosts a web view in a full-size FrameLayout shown as a popup, and links the popup's visibility
 * to the page's script. Every overridden show method checks that the activity is still valid,
 * shows the window and then subscribes to ISSUE_NATIVE_CLOSE_WEBVIEW. dismiss() unsubscribes,
 * posts a "bridge.webView.hide" message to the page through sendToJs, and only then closes the
 * window. setWebView must run before any method that talks to the page. DialogQueueManager can
 * drive the window through doShowAction and doDismissAction, and the notify methods push status
 * flags to the page's "notify" handler.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.welnotix.android.cloudapi.data.BaseMessage;
import com.welnotix.android.cloudapi.result.DialogLevelConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.crash.CrashHelper;
import com.welnotix.android.hybrid.dsbridge.DX5WebView;
import com.welnotix.android.hybrid.dsbridge.OnReturnValue;
import com.welnotix.android.hybrid.dsbridge.data.PublishData;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.DialogQueueManager;
import com.xiaoneng.xnchatui.R;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class TaskJsActivityComWindow extends PopupWindow implements OnDataChangeObserver, DialogQueueManager.DialogController {
    private static final String TAG = "TaskJsActivityComWindow";
    private DX5WebView webView;
    private FrameLayout container;
    private Context context;

    /**
     * Written by setForceHide and read back by getForceHide; no method in this class consults it.
     */
    boolean forceHide = false;

    public TaskJsActivityComWindow(Context context) {
        super(context);
        this.context = context;
        container = new FrameLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // With no activity for the context the constructor stops here: the container exists but is
        // never set as content, and no animation, focus or outside-touch behaviour is applied.
        if (ActivityManager.getActivity(context) == null) {
            return;
        }

        this.setAnimationStyle(R.style.AnimationDialog);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(container);
    }

    /**
     * Runs after each successful show, so that an ISSUE_NATIVE_CLOSE_WEBVIEW notification reaches
     * onDataChanged; dismiss() removes the subscription again.
     */
    private void registerCloseObserver() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NATIVE_CLOSE_WEBVIEW, this);
    }

    /**
     * Adds the view to the container and makes it the target of every bridge, reload and settings
     * call below.
     */
    public void setWebView(DX5WebView webView) {
        this.webView = webView;
        container.addView(webView);
    }

    /**
     * Closes through the base class directly, so unlike dismiss() it neither removes the close
     * observer nor sends the hide message to the page.
     */
    public void hide() {
        if (this.isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public boolean checkIsShowing() {
        return this.isShowing();
    }

    public boolean getForceHide() {
        return this.forceHide;
    }

    @Override
    public void dismiss() {
        // When the activity is no longer valid, the window is left as it is and nothing is sent to
        // the page.
        if (!CheckUtils.isActivityValid(context)) {
            return;
        }

        if (this.isShowing()) {
            try {
                // Pairs with registerCloseObserver in the show methods, so a closed window gets no
                // further close notifications.
                DataChangeNotification.getInstance().removeObserver(this);

                // The publish envelope carries the hide action as its data and is sent before
                // super.dismiss(), while the window is still showing.
                PublishData data = new PublishData<>();
                data.setAction("lib.message.publish");

                BaseMessage message = new BaseMessage();
                message.setAction("bridge.webView.hide");

                data.setData(message);

                this.sendToJs(data);

                super.dismiss();
            } catch (Exception e) {
                LogUtils.logException("exceptionStackTrace", e, true);
            }
        }
    }

    @Override
    public void doDismissAction() {
        this.dismiss();
    }

    @Override
    public void doShowAction(@NotNull DialogLevelConfig result) {
        // The show call is chosen by exact string match on the signature text in the config, and
        // any other string shows nothing. Both branches go through this class's overrides, so the
        // activity check and observer registration still apply.
        if (result.getInvokeShowMethod().equals("showAtLocation(View parent, int gravity, int x, int y)")) {
            this.showAtLocation(result.getView(), result.getGravity(), result.getX(), result.getY());
        } else if (result.getInvokeShowMethod().equals("showAsDropDown(View anchor, int xoff, int yoff, int gravity)")) {
            this.showAsDropDown(result.getView(), result.getX(), result.getY(), result.getGravity());
        }
    }


    public void notifyCheckUserMobile(boolean status) {
        // For status true this sends {"action":"native:checkUserMobile","data":{"status":true}} as
        // one string to the page's notify handler and ignores the reply. A null webView throws
        // inside the try and is only logged.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "native:checkUserMobile");

            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("status", status);

            jsonObject.put("data", dataJsonObject);

            webView.callHandler("notify", new Object[]{jsonObject.toString()}, new OnReturnValue<String>() {
                @Override
                public void onValue(String retValue) {


                }
            });
        } catch (Exception e) {
            LogUtils.logException("exceptionStackTrace", e, true);
        }
    }


    public void notifyUserChargeAct(boolean status) {
        // Builds the same envelope as notifyCheckUserMobile, but with the action
        // native:userChargeAct.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "native:userChargeAct");

            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("status", status);

            jsonObject.put("data", dataJsonObject);

            webView.callHandler("notify", new Object[]{jsonObject.toString()}, new OnReturnValue<String>() {
                @Override
                public void onValue(String retValue) {

                }
            });
        } catch (Exception e) {
            LogUtils.logException("exceptionStackTrace", e, true);
        }
    }

    public void sendToJs(PublishData publishData) {
        try {
            // Serialises the whole PublishData with JSONUtils and hands it to the page's
            // nativeCallJs handler. Failures, including a missing webView, are logged, not thrown.
            webView.callHandler("nativeCallJs", new Object[]{JSONUtils.toJson(publishData)}, new OnReturnValue<String>() {
                @Override
                public void onValue(String retValue) {

                }
            });

        } catch (Exception e) {
            LogUtils.logException("exceptionStackTrace", e, true);
        }
    }

    public void reloadWebView() {
        if (webView != null) {
            try {
                // Reload errors go to the crash helper, whereas the bridge methods only log
                // theirs.
                webView.reload();
            } catch (Exception e) {
                CrashHelper.reportException(e);
            }
        }
    }

    public void destroyWebView() {
        // Afterwards webView is null: reloadWebView and setCacheMode3 do nothing, and the bridge
        // methods only log errors. The destroyed view is not removed from the container.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public void setCacheMode3(int cacheMode) {
        if (webView != null) {
            // Passes the value unchanged to the web view's settings.
            webView.getSettings().setCacheMode(cacheMode);
        }
    }

    public void setForceHide(boolean forceHide) {
        this.forceHide = forceHide;
    }

    public void clearBackground() {
        // Needs setWebView first, because there is no null check here.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.invalidate();
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Only the close key is acted on, and only while shown with a valid activity; dismiss()
        // then unregisters this observer.
        if (key.equals(IssueKey.ISSUE_NATIVE_CLOSE_WEBVIEW)) {
            if (this.isShowing()) {
                if (CheckUtils.isActivityValid(context)) {
                    this.dismiss();
                }
            }
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The log text joins class and method name with no separator, for example
        // "TaskJsActivityComWindowshowAsDropDown".
        LogUtils.info(TAG, this.getClass().getSimpleName() + "showAsDropDown");

        if (!CheckUtils.isActivityValid(context)) {
            return;
        }

        super.showAsDropDown(anchor);

        // Reached only when the activity was valid and the window was shown, so the observer is
        // never registered for a window that was never shown.
        this.registerCloseObserver();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        LogUtils.info(TAG, this.getClass().getSimpleName() + "showAtLocation");

        if (!CheckUtils.isActivityValid(context)) {
            return;
        }

        super.showAtLocation(parent, gravity, x, y);

        this.registerCloseObserver();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        LogUtils.info(TAG, this.getClass().getSimpleName() + "showAsDropDown");

        if (!CheckUtils.isActivityValid(context)) {
            return;
        }

        super.showAsDropDown(anchor, xoff, yoff);

        this.registerCloseObserver();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        LogUtils.info(TAG, this.getClass().getSimpleName() + "showAsDropDown");

        if (!CheckUtils.isActivityValid(context)) {
            return;
        }

        super.showAsDropDown(anchor, xoff, yoff, gravity);

        this.registerCloseObserver();
    }
}
