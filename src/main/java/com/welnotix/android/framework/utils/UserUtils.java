/*
 * Static helpers that answer questions about the signed-in user from the objects held in Cache,
 * validate sign-in and registration input, build H5 links, and run logout and re-login. Being
 * logged in means both the cached user-info result and the access-token result exist, and most
 * getters return 0, -1, false or null when that check fails. A few answers are also kept in static
 * fields: mobileBindState for phone binding and officialAccounts for the configured official list.
 * logoutAndNotify removes the user's cache keys and preferences, so every later query sees a
 * logged-out user. showLoginFailedDialog calls it before it offers the way back to the login
 * screen.
 */
package com.welnotix.android.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.EventParam;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.GuardStar;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.cloudapi.result.GameDetailResult;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.cloudapi.result.MissionStatusResult;
import com.welnotix.android.cloudapi.result.MobileBindStatusResult;
import com.welnotix.android.cloudapi.result.MyGuardStarListResult;
import com.welnotix.android.cloudapi.result.MyMountResult;
import com.welnotix.android.cloudapi.result.NewUserEnterInfo;
import com.welnotix.android.cloudapi.result.UserArchiveResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.R;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.storage.environment.SecretFileUtil;
import com.welnotix.android.framework.support.im.ChatInfoManager;
import com.welnotix.android.framework.support.im.ImHelper;
import com.welnotix.android.framework.utils.report.MemeReportEventKt;
import com.welnotix.android.framework.utils.report.MemeReporter;
import com.welnotix.android.framework.widget.dialog.LoginFailedDialog;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 用户工具类
 */
public class UserUtils {
    public static final int MIN_LIMIT = 8;
    public static final int MAX_LIMIT = 20;
    /**
     * Inclusive length bounds shared by validateUserName and validatePassword. A text of 6 to 14
     * characters passes the length test.
     */
    private static final int MIN_TEXT_LENGTH = 6;
    private static final int MAX_TEXT_LENGTH = 14;

    /**
     * Phone-binding state kept in memory: -1 means not yet read, 0 unbound, 1 bound. isMobileBound
     * fills it from the cached MobileBindStatusResult on first use, and refreshMobileBindState
     * reloads it.
     */
    private static volatile int mobileBindState = -1;
    public static long lastTime;
    private static boolean needRelogin;
    public static boolean enableFlag;
    public static boolean isLoggingOut;
    public static boolean isInitialized;

    /**
     * Resolved at run time with Class.forName in redirectToLoginIfNeeded. If the class cannot be
     * loaded, the exception is printed and only the toast remains.
     */
    public final static String LOGIN_ACTIVITY_CLASS = "com.welnotix.android.activity.AppLoginActivity";



    /**
     * Filled once by isOfficialAccount from the "official_account_array" config entry. Nothing
     * else in this class writes to it, so logout does not empty it.
     */
    private static final List<String> officialAccounts = new ArrayList<>();

    /**
     * 返回用户头像地址,如果没有登录,返回null
     *
     * @return 头像URL地址
     */
    public static String getUserPicUrl() {
        // Each level is checked for null, so the result is null when logged out or when the cached
        // result has no data.
        UserInfoResult userInfoResult = Cache.getUserInfo();
        if (userInfoResult != null) {
            UserInfo userInfo = userInfoResult.getData();
            if (userInfo != null) {
                return userInfo.getPicUrl();
            }
        }
        return null;
    }

    /**
     * 获取用户id
     */
    public static long getUserId() {
        // Returns -1 only when no user-info result is cached. If a result is cached, its data is
        // expected to be present, because getData() is dereferenced without a check.
        final UserInfoResult userInfoResult = Cache.getUserInfo();
        return userInfoResult != null ? userInfoResult.getData().getId() : -1;
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息
     */
    public static UserInfoResult getUserInfoResult() {
        return Cache.getUserInfo();
    }

    /**
     * 获取用户等级，需要判断是否登录
     */
    public static int getUserLevel() {
        // Level is derived from total coins spent, not stored directly. LevelUtils maps
        // getCoinSpendTotal() to a LevelInfo, and 0 is used when it returns none.
        if (!isLoggedIn()) return 0;

        UserInfo userInfo = getUserInfoResult().getData();

        LevelUtils.LevelInfo levelInfo = null;
        if (userInfo != null) {
            levelInfo = LevelUtils.getLevelInfo(userInfo.getFinance().getCoinSpendTotal());
        }

        return levelInfo != null ? (int) levelInfo.getLevel() : 0;
    }

    /**
     * 返回用户性别,未登录返回-1
     */
    public static int getSex() {
        UserInfoResult userInfoResult = Cache.getUserInfo();
        if (userInfoResult != null) {
            UserInfo userInfo = userInfoResult.getData();
            if (userInfo != null) {
                return userInfo.getSex();
            }
        }
        return -1;
    }

    public static VipType getVipType2() {
        // Falls back to VipType.NONE only when no user-info result is cached. getUserInfoResult()
        // is read twice, and the second read is dereferenced directly.
        return getUserInfoResult() != null ? getUserInfoResult().getData().getVipType() : VipType.NONE;
    }

    /**
     * 返回用户是否具有AccessToken
     */
    public static boolean hasAccessToken() {
        return Cache.getAccessTokenResult() != null;
    }

    /**
     * 是否已实名认证
     */
    public static boolean isRealAuthed() {
        UserInfoResult userInfoResult = getUserInfoResult();
        // Counts as authenticated only when the getRealAuthed() flag equals exactly 1. Any other
        // value, or missing data, gives false.
        return userInfoResult != null && userInfoResult.getData() != null && userInfoResult.getData().getRealAuthed() == 1;

    }

    /**
     * 返回用户是否已经设置萌ID
     */
    public static boolean isCuteNumSet() {
        // A value that is zero or negative, or that equals the numeric user id, counts as not set.
        // For example, cuteNum 0 gives false, cuteNum equal to the id gives false, and any other
        // positive value gives true.
        UserInfoResult userInfoResult = Cache.getUserInfo();
        if (userInfoResult != null) {
            long cuteNum = userInfoResult.getData().getCuteNum();
            long uid = userInfoResult.getData().getId();
            return cuteNum > 0 && cuteNum != uid;
        }
        return false;
    }

    /**
     * 是否有足够的钱
     */
    public static Boolean hasEnoughCoins(Long nCoins) {
        // The Long parameter is unboxed for the >= comparison, so a null argument throws. A
        // missing Finance counts as a balance of 0, so any positive amount gives false.
        if (isLoggedIn()) {
            Finance finance = getUserInfoResult().getData().getFinance();
            long currentCoins = 0;
            if (finance != null) {
                currentCoins = finance.getCoinCount();
            }
            return currentCoins >= nCoins;
        }
        return false;
    }

    public static boolean isLoggedInWithinDay() {
        if (!isLoggedIn()) return false;
        boolean result = false;
        long timeStamp = getUserInfoResult().getData().getTimeStamp();
        // The age is measured from the user data's getTimeStamp() to now. 24*60*60*1000 =
        // 86,400,000 ms fits in int arithmetic.
        if (System.currentTimeMillis() - timeStamp < 24 * 60 * 60 * 1000) {
            result = true;
        }
        return result;
    }

    public static boolean isWithinDay(long timeStamp) {
        boolean result = false;
        // A timestamp in the future gives a negative difference and so also counts as within a
        // day.
        if (System.currentTimeMillis() - timeStamp < 24 * 60 * 60 * 1000) {
            result = true;
        }
        return result;
    }

    public static boolean isWithinTwoDays() {
        if (!isLoggedIn()) return false;
        boolean result = false;
        long timeStamp = getUserInfoResult().getData().getTimeStamp();
        // The window is 172,800,000 ms, two days of int arithmetic, measured from the user data's
        // timestamp.
        if (System.currentTimeMillis() - timeStamp < 2 * 24 * 60 * 60 * 1000) {
            result = true;
        }
        return result;
    }

    public static boolean isInNewUserPeriod() {
        if (!isLoggedIn()) return false;
        boolean result = false;
        long startTime = getUserInfoResult().getData().getTimeStamp();
        long joinTime = startTime;
        // The "- startTime + startTime" terms cancel, so the window ends at truncateToDay(join
        // time plus one day) plus 172,800,000 ms. If truncateToDay returns that day's midnight, a
        // join at 15:00 on day D gives midnight of D+1 plus two days, which is midnight of D+3.
        startTime = DateUtils.truncateToDay(startTime + 86400000).getTime() - startTime + startTime + 172800000;
        long current = System.currentTimeMillis();
        // Both ends are inclusive. A clock set before the join time gives false.
        result = current >= joinTime && current <= startTime;
        return result;
    }

    public static boolean isWithinTwoDayWindow() {
        if (!isLoggedIn()) return false;
        boolean result = false;
        long startTime = getUserInfoResult().getData().getTimeStamp();
        long joinTime = startTime;
        // This uses the same end-of-window arithmetic as isInNewUserPeriod, so for the same cached
        // timestamp both methods return the same answer.
        startTime = DateUtils.truncateToDay(startTime + 86400000).getTime() - startTime + startTime + 172800000;
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long current = System.currentTimeMillis();
        result = current >= joinTime && current <= startTime;
        return result;
    }


    /**
     * 是否已经登录
     */
    public static boolean isLoggedIn() {
        // Checks only that both cached objects are present, not whether the token has expired.
        // isLoginValid adds the expiry check.
        return getUserInfoResult() != null && hasAccessToken();
    }

    /**
     * 手机是否绑定
     */
    public static boolean isMobileBound() {
        // Once mobileBindState has been set, the cache lookup is skipped. Otherwise the cached
        // status result sets it, and with no status cached the answer comes from the user detail's
        // mobile_bind flag alone.
        if (mobileBindState >= 0)
            return checkMobileBindState();
        MobileBindStatusResult mobileBindStatusResult = Cache.getMobileBindStatus();
        if (mobileBindStatusResult != null) {
            mobileBindState = mobileBindStatusResult.getBind() ? 1 : 0;
            return checkMobileBindState();
        }
        return isMobileBoundInDetail();

    }

    public static boolean isSuperMaster() {
        if (!isLoggedIn()) return false;
        // Master value 2 marks a super master and 1 a plain master (see isMaster). Both require
        // login.
        return getUserInfoResult().getData().getMaster() == 2;
    }

    /**
     * 最近所在城市是否不在上海、北京
     */
    public static boolean isOutsideMainCity(GameDetailResult gameDetailResult) {
        // The GameDetailResult argument does not take part in the test. The answer comes only from
        // the "last_city" entry in SecretFileUtil.
        String lastCity = SecretFileUtil.getInstance().getString("last_city", "");
        if (TextUtils.isEmpty(lastCity)) {
            // An unknown city counts as outside, so callers treat the user as not in 上海 or 北京.
            return true;
        } else {
            boolean isMainCity = !TextUtils.isEmpty(lastCity) && (lastCity.contains("上海") || lastCity.contains("北京"));
            return !isMainCity;
        }
    }

    /**
     * 是否在7天内
     */

    public static boolean isWithinSevenDays() {
        if (!isLoggedIn()) return false;
        boolean result = false;
        long timeStamp = getUserInfoResult().getData().getTimeStamp();
        // 7*24*60*60*1000 = 604,800,000 ms, which still fits in int arithmetic.
        if (System.currentTimeMillis() - timeStamp < 7 * 24 * 60 * 60 * 1000) {
            result = true;
        }
        return result;
    }

    public static boolean isMaster() {
        if (!isLoggedIn()) return false;
        return getUserInfoResult().getData().getMaster() == 1;
    }

    /**
     * 是否是收藏的明星
     *
     * @return true  收藏了的明星
     */
    public static boolean isFavStar(final long userId) {
        // Scans the cached favourite-star list for a matching user id and stops at the first hit.
        // With no list cached the result is false.
        FavStarListResult listResult = Cache.getFavStarList();
        boolean result = false;
        if (listResult != null) {
            List<FavStar.StarInfo> starInfoList = listResult.getData().getStarInfoList();
            for (FavStar.StarInfo starInfo : starInfoList) {
                if (starInfo.getUser().getId() == userId) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 是否已添加为好友
     */
    public static boolean isFriend(long userId) {
        // The cache-key check comes before Cache.getFriendList(), so the cached result is
        // dereferenced only when the key is present.
        if (isLoggedIn() && Cache.containsCacheKey(ObjectCacheID.FRIEND_LIST)) {
            FriendListResult listResult = Cache.getFriendList();
            List<FriendListResult.User> usersList = listResult.getData().getUsersList();
            if (usersList != null) {
                for (FriendListResult.User user : usersList) {
                    if (user.getId() == userId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否有坐骑
     *
     * @param starId 坐骑id
     * @return true  有此坐骑
     */
    public static boolean hasCar(long starId) {
        MyMountResult myMountResult = Cache.getMyMount();
        if (myMountResult != null) {
            // The star id is looked up among the map's values, not its String keys.
            HashMap<String, Long> carInfoList = myMountResult.getData().getCars();
            if (carInfoList != null && carInfoList.containsValue(starId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为自己
     */
    public static boolean isSelf(long userId) {
        // The login gate matters because getUserId() returns -1 when logged out. Without it,
        // isSelf(-1) could report true for a logged-out user.
        return isLoggedIn() && getUserId() == userId;
    }

    /**
     * 是否为新用户领取奖励的
     *
     * @return true 如果是可以领取的
     */
    public static boolean hasNewUserAward() {
        NewUserEnterInfo newUserEnterInfo = Cache.getNewUserEnterInfo();
        if (newUserEnterInfo != null) {

            // Any one of three conditions makes an award available: the has_award flag, a
            // non-empty item list, or an index of 0.
            if (newUserEnterInfo.isHas_award()) {
                return true;
            }

            if (!newUserEnterInfo.getItems().isEmpty()) {
                return true;
            }

            if (newUserEnterInfo.getIndex() == 0) {
                return true;
            }

            if (newUserEnterInfo.getIndex() == 1) {
            }
        }
        return false;
    }

    public static boolean isAccessTokenValid() {
        boolean isValid = false;
        AccessTokenResult result = Cache.getAccessTokenResult();
        if (result != null) {
            // getUpdateTime() + getExpiresIn() is compared with System.currentTimeMillis(), so the
            // sum is read as a millisecond instant. For example, an updateTime of 1,000,000 and
            // expiresIn of 3,600,000 stay valid until 4,600,000.
            long dueTime = result.getUpdateTime() + result.getExpiresIn();
            if (System.currentTimeMillis() < dueTime) {
                isValid = true;
            }
        }
        return isValid;
    }


    /**
     * Adds the login gate that hasNewUserAward lacks, so cached award info left from another state
     * does not show for a guest.
     */
    public static boolean isNewUserAwardAvailable() {
        if (!UserUtils.isLoggedIn()) {
            return false;
        }
        return UserUtils.hasNewUserAward();
    }

    public static String getTokenKey() {
        return Cache.getAccessToken();
    }

    /**
     * 添加好友
     */
    public static void addFriend(long userId, String userNick, String userPic) {
        // Works even before any friend list is cached: a new FriendListResult is created, and its
        // data list must already exist for add to succeed.
        FriendListResult listResult = Cache.getFriendList();
        if (listResult == null) {
            listResult = new FriendListResult();
        }
        List<FriendListResult.User> userList = listResult.getData().getUsersList();
        FriendListResult.User newFriend = new FriendListResult.User();
        newFriend.setId(userId);
        newFriend.setNickName(userNick);
        newFriend.setPic(userPic);
        // No check is made for an entry with the same id, so calling this twice for one user
        // stores two entries.
        userList.add(newFriend);
        Cache.saveFriendList(listResult);
    }

    /**
     * 删除好友
     */
    public static void removeFriend(long userId) {
        // Removes only the first entry with the matching id. The list is written back to Cache
        // only when something was removed.
        if (isLoggedIn() && Cache.containsCacheKey(ObjectCacheID.FRIEND_LIST)) {
            FriendListResult listResult = Cache.getFriendList();
            Iterator<FriendListResult.User> iterator = listResult.getData().getUsersList().iterator();
            boolean removed = false;
            while (iterator.hasNext()) {
                if (iterator.next().getId() == userId) {
                    iterator.remove();
                    removed = true;
                    break;
                }
            }
            if (removed) {
                Cache.saveFriendList(listResult);
            }
        }
    }

    /**
      * 是否是官方账号
      */
    public static boolean isOfficialAccount(String account) {
        try {
            // The config map is parsed only while the list is empty. If the entry is empty, false
            // is returned without filling the list, so the next call reads the config again.
            if (officialAccounts.isEmpty()) {
                String officialAccountArr = Cache.readConfigMap().get("official_account_array");
                LogUtils.info("OfficialAccountArr", officialAccountArr);
                if (TextUtils.isEmpty(officialAccountArr)) return false;
                List<String> temp = JSONUtils.fromJson(officialAccountArr, new TypeToken<List<String>>() {
                }.getType());
                if (temp != null && !temp.isEmpty()) officialAccounts.addAll(temp);
            }
            // The match is an exact String.contains on the parsed list. Any exception during the
            // read or parse is printed and the result becomes false.
            return officialAccounts.contains(account);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
      * 截取小数点前面的部分并转为整数,失败返回0
      */
    public static int parseIntBeforeDot(String s) {
        int result = 0;
        try {
            // Without a dot, indexOf returns -1, substring throws, and the result stays 0. So
            // "12.5" gives 12, "12" gives 0, ".5" gives 0 because the empty prefix cannot be
            // parsed, and null gives 0.
            String temp = s.substring(0, s.indexOf("."));
            result = Integer.parseInt(temp);
        } catch (Exception ignore) {
        }
        return result;
    }

    public static final boolean isMobileBoundInDetail() {
        // Chains through the cached user data without null checks, so the caller must have user
        // info with detail info cached.
        return getUserInfoResult().getData().getDetailInfo().isMobile_bind();
    }

    public static boolean isIdentityAuthed() {
        if (isLoggedIn()) {
            return getUserInfoResult().getData().getIdentityAuth();
        }
        return false;
    }

    public static boolean isGameEntryVisible() {
        if (!isLoggedIn()) return false;
        boolean result = false;
        // The game list comes from the ConfigUtil file. A missing config or an isOpen() of false
        // hides the entry.
        GameDetailResult gameDetailResult = ConfigUtil.getConfig(ConfigUtil.CONFIG_FILE, ConfigUtil.KEY_GAME_LIST, GameDetailResult.class);
        if (gameDetailResult != null && gameDetailResult.isOpen()) {
            // The entry is hidden only when both hold: the user is outside the two main cities and
            // below the configured show level. For example, a level 3 user in another city with a
            // show level of 5 sees nothing, while the same user in 北京 sees the entry.
            if (isOutsideMainCity(gameDetailResult) && UserUtils.getUserLevel() < gameDetailResult.getShowLevel()) {
            } else {
                result = true;
            }
        }
        return result;
    }



    /**
     * The && chain stops at the first failing check, so at most one toast is shown, in the order
     * the checks are listed.
     */
    public static boolean validatePasswordAndCode(String password, String code, boolean isShowToast) {
        return validatePassword(password, isShowToast) && checkCodeNotEmpty(code, isShowToast);
    }

    public static boolean validateRegisterInput(String userName, String password, String code, boolean isShowToast) {
        return validateUserName(userName, isShowToast) && validatePassword(password, isShowToast) && checkCodeNotEmpty(code, isShowToast);
    }

    public static boolean validateUserNameAndPassword(String userName, String password, boolean isShowToast) {
        return validateUserName(userName, isShowToast) && validatePassword(password, isShowToast);
    }

    private static boolean validateUserName(String userName,
                                            boolean isShowToast) {

        if (StringUtils.isEmpty(userName)) {
            if (isShowToast) {
                PromptUtils.showToast(R.string.pls_input_user_name);
            }
            return false;
        } else {
            // The space check runs before the character-class regex, which would also reject a
            // space, so the user gets the more specific toast. Each failing branch falls through
            // to return false.
            if (userName.contains(" ")) {
                if (isShowToast) {
                    PromptUtils.showToast(R.string.user_name_contains_space);
                }
            } else if (!userName.matches("^[A-Za-z0-9_]*$")) {
                if (isShowToast) {
                    PromptUtils.showToast(R.string.user_name_contains_valid_word);
                }
            } else if (userName.matches("[0-9]+")) {
                if (isShowToast) {
                    PromptUtils.showToast(R.string.user_name_only_number);
                }
            } else if (userName.length() < MIN_TEXT_LENGTH || userName.length() > MAX_TEXT_LENGTH) {
                if (isShowToast) {
                    PromptUtils.showToast(R.string.user_name_length_out_range);
                }
            } else {
                return true;
            }
        }
        return false;
    }

    private static boolean validatePassword(String password,
                                            boolean isShowToast) {

        if (StringUtils.isEmpty(password)) {
            if (isShowToast) {
                PromptUtils.showToast("请输入密码");
            }
            return false;
        } else {
            // Only the length is checked, 6 to 14 characters inclusive. Any characters are
            // allowed.
            if (password.length() < MIN_TEXT_LENGTH
                    || password.length() > MAX_TEXT_LENGTH) {
                if (isShowToast) {
                    PromptUtils.showToast(R.string.password_length_out_range);
                }
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 是否开放功能
     */
    public static boolean isFeatureEnabled() {
        return PropertiesUtils.isFeatureOpen();
    }

    private static boolean checkCodeNotEmpty(String code,
                                             boolean isShowToast) {

        if (StringUtils.isEmpty(code)) {
            if (isShowToast) {
                PromptUtils.showToast("验证码不能为空");
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true when either source says bound: the in-memory state 1, or the user detail's
     * mobile_bind flag. When only the detail says bound, a report event is sent before returning
     * true.
     */
    private static boolean checkMobileBindState() {
        if (mobileBindState != 1 && !isMobileBoundInDetail())
            return false;
        if (mobileBindState != 1) reportMobileBindEvent();
        return true;
    }

    private static void reportMobileBindEvent() {
        EventParam eventParam = new EventParam();
        eventParam.setEvent(MemeReportEventKt.getMobile_bind());
        eventParam.setEvent_type(MemeReportEventKt.getMobile_bind());
        // The report records both values, the in-memory state and the detail flag, so the mismatch
        // can be seen on the server.
        eventParam.setContent("mMobileBind = " + mobileBindState + " userbind = " + isMobileBoundInDetail());
        // flush() right after d() sends the event at once instead of waiting for a batch.
        MemeReporter.Companion.getInstance().d(eventParam);
        MemeReporter.Companion.getInstance().flush();
    }

    public static boolean isGuardStarActive(long starId) {
        boolean result = false;
        final MyGuardStarListResult myGuardStarListResult = Cache.getMyGuardStars();
        if (myGuardStarListResult != null) {
            // Only the first guard entry whose room id matches is examined. It counts only if its
            // expire time is still later than now, and later entries for the same room are
            // ignored.
            for (final GuardStar guardStar : myGuardStarListResult.getDataList()) {
                if (starId == guardStar.getRoomId()) {
                    if (guardStar.getExpireTime() > System.currentTimeMillis()) {
                        result = true;
                    }
                    break;
                }
            }
        }
        return result;
    }

    public static GuardStar getGuardStar(long starId) {
        final MyGuardStarListResult myGuardStarListResult = Cache.getMyGuardStars();
        if (myGuardStarListResult != null) {
            // Returns the first entry for the room whether or not it has expired.
            // isGuardStarActive adds the expiry check.
            for (final GuardStar guardStar : myGuardStarListResult.getDataList()) {
                if (starId == guardStar.getRoomId()) {
                    return guardStar;
                }
            }
        }
        return null;
    }

    public static boolean isLoggedInOnly(long starId) {
        return isLoggedIn();
    }

    public static boolean ensureLoggedIn() {
        return redirectToLoginIfNeeded(true);
    }

    public static boolean getNeedRelogin() {
        return UserUtils.needRelogin;
    }

    /**
     * Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, because there is no
     * Activity task to join. The method returns false whenever the user is logged out, even if the
     * login screen could not be opened.
     */
    public static boolean redirectToLoginIfNeeded(boolean showPrompt) {
        if (!isLoggedIn()) {
            Class<?> loginActivityClass = null;
            try {
                loginActivityClass = Class.forName(LOGIN_ACTIVITY_CLASS);
                Intent intent = new Intent(BaseApplication.application, loginActivityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.application.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if (showPrompt) {
                PromptUtils.showToast(R.string.please_login);
            }
            return false;
        }
        return true;
    }

    public static boolean isStar() {
        if (!isLoggedIn())
            return false;
        // getPrivType() is compared by identity with the UserRole constant, and a null role simply
        // gives false.
        return getUserInfoResult().getData() != null && getUserInfoResult().getData().getPrivType() == UserRole.STAR;
    }

    public static boolean isProxy() {
        if (!isLoggedIn())
            return false;
        return getUserInfoResult().getData() != null && getUserInfoResult().getData().getPrivType() == UserRole.PROXY;
    }

    public static void showLoginFailedDialog(final int statusCode) {

        // The token-expired notice goes out and logout runs before any UI decision, so listeners
        // and later isLoggedIn calls already see a logged-out user.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_TOKEN_EXPIRED);
        logout();
        // Logs a stack trace labelled with the current thread name, showing which path triggered
        // the forced logout.
        LogUtils.error("logout", Log.getStackTraceString(new Exception((Thread.currentThread().getName()))));
        try {
            final Activity activity = ActivityManager.getInstance().getCurrentActivity();
            // With no usable foreground activity, or while the entry login screen is already
            // showing, a toast replaces the dialog.
            if (null == activity
                    || activity.isFinishing()
                    || "EntryLoginActivity".equals(activity.getClass().getSimpleName())
            ) {
                String errorString = "您的身份信息已过期，请重新登录。";
                PromptUtils.showToast(errorString);
                return;
            }

            LoginFailedDialog loginFailedDialog = new LoginFailedDialog(activity);
            String contentText = "您的身份信息已过期，请重新登录。";
            // For code 1505 the empty text set here is replaced by the default expiry message a
            // few lines below, so that message is what shows.
            if (statusCode == ResultCode.ERROR_CODE_1505.getCode()) {
                loginFailedDialog.setContentText("");
            } else if (statusCode == ResultCode.ERROR_CODE_1007.getCode()) {
                final long timeInMillis = System.currentTimeMillis();
                // Code 1007 embeds the current hour and minute, formatted separately with "HH" and
                // "mm", into the message.
                contentText = String.format("你的账号于 %s:%s 在另一台设备登录了西瓜。如非本人操作 ,则密码可能已泄露 ,请重新登陆后点击「我」-「联系客服」修改密码。", new SimpleDateFormat("HH").format(timeInMillis), new SimpleDateFormat("mm").format(timeInMillis));
            } else if (statusCode == ResultCode.ERROR_CODE_1006.getCode()) {
                contentText = ResultCode.ERROR_CODE_1006.getDescription();
            } else {
                contentText = "登录失败";
            }
            loginFailedDialog.setContentText(contentText);
            loginFailedDialog.setRetryText("重新登录");

            loginFailedDialog.setClickListener(new LoginFailedDialog.OnLoginFailedClickListener() {
                /*重新登录click*/
                @Override
                public void onRetry() {
                    // Retry opens the entry login screen with CLEAR_TOP and SINGLE_TOP to reuse an
                    // existing instance, finishes the current activity, and then runs logout
                    // again.
                    Class<?> entryLoginActivityClass = null;
                    try {
                        entryLoginActivityClass = Class.forName("com.welnotix.android.activity.EntryLoginActivity");
                        Intent intent = new Intent(activity, entryLoginActivityClass);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        );
                        activity.startActivity(intent);
                        activity.finish();
                        logout();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                /*取消关闭click*/
                @Override
                public void onClose() {
                    // Closing only broadcasts an event; no navigation happens here.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOGINDFAILED_DIALOG_CLOSE);
                }
            });
            loginFailedDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public interface OnShowDiscipleItemListener {
        void onResult(boolean result);
    }


    /**
     * The listener is called exactly once on every path. Users who are not super masters get
     * false. Super masters get false when the per-user preference says all tasks are done;
     * otherwise the mission-status request decides.
     */
    public static void checkDiscipleTaskStatus(OnShowDiscipleItemListener listener) {
        if (isSuperMaster()) {
            if (Preferences.getBoolean("user_complete_all_discipleTask" + getUserId(), false))
                listener.onResult(false);
            else
                PublicAPI.getMissionStatus().execute(getTokenKey(), new RequestCallback<MissionStatusResult>() {
                    @Override
                    public void onRequestFailure(MissionStatusResult missionStatusResult) {
                        // A failed request reports true, so the item stays visible when the status
                        // is unknown.
                        listener.onResult(true);
                    }

                    @Override
                    public void onRequestSuccess(MissionStatusResult missionStatusResult) {
                        if (missionStatusResult != null) {
                            // Caches the completed flag under a key that includes the user id, so
                            // later calls skip the request. The listener receives the inverse,
                            // true while tasks remain.
                            Preferences.currentEditor().putBoolean("user_complete_all_discipleTask" + getUserId(), missionStatusResult.isData()).commit();
                            listener.onResult(!missionStatusResult.isData());
                        } else {
                            listener.onResult(true);
                        }
                    }
                });
        } else
            listener.onResult(false);
    }

    public static String getDiscipleUrl2(String numId) {
        String discipleUrl = PropertiesUtils.getH5_2339Flint().getDiscipleUrl();
        // Replaces every "{screen}" placeholder with numId. A URL without the placeholder is
        // returned unchanged.
        if (discipleUrl.contains("{screen}")) {
            discipleUrl = discipleUrl.replace("{screen}", numId);
        }
        return discipleUrl;
    }


    public static String getGrabUrl2(String numId) {
        // The room id of the current live star is appended with '&' before the placeholder is
        // replaced, so the configured URL is expected to carry a query part already.
        String url = PropertiesUtils.getH5_2339Flint().getGrabUrl() + "&roomid=" + LiveCommonData.getStarId();
        if (url.contains("{screen}")) {
            url = url.replace("{screen}", numId);
        }
        return url;
    }

    public static String getMasterUrl2(String numId) {
        String masterUrl = "";
        // Reads the cached user data without a null check, so it needs a logged-in user. Master
        // value 1 picks the master URL, and any other value picks the poster URL.
        if (getUserInfoResult().getData().getMaster() == 1) {
            masterUrl = PropertiesUtils.getH5_2339Flint().getMasterUrl();
        } else {
            masterUrl = PropertiesUtils.getH5_2339Flint().getPosterUrl();
        }
        if (masterUrl.contains("{screen}")) {
            masterUrl = masterUrl.replace("{screen}", numId);
        }
        return masterUrl;
    }

    public static void clearCacheStore() {
        // Only calls Cache.persistUserInfo; no cache key is removed here.
        Cache.persistUserInfo();
    }

    public static void logout() {
        logoutAndNotify(true);
    }

    public static void logoutAndNotify(boolean isNotify) {
        // Removing USER_INFO and the two token entries is what makes isLoggedIn false for every
        // later call. The other keys drop per-user data so the next account does not see it.
        Cache.removeKey(ObjectCacheID.USER_INFO);
        Cache.removeKey(ObjectCacheID.NOBLE_INFO);
        Cache.removeKey(ObjectCacheID.USER_PROFILE);
        Cache.removeKey(ObjectCacheID.ACCESS_TOKEN_RESULT);
        Cache.removeKey(ObjectCacheID.ACCESS_TOKEN);
        Cache.removeKey(ObjectCacheID.ACCOUNT_INFO);
        Cache.removeKey(ObjectCacheID.FAV_STAR_LIST);
        Cache.removeKey(ObjectCacheID.MAIL_CONVERSATION_MAP);
        Cache.removeKey(ObjectCacheID.COST_LOG);
        Cache.removeKey(ObjectCacheID.RECEIVE_GIFT_LOG);
        Cache.removeKey(ObjectCacheID.NOTICE_LIST);
        Cache.removeKey(ObjectCacheID.MY_FAMILY);
        Cache.removeKey(ObjectCacheID.MY_MOUNT);
        Cache.removeKey(ObjectCacheID.FRIEND_LIST);
        Cache.removeKey(ObjectCacheID.NEW_FRIEND_MESSAGE_LIST);
        Cache.removeKey(ObjectCacheID.FRIEND_APPLY_LIST);
        Cache.removeKey(ObjectCacheID.TRANSFER_RECORD);
        Cache.removeKey(ObjectCacheID.MY_MANAGE_STAR_LIST);
        Cache.removeKey(ObjectCacheID.MY_GUARD_STARS);
        Cache.removeKey(ObjectCacheID.NEW_REMIND_MSG_COUNT);
        Cache.removeKey(ObjectCacheID.NEW_SYS_NOTICE_COUNT);
        Cache.removeKey(ObjectCacheID.NEW_FRIEND_APPLY_IDS);
        Cache.removeKey(ObjectCacheID.MOBILE_BIND_STATUS);
        Cache.removeKey(ObjectCacheID.FAV_STAR_ID_LIST);
        Cache.removeKey(ObjectCacheID.CHAT_LIST_NEW);
        clearGiftCaches();
        // Signs out of the IM layer and resets the live watch-time session after the caches are
        // cleared.
        ImHelper.INSTANCE.logout2();
        LiveWatchTimeRecoder.sessionState = 0;
        // Each preference removal commits on its own, so each write finishes before the next line
        // runs.
        Preferences.currentEditor().remove("day_time_mills_key").commit();
        Preferences.currentEditor().remove("authorize_info").commit();
        Preferences.currentEditor().remove("notify_box_out_of_date").commit();
        Preferences.currentEditor().remove("send_category_id").commit();
        Preferences.currentEditor().remove("send_gift_id").commit();
        Preferences.currentEditor().remove("send_mobile_category_id").commit();
        Preferences.currentEditor().remove("send_mobile_gift_id").commit();
        Preferences.currentEditor().remove("recomm_star_visibility_state").commit();
        // Returns to the entry screen unless the foreground activity is already an entry or login
        // screen, so the user is not bounced away from the place where they sign in again.
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (null != activity && !activity.isFinishing()) {
            String clzName = activity.getClass().getSimpleName();
            if (!StringUtils.isEqual(clzName, "EntryActivity")
                    && !StringUtils.isEqual(clzName, "EntryLoginActivity")
                    && !StringUtils.isEqual(clzName, "LoginActivity")
            ) {
                AppUtils.backToEntry(activity);
            }
        }
        if (isNotify) {
            // Logout listeners in the user-system module are told only when isNotify is true.
            // Callers pass false to clear state without that broadcast.
            CommandCenter.getInstance().executeInModule(new Command(CommandID.LOGOUT), ModuleID.USER_SYSTEM);
        }
    }

    public static LoginInfo findLoginInfo(List<LoginInfo> loginInfos, long userId) {
        if (loginInfos != null) {
            for (LoginInfo loginInfo : loginInfos) {
                // Returns the first stored login whose cached user id matches. Every stored entry
                // must carry user data, since it is dereferenced without checks.
                if (loginInfo.getUserInfoResult().getData().getId() == userId) {
                    return loginInfo;
                }
            }
        }
        return null;
    }

    public static void refreshAccessTokenTime() {
        AccessTokenResult accessTokenResult = Cache.getAccessTokenResult();
        if (accessTokenResult != null) {
            // Updates the time on the cached token object itself, which moves the expiry that
            // isAccessTokenValid computes from getUpdateTime().
            accessTokenResult.refreshDateTime();
        }
    }


    public static long getBuyPoints() {
        if (isLoggedIn()) {
            // Requires a Finance object on the cached user data; it is read without a null check.
            return getUserInfoResult().getData().getFinance().getBuy_points();
        } else {
            return 0;
        }
    }

    public static void clearGiftCaches() {
        Cache.removeKey(ObjectCacheID.NEW_GET_GIFT);
        Cache.removeKey(ObjectCacheID.BAG_GIFT_LIST);
    }

    public static long getCuteNum2() {
        UserInfoResult userInfoResult = Cache.getUserInfo();
        if (userInfoResult != null) {
            return userInfoResult.getData().getCuteNum();
        }
        return -1;
    }

    /**
     * 删除历史账号
     */
    public static void removeLoginAccount(final long id, final Runnable runnable) {
        // Reading and rewriting the saved accounts happens on the calculation executor. Only the
        // completion callback is posted to the handler.
        Manager.getInstance().executeOnCalculation(new Runnable() {
            @Override
            public void run() {
                List<LoginInfo> accountCacheData = Cache.getLoginInfos();
                if (accountCacheData != null) {
                    LoginInfo selectLoginInfo = null;
                    for (LoginInfo loginInfo : accountCacheData) {
                        if (loginInfo.getUserInfoResult().getData().getId() == id) {
                            selectLoginInfo = loginInfo;
                            break;
                        }
                    }

                    // The callback runs only when a matching account was found and removed. With
                    // no saved list or no match it is never called.
                    if (selectLoginInfo != null) {
                        accountCacheData.remove(selectLoginInfo);
                        Cache.saveLoginInfos(accountCacheData);
                        Manager.getInstance().getHandler().post(runnable);
                    }
                }
            }
        });
    }

    public static int getUserLevelBase() {
        if (!isLoggedIn()) return 0;

        // Same derivation as getUserLevel: total coins spent are mapped through LevelUtils, with 0
        // for a logged-out user or a missing level.
        UserInfo userInfo = getUserInfoResult().getData();

        LevelUtils.LevelInfo levelInfo = null;
        if (userInfo != null) {
            levelInfo = LevelUtils.getLevelInfo(userInfo.getFinance().getCoinSpendTotal());
        }

        return levelInfo != null ? (int) levelInfo.getLevel() : 0;
    }

    public static FriendListResult.User getFriendUser(long friendId) {
        FriendListResult.User user = null;
        if (isLoggedIn() && Cache.containsCacheKey(ObjectCacheID.FRIEND_LIST)) {
            //内存中查找缓存好友
            FriendListResult listResult = Cache.getFriendList();
            List<FriendListResult.User> usersList = listResult.getData().getUsersList();
            if (usersList != null) {
                for (FriendListResult.User friend : usersList) {
                    if (friend.getId() == friendId) {
                        user = friend;
                        break;
                    }
                }
            }
        }

        // If the friend is not in the cached list, a User is built from ChatInfoManager's record,
        // with the id string passed as both arguments. The result is a new object and is not added
        // to the friend list.
        if (user == null) {
            String strFriendId = String.valueOf(friendId);
            UserArchiveResult dataFriendInfo = ChatInfoManager.getOrCreateUser(strFriendId, strFriendId);
            UserArchiveResult.Data userInfo = dataFriendInfo.getData();
            user = new FriendListResult.User();
            user.setFinance(userInfo.getFinance());
            user.setId(friendId);
            user.setNickName(userInfo.getNickName());
            user.setPic(userInfo.getPicUrl());
        }

        return user;
    }

    public static void setLoggingOut(boolean loggingOut) {
        isLoggingOut = loggingOut;
    }

    /**
     * 根据彩豆计算人民币
     * 根据彩豆数(向上取比例后的金额)
     */
    public static double getRechargeNeeded(long nCoins) {
        double needMoney = 0;
        if (isLoggedIn()) {
            long userMoney = getUserInfoResult().getData().getFinance().getCoinCount();
            // Casting to double keeps the fraction before ceil. With 1050 coins needed and a
            // balance of 300, (1050-300)/100 = 7.5, which rounds up to 8. If the balance already
            // covers the amount, the negative result is clamped to 0.
            needMoney = ((double) nCoins - userMoney) / 100;
            needMoney = Math.ceil(needMoney);
            return Math.max(needMoney, 0);
        } else {
            return needMoney;
        }
    }

    public static void setNeedRelogin(boolean needRelogin) {
        UserUtils.needRelogin = needRelogin;
    }

    public static void refreshMobileBindState() {
        // Resets to unknown first, so with no cached status the field stays -1 and isMobileBound
        // reads the cache again. logoutAndNotify removes the cached status but leaves this field,
        // and calling this afterwards clears it.
        mobileBindState = -1;
        MobileBindStatusResult mobileBindStatusResult = Cache.getMobileBindStatus();
        if (mobileBindStatusResult != null) {
            mobileBindState = mobileBindStatusResult.getBind() ? 1 : 0;
        }
    }

    public static Integer getPickStar() {
        UserInfoResult userInfoResult = Cache.getUserInfo();
        if (userInfoResult != null) {
            UserInfo userInfo = userInfoResult.getData();
            if (userInfo != null) {
                return userInfo.getPickStar();
            }
        }
        // 0 is returned both when logged out and when user data is missing.
        return 0;
    }

    public static String getRefreshToken() {
        AccessTokenResult accessTokenResult = Cache.getAccessTokenResult();
        if (null != accessTokenResult) {
            // null when no token result is cached.
            return accessTokenResult.getRefreshTtoken();
        }
        return null;
    }

    // ================================================================ 调用方使用的其他名字

    /** 直播播放器用 ijkplayer（否则用即构） */
    public static boolean useIjkPlayer;

    /** 启动时是否还要让用户确认用户协议 */
    public static boolean needAgreementCheck;

    /** 是否正在看直播（直播页在前台） */
    public static boolean isWatching;

    /** 视频墙"上电视"的状态 */
    public static boolean isInizlized;
    public static boolean initialized;

    /** 切换账号时要登录的用户 id */
    public static long pendingLoginUserId;

    /** 已登录且登录凭证未过期 */
    public static boolean isLoginValid() {
        return isLoggedIn() && isAccessTokenValid();
    }

    /** 已登录时为 true；未登录时打开登录页并返回 false */
    public static boolean checkLogin() {
        // Same as ensureLoggedIn, but without the toast.
        return redirectToLoginIfNeeded(false);
    }

    public static void startLogin() {
        redirectToLoginIfNeeded(false);
    }

    /** 凭证有效时为 true，否则提示重新登录 */
    public static boolean isTokenValidForUserWithToast() {
        // Unlike checkLogin, this only shows the toast and does not open the login screen.
        if (isLoggedIn() && isAccessTokenValid()) {
            return true;
        }
        PromptUtils.showToast(R.string.please_login);
        return false;
    }

    /** 未登录的游客 */
    public static boolean isGuestMode() {
        return !isLoggedIn();
    }

    /** 应用商店审核期间隐藏部分功能（服务端配置写入 Preferences） */
    public static boolean isReviewMode() {
        return Preferences.getBoolean("review_mode", false);
    }

    /** 用户关闭了个性化推荐 */
    public static boolean isRecommendDisabled() {
        return Preferences.getBoolean("recommend_disabled", false);
    }

    /** 官方（运营）账号 */
    public static boolean isPrivilegedUser() {
        UserInfoResult result = getUserInfoResult();
        // Requires the role to be exactly UserRole.OPERATER. Missing user info or data gives
        // false.
        return result != null && result.getData() != null && result.getData().getPrivType() == UserRole.OPERATER;
    }

    /** 账号类型，即用户角色的值（1 为官方账号） */
    public static int getAccountType() {
        UserInfoResult result = getUserInfoResult();
        if (result == null || result.getData() == null || result.getData().getPrivType() == null) {
            // Missing user info, data or role all map to the NONE role value instead of throwing.
            return UserRole.NONE.getValue();
        }
        return result.getData().getPrivType().getValue();
    }

    /** 签约主播（有经纪人） */
    public static boolean isSignedAnchor() {
        return isStar() || isProxy();
    }

    /** 主播和经纪人可以提现 */
    public static boolean canWithdrawCash() {
        return isStar() || isProxy();
    }

    public static boolean isBalanceEnough(long coins) {
        // Boolean.TRUE.equals turns the boxed result into a plain boolean. The long argument is
        // boxed to a non-null Long, so the null case in hasEnoughCoins cannot happen from here.
        return Boolean.TRUE.equals(hasEnoughCoins(coins));
    }

    /** 数字文本取整（"12.5" 得 12，不是数字时为 0） */
    public static int toInt(String text) {
        try {
            // Text without a dot goes to parseInt, so "12" gives 12. Text with a dot keeps the
            // part before the first dot, so "12.5" gives 12. Bad or null text throws a
            // RuntimeException, which is turned into 0.
            if (text.indexOf('.') < 0) {
                return Integer.parseInt(text);
            }
            return parseIntBeforeDot(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** 按错误码提示 */
    public static void handleErrorCode(int code) {
        AppUtils.showErrorByCode(code);
    }

    /** 重新取用户信息 */
    public static void refreshUserInfo() {
        if (isLoggedIn()) {
            // The refresh command is sent only for a logged-in user, through the general execute
            // path rather than a named module.
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
        }
    }
}
