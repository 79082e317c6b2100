/*
 * Runs one login or authorization exchange for a fixed account type and reports a single
 * UserResult to a Callback. startAuthPage hands the callback a first page URL to load.
 * fetchUserInfo, login and register send parameters to the account server through
 * HttpRequestAsyncTask. Every outcome funnels into setUserInfo (from onSuccess, or from page
 * JavaScript) or into onFailure, and each of those reports once through callback.onResult. A busy
 * flag makes the public entry points exclusive: it is set when work starts, and cleared by
 * setUserInfo, onFailure or cancelRequest.
 */
package com.welnotix.android.sdk.core.usersystem;

import android.webkit.JavascriptInterface;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.http.HttpRequestAsyncTask;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 合作方登录认证操作，注意：
 * 1.当正在请求时调用startAuthPage、fetchUserInfo、login或register方法将会使Authorize抛出IllegalStateException
 * 2.调用cancelRequest方法来打断正在请求的网络操作
 * 3.若需要与JavaScript端进行交互，需将其保存为UserSystem对象
 */

public class Authorize implements HttpRequestAsyncTask.Callback {
    public static final int TYPE_UNSET = 0; //未设置授权类型，Authorize不会认这个参数，需指定TYPE_SINA、TYPE_QQ或TYPE_OFFICIAL
    public static final int TYPE_QQ = 1; //QQ平台认证
    public static final int TYPE_SINA = 2; //新浪微博认证
    public static final int TYPE_OFFICIAL = 3; //用户系统认证
    

    /**
     * Extra key under which AuthorizeActivity returns the UserResult in its result Intent.
     */
    public static final String RESULT_KEY = "Authorize_Result_Key";

    /**
     * code and msg are the only fields read when full JSON mapping fails; the other keys name
     * request parameters.
     */
    private static final String CODE_KEY = "code";
    private static final String MESSAGE_KEY = "msg";
    private static final String USER_NAME_KEY = "user_name";
    private static final String PASSWORD_KEY = "password";
    private static final String NICK_NAME_KEY = "nick_name";
    private static final String ACCESS_TOKEN_KEY = "access_token";

    /**
     * First pages passed to onStart by startAuthPage for TYPE_QQ and TYPE_SINA.
     */
    private static final String QQ_AUTH_URL = "https://graph.qq.com/oauth2.0/authorize?scope=upload_pic,add_topic,get_user_info&client_id=YOUR_QQ_APP_ID&display=mobile&response_type=code&redirect_uri=accounts.example/thirdlogin/qq";
    private static final String SINA_AUTH_URL = "https://api.weibo.com/oauth2/authorize?scope=follow_app_official_microblog&forcelogin=true&client_id=YOUR_WEIBO_APP_KEY&redirect_uri=https://members.example/thirdlogin/sina";

    private static final String BASE_URL = "https://accounts.example/";
    private static final String LOGIN_PATH = "login";
    private static final String REGISTER_PATH = "register";
    private static final String USER_SHOW_PATH = "user/show";

    private Callback callback;
    private int type;
    /**
     * Most recent request, kept so cancelRequest can stop it.
     */
    private HttpRequestAsyncTask task;
    /**
     * True from the start of a request until setUserInfo, onFailure or cancelRequest clears it.
     */
    private boolean busy = false;

    /**
     * Authorize回调函数
     */
    public interface Callback {
        /**
         * 加载初始化页面URL，可能是授权验证页面，也可能是登录/注册等页面
         * @param url 初始化页面URL
         */
        void onStart(String url);

        /**
         * Authorize调用结束后的回调函数
         * @param result 授权结果，请求失败时为null
         */
        void onResult(UserResult result);
    }

    /**
     * 根据授权类型生成Authorize对象
     * @param type 授权类型，可以是TYPE_SINA、TYPE_QQ或TYPE_OFFICIAL中的一个
     * @param callback 回调函数，若为空则抛出IllegalArgumentException
     */
    public Authorize(final int type, final Callback callback) {
        // The type is checked before the callback, so a bad type throws even when callback is also
        // null.
        if (type != TYPE_SINA && type != TYPE_OFFICIAL && type != TYPE_QQ)
            throw new IllegalArgumentException("type must be TYPE_SINA, TYPE_QQ or TYPE_OFFICIAL");

        this.type = type;

        if (callback == null)
            throw new IllegalArgumentException("callback must not be null!");
        else
            this.callback = callback;
    }

    /**
     * 当前Authorize正在忙时抛出IllegalStateException
     */
    private void ensureIdle() {
        if (busy)
            throw new IllegalStateException("Authorize is busy");
    }

    /**
     * 执行请求
     * @param path 要请求的路径
     * @param map 请求的参数
     */
    private void executeRequest(final String path, final HashMap<String, Object> map) {
        // Only USER_SHOW_PATH is sent as GET; login and register are sent as POST with the map as
        // parameters.
        task = new HttpRequestAsyncTask(null, BASE_URL + path, null, map, this, (path.equals(USER_SHOW_PATH) ? HttpRequest.RequestMode.REQUEST_MODE_GET : HttpRequest.RequestMode.REQUEST_MODE_POST));
        task.execute();
    }

    @Override
    public void onFailure(final Object sender) {
        // busy is cleared before reporting, so the callback may start a new request from inside
        // onResult.
        busy = false;

        callback.onResult(null);

    }
    
    @Override
    public void onSuccess(final Object sender, final String result) {
        // Server responses take the same parsing path as results pushed from page JavaScript.
        setUserInfo(result);
    }

    /**
     * 取消已发送的请求
     */
    public void cancelRequest() {
        // busy is cleared even when no task exists, so a later entry point will not throw;
        // cancel(true) may interrupt a running request.
        busy = false;
        if (task != null)
            task.cancel(true);
    }

    /**
     * 开始授权验证
     */
    void startAuthPage() {
        ensureIdle();

        // TYPE_OFFICIAL only loads the account page and sends no request, so it stays idle; for QQ
        // and Sina busy stays true until the page calls setUserInfo or cancelRequest runs.
        busy = type != TYPE_OFFICIAL;

        if (type == TYPE_QQ)
            callback.onStart(QQ_AUTH_URL);
        else if (type == TYPE_SINA)
            callback.onStart(SINA_AUTH_URL);
        else
            callback.onStart(BASE_URL);
    }

    /**
     * 返回已配置的认证类型
     * @return 认证类型，可能为TYPE_QQ、TYPE_SINA或TYPE_OFFICIAL
     */
    public int getType() {
        return type;
    }

    /**
     * 返回Authorize当前是否正忙
     * @return true表示正在请求，false表示空闲
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * 请求用户账号信息
     * @param accessToken 授权访问凭证
     */
    public void fetchUserInfo(final String accessToken) {
        ensureIdle();
        
        // busy is set before the request starts, so a second call throws until this one reports.
        busy = true;

        final HashMap<String, Object> map = new HashMap<>();
        map.put(ACCESS_TOKEN_KEY, accessToken);

        executeRequest(USER_SHOW_PATH, map);
    }

    /**
     * 登录官方账号
     * @param userName 用户名
     * @param password 密码
     */
    public void login(final String userName, final String password) {
        ensureIdle();

        busy = true;

        // Also asks the callback to load BASE_URL; in AuthorizeActivity that reloads the account
        // page while the POST runs.
        callback.onStart(BASE_URL);

        final HashMap<String, Object> map = new HashMap<>();
        map.put(USER_NAME_KEY, userName);
        map.put(PASSWORD_KEY, password);

        executeRequest(LOGIN_PATH, map);
    }

    /**
     * 注册官方账号
     * @param userName 用户名
     * @param password 密码
     * @param nickName 昵称，用户可以不填
     */
    public void register(final String userName, final String password, final String nickName) {
        ensureIdle();

        // ensureIdle runs first, so a busy instance throws IllegalStateException even for a wrong
        // type.
        if (type != TYPE_OFFICIAL)
            throw new IllegalArgumentException("register only for TYPE_OFFICIAL");

        busy = true;

        final HashMap<String, Object> map = new HashMap<>();
        map.put(USER_NAME_KEY, userName);
        map.put(PASSWORD_KEY, password);

        // nick_name is sent only when non-empty, so the server receives two or three parameters.
        if (!StringUtils.isEmpty(nickName))
            map.put(NICK_NAME_KEY, nickName);

        executeRequest(REGISTER_PATH, map);
    }

    /**
     * 处理请求返回的数据，该方法同时作为JavaScript可调用的本地方法
     * @param result 用户系统返回的JSON数据
     */
    @JavascriptInterface
    public void setUserInfo(final String result) {
        UserResult richResult = null;

        try {
            // Full mapping is tried first; if it throws, only code and msg are read from the raw
            // object (optInt gives 0 and optString gives "" when absent).
            richResult = JSONUtils.fromJson(result, UserResult.class);
        } catch (Exception e) {
            try {
                // If result is not a JSON object this throws before richResult is assigned, so the
                // callback receives null.
                final JSONObject jsonObj = new JSONObject(result);
                richResult = new UserResult();
                richResult.setCode(jsonObj.optInt(CODE_KEY));
                richResult.setMessage(jsonObj.optString(MESSAGE_KEY));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            // The finally block clears busy and reports exactly once, whatever parsing did.
            busy = false;
            callback.onResult(richResult);
        }
    }
}
