/*
 * Exposes native features to JavaScript running in a WebView hosted by an Activity or a
 * PopupWindow, through methods marked with @JavascriptInterface. Most methods read a JSON payload
 * and then either return a JSON string right away or post work to a Handler. That work either
 * touches the UI, broadcasts through DataChangeNotification, or starts an Activity. The generic
 * entry points getJsCallNative and getJsCallNativeAsync send a parsed CallData through realCall,
 * getCallData and executeCall to a BaseAction registered in ActionManager. The host object passed
 * in as parent is shared by all methods: the close methods close it, and actions receive its hash
 * code.
 */
package com.welnotix.android.hybrid.dsbridge.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.welnotix.android.Application;
import com.welnotix.android.IMainAidlInterface;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.JinLiActivity;
import com.welnotix.android.activity.mobile.show.WithDrawActivity;
import com.welnotix.android.aidl.RemoteBinderPool;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.result.PayMoneyBean;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.ShareToMiniBean;
import com.welnotix.android.cloudapi.result.UserArchiveResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.KeyConfig;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.hybrid.dsbridge.CompletionHandler;
import com.welnotix.android.hybrid.dsbridge.JsApiHelper;
import com.welnotix.android.hybrid.dsbridge.action.ActionManager;
import com.welnotix.android.hybrid.dsbridge.action.BaseAction;
import com.welnotix.android.hybrid.dsbridge.action.BaseAsyncAction;
import com.welnotix.android.hybrid.dsbridge.action.system.CloseAction;
import com.welnotix.android.hybrid.dsbridge.action.system.ToPageAction;
import com.welnotix.android.hybrid.dsbridge.data.CallData;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.BitmapUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.dialog.UserInfoDialogNew;
import com.welnotix.android.widget.live.H5JsActivityComWindow;
import com.taobao.sophix.SophixManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zallevan.android.R;
import com.zallevan.android.wxapi.ShareApiFactory;
import com.zallevan.android.wxapi.ShareInfoResult;
import com.zallevan.android.wxapi.api.BaseApi;
import com.zallevan.android.wxapi.api.WeChatApi;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApi {

    /**
     * Maps action names to BaseAction handlers; executeCall looks up each generic bridge call
     * here.
     */
    ActionManager actionManager;
    /**
     * Activity used to start screens, load resources and create share APIs and dialogs.
     */
    private Activity mContext;
    /**
     * The object hosting the WebView. The close methods check at run time whether it is an
     * Activity or a PopupWindow, and executeCall passes its hashCode to each action, so it must
     * not be null when a generic call reaches a registered action.
     */
    private Object mParent;
    private static final String TAG = "JsApi";

    /**
     * Fixed at construction: true unless the Activity runs in the tools process. payMoney uses it
     * to choose between a local notification and an AIDL round trip to the main process.
     */
    private boolean isMainPross = true;
    private static String[] apiName = new String[]{
            "getUserInfo", "getSystemInfo", "navigateTo", "navigateBack", "canIUse", "openWebView", "closeWebView", "notify", "getRoomInfo", "showToast", "closePopupWindow", "openPopupWindow",
            "weekStar", "shareMiniProgram", "setWebView", "openRedPacketWithdraw","openJinLi","shareWX","getStayRoomTime","triggerClick ","payMoney "
    };

    /**
     * Registers the two built-in actions, close and page navigation, and gives each the parent as
     * its window token so they act on this bridge's host. No other actions are added here.
     */
    public JsApi(Activity context, Object parent) {
        mContext = context;
        isMainPross = !Application.isToolsProcess(context);
        mParent = parent;
        CloseAction close = new CloseAction();
        close.addWindowToken(mParent);
        ToPageAction toPage = new ToPageAction();
        toPage.addWindowToken(mParent);
        actionManager = new ActionManager();
        actionManager.addAction(close);
        actionManager.addAction(toPage);
    }

    /**
     * Answers "true" for every argument; the payload is not inspected.
     */
    @JavascriptInterface
    public String canIUse(Object msg) {
        return "true";
    }

    /**
     * JavaScript interface methods are called off the main thread, so the dismiss is posted to the
     * main looper. Nothing happens unless the parent is a PopupWindow.
     */
    @JavascriptInterface
    public void closePopupWindow(final Object msg) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mParent != null && mParent instanceof PopupWindow) {
                    // The H5 window is flagged with setKeepOpen(true) before dismiss, so the flag
                    // is already set when the dismissal runs.
                    if (mParent instanceof H5JsActivityComWindow) {
                        ((H5JsActivityComWindow) mParent).setKeepOpen(true);
                    }
                    ((PopupWindow) mParent).dismiss();
                }
            }
        });
    }

    /**
     * Shares a mini program card to a chat. The payload is cast to JSONObject, so any other
     * argument type throws a ClassCastException that is not caught here. Toasts are posted to the
     * main looper when the app is missing or not supported.
     */
    @JavascriptInterface
    public void shareMiniProgram(Object msg) {
        final String json = ((JSONObject) msg).toString();
        if (!TextUtils.isEmpty(json)) {
            KeyConfig.ShareType type = KeyConfig.ShareType.WECHAT;
            BaseApi chatApi = ShareApiFactory.getInstance().createApi(type, mContext);
            // Only a WeChatApi result is handled; any other BaseApi from the factory makes the
            // call a silent no-op.
            if (chatApi instanceof WeChatApi) {
                if (((WeChatApi) chatApi).isInstalled()) {
                    if (!((WeChatApi) chatApi).isSupported()) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PromptUtils.showToast(R.string.wechat_not_support_friend);
                            }
                        });
                    } else {
                        try {
                            // Gson parses the payload into ShareToMiniBean. A parse failure, or a
                            // null bean hitting getPicUrl, lands in the catch below and nothing is
                            // sent.
                            final ShareToMiniBean bean = (ShareToMiniBean) JSONUtils.fromJson(json, new TypeToken<ShareToMiniBean>() {
                            }.getType());
                            // The thumbnail is resolved to a local file path asynchronously, and
                            // the request is built and sent only inside this callback.
                            ImageUtils.loadImagePath(mContext, bean.getPicUrl(), new ImageUtils.ImagePathCallback() {
                                @Override
                                public void setImagePath(String path) {
                                    WXMiniProgramObject miniPrograme = new WXMiniProgramObject();
                                    miniPrograme.webpageUrl = bean.getWebpageUrl(); // 兼容低版本的网页链接
                                    miniPrograme.miniprogramType = bean.getMiniprogramType();  // 正式版:0，测试版:1，体验版:2
                                    miniPrograme.userName = bean.getUserName();     // 小程序原始id
                                    miniPrograme.path = bean.getPath();            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
                                    WXMediaMessage msg = new WXMediaMessage(miniPrograme);
                                    msg.title = bean.getTitle();                    // 小程序消息title
                                    msg.description = bean.getDescription();               // 小程序消息desc
                                    BitmapUtils bm = new BitmapUtils();
                                    // Decodes the downloaded image bounded to 433 by 433. If
                                    // decoding yields null, for example because the path is
                                    // missing, the bundled share icon is used so the message
                                    // always has a thumbnail.
                                    Bitmap bitmap = bm.decodeFile(path, 433, 433);
                                    if (bitmap != null) {
                                        msg.setThumbImage(bitmap);
                                    } else {
                                        msg.setThumbImage(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_app_share));
                                    }
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    // Gives the request a unique transaction id, for example
                                    // "miniProgram" followed by the current milliseconds.
                                    req.transaction = buildTransaction("miniProgram");
                                    req.message = msg;
                                    req.scene = 0; // 会话
                                    IWXAPI api = ((WeChatApi) chatApi).getApi();
                                    // Sends nothing if the wrapper has no underlying API instance.
                                    if (api != null) {
                                        api.sendReq(req);
                                    }

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PromptUtils.showToast(R.string.no_wechat);
                        }
                    });

                }
            }
        }
    }

    /**
     * Closes the host and then handles optional side effects carried in msg. Closing comes first,
     * so the page is gone even if the message leads to logout or process exit.
     */
    @JavascriptInterface
    public void closeWebView(final Object msg) {

        // Runs on the download Manager's handler, not a Handler created here.
        Manager.getInstance().getHandler().post(new Runnable() {

                @Override
                public void run() {
                    // An Activity host is finished; a PopupWindow host is flagged (when it is an
                    // H5 window) and dismissed. Any other host is left open.
                    if (mParent != null && mParent instanceof Activity) {
                        ((Activity) mParent).finish();
                    } else if (mParent != null && mParent instanceof PopupWindow) {
                        if (mParent instanceof H5JsActivityComWindow) {
                            ((H5JsActivityComWindow) mParent).setKeepOpen(true);
                        }
                        ((PopupWindow) mParent).dismiss();
                    }
                    //msg中可能带有退出应用或协议相关的操作
                    if (msg != null) {
                        try {
                            // msg is parsed from its string form, so either a JSONObject or a JSON
                            // string works. Invalid JSON is caught below and only skips the side
                            // effects.
                            JSONObject authDataObj = new JSONObject(msg.toString());
                            String authData = authDataObj.optString("type");
                            // "exit_app" logs the user out and then kills the process through the
                            // hot-fix manager, so nothing after it can be relied on to run.
                            if ("exit_app".equals(authData)) {
                                UserUtils.logout();
                                SophixManager.getInstance().killProcessSafely();
                            }
                            // optString returns "" when "action" is absent, so the equals checks
                            // below cannot throw. Each agreement outcome is broadcast with the raw
                            // msg under its own issue key; other values are ignored.
                            String action = authDataObj.optString("action");
                            if (action.equals("agree_agreement")
                                    || action.equals("agree_agreement_update")) {
                                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_JS_CLOSE_WEBVIEW_UPDATE, msg);
                            } else if (action.equals("agree_agreement_service")) {
                                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_JS_CLOSE_WEBVIEW_ZHUXIAO, msg);
                            } else if (action.equals("agree_agreement_disagree")) {
                                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_JS_CLOSE_WEBVIEW_DISAGREE, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

    }

    /**
     * Synchronous generic call: returns the CallData JSON produced by realCall with no completion
     * handler. The debug log calls msg.toString() before any null check.
     */
    @JavascriptInterface
    public String getJsCallNative(Object msg) {
        LogUtils.debug("getJsCallNative", msg.toString());
        return realCall(msg, null);
    }

    /**
     * Asynchronous variant: the handler reaches the action only if that action is a
     * BaseAsyncAction; the string returned here is the immediate result.
     */
    @JavascriptInterface
    public String getJsCallNativeAsync(Object msg, CompletionHandler handler) {
        return realCall(msg, handler);
    }

    /**
     * Never returns null when executeCall returns a value. A null msg gives code 1 with "data
     * parsing Failed". Otherwise msg is parsed into CallData, the raw payload is attached with
     * setMdata so actions can read fields beyond the common ones, and the result is routed onward.
     */
    public String realCall(Object msg, CompletionHandler handler) {
        CallData callData = null;
        if (msg == null) {
            callData = new CallData();
            callData.setCode(1);
            callData.setMessage("data parsing Failed");
            LogUtils.debug(TAG, "data is null, must return");
        } else {
            LogUtils.debug(TAG, "data = " + msg);
            // fromJson may return null for input that cannot be parsed; getCallData then turns
            // that into the same code 1 failure.
            callData = JSONUtils.fromJson(msg.toString(), CallData.class);
            if (callData != null) {
                callData.setMdata(msg);
            }
            callData = getCallData(callData, handler);
        }
        return callData.toJson();
    }

    /**
     * Turns a failed parse (null) into a fresh code 1 result; otherwise the call is executed.
     */
    private CallData getCallData(CallData callData, CompletionHandler handler) {
        if (callData == null) {
            CallData callResult = new CallData();
            callResult.setCode(1);
            callResult.setMessage("data parsing Failed");
            return callResult;
        } else {
            return executeCall(callData, handler);
        }
    }

    /**
     * Unknown action names return the incoming CallData with code 2, so JavaScript gets back its
     * own request flagged as unhandled. Found actions first receive the parent's hash code to
     * identify the host.
     */
    private CallData executeCall(CallData callData, CompletionHandler handler) {
        if (actionManager == null) {
            return null;
        }
        BaseAction action = actionManager.findAction(callData.getAction());
        if (action == null) {
            CallData callResult = callData;
            callResult.setCode(2);
            LogUtils.debug(TAG, callResult.toJson());
            return callResult;
        } else {
            action.setHashCode(mParent.hashCode());
            CallData callResult = null;
            // The async path needs both a non-null handler and an async-capable action. Otherwise
            // the synchronous call runs even if a handler was supplied.
            if (handler != null && action instanceof BaseAsyncAction) {
                callResult = ((BaseAsyncAction) action).call(callData, handler);
            } else {
                callResult = action.call(callData);
            }
            LogUtils.debug(TAG, callResult.toJson());
            return callResult;
        }
    }

    /**
     * Appends the current milliseconds to the type; a null type yields the milliseconds alone. For
     * example, "miniProgram" at 12345 ms gives "miniProgram12345".
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Opens BannerActivity with the given title and URL. getString throws when either key is
     * missing, which is caught; an empty url or title opens nothing. The payload must be a
     * JSONObject.
     */
    @JavascriptInterface
    public void openWebView(Object msg) {
        final JSONObject jsonObject = (JSONObject) msg;
        try {
            final String url = jsonObject.getString("url");
            final String title = jsonObject.getString("title");
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                Handler handler = new Handler(Looper.getMainLooper());
                // Posts with zero delay so startActivity runs on the main thread after the current
                // message.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, BannerActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("click_url", url);
                        mContext.startActivity(intent);
                    }
                }, 0);
            }
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //跳转到金利界面
    @JavascriptInterface
    public void openJinLi(Object msg){
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(PropertiesUtils.isRedPacketJinliEnable()) {
                        Intent intent = new Intent(mContext, JinLiActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            }, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Hands navigation to JsApiHelper on the Manager's handler; a null payload is ignored.
     */
    @JavascriptInterface
    public void navigateTo(final Object msg) {

        if (msg != null) {

            Manager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    //处理跳转逻辑
                    LogUtils.info("js", msg.toString());
                    JsApiHelper.getInstance().handleNavigateTo(mContext, msg);
                }
            });
        }
    }

    /**
     * Returns "" when logged out. When logged in, it puts the current token on the stored user
     * info before serializing, so the JSON includes accessToken.
     */
    @JavascriptInterface
    public String getUserInfo(Object msg) {
        String userInfo = "";
        if (UserUtils.isLoggedIn()) {
            UserInfoResult userInfoResult = UserUtils.getUserInfoResult();
            userInfoResult.setAccessToken(UserUtils.getTokenKey());
            userInfo = JSONUtils.toJson(userInfoResult);
        }
        return userInfo;
    }

    /**
     * Returns platform, a fixed version string and the current network type as JSON, or "" if
     * building the object fails.
     */
    @JavascriptInterface
    public String getSystemInfo(Object msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "android");
            jsonObject.put("version", "8.9.2");
            jsonObject.put("network", EnvironmentUtils.Network.getNetworkType());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public void navigateBack(Object msg) {
        if (msg != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Forwards any non-null payload unchanged to observers of ISSUE_NOTIFY_JS_TO_NATIVE on the
     * main thread.
     */
    @JavascriptInterface
    public void notify(final Object msg) {

        if (msg != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_JS_TO_NATIVE, msg);
                }
            });
        }
    }

    /**
     * Opens the withdraw screen unconditionally, posted to the main looper.
     */
    @JavascriptInterface
    public void openRedPacketWithdraw(Object msg){
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContext, WithDrawActivity.class);
                    mContext.startActivity(intent);
                }
            }, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the current room's data as JSON, or "" when no room result is stored.
     */
    @JavascriptInterface
    public String getRoomInfo(Object msg) {
        String userInfo = "";
        RoomStarResult roomStarResult = LiveCommonData.getRoomStarResult();
        if (roomStarResult != null) {
            userInfo = JSONUtils.toJson(roomStarResult.getData());
        }
        return userInfo;
    }

    @JavascriptInterface
    public String getStayRoomTime(Object msg){
        JSONObject jsonObject = new JSONObject();
        try {
            // Seconds since the room was entered; 0 while no room has been entered.
            jsonObject.put("times", LiveCommonData.getStartTime() > 0 ? LiveCommonData.getElapsedTime() : 0);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns {"roomid": id} using the star id held in LiveCommonData, and logs it.
     */
    @JavascriptInterface
    public String getRoomId(Object msg){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roomid", LiveCommonData.getStarId());
            LogUtils.info(TAG,"getRoomId="+jsonObject.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Expects a String payload; a non-String throws ClassCastException, and null shows nothing.
     */
    @JavascriptInterface
    public void showToast(Object msg) {
        final String toast = (String) msg;
        if (toast != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PromptUtils.showToast(toast);
                }
            });
        }
    }

    /**
     * Completes the JavaScript callback with msg plus " [ asyn call]" and shows a matching toast,
     * both on the main thread.
     */
    @JavascriptInterface
    public void testAsyn(final Object msg, final CompletionHandler<String> handler) {
        if (msg != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.complete(msg + " [ asyn call]");
                    PromptUtils.showToast(msg + " [ testAsyn call]");
                }
            });
        }
    }

    /**
     * Broadcasts a new height only when it is positive. A missing "height" reads as 0 and is
     * ignored, and a non-JSONObject payload is caught.
     */
    @JavascriptInterface
    public void setWebView(Object msg) {
        try {
            JSONObject jsonObject = (JSONObject) msg;
            if (jsonObject != null) {
                final int height = jsonObject.optInt("height");
                if (height > 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_JS_TO_SET_HEIGHT, height);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void shareWX(final Object msg) {
        try {
            JSONObject jsonObject = (JSONObject) msg;
            // shareType 0, or a missing value since optInt defaults to 0, picks chat sharing; any
            // other number picks the friends timeline.
            int shareType = jsonObject.optInt("shareType");
            String title = jsonObject.optString("title");
            String shareUrl = jsonObject.optString("shareUrl");
            String picUrl = jsonObject.optString("picUrl");
            KeyConfig.ShareType type;
            if (shareType == 0) {
                type = KeyConfig.ShareType.WECHAT;
            } else {
                type = KeyConfig.ShareType.WECHAT_FRIENDS;
            }
            shareToWx(initShareInfo(title, shareUrl, picUrl), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void payMoney(Object msg){
       long amount;
       String extentions;
       try {
           JSONObject jsonObject = (JSONObject) msg;
           amount = jsonObject.optLong("payMoney");
           extentions = jsonObject.optString("extentions");
           if(amount > 0){
               new Handler(Looper.getMainLooper()).post(new Runnable() {
                   @Override
                   public void run() {
                       // In the main process the request is broadcast locally; in another process
                       // it travels as a Bundle to the main process's AIDL service.
                       if(isMainPross) {
                           DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, new PayMoneyBean(amount, extentions));
                       }else{
                           // 非主进程时通过AIDL通知主进程
                           try {
                               // queryBinder can throw, or the binder can be unavailable.
                               // Exceptions are caught below, and a null interface is logged
                               // inside the IO task.
                               final IMainAidlInterface iMainAidlInterface = IMainAidlInterface.Stub.asInterface(RemoteBinderPool.getInstance(mContext).queryBinder(2));
                               final Bundle b = new Bundle();
                               // The main process side reads the issue key and its value from
                               // these two Bundle keys, so both names must match it.
                               b.putSerializable("issuekey_key", IssueKey.ISSUE_SHOW_LIVE_PAY_DLG);
                               b.putSerializable("issuekey_value", new PayMoneyBean(amount, extentions));
                               // The binder call runs on the IO executor so the main thread does
                               // not wait on the other process.
                               Manager.getInstance().executeOnIo(() -> {
                                   try {
                                       if (iMainAidlInterface == null) {
                                           LogUtils.error(TAG, "PKRoomDialogManager ==null");
                                           return;
                                       }
                                       iMainAidlInterface.sendBundle(b);
                                   } catch (RemoteException e) {
                                       e.printStackTrace();
                                   }
                               });
                           }catch (Exception e){
                               e.printStackTrace();
                           }
                       }
                   }
               });
           }

       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Sets type 11 on the share info, overwriting the 3 set by initShareInfo, and shares through
     * the wrapper for the chosen scene. Toasts here are shown on the calling thread. A null
     * shareInfo or a non-WeChatApi wrapper makes this a no-op.
     */
    private void shareToWx(final ShareInfoResult shareInfo, KeyConfig.ShareType type) {
        if (shareInfo != null) {
            shareInfo.setType(11);
            BaseApi chatApi = ShareApiFactory.getInstance().createApi(type, mContext);
            if (chatApi instanceof WeChatApi) {
                if (((WeChatApi) chatApi).isInstalled()) {
                    if (!((WeChatApi) chatApi).isSupported()) {
                        PromptUtils.showToast(R.string.wechat_not_support_friend);
                    } else {
                        chatApi.shareAsync(shareInfo, null);
                    }
                } else {
                    PromptUtils.showToast(R.string.no_wechat);
                }
            }
        }
    }

    //分享接口
    private ShareInfoResult initShareInfo(String title, String shareUrl, String picUrl) {
        // 初始化数据
        ShareInfoResult shareInfo = new ShareInfoResult();
        // An empty picUrl falls back to a fixed image URL, and an empty title falls back to a
        // fixed default title, so no share goes out without them.
        if (TextUtils.isEmpty(picUrl)) {
            picUrl = "http://img.cdn.example/44/4/1499252333932.jpg";
        }
        if (!StringUtils.isEmpty(shareUrl)) {
            // Removes the access_token query parameter so the user's token is not included in the
            // shared link.
            shareUrl = StringUtils.removeParameter(shareUrl, "access_token");
        }
        shareInfo.setContentUrl(picUrl);
        shareInfo.setDesc(picUrl);
        shareInfo.setImageUrl(shareUrl);
        if (TextUtils.isEmpty(title)) {
            title = "桃子分享";
        }
        shareInfo.setContent(title);
        shareInfo.setLink(title);
        shareInfo.setType(3);
        shareInfo.setImagePath(null);
        shareInfo.setHidden(true);
        return shareInfo;
    }

    /**
     * Rebroadcasts the payload's JSON text under ISSUE_OPEN_HIBRID_WINDOW on the main thread. The
     * payload must be a JSONObject.
     */
    @JavascriptInterface
    public void openPopupWindow(Object msg) {
        final String json = ((JSONObject) msg).toString();
        if (!TextUtils.isEmpty(json)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, json);
                }
            });
        }
    }

    /**
     * Loads a user's archive by user_id and shows the profile panel. A missing id reads as 0 and
     * is still requested. A request failure shows a toast, and a success with no data shows
     * nothing.
     */
    @JavascriptInterface
    public void showProfilePopup(Object params) {
        if (params == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params.toString());
            int userId = jsonObject.optInt("user_id");
            UserSystemAPI.getUserArchive(userId).execute(new RequestCallback<UserArchiveResult>() {
                @Override
                public void onRequestFailure(UserArchiveResult userInfoResult) {
                    PromptUtils.showToast("信息加载失败！");
                }

                @Override
                public void onRequestSuccess(UserArchiveResult result) {
                    UserArchiveResult.Data userInfoResult = result.getData();
                    if (userInfoResult != null) {
                        // Builds the chat user from the archive with 0L and false in the two fixed
                        // positions, then opens the operate panel flagged true.
                        ChatUserInfo chatUserInfo = new ChatUserInfo(userInfoResult.getId(), userInfoResult.getCuteNum(),
                                userInfoResult.getNickName(), userInfoResult.getPicUrl(), userInfoResult.getVipType(), userInfoResult.getType(),
                                0L, false, userInfoResult.getFamily());
                        UserInfoDialogNew userInfoDialog = new UserInfoDialogNew(mContext);
                        userInfoDialog.showOperatePanel(chatUserInfo, true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an action string to one UI broadcast on the main thread. A missing action returns
     * early, and unknown actions do nothing.
     */
    @JavascriptInterface
    public void triggerClick(Object params) {
        try{
            final JSONObject jsonObject = (JSONObject) params;
            final String action = jsonObject.optString("action");
            if(TextUtils.isEmpty(action)){
                return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(action.equals("open_interact_panel")){
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_PRIVILEGE);
                    }else if(action.equals(("open_gift_panel"))){
                        try{
                            // For the gift panel, "data" is itself a JSON string whose gift_id
                            // selects the gift. A bad inner string is caught here and skips only
                            // this branch.
                            JSONObject data = new JSONObject(jsonObject.optString("data"));
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT,data.optInt("gift_id"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else if(action.equals("open_user_charge_panel")){
                        // The charge panel receives the raw "data" string; "" when absent.
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_COMMON_PAY_PANEL,jsonObject.optString("data"));
                    }else if(action.equals("open_user_charge_popup")){
                        try{
                            // For the charge popup only the "type" field of the nested JSON is
                            // forwarded, as a string.
                            JSONObject data = new JSONObject(jsonObject.optString("data"));
                            String rechargeType = data.optString("type");
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_CHARGE_GIFT_DIALOG,rechargeType);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else if(action.equals("open_check_mobile_popup")){
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_BIND_PHONE_DLG);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
