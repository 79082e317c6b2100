/*
 * Handles login, logout, profile edits, follows, friends and several per-user lists by sending
 * HTTP requests with the current access token, and reports each outcome as a new Command run
 * through CommandCenter or as a DataChangeNotification. Every login variant builds a parameter map
 * and passes it to requestToken. A received token is cached, then fetchUserInfo(true) loads the
 * user, writes the account into the cached login list, and only after that replies LOGIN_FINISHED.
 * loginUserName and loginPassword are set by each token request and read when that user info
 * arrives, so a second login started before the first finishes overwrites them. Most other methods
 * send one request whose success updates a Cache entry and then answers with a result command.
 */
package com.welnotix.android.framework.modules.usersystem;

import android.content.Context;

import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.FavCallBack;
import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.cloudapi.result.ManageStarResult;
import com.welnotix.android.cloudapi.result.MyGuardStarListResult;
import com.welnotix.android.cloudapi.result.NobleDetailResult;
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult;
import com.welnotix.android.cloudapi.result.UserEditResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.modules.global.GlobalModule;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.DeleteMethodRequest;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequestV2;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户系统模块：登录、退出、用户信息、资料修改、关注与好友
 * <p>
 * 登录成功时保存 token 并拉取用户信息，之后以 LOGIN_FINISHED（带 CommonResult，数据为
 * UserInfoResult）回复；失败时 CommonResult 带服务端的错误码和结果。第三方登录需要对应平台的
 * SDK 授权，本模块只接受已拿到的平台 token（*_USE_TOKEN_LOGIN、WX_LOGIN 的 code）。
 */
public class UserSystemModule extends BaseModule {
    private static final String TAG = "UserSystemModule";

    /**
     * The three oauth2 paths and user/edit go to APIConfig.getUserUrl(); all other paths go to
     * APIConfig.getApiUrl().
     */
    private static final String PATH_TOKEN = "oauth2/token";
    private static final String PATH_QUICK_LOGIN = "oauth2/quick_login";
    private static final String PATH_THIRD_LOGIN = "oauth2/third_login";
    private static final String PATH_USER_EDIT = "user/edit";
    private static final String PATH_FAV_STARS = "user/following";
    private static final String PATH_FRIENDS = "friends";
    private static final String PATH_GUARD_STARS = "user/guard_stars";
    private static final String PATH_MANAGE_STARS = "user/manage_stars";
    private static final String PATH_COLLECT_STAGES = "user/collect_stages";
    private static final String PATH_NOBLE = "noble/info";
    private static final String PATH_PAY_COUNT = "pay/count";
    private static final String PATH_COUPON = "coupon/status";
    private static final String PATH_LOCATION = "user/location";
    private static final String PATH_RECENT_VIEW = "user/recent_view";

    /** 上传头像的结果类型（CommonResult 的附加信息） */
    private static final int EDIT_TYPE_PIC = 2;

    @Override
    protected ModuleID getModuleId() {
        return ModuleID.USER_SYSTEM;
    }

    @Override
    protected void registerCommands(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.create(this, map)
                .add(CommandID.LOGIN, "login")
                .add(CommandID.LOGIN_WITH_AUTH_CODE, "loginWithAuthCode")
                .add(CommandID.LOGIN_WITH_GEETEST, "loginWithGeetest")
                .add(CommandID.LOGIN_SMS_CODE, "loginWithSmsCode")
                .add(CommandID.LOGIN_ONE, "loginOne")
                .add(CommandID.LOGIN_ONE_PASS, "loginOnePass")
                .add(CommandID.LOGIN_BY_CACHE, "loginByCache")
                .add(CommandID.LOGIN_WHEN_APP_START, "loginWhenAppStart")
                .add(CommandID.WX_LOGIN, "wxLogin")
                .add(CommandID.QQ_LOGIN, "platformLoginUnavailable")
                .add(CommandID.XIAOMI_LOGIN, "platformLoginUnavailable")
                .add(CommandID.XIAOMI_USE_TOKEN_LOGIN, "xiaomiTokenLogin")
                .add(CommandID.SINA_WEIBO_USE_TOKEN_LOGIN, "weiboTokenLogin")
                .add(CommandID.LOGOUT, "logout")
                .add(CommandID.REQUEST_USER_INFO, "requestUserInfo")
                .add(CommandID.REQUEST_ACCOUNT_INFO, "requestUserInfo")
                .add(CommandID.REQUEST_USER_PAYCOUNT, "requestUserPayCount")
                .add(CommandID.MODIFY_NICKNAME, "modifyNickname")
                .add(CommandID.MODIFY_PIC, "modifyPic")
                .add(CommandID.MODIFY_GENDER, "modifyGender")
                .add(CommandID.MODIFY_CITY, "modifyCity")
                .add(CommandID.MODIFY_CONSTELLATION, "modifyConstellation")
                .add(CommandID.MODIFY_ENTER_ROOM_NICKNAME, "modifyEnterRoomNickname")
                .add(CommandID.ADD_FAV_STAR, "addFavStar")
                .add(CommandID.ADD_FAV_STAR_WITHCALLBACK, "addFavStar")
                .add(CommandID.DEL_FAV_STAR, "delFavStar")
                .add(CommandID.REQUEST_FAV_STAR_LIST, "requestFavStarList")
                .add(CommandID.REQUEST_FAV_STAR_LIST_FORCE, "requestFavStarList")
                .add(CommandID.ADD_FRIEND, "addFriend")
                .add(CommandID.REQUEST_FRIEND_LIST, "requestFriendList")
                .add(CommandID.ADD_RECENTLY_VIEW_STAR, "addRecentlyViewStar")
                .add(CommandID.REQUEST_MY_GUARD_STAR_LIST, "requestMyGuardStarList")
                .add(CommandID.GET_MY_MANAGE_STAR_LIST, "requestMyManageStarList")
                .add(CommandID.REQUEST_REMOVE_MY_MANAGE_STAR, "removeMyManageStar")
                .add(CommandID.REQUEST_MY_COLLECT_STAGE_LIST, "requestMyCollectStageList")
                .add(CommandID.UPLOAD_USER_LOCATION, "uploadUserLocation")
                .add(CommandID.REQUEST_COUPON_STATUS, "requestCouponStatus")
                .add(CommandID.REQUEST_NOBLE_INFO, "requestNobleInfo");
    }

    // ================================================================ 回复

    private static void answer(CommandID id, Object... args) {
        // A reply is itself a command, so it travels the same CommandCenter path as the requests
        // this module receives.
        CommandCenter.getInstance().execute(new Command(id, args));
    }

    private static String token() {
        // Read on every call, so each request uses whatever token is stored at that moment.
        return UserUtils.getTokenKey();
    }

    private static void loginFinished(ResultCode code, Object data) {
        // Every login outcome, success or failure, ends here, so a caller waits for exactly this
        // one command.
        answer(CommandID.LOGIN_FINISHED, new CommonResult<Object, Object>(code, data));
    }

    // ================================================================ 登录

    /** 账号密码登录时的账号和密码，登录成功后随账号存入账号列表（其他方式登录时为空） */
    private String loginUserName;
    /**
     * Stays in clear text in memory until the next requestToken, and is encrypted only when
     * written to the login list.
     */
    private String loginPassword;

    /** 以 token 接口登录；成功后拉取用户信息 */
    private void requestToken(String path, Map<String, Object> params) {
        // Only the password grant keeps the account. Refresh-token, quick and third-party logins
        // set both fields to null, so saveLoginInfo falls back to the record already stored for
        // that user.
        boolean withPassword = "password".equals(params.get("grant_type"));
        loginUserName = withPassword ? (String) params.get("username") : null;
        loginPassword = withPassword ? (String) params.get("password") : null;
        Request<AccessTokenResult> request = new PostMethodRequestV2<AccessTokenResult>(
                AccessTokenResult.class, APIConfig.getUserUrl(), path);
        request.addParams(params);
        request.execute(new RequestCallback<AccessTokenResult>() {
            @Override
            public void onRequestSuccess(AccessTokenResult result) {
                onTokenReceived(result);
            }

            @Override
            public void onRequestFailure(AccessTokenResult result) {
                // The server's code is mapped through ResultCode.fromCode, and the raw result is
                // passed along so the receiver can read its message.
                loginFinished(ResultCode.fromCode(result.getCode()), result);
            }
        });
    }

    private void onTokenReceived(AccessTokenResult result) {
        // A successful HTTP reply without an access token still counts as an authentication
        // failure.
        if (result == null || StringUtils.isEmpty(result.getAccessToken())) {
            loginFinished(ResultCode.ERROR_AUTHENTICATION, result);
            return;
        }
        result.update();
        Cache.setAccessTokenResult(result);
        // The login is not finished yet: LOGIN_FINISHED is sent only after the user info request
        // completes.
        fetchUserInfo(true);
    }

    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new java.util.HashMap<String, Object>();
        // Arguments are read in key/value pairs. A value of null leaves its key out, and a
        // trailing key with no value is ignored, so optional fields are simply not sent. Example:
        // params("a", 1, "b", null, "c") goes i=0 → a=1, i=2 → b skipped, i=4 → 5 < 5 fails,
        // giving {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            }
        }
        return map;
    }

    public void login(String userName, String password) {
        requestToken(PATH_TOKEN, params("grant_type", "password", "username", userName, "password", password));
    }

    public void loginWithAuthCode(String userName, String password, String authKey, String authCode) {
        // If the auth key or code is null, it is left out, and the request becomes a plain
        // password login.
        requestToken(PATH_TOKEN, params("grant_type", "password", "username", userName, "password", password,
                "auth_key", authKey, "auth_code", authCode));
    }

    public void loginWithGeetest(String userName, String password, Map<String, Object> geetest) {
        Map<String, Object> p = params("grant_type", "password", "username", userName, "password", password);
        if (geetest != null) {
            // Geetest fields are merged after the base fields, so any key with the same name
            // replaces the base value.
            p.putAll(geetest);
        }
        requestToken(PATH_TOKEN, p);
    }

    public void loginWithSmsCode(Boolean isChina, String phone, String smsCode, Object promoterId, Object promoterUserId) {
        // area is sent as "86" only when isChina is TRUE; false or null leave it out.
        requestToken(PATH_QUICK_LOGIN, params("mobile", phone, "sms_code", smsCode,
                "area", Boolean.TRUE.equals(isChina) ? "86" : null,
                "promoter_id", promoterId, "promoter_user_id", promoterUserId));
    }

    /** 运营商一键登录：token 与流水号，可带上授权码和号码 */
    public void loginOne(String accessToken, String processId, String authCode, String number) {
        requestToken(PATH_QUICK_LOGIN, params("one_login_token", accessToken, "process_id", processId,
                "authcode", authCode, "number", number));
    }

    public void loginOnePass(String phone, Object promoterId, Object promoterUserId) {
        requestToken(PATH_QUICK_LOGIN, params("one_pass_mobile", phone,
                "promoter_id", promoterId, "promoter_user_id", promoterUserId));
    }

    /** 用保存的账号登录：存有 refresh token 时用它换新的 token，否则用账号密码 */
    public void loginByCache(LoginInfo loginInfo) {
        // A missing saved account is answered at once as an authentication failure, with no
        // request.
        if (loginInfo == null) {
            loginFinished(ResultCode.ERROR_AUTHENTICATION, null);
            return;
        }
        // A saved refresh token is preferred; the stored password is used only when there is none.
        if (!StringUtils.isEmpty(loginInfo.getRefreshToken())) {
            loginWhenAppStart(loginInfo.getRefreshToken());
            return;
        }
        // The stored password is RC4-decrypted here and sent as a normal password login, so
        // saveLoginInfo re-encrypts and keeps it.
        login(loginInfo.getUserName(), com.welnotix.android.sdk.lib.util.SecurityUtils.RC4.decrypt(loginInfo.getEncreptPassword()));
    }

    /**
     * 启动时用 refresh token 换新的 token：参数同 TokenRefreshIntercepter 刷新 token 时所带，
     * 已定位到省份和地址时附带位置
     */
    public void loginWhenAppStart(String refreshToken) {
        // An empty refresh token is answered as ACCESS_TOKEN_EXPIRED without any request.
        if (StringUtils.isEmpty(refreshToken)) {
            loginFinished(ResultCode.ACCESS_TOKEN_EXPIRED, null);
            return;
        }
        Map<String, Object> p = params("grant_type", "refresh_token", "scope", "ANDROID", "refresh_token", refreshToken);
        // Location is attached only when both province and full address are known. lon and lat are
        // turned into strings, so they are always sent in that case, while null country, city or
        // district values are dropped by params.
        if (!StringUtils.isEmpty(GlobalModule.LOCATION_FULL_PROVINCE) && !StringUtils.isEmpty(GlobalModule.LOCATION_FULL_ADRESS)) {
            p.putAll(params("lon", String.valueOf(GlobalModule.LOCATION_LON), "lat", String.valueOf(GlobalModule.LOCATION_LAT),
                    "country", GlobalModule.LOCATION_COUNTRY, "province", GlobalModule.LOCATION_FULL_PROVINCE,
                    "city", GlobalModule.LOCATION_CITY, "district", GlobalModule.LOCATION_DISTRICT,
                    "address", GlobalModule.LOCATION_FULL_ADRESS));
        }
        requestToken(PATH_TOKEN, p);
    }

    public void wxLogin(String appId, String secret, String code, Object promoterId, Object promoterUserId) {
        requestToken(PATH_THIRD_LOGIN, params("platform", "weixin", "appid", appId, "code", code,
                "promoter_id", promoterId, "promoter_user_id", promoterUserId));
    }

    public void xiaomiTokenLogin(String accessToken, String macKey, Object promoterId, Object promoterUserId) {
        requestToken(PATH_THIRD_LOGIN, params("platform", "xiaomi", "access_token", accessToken, "mac_key", macKey,
                "promoter_id", promoterId, "promoter_user_id", promoterUserId));
    }

    public void weiboTokenLogin(String accessToken, String uid, Object promoterId, Object promoterUserId) {
        requestToken(PATH_THIRD_LOGIN, params("platform", "weibo", "access_token", accessToken, "uid", uid,
                "promoter_id", promoterId, "promoter_user_id", promoterUserId));
    }

    /** QQ、小米授权登录要先经过平台 SDK 授权，没有授权结果时按失败回复 */
    public void platformLoginUnavailable(Context context) {
        // QQ_LOGIN and XIAOMI_LOGIN both land here; the context argument is not read.
        loginFinished(ResultCode.ERROR_AUTHENTICATION, null);
    }

    /** 退出：清掉 token；页面收到同一条 LOGOUT 命令后各自处理 */
    public void logout() {
        // Both the raw token and the full token result are cleared.
        Cache.setAccessToken("");
        Cache.setAccessTokenResult(null);
    }

    // ================================================================ 用户信息

    public void requestUserInfo() {
        fetchUserInfo(false);
    }

    private void fetchUserInfo(final boolean forLogin) {
        String token = token();
        // With no token, a login in progress is answered as expired, and REQUEST_USER_INFO_FAIL is
        // sent in both modes.
        if (StringUtils.isEmpty(token)) {
            if (forLogin) {
                loginFinished(ResultCode.ACCESS_TOKEN_EXPIRED, null);
            }
            answer(CommandID.REQUEST_USER_INFO_FAIL);
            return;
        }
        UserSystemAPI.getUserInfo(token)
                .execute(new RequestCallback<UserInfoResult>() {
                    @Override
                    public void onRequestSuccess(UserInfoResult result) {
                        // User info is cached before any reply, so listeners of the replies read
                        // the new data.
                        Cache.setUserInfo(result);
                        if (forLogin) {
                            // The account list is saved before LOGIN_FINISHED, so the account
                            // switcher is up to date when the login page reacts.
                            saveLoginInfo(result);
                            loginFinished(ResultCode.SUCCESS, result);
                        }
                        answer(CommandID.REQUEST_USER_INFO_SUCCESS);
                    }

                    @Override
                    public void onRequestFailure(UserInfoResult result) {
                        // During login, an error goes back in LOGIN_FINISHED instead of through
                        // the app-wide error handling.
                        if (forLogin) {
                            loginFinished(ResultCode.fromCode(result.getCode()), result);
                        } else {
                            // 服务端不再认这个 token（过期、别处登录）：退出并请用户重新登录
                            AppUtils.handleErrorCode(result.getCode(), false);
                        }
                        // Sent in both modes, after any login reply.
                        answer(CommandID.REQUEST_USER_INFO_FAIL);
                    }
                });
    }

    /**
     * 登录成功的账号存入账号列表（设置里的账号管理切换、删除时读它）：同一用户的旧记录换成新的放在最前，
     * 密码以 RC4 加密保存，另存 refresh token
     */
    private void saveLoginInfo(UserInfoResult result) {
        List<LoginInfo> infos = Cache.getLoginInfos();
        if (infos == null) {
            infos = new ArrayList<LoginInfo>();
        }
        // old is null on a user's first login; remove(null) then changes nothing unless the list
        // holds a null entry.
        LoginInfo old = UserUtils.findLoginInfo(infos, result.getData().getId());
        infos.remove(old);
        LoginInfo info = new LoginInfo(result);
        // Example: a refresh-token login leaves loginUserName null, so the user's saved name and
        // encrypted password are copied. A password login writes the new ones, and a first-time
        // non-password login stores both as null.
        if (loginUserName == null && old != null) {
            // 未用账号密码登录（如 refresh token）时沿用已保存的账号和密码
            info.setUserName(old.getUserName());
            info.setEncryptPassword(old.getEncreptPassword());
        } else {
            info.setUserName(loginUserName);
            info.setEncryptPassword(loginPassword == null ? null : com.welnotix.android.sdk.lib.util.SecurityUtils.RC4.encrypt(loginPassword));
        }
        AccessTokenResult token = Cache.getAccessTokenResult();
        // The refresh token comes from the token result that onTokenReceived just cached.
        info.setRefreshToken(token == null ? null : token.getRefreshTtoken());
        // Newest first, so the list is ordered by most recent login and holds one record per user.
        infos.add(0, info);
        Cache.saveLoginInfos(infos);
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFLESH_LOGIN_USER_LIST);
    }

    /** 充值次数：完成后刷新用户信息，tag 只用于区分调用方 */
    public void requestUserPayCount(String tag) {
        // tag is not sent; on success the user info is reloaded, and a failure is only logged.
        simpleGet(PATH_PAY_COUNT, new Runnable() {
            @Override
            public void run() {
                fetchUserInfo(false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void editUser(Map<String, Object> p, final int type) {
        // 头像的回答带新头像地址（UserEditResult），资料页按它读
        Class<BaseResult> resultClass = (Class<BaseResult>) (Class<?>) (type == EDIT_TYPE_PIC ? UserEditResult.class : BaseResult.class);
        Request<BaseResult> request = new PostMethodRequestV2<BaseResult>(resultClass, APIConfig.getUserUrl(), PATH_USER_EDIT);
        request.addParam("access_token", token());
        request.addParams(p);
        request.execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // The edit type travels as the CommonResult's third value, so one
                // UPLOAD_USER_INFO_FINISH listener can tell which field changed; the profile is
                // then reloaded.
                answer(CommandID.UPLOAD_USER_INFO_FINISH, new CommonResult<Object, Object>(ResultCode.SUCCESS, result, type));
                fetchUserInfo(false);
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                answer(CommandID.UPLOAD_USER_INFO_FINISH,
                        new CommonResult<Object, Object>(ResultCode.fromCode(result.getCode()), result, type));
            }
        });
    }

    public void modifyNickname(String nickname, Boolean notify, Context context) {
        // Edit types: 1 nickname, 2 picture, 3 gender, 4 city, 5 constellation, 6 enter-room look.
        editUser(params("nick_name", nickname), 1);
    }

    public void modifyPic(String filePath) {
        editUser(params("pic", filePath), EDIT_TYPE_PIC);
    }

    public void modifyGender(Integer gender) {
        editUser(params("sex", gender), 3);
    }

    public void modifyCity(String city) {
        editUser(params("location", city), 4);
    }

    public void modifyConstellation(Integer index) {
        editUser(params("constellation", index), 5);
    }

    public void modifyEnterRoomNickname(String nickname, String background, Integer type) {
        // Any of the three left null is not sent, so only the given parts change.
        editUser(params("enter_room_name", nickname, "enter_room_bg", background, "enter_type", type), 6);
    }

    // ================================================================ 关注

    /**
     * 关注主播：参数依次为 context、主播ID、昵称、头像……，只用到主播ID
     */
    public void addFavStar(Context context, final Long starId) {
        // A null id or a logged-out user is answered as ADD_FAV_STAR_FAIL with no request.
        if (starId == null || !UserUtils.isLoggedIn()) {
            answer(CommandID.ADD_FAV_STAR_FAIL, starId);
            return;
        }
        Request<BaseResult> request = new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), PATH_FAV_STARS);
        // The token and star id are appended as path segments, not as parameters.
        request.addPath(token()).addPath(starId);
        request.execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // The cached id set, or an empty one, is copied into a new set; the new star is
                // added and the copy saved.
                Set<Long> ids = new HashSet<Long>(Cache.getFavStarIds() == null ? new HashSet<Long>() : Cache.getFavStarIds());
                ids.add(starId);
                Cache.saveFavStarIds(ids);
                answer(CommandID.ADD_FAV_STAR_SUCCESS, starId);
                // A command reply and a data-change notification both go out, so command listeners
                // and observers hear about it.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ADD_FOLLOWING_SUCCESS, favCallBack(starId));
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                answer(CommandID.ADD_FAV_STAR_FAIL, starId);
            }
        });
    }

    public void delFavStar(final Long starId) {
        // Unlike addFavStar, a null id gets no reply at all.
        if (starId == null) {
            return;
        }
        new DeleteMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), PATH_FAV_STARS)
                .addPath(token()).addPath(starId)
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        Set<Long> ids = new HashSet<Long>(Cache.getFavStarIds() == null ? new HashSet<Long>() : Cache.getFavStarIds());
                        ids.remove(starId);
                        Cache.saveFavStarIds(ids);
                        answer(CommandID.DEL_FAV_STAR_SUCCESS, starId);
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.DEL_FAVORITE_STAR, favCallBack(starId));
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        // Failure is only logged; no failure command is sent.
                        LogUtils.info(TAG, "delFavStar failed " + result.getCode());
                    }
                });
    }

    /** 关注变化的通知内容（页面按 starId 认领） */
    private static FavCallBack favCallBack(long starId) {
        FavCallBack callBack = new FavCallBack();
        callBack.setStarId(starId);
        return callBack;
    }

    public void requestFavStarList() {
        new GetMethodRequest<FavStarListResult>(FavStarListResult.class, APIConfig.getApiUrl(), PATH_FAV_STARS)
                .addPath(token())
                .execute(new RequestCallback<FavStarListResult>() {
                    @Override
                    public void onRequestSuccess(FavStarListResult result) {
                        if (result.getData() != null) {
                            // Sorted before caching, so every reader of the cache sees the same
                            // order.
                            result.getData().sort();
                        }
                        // Saved even when the data is null, which replaces the previous cached
                        // list.
                        Cache.saveFavStarList(result);
                        answer(CommandID.REQUEST_FAV_STAR_LIST_SUCCESS);
                    }

                    @Override
                    public void onRequestFailure(FavStarListResult result) {
                        answer(CommandID.REQUEST_FAV_STAR_LIST_FAIL);
                    }
                });
    }

    /** 记下正在看的主播：服务端回最近看过的主播列表，存进缓存（观看历史页读它） */
    public void addRecentlyViewStar() {
        // The star id is taken from LiveCommonData. A failure leaves the cached history unchanged
        // and sends no reply.
        new GetMethodRequest<RecentlyViewStarListResult>(RecentlyViewStarListResult.class, APIConfig.getApiUrl(), PATH_RECENT_VIEW)
                .addParam("access_token", token()).addParam("star_id", LiveCommonData.getStarId())
                .execute(new RequestCallback<RecentlyViewStarListResult>() {
                    @Override
                    public void onRequestSuccess(RecentlyViewStarListResult result) {
                        Cache.saveRecentlyViewStarList(result);
                    }

                    @Override
                    public void onRequestFailure(RecentlyViewStarListResult result) {
                    }
                });
    }

    // ================================================================ 好友

    public void addFriend(Long userId, String message) {
        if (userId == null) {
            return;
        }
        new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), PATH_FRIENDS)
                .addPath(userId).addParam("access_token", token()).addParam("message", message)
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        // Success is reported only as a notification carrying the user id; failure
                        // is only logged.
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_UPDATE_FRIEND_APPLY_MSG, userId);
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        LogUtils.info(TAG, "addFriend failed " + result.getCode());
                    }
                });
    }

    public void requestFriendList() {
        new GetMethodRequest<FriendListResult>(FriendListResult.class, APIConfig.getApiUrl(), PATH_FRIENDS)
                .addParam("access_token", token())
                .execute(new RequestCallback<FriendListResult>() {
                    @Override
                    public void onRequestSuccess(FriendListResult result) {
                        Cache.saveFriendList(result);
                        // The list is cached before the reply, and success and failure share one
                        // command, told apart by the ResultCode.
                        answer(CommandID.REQUEST_FRIEND_LIST_FINISHED, new CommonResult<Object, Object>(ResultCode.SUCCESS, result));
                    }

                    @Override
                    public void onRequestFailure(FriendListResult result) {
                        answer(CommandID.REQUEST_FRIEND_LIST_FINISHED,
                                new CommonResult<Object, Object>(ResultCode.fromCode(result.getCode()), result));
                    }
                });
    }

    // ================================================================ 守护、管理、收藏

    public void requestMyGuardStarList() {
        new GetMethodRequest<MyGuardStarListResult>(MyGuardStarListResult.class, APIConfig.getApiUrl(), PATH_GUARD_STARS)
                .addParam("access_token", token())
                .execute(new RequestCallback<MyGuardStarListResult>() {
                    @Override
                    public void onRequestSuccess(MyGuardStarListResult result) {
                        Cache.saveMyGuardStars(result);
                        // Success and failure share one command; the cached list is replaced only
                        // on success.
                        answer(CommandID.REQUEST_MY_GUARD_STAR_LIST_FINISH, new CommonResult<Object, Object>(ResultCode.SUCCESS, result));
                    }

                    @Override
                    public void onRequestFailure(MyGuardStarListResult result) {
                        answer(CommandID.REQUEST_MY_GUARD_STAR_LIST_FINISH,
                                new CommonResult<Object, Object>(ResultCode.fromCode(result.getCode()), result));
                    }
                });
    }

    public void requestMyManageStarList() {
        new GetMethodRequest<ManageStarResult>(ManageStarResult.class, APIConfig.getApiUrl(), PATH_MANAGE_STARS)
                .addParam("access_token", token())
                .execute(new RequestCallback<ManageStarResult>() {
                    @Override
                    public void onRequestSuccess(ManageStarResult result) {
                        Cache.saveManageStarList(result); // MyManageFragment lists the rooms from there
                        answer(CommandID.REQUEST_MY_MANAGE_STAR_LIST_SUCCESS);
                    }

                    @Override
                    public void onRequestFailure(ManageStarResult result) {
                        answer(CommandID.REQUEST_MY_MANAGE_STAR_LIST_FAIL);
                    }
                });
    }

    public void removeMyManageStar(Long roomId) {
        // The room id is a path segment. The cached manage list is not changed here, so a caller
        // refreshes it after the success reply.
        new DeleteMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), PATH_MANAGE_STARS)
                .addPath(roomId).addParam("access_token", token())
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        answer(CommandID.REQUEST_REMOVE_MY_MANAGE_STAR_SUCCESS);
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        answer(CommandID.REQUEST_REMOVE_MY_MANAGE_STAR_FAIL);
                    }
                });
    }

    public void requestMyCollectStageList() {
        new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), PATH_COLLECT_STAGES)
                .addParam("access_token", token())
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        // The reply is parsed only as BaseResult, and nothing is cached.
                        answer(CommandID.REQUEST_MY_COLLECT_STAGE_LIST_FINISH, new CommonResult<Object, Object>(ResultCode.SUCCESS, result));
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        answer(CommandID.REQUEST_MY_COLLECT_STAGE_LIST_FINISH,
                                new CommonResult<Object, Object>(ResultCode.fromCode(result.getCode()), result));
                    }
                });
    }

    // ================================================================ 其他

    public void uploadUserLocation() {
        // Only the token is sent; the server's reply is not used.
        simpleGet(PATH_LOCATION, null);
    }

    public void requestCouponStatus() {
        new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), PATH_COUPON)
                .addParam("access_token", token())
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        // Success and failure share one command with the raw result, so the
                        // receiver reads the code itself.
                        answer(CommandID.REQUEST_COUPON_STATUS_FINISH, result);
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        answer(CommandID.REQUEST_COUPON_STATUS_FINISH, result);
                    }
                });
    }

    public void requestNobleInfo() {
        new GetMethodRequest<NobleDetailResult>(NobleDetailResult.class, APIConfig.getApiUrl(), PATH_NOBLE)
                .addParam("access_token", token())
                .execute(new RequestCallback<NobleDetailResult>() {
                    @Override
                    public void onRequestSuccess(NobleDetailResult result) {
                        // Cached before the notification, so observers can read either the cache
                        // or the result.
                        Cache.setNobleInfo(result);
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOBLE_INFO_SUCCESS, result);
                    }

                    @Override
                    public void onRequestFailure(NobleDetailResult result) {
                        LogUtils.info(TAG, "requestNobleInfo failed " + result.getCode());
                    }
                });
    }

    /** 只需要成功与否的 GET 请求，成功后执行 onSuccess */
    private void simpleGet(String path, final Runnable onSuccess) {
        // Every simpleGet sends only the access token. A failure is only logged and never calls
        // onSuccess.
        new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), path)
                .addParam("access_token", token())
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        LogUtils.info(TAG, "request failed " + result.getCode());
                    }
                });
    }
}
