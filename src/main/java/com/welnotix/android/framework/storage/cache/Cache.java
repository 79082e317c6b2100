/*
 * Static store for the app's cached server results and session data, kept in two layers: an
 * ObjectCache opened in the app cache directory for most entries, keyed by ObjectCacheID names,
 * and Java-serialized object files under ShowConfig.getObjectFileDir() for login accounts, tokens,
 * user info, noble info, profile and equips. initCache must run first: it moves an older cache
 * directory into place, opens the ObjectCache, then moves four session keys from the ObjectCache
 * into object files. Before that, and after closeCache, every ObjectCache-backed save does nothing
 * and most reads give null. The token, user info and noble info also have volatile in-memory
 * copies that getters load lazily from files and that removeCacheKey clears. Several saves derive
 * lookup maps from lists, and saving the bag compares old and new bag counts into per-user
 * unseen-count rows in the database.
 */
package com.welnotix.android.framework.storage.cache;

import android.content.Context;
import android.text.TextUtils;

import com.welnotix.android.cloudapi.config.CardType;
import com.welnotix.android.cloudapi.config.PayType;
import com.welnotix.android.cloudapi.data.FamilyCostInfo;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.data.PlazaData;
import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.cloudapi.result.AccountInfoResult;
import com.welnotix.android.cloudapi.result.AppInfoResult;
import com.welnotix.android.cloudapi.result.AudioRoomFollowStarResult;
import com.welnotix.android.cloudapi.result.AudioRoomListResult;
import com.welnotix.android.cloudapi.result.AudioRoomPrivateStatusResult;
import com.welnotix.android.cloudapi.result.BagGiftResult;
import com.welnotix.android.cloudapi.result.BannerResult;
import com.welnotix.android.cloudapi.result.BellGiftListResult;
import com.welnotix.android.cloudapi.result.BlackListResult;
import com.welnotix.android.cloudapi.result.CategorieContentResult;
import com.welnotix.android.cloudapi.result.CategorieResult;
import com.welnotix.android.cloudapi.result.ChatDayCountResult;
import com.welnotix.android.cloudapi.result.ChestGiftResult;
import com.welnotix.android.cloudapi.result.EquipsListResult;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyListResult;
import com.welnotix.android.cloudapi.result.FamilyRankListResult;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.FriendApplyListResult;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.cloudapi.result.GameStageInfoResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.GuessFavoriteStarListResult;
import com.welnotix.android.cloudapi.result.HeatRoomData;
import com.welnotix.android.cloudapi.result.HudongRoomListResult;
import com.welnotix.android.cloudapi.result.HudongRoomLiveConfigResult;
import com.welnotix.android.cloudapi.result.JsonObjectSerializable;
import com.welnotix.android.cloudapi.result.LianMaiStatusResult;
import com.welnotix.android.cloudapi.result.LianmaiRecordsListResult;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.cloudapi.result.ManageStarResult;
import com.welnotix.android.cloudapi.result.MobileBindStatusResult;
import com.welnotix.android.cloudapi.result.MobileGiftListResult;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.MyGuardStarListResult;
import com.welnotix.android.cloudapi.result.MyMountResult;
import com.welnotix.android.cloudapi.result.NewUserEnterInfo;
import com.welnotix.android.cloudapi.result.NobleDetailResult;
import com.welnotix.android.cloudapi.result.PPGiftListData;
import com.welnotix.android.cloudapi.result.PayCountResult;
import com.welnotix.android.cloudapi.result.PublicInformResult;
import com.welnotix.android.cloudapi.result.ReceiveSendGiftRecordResult;
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.cloudapi.result.RoomGiftListResult;
import com.welnotix.android.cloudapi.result.RoomItemListResult;
import com.welnotix.android.cloudapi.result.SearchHistoryRecordResult;
import com.welnotix.android.cloudapi.result.SendMessageInfoResult;
import com.welnotix.android.cloudapi.result.SofaListResult;
import com.welnotix.android.cloudapi.result.UserArchiveResult;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.cloudapi.result.UserProfileResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.modules.live.RobotChatManager;
import com.welnotix.android.framework.storage.room.AppRoomSqlManager;
import com.welnotix.android.framework.storage.room.entity.GiftRedCountEntity;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.core.cache.ObjectCache;
import com.welnotix.android.sdk.lib.request.DressBean;
import com.welnotix.android.sdk.lib.request.DressUp;
import com.welnotix.android.sdk.lib.request.GiftTokenResult;
import com.welnotix.android.sdk.lib.request.LuckyCritInfoResult;
import com.welnotix.android.sdk.lib.util.DebugUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class Cache {
    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
     */
    public static final long CACHE_TIMEOUT = 1000 * 60 * 5;

    /**
     * Backing store for every ObjectCacheID-keyed entry. It is null until initCache and again
     * after closeCache, and the cache methods test it first, so calls in those windows store
     * nothing and read null or an empty default. Volatile so that other threads see the instance
     * set or cleared.
     */
    private static volatile ObjectCache objectCache;

    /**
     * In-memory copy of the token file; null means not loaded, so getAccessToken reads the file
     * again. deleteCacheFile resets it to null.
     */
    private static volatile String accessToken;

    /**
     * In-memory copy of the user info file. A placeholder built by getUserInfo is flagged
     * createByCode, so it is swapped for the file's object as soon as one can be read.
     */
    private static volatile UserInfoResult userInfo;

    /**
     * In-memory copy of the noble info file; stays null while no file can be read.
     */
    private static volatile NobleDetailResult nobleInfo;

    /**
     * In-memory copy of the token result file; null means the next getter call reads the file.
     */
    private static volatile AccessTokenResult accessTokenResult;

    /**
     * Keys that restoreFromFiles moved to object files. Only these keys have their file deleted
     * and memory copy reset by removeCacheKey; the values are always empty strings and only
     * membership is checked.
     */
    private static HashMap<String, String> storedKeys = new HashMap<>();
    /**
     * Default avatar URL remembered by getDefaultAvatar; empty means not found yet, so the next
     * call parses again.
     */
    private static String defaultAvatar = "";

    /**
     * Order matters: the old directory is moved first so the ObjectCache is created over the
     * copied files, and restoreFromFiles needs objectCache already set or it does nothing.
     */
    public static void initCache(Context context) {
        // The app-private cache directory from Context; the same path is used as the ObjectCache
        // root and as the target and prefix test in migrateCacheDir.
        String rootDir = context.getCacheDir().getAbsolutePath();
        migrateCacheDir(rootDir);
        objectCache = ObjectCache.create(0.05f, rootDir);
        // 兼容旧数据
        restoreFromFiles();
    }

    /**
     * Moves the contents of the directory reported by ShowConfig.getOldCacheDir into the current
     * cache root, then deletes the old directory; it returns early whenever there is nothing to
     * move.
     */
    private static void migrateCacheDir(String rootChache) {
        // Nothing is moved unless EnvironmentUtils.Storage.isReady reports storage as ready.
        if (EnvironmentUtils.Storage.isReady()) {
            String oldCache = ShowConfig.getOldCacheDir();
            // A prefix match on the path strings: an old directory that already lies inside the
            // new root is left alone, so the copy-then-delete below never runs on the live
            // directory or a folder inside it.
            if (oldCache.startsWith(rootChache)) {
                return;
            }
            File oldCacheFile = FileUtils.getFile(oldCache);
            // FileUtils.getFile giving null ends the migration with nothing copied or deleted.
            if (oldCacheFile == null) {
                return;
            }

            // listFiles returns null for a non-directory or an I/O error; that case and an empty
            // folder both end here without deleting the old directory.
            File[] oldCacheThings = oldCacheFile.listFiles();
            if (oldCacheThings == null || oldCacheThings.length == 0) {
                return;
            }

            // Each top-level entry goes to FileUtils.copyFile together with a path made of the new
            // root, the separator and the entry's own name, so file names are kept as they were.
            for (int index = 0; index < oldCacheThings.length; index++) {
                String fileName = oldCacheThings[index].getName();
                FileUtils.copyFile(rootChache + File.separator + fileName,
                        oldCacheThings[index].getAbsolutePath());
            }
            // Deletion follows the loop without checking any copy result, so an entry whose copy
            // did not succeed is removed along with the rest.
            FileUtils.deleteDirectory(oldCacheFile);
        }
    }

    /**
     * Removes only the ObjectCache entry; unlike removeKey it never deletes an object file or
     * resets the in-memory token and user copies.
     */
    public static void clearCacheEntry(ObjectCacheID cacheId) {
        if (objectCache != null) {
            objectCache.remove(cacheId.name());
        }
    }

    /**
     * Calls flush on the open ObjectCache; does nothing when the cache is closed.
     */
    public static void flushCache() {
        if (objectCache != null) {
            objectCache.flush();
        }
    }

    /**
     * After closing, the field is set to null, so later saves are skipped and reads give null
     * until initCache runs again.
     */
    public static void closeCache() {
        if (objectCache != null) {
            objectCache.close();
            objectCache = null;
        }
    }

    /**
     * The ObjectCache stays open; only its clearMemory is called.
     */
    public static void clearMemoryCache() {
        if (objectCache != null) {
            objectCache.clearMemory();
        }
    }

    /**
     * Untyped read with a null default; errors from the store are printed and give null.
     */
    public static Object getCachedObject(String key) {
        return getCachedValueSafe(key, null);
    }

    /**
     * Reads a wrapper stored by saveJsonObject. The value is not type-checked inside the try of
     * getCachedValue; the conversion to JsonObjectSerializable happens at this return.
     */
    public static JsonObjectSerializable getCachedJson(String key) {
        return getCachedValue(key, null);
    }

    /**
     * Reads a long under the constant's name, giving 0 when the cache is closed.
     */
    public static long getLongValueById(ObjectCacheID catcheId) {
        return getLongValue(catcheId.name());
    }

    /**
     * With the cache open the result is whatever ObjectCache.getLong returns for the key.
     */
    public static long getLongValue(String key) {
        if (objectCache != null) {
            return objectCache.getLong(key);
        }
        return 0;
    }

    /**
     * Ten-year expiry: 10 * 365 * 24 * 60 * 60 = 315,360,000 still fits in an int, and the final
     * multiplication by 1000L is done in long, giving 315,360,000,000 ms without int overflow.
     */
    public static void saveObject(String key, Object object) {
        saveObjectWithExpiry(key, object, 10 * 365 * 24 * 60 * 60 * 1000L);
    }

    /**
     * The third argument is handed to putWithExpiry unchanged; the callers in this class pass a
     * length of time in milliseconds.
     */
    public static void saveObjectWithExpiry(String key, Object object, long expiryDate) {
        if (objectCache != null) {
            objectCache.putWithExpiry(key, object, expiryDate);
        }
    }

    /**
     * Same as removeCacheKey with the constant's name, so file-backed session keys are cleared
     * too.
     */
    public static void removeKey(ObjectCacheID catcheId) {
        removeCacheKey(catcheId.name());
    }

    /**
     * Drops the ObjectCache entry (skipped for an empty key), then always calls deleteCacheFile,
     * which acts only on keys in storedKeys; that second step is what makes the next token or user
     * info getter go back to disk.
     */
    public static void removeCacheKey(String key) {
        if (objectCache != null && !StringUtils.isEmpty(key)) {
            objectCache.remove(key);
        }
        deleteCacheFile(key);
    }

    /**
     * false while the cache is closed.
     */
    public static boolean hasCacheKey(String key) {
        return objectCache != null ? objectCache.contains(key) : false;
    }

    /**
     * A null id is turned into IllegalArgumentException here instead of a NullPointerException
     * from name().
     */
    public static boolean containsCacheKey(ObjectCacheID cacheId) {
        if (cacheId == null) {
            throw new IllegalArgumentException(
                    "method contain : objectCacheID: " + cacheId + " cannot be null!");
        }
        return hasCacheKey(cacheId.name());
    }

    /**
     * When the cache is closed this returns null, not defaultValue; defaultValue only reaches
     * ObjectCache.get. Any exception from the read is printed and also gives null.
     */
    public static <T> T getCachedValueSafe(String key, T defaultValue) {
        try {
            return objectCache != null ? objectCache.get(key, defaultValue) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same body as getCachedValueSafe but private; the typed getters below go through it, so each
     * one returns null while the cache is closed even when it passes a non-null default.
     */
    private static <T> T getCachedValue(String key, T defaultValue) {
        try {
            return objectCache != null ? objectCache.get(key, defaultValue) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads from the USER_INFO object file, not from the ObjectCache. If the file is missing,
     * unreadable or of another type, a placeholder flagged createByCode is kept and returned, so
     * callers never get null; because of that flag the file is read again on each later call until
     * a real object is found or setUserInfo stores one.
     */
    public static UserInfoResult getUserInfo() {
        if (userInfo == null || userInfo.isCreateByCode()) {
            Object object = readObjectFile(ObjectCacheID.USER_INFO.name(), null);
            if (object instanceof UserInfoResult) {
                userInfo = (UserInfoResult) object;
            } else {
                userInfo = new UserInfoResult();
                userInfo.setCreateByCode(true);
            }
        }
        return userInfo;
    }

    /**
     * Writes whatever getUserInfo returns, including changes callers made in place and possibly
     * the placeholder.
     */
    public static void persistUserInfo() {
        writeObjectFile(ObjectCacheID.USER_INFO.name(), getUserInfo());
    }

    /**
     * Memory and file change together. Passing null clears the copy and writes a serialized null,
     * which the next getUserInfo reads back as null and so replaces with the placeholder.
     */
    public static void setUserInfo(UserInfoResult info) {
        userInfo = info;
        writeObjectFile(ObjectCacheID.USER_INFO.name(), info);
    }

    /**
     * No placeholder here: when no NobleDetailResult can be read the field stays null, so the file
     * is read again on every call until one is saved.
     */
    public static NobleDetailResult getNobleInfo() {
        if (nobleInfo == null) {
            Object object = readObjectFile(ObjectCacheID.NOBLE_INFO.name(), null);
            if (object instanceof NobleDetailResult) {
                nobleInfo = (NobleDetailResult) object;
            }
        }
        return nobleInfo;
    }

    /**
     * Memory and file change together, so getNobleInfo returns this object without reading the
     * file.
     */
    public static void setNobleInfo(NobleDetailResult info) {
        nobleInfo = info;
        writeObjectFile(ObjectCacheID.NOBLE_INFO.name(), info);
    }

    //持有的所有账号的信息
    public static List<LoginInfo> getLoginInfos() {
        // Read from the LOGIN_INFOS object file on each call with no memory copy, so every call
        // deserializes a new list that callers may change and pass to saveLoginInfos. null when
        // the file is missing or unreadable.
        return readObjectFile(ObjectCacheID.LOGIN_INFOS.name(), null);
    }

    //修改用户图像
    public static void updateLoginUserPicUrl(String picUrl) {
        List<LoginInfo> loginInfos = getLoginInfos();


        if (loginInfos != null) {
            for (LoginInfo loginInfo : loginInfos) {
                // Matches the account whose user id equals UserUtils.getUserId(); id 0 is skipped
                // so an entry without an id never matches a current id of 0. Only the first match
                // is changed.
                if (loginInfo.getUserInfoResult().getData().getId() != 0 &&
                        loginInfo.getUserInfoResult().getData().getId() == UserUtils.getUserId()) {
                    loginInfo.getUserInfoResult().getData().setPicUrl(picUrl);
                    break;
                }
            }
            // The list is written back even when no entry matched.
            saveLoginInfos(loginInfos);
        }
    }

    //修改用户昵称
    public static void updateLoginUserNickName(String nickName) {
        List<LoginInfo> loginInfos = getLoginInfos();

        if (loginInfos != null) {
            for (LoginInfo loginInfo : loginInfos) {
                // Same matching rule as updateLoginUserPicUrl, setting the nickname instead of the
                // picture.
                if (loginInfo.getUserInfoResult().getData().getId() != 0 &&
                        loginInfo.getUserInfoResult().getData().getId() == UserUtils.getUserId()) {
                    loginInfo.getUserInfoResult().getData().setNickName(nickName);
                    break;
                }
            }
            saveLoginInfos(loginInfos);
        }
    }

    /**
     * Replaces the whole LOGIN_INFOS file with the given list.
     */
    public static void saveLoginInfos(List<LoginInfo> loginInfos) {
        writeObjectFile(ObjectCacheID.LOGIN_INFOS.name(), loginInfos);
    }

    /**
     * Synchronized with the other token methods so a load and a store do not interleave. A missing
     * file becomes the empty string, never null, and that empty string is kept, so after one miss
     * the file is not read again until deleteCacheFile resets the field.
     */
    public synchronized static String getAccessToken() {
        if (accessToken == null) {
            accessToken = readObjectFile(ObjectCacheID.ACCESS_TOKEN.name(), null);
        }

        if (accessToken == null) {
            accessToken = "";
        }

        return accessToken;
    }

    /**
     * The file and the memory copy are set under the same lock, so a concurrent getAccessToken
     * sees either the old or the new token.
     */
    public synchronized static void setAccessToken(String token) {
        accessToken = token;
        writeObjectFile(ObjectCacheID.ACCESS_TOKEN.name(), token);
    }

    /**
     * May return null; a miss leaves the field null, so each call reads the file again until a
     * result is stored.
     */
    public synchronized static AccessTokenResult getAccessTokenResult() {
        if (accessTokenResult == null) {
            accessTokenResult = readObjectFile(
                    ObjectCacheID.ACCESS_TOKEN_RESULT.name(), null);
        }
        return accessTokenResult;
    }

    /**
     * Sets the memory copy and writes it to the ACCESS_TOKEN_RESULT file under the same lock used
     * by the getter.
     */
    public synchronized static void setAccessTokenResult(AccessTokenResult result) {
        accessTokenResult = result;
        writeObjectFile(ObjectCacheID.ACCESS_TOKEN_RESULT.name(), accessTokenResult);
    }

    /**
     * Stores a JSON wrapper under a key chosen by the caller; getCachedJson and getDefaultAvatar
     * read such entries back.
     */
    public static void saveJsonObject(String key, JsonObjectSerializable object) {
        if (objectCache != null) {
            objectCache.put(key, object);
        }
    }


    /**
     * The map is stored whole under one key and replaces any earlier map.
     */
    public static void saveTinkerProperties(Map<String, String> result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.TINKER_PROPERTIES_LIST.name(), result);
        }
    }

    public static HashMap<String, String> getTinkerProperties() {
        // The empty-map default still gives null while the cache is closed, because getCachedValue
        // returns null in that case.
        return getCachedValue(ObjectCacheID.TINKER_PROPERTIES_LIST.name(), new HashMap<String, String>());
    }


    /**
     * Server key-value properties, stored whole; readConfigMap is the read that never gives null.
     */
    public static void saveProperties(Map<String, String> result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.PROPERTIES_LIST.name(), result);
        }
    }

    public static HashMap<String, String> getProperties() {
        // Like getTinkerProperties, this can be null while the cache is closed despite its
        // empty-map default.
        return getCachedValue(ObjectCacheID.PROPERTIES_LIST.name(), new HashMap<String, String>());
    }


    public static void saveXglHotTabList(CategorieContentResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.XGL_HOTTAB_LIST.name(), result);
        }
    }

    public static CategorieContentResult getXglHotTabList() {
        return getCachedValue(ObjectCacheID.XGL_HOTTAB_LIST.name(), null);
    }

    /**
     * Home banner; saveInfoBanner keeps a separate BannerResult under another key.
     */
    public static void saveBanner(BannerResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.BANNER.name(), result);
        }
    }

    public static BannerResult getBanner() {
        return getCachedValue(ObjectCacheID.BANNER.name(), null);
    }

    public static void savePlazaData(PlazaData result) {
        if (objectCache != null) {
            // The current time is written onto the result just before it is stored, so a reader
            // can tell how old the cached plaza data is; nothing is stamped while the cache is
            // closed.
            result.setUpdateTimeStamp(System.currentTimeMillis());
            objectCache.put(ObjectCacheID.PLAZA_DATA.name(), result);
        }
    }

    public static PlazaData getPlazaData() {
        return getCachedValue(ObjectCacheID.PLAZA_DATA.name(), null);
    }


    public static void savePlazaCategories(CategorieResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.PLAZALIST_CATEGORIE_RESULT.name(), result);
        }
    }

    public static CategorieResult getPlazaCategories() {
        return getCachedValue(ObjectCacheID.PLAZALIST_CATEGORIE_RESULT.name(), null);
    }

    public static void saveRoomRecommend(RoomItemListResult result) {
        if (objectCache != null) {
            // Stamped with the save time, as in savePlazaData.
            result.setUpdateTimeStamp(System.currentTimeMillis());
            objectCache.put(ObjectCacheID.ROOM_RECOM.name(), result);
        }
    }

    public static RoomItemListResult getRoomRecommend() {
        return getCachedValue(ObjectCacheID.ROOM_RECOM.name(), null);
    }

    public static void saveMountMall(MountListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MOUNT_MALL.name(), result);
        }
    }

    public static MountListResult getMountMall() {
        return getCachedValue(ObjectCacheID.MOUNT_MALL.name(), null);
    }

    /* 保存家族消费信息 */
    public static void saveFamilyCostInfo(FamilyCostInfo result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.FAMILY_COST_INFO.name(), result);
        }
    }

    public static FamilyCostInfo getFamilyCostInfo() {
        return getCachedValue(ObjectCacheID.FAMILY_COST_INFO.name(), null);
    }

    /**
     * Three family lists (new, member count, hot) share FamilyListResult but use separate keys, so
     * one never overwrites another.
     */
    public static void saveNewFamilyList(FamilyListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.NEW_FAMILY_LIST.name(), result);
        }
    }

    public static FamilyListResult getNewFamilyList() {
        return getCachedValue(ObjectCacheID.NEW_FAMILY_LIST.name(), null);
    }

    /* 保存人气值家族 */
    public static void saveMemberCountFamilyList(FamilyListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MEMBER_COUNT_FAMILY_LIST.name(), result);
        }
    }

    public static FamilyListResult getMemberCountFamilyList() {
        return getCachedValue(ObjectCacheID.MEMBER_COUNT_FAMILY_LIST.name(), null);
    }

    /* 保存热门家族 */
    public static void saveHotFamilyList(FamilyListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.HOT_FAMILY_LIST.name(), result);
        }
    }

    public static FamilyListResult getHotFamilyList() {
        return getCachedValue(ObjectCacheID.HOT_FAMILY_LIST.name(), null);
    }

    /* 保存家族排行榜 */
    public static void saveFamilyRankList(FamilyRankListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.FAMILY_RANK_LIST.name(), result);
        }
    }

    public static FamilyRankListResult getFamilyRankList() {
        return getCachedValue(ObjectCacheID.FAMILY_RANK_LIST.name(), null);
    }

    /* 保存我的家族 */
    public static void saveMyFamily(FamilyInfoResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MY_FAMILY.name(), result);
        }
    }

    public static FamilyInfoResult getMyFamily() {
        return getCachedValue(ObjectCacheID.MY_FAMILY.name(), null);
    }

    /* 保存礼物列表 */
    public static void saveGiftList(GiftListResult result) {
        // The full gift list; findGiftById scans it when a gift is not in the room gift map.
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.GIFT_LIST.name(), result);
        }
    }

    public static GiftListResult getGiftList2() {
        return getCachedValue(ObjectCacheID.GIFT_LIST.name(), null);
    }

    public static void saveGuessFavStarRoomList(GuessFavoriteStarListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.GUESS_FAV_STAR_STAR_ROOM_LIST.name(), result);
        }
    }

    public static GuessFavoriteStarListResult getGuessFavStarRoomList() {
        return getCachedValue(ObjectCacheID.GUESS_FAV_STAR_STAR_ROOM_LIST.name(), null);
    }

    /**
     * Same ten-year expiry as saveObject, written out inline; the untyped list is stored as given
     * and read back as a list of gifts.
     */
    public static void saveLatestUsedGiftList(ArrayList latestUsedGiftList) {
        if (objectCache != null) {
            objectCache.putWithExpiry(ObjectCacheID.LATEST_USED_GIFT_LIST.name(), latestUsedGiftList, 10 * 365 * 24 * 60 * 60 * 1000L);
        }
    }

    public static ArrayList<GiftListResult.Gift> getLatestUsedGiftList() {
        return getCachedValue(ObjectCacheID.LATEST_USED_GIFT_LIST.name(), null);
    }

    //保存特殊礼物信息
    public static void saveSpecialGiftInfo(HashMap result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.SPECIAL_GIFT_INFO.name(), result);
        }
    }

    public static HashMap getSpecialGiftInfo() {
        return getCachedValue(ObjectCacheID.SPECIAL_GIFT_INFO.name(), null);
    }

    //保存游戏舞台礼物信息
    public static void saveGameStageInfo(GameStageInfoResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.GAME_STAGE_PROPS_INFO.name(), result);
        }
    }

    public static GameStageInfoResult getGameStageInfo() {
        return getCachedValue(ObjectCacheID.GAME_STAGE_PROPS_INFO.name(), null);
    }

    //保存发送会话礼物信息
    public static void saveSendMessageGiftInfo(SendMessageInfoResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.SEND_MESSAGE_GIFT_INFO_RESULT.name(), result);
        }
    }

    public static SendMessageInfoResult getSendMessageGiftInfo() {
        return getCachedValue(ObjectCacheID.SEND_MESSAGE_GIFT_INFO_RESULT.name(), null);
    }

    /**
     * Gift maps keyed by gift id; each save replaces the stored map as a whole.
     */
    public static void saveNewGetGift(Map<Long, GiftListResult.Gift> newGetGift) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.NEW_GET_GIFT.name(), newGetGift);
        }
    }

    public static Map<Long, GiftListResult.Gift> getNewGetGift() {
        return getCachedValue(ObjectCacheID.NEW_GET_GIFT.name(), null);
    }

    public static void saveNewUnlockGift(Map<Long, GiftListResult.Gift> newUnlockGift) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.NEW_UNLOCK_GIFT.name(), newUnlockGift);
        }
    }

    public static Map<Long, GiftListResult.Gift> getNewUnlockGift() {
        return getCachedValue(ObjectCacheID.NEW_UNLOCK_GIFT.name(), null);
    }

    public static void saveRecentSendGift(Map<Long, GiftListResult.Gift> recentSendGift) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.RECENT_SEND_GIFT.name(), recentSendGift);
        }
    }

    public static Map<Long, GiftListResult.Gift> getRecentSendGift() {
        return getCachedValue(ObjectCacheID.RECENT_SEND_GIFT.name(), null);
    }

    /* 保存礼物 */
    public static void saveTemporaryGift(GiftListResult.Gift temporaryGift) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.TEMPORARY_GIFT.name(), temporaryGift);
        }
    }

    public static GiftListResult.Gift getTemporaryGift() {
        return getCachedValue(ObjectCacheID.TEMPORARY_GIFT.name(), null);
    }

    //房间礼物缓存
    public static void saveRoomGiftList(RoomGiftListResult result) {
        // Stores the raw list and then rebuilds both derived maps from it, so the maps match the
        // list only when it is saved through this method.
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.ROOM_GIFT_LIST.name(), result);
            cacheRoomGiftMaps(result);
        }
    }


    public static RoomGiftListResult getRoomGiftList() {
        return getCachedValue(ObjectCacheID.ROOM_GIFT_LIST.name(), null);
    }

    /**
     * Builds gift id to gift and gift id to category name. Repeated ids keep the last entry seen:
     * if gift 12 is listed under Hot and then Luxury, the tab map ends with 12 to Luxury. Gifts in
     * no category get no tab entry. A null result or closed cache leaves both stored maps
     * unchanged.
     */
    public static void cacheRoomGiftMaps(RoomGiftListResult result) {
        if (result != null && objectCache != null) {
            Map<Long, GiftListResult.Gift> roomGiftsMap = new HashMap<Long, GiftListResult.Gift>();
            for (int i = 0; i < result.getGifts().size(); i++) {
                GiftListResult.Gift gift = result.getGifts().get(i);
                roomGiftsMap.put(gift.getId(), gift);
            }
            Map<Long, String> roomGiftsTabMap = new HashMap<Long, String>();
            for (int i = 0; i < result.getCats().size(); i++) {
                RoomGiftListResult.CatsBean catsBean = result.getCats().get(i);
                for (int j = 0; j < catsBean.getCat_gifts().size(); j++) {
                    long giftId = catsBean.getCat_gifts().get(j).getGift_id();
                    roomGiftsTabMap.put(giftId, catsBean.getName());
                }
            }
            objectCache.put(ObjectCacheID.ROOM_GIFTLIST_TOMAP.name(), roomGiftsMap);
            objectCache.put(ObjectCacheID.ROOM_GIFTLIST_TABTOMAP.name(), roomGiftsTabMap);
        }

    }

    /**
     * Never null: an absent map or closed cache gives a new empty HashMap that is not stored, so
     * changes to it are lost unless saved.
     */
    public static Map<Long, GiftListResult.Gift> getRoomGiftMap() {
        Map<Long, GiftListResult.Gift> map = getCachedValue(ObjectCacheID.ROOM_GIFTLIST_TOMAP.name(), null);
        if (map == null) {
            map = new HashMap<Long, GiftListResult.Gift>();
        }
        return map;
    }

    /**
     * Never null; like getRoomGiftMap, the empty fallback is not stored.
     */
    public static Map<Long, String> getRoomGiftTabMap() {
        Map<Long, String> map = getCachedValue(ObjectCacheID.ROOM_GIFTLIST_TABTOMAP.name(), null);
        if (map == null) {
            map = new HashMap<Long, String>();
        }
        return map;
    }

    //保存礼物列表
    public static void savePpGiftList(PPGiftListData result) {
        // Stores the list, then derives the tab-name map from it.
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.PP_GIFT_LIST.name(), result);
            savePpGiftTabMap(result);
        }
    }

    public static PPGiftListData getPpGiftList() {
        return getCachedValue(ObjectCacheID.PP_GIFT_LIST.name(), null);
    }

    public static Map<String, ArrayList<GiftListResult.Gift>> getPpGiftTabMap() {
        Map<String, ArrayList<GiftListResult.Gift>> map = getCachedValue(ObjectCacheID.PP_GIFTLIST_TABTOMAP.name(), null);
        if (map == null) {
            map = new HashMap<String, ArrayList<GiftListResult.Gift>>();
        }
        return map;
    }

    /**
     * Groups gifts by category: for each category, every gift whose categoryId equals the category
     * id gets that category's name via setTabName and joins that category's list, keyed by name.
     * Example: categories 1 Hot and 2 Fun with gifts a in 1, b in 2, c in 1 give Hot to [a, c] and
     * Fun to [b]. Categories with equal names overwrite each other, a category with no gifts maps
     * to an empty list, and the cost is categories times gifts comparisons.
     */
    public static void savePpGiftTabMap(PPGiftListData result) {
        Map<String, ArrayList<GiftListResult.Gift>> ppGiftTabMap = new HashMap<String, ArrayList<GiftListResult.Gift>>();
        if (result != null && objectCache != null) {
            for (int i = 0; i < result.getCategories().size(); i++) {
                RoomGiftListResult.CatsBean catsBean = result.getCategories().get(i);
                ArrayList<GiftListResult.Gift> giftList = new ArrayList<GiftListResult.Gift>();
                for (int j = 0; j < result.getGifts().size(); j++) {
                    GiftListResult.Gift gift = result.getGifts().get(j);
                    if (catsBean.getId() == gift.getCategoryId()) {
                        // setTabName changes the Gift objects held inside result, which
                        // savePpGiftList has already passed to the cache.
                        gift.setTabName(catsBean.getName());
                        giftList.add(gift);
                    }
                }
                ppGiftTabMap.put(catsBean.getName(), giftList);
            }
            // Nothing is stored for a null result or closed cache, and the earlier map is kept.
            objectCache.put(ObjectCacheID.PP_GIFTLIST_TABTOMAP.name(), ppGiftTabMap);
        }
    }

    public static Map<Long, SofaListResult.Data> getSofaMap() {
        return getCachedValue(ObjectCacheID.SOFA_MAP.name(), null);
    }

    //保存沙发用户
    public static void saveSofaMap(Map<Long, SofaListResult.Data> mSofaMap) {
        // The sofa map is replaced as a whole on each save.
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.SOFA_MAP.name(), mSofaMap);
        }
    }

    public static SearchHistoryRecordResult getSearchHistory() {
        return getCachedValue(ObjectCacheID.SEARCH_HISTORY_WORD.name(), null);
    }

    public static void saveSearchHistory(SearchHistoryRecordResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.SEARCH_HISTORY_WORD.name(), result);
        }
    }

    //保存发言的次数限制信息
    public static void saveImLimitInfo(ChatDayCountResult chatDayCountResult) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.IM_LIMIT_INFO.name(), chatDayCountResult);
        }
    }

    public static ChatDayCountResult getImLimitInfo() {
        // Passes a new ChatDayCountResult as the default for a missing entry; while the cache is
        // closed the result is still null.
        return getCachedValue(ObjectCacheID.IM_LIMIT_INFO.name(), new ChatDayCountResult());
    }

    //保存房间礼物记录
    public static void saveReceiveGiftLog(ReceiveSendGiftRecordResult result) {
        if (objectCache != null) {
            // The receive log and the cost log share a type but use separate keys.
            objectCache.put(ObjectCacheID.RECEIVE_GIFT_LOG.name(), result);
        }
    }

    //保存消费记录
    public static void saveCostLog(ReceiveSendGiftRecordResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.COST_LOG.name(), result);
        }
    }

    public static ReceiveSendGiftRecordResult getCostLog() {
        return getCachedValue(ObjectCacheID.COST_LOG.name(), null);
    }

    public static ReceiveSendGiftRecordResult getReceiveSendGiftRecord() {
        return getCachedValue(ObjectCacheID.RECEIVE_GIFT_LOG.name(), null);
    }

    //保存初入房间信息
    public static void saveNewUserEnterInfo(NewUserEnterInfo newUserEnterInfo) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.NEWUSER_ENTER_INFO.name(), newUserEnterInfo);
        }
    }

    public static NewUserEnterInfo getNewUserEnterInfo() {
        return getCachedValue(ObjectCacheID.NEWUSER_ENTER_INFO.name(), null);
    }

    //保存每日登录记录
    public static void saveDayLogin(Map<Long, Long> newDayLogin) {
        // The whole day-login map is replaced on each save; getDayLogin gives null when absent.
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.DAY_LOGIN.name(), newDayLogin);
        }
    }

    public static Map<Long, Long> getDayLogin() {
        return getCachedValue(ObjectCacheID.DAY_LOGIN.name(), null);
    }

    /*保存最近查看的明星列表*/
    public static void saveRecentlyViewStarList(RecentlyViewStarListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.RECENTLY_VIEW_STAR_LIST.name(), result);
        }
    }

    /*获取最近查看的明星列表*/
    public static RecentlyViewStarListResult getRecentlyViewStarList() {
        return getCachedValue(ObjectCacheID.RECENTLY_VIEW_STAR_LIST.name(), null);
    }

    /*清除最近查看的明星列表*/
    public static void clearRecentlyViewStarList() {
        // Only the ObjectCache entry is removed; the next getRecentlyViewStarList gives null.
        if (objectCache != null) {
            objectCache.remove(ObjectCacheID.RECENTLY_VIEW_STAR_LIST.name());
        }
    }

    public static Set<Long> getFavStarIds() {
        // May be null; unlike getNewFriendApplyIds there is no empty-set fallback.
        return getCachedValue(ObjectCacheID.FAV_STAR_ID_LIST.name(), null);
    }

    public static void saveFavStarIds(Set<Long> favStarIds) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.FAV_STAR_ID_LIST.name(), favStarIds);
        }
    }

    public static void saveFavStarList(FavStarListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.FAV_STAR_LIST.name(), result);
        }
    }

    public static FavStarListResult getFavStarList() {
        return getCachedValue(ObjectCacheID.FAV_STAR_LIST.name(), null);
    }

    /**
     * Linear scan of the cached favourites comparing each entry's room star id; ids of zero or
     * less, or no cached list, give null, and the first match wins.
     */
    public static FavStar.StarInfo findFavStarById(long starId) {
        FavStarListResult result = getFavStarList();
        if (result != null && starId > 0 && result.getData().getStarInfoList().size() > 0) {
            for (FavStar.StarInfo starInfo : result.getData().getStarInfoList()) {
                if (starInfo.getRoom().getStarId() == starId) {
                    return starInfo;
                }
            }
        }
        return null;
    }

    //每日关注的id列表，一天后过期
    public static void saveFollowIdsEveryDay(List<Long> followIds) {
        if (objectCache != null) {
            // 24 * 60 * 60 * 1000L = 86,400,000 ms, one day, passed as the expiry length on every
            // save.
            objectCache.putWithExpiry(ObjectCacheID.FOLLOW_IDS_EVERY_DAY.name(), followIds, 24 * 60 * 60 * 1000L);
        }
    }

    public static List<Long> getFollowIdsEveryDay() {
        // An empty list is the default for a missing entry, but a closed cache still gives null.
        return getCachedValue(ObjectCacheID.FOLLOW_IDS_EVERY_DAY.name(), new ArrayList<Long>());
    }


    public static void saveFriendApplyList(FriendApplyListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.FRIEND_APPLY_LIST.name(), result);
        }
    }

    public static FriendApplyListResult getFriendApplyList() {
        return getCachedValue(ObjectCacheID.FRIEND_APPLY_LIST.name(), null);
    }

    public static void saveFriendList(FriendListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.FRIEND_LIST.name(), result);
        }
    }

    public static FriendListResult getFriendList() {
        return getCachedValue(ObjectCacheID.FRIEND_LIST.name(), null);
    }

    public static FriendListResult.User findFriendById(long userId) {
        FriendListResult result = getFriendList();
        // Linear scan of the cached friend list by user id; ids of zero or less or no list give
        // null, and the first match wins.
        if (result != null && userId > 0 && result.getData().getUsersList().size() > 0) {
            for (FriendListResult.User user : result.getData().getUsersList()) {
                if (user.getId() == userId) {
                    return user;
                }
            }
        }
        return null;
    }


    /**
     * Public entry to the object-file layer for keys beyond the built-in ones; the key becomes the
     * file name inside the object file directory.
     */
    public static void saveObjectFile(String key, Object object) {
        writeObjectFile(key, object);
    }

    /**
     * defaultObject comes back when the file is missing or cannot be read, or when it holds a
     * serialized null.
     */
    public static <T> T loadObjectFile(String key, T defaultObject) {
        return readObjectFile(key, defaultObject);
    }

    /**
     * Serializes one object with Java serialization to a file named after the key, replacing the
     * previous contents. The stored graph must be Serializable. Failures are printed, not thrown,
     * so a caller cannot tell a failed write from a good one; a file left unreadable by a failed
     * write is later read as absent.
     */
    private static void writeObjectFile(String key, Object object) {
        FileOutputStream out = null;
        ObjectOutputStream objOut = null;
        try {

            // Despite its name this is the target file, not a folder; the directory itself is not
            // created here.
            File dir = new File(ShowConfig.getObjectFileDir() + File.separator + key);
            out = new FileOutputStream(dir);
            objOut = new ObjectOutputStream(out);
            objOut.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (objOut != null) {
                    objOut.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns defaultObject without opening anything when the file is missing, otherwise
     * deserializes it. A read error, a class that no longer matches the stored data, or a stored
     * null also end in defaultObject.
     */
    private static <T> T readObjectFile(String key, T defaultObject) {
        FileInputStream in = null;
        ObjectInputStream objIn = null;
        T object = null;
        try {
            File temp = new File(ShowConfig.getObjectFileDir() + File.separator + key);
            if (!temp.exists()) {
                return defaultObject;
            }

            in = new FileInputStream(temp);
            objIn = new ObjectInputStream(in);
            // The cast to T is unchecked, so a file of another type is not caught here;
            // getUserInfo and getNobleInfo receive Object and test it with instanceof.
            object = (T) objIn.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (objIn != null) {
                    objIn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (object != null) {
            return object;
        } else {
            return defaultObject;
        }
    }

    public static void saveGameNameList(List<String> value) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.GAME_NAME_LIST.name(), value);
        }
    }

    public static List<String> getGameNameList() {
        return getCachedValue(ObjectCacheID.GAME_NAME_LIST.name(), null);
    }

    /**
     * Separate key from saveBanner; the matching read is getBannerResult.
     */
    public static void saveInfoBanner(BannerResult value) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.INFO_BANNER.name(), value);
        }
    }

    public static BannerResult getBannerResult() {
        return getCachedValue(ObjectCacheID.INFO_BANNER.name(), null);
    }

    public static void saveLianMaiStatus(LianMaiStatusResult value) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.LIAN_MAI_STATUS_RESULT.name(), value);
        }
    }

    public static LianMaiStatusResult getLianMaiStatus() {
        return getCachedValue(ObjectCacheID.LIAN_MAI_STATUS_RESULT.name(), null);
    }

    public static void saveLianMaiRecords(LianmaiRecordsListResult value) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.LIAN_MAI_RECORDS_RESULT.name(), value);
        }
    }

    public static LianmaiRecordsListResult getLianMaiRecords() {
        return getCachedValue(ObjectCacheID.LIAN_MAI_RECORDS_RESULT.name(), null);
    }

    public static MobileBindStatusResult getMobileBindStatus() {
        return getCachedValue(ObjectCacheID.MOBILE_BIND_STATUS.name(), null);
    }

    public static void saveMobileBindStatus(MobileBindStatusResult value) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MOBILE_BIND_STATUS.name(), value);
        }
    }

    public static AppInfoResult getAppListInfo() {
        return getCachedValue(ObjectCacheID.APP_LIST_INFO.name(), null);
    }

    public static void saveAppListInfo(AppInfoResult value) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.APP_LIST_INFO.name(), value);
        }
    }

    /**
     * Audio room entries: the followed-star result and the private status are kept under two keys.
     */
    public static void saveAudioRoomFollowStar(AudioRoomFollowStarResult value) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.AUDIO_ROOM_FOLLOW_STAR.name(), value);
        }
    }

    public static AudioRoomFollowStarResult getAudioRoomFollowStar() {
        return getCachedValue(ObjectCacheID.AUDIO_ROOM_FOLLOW_STAR.name(), null);
    }


    public static void saveAudioRoomPrivateStatus(AudioRoomPrivateStatusResult value) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.AUDIO_ROOM_PRIVATE_STATUS_RESULT.name(), value);
        }
    }

    public static AudioRoomPrivateStatusResult getAudioRoomPrivateStatus() {
        return getCachedValue(ObjectCacheID.AUDIO_ROOM_PRIVATE_STATUS_RESULT.name(), null);
    }


    public static void saveRtmpBackupIp(String value) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.RTMP_BACKUP_IP.name(), value);
        }
    }

    public static String getRtmpBackupIp() {
        // The cache is checked here as well, so a closed cache gives the empty string instead of
        // the null getCachedValue would return.
        if (objectCache != null) {
            return getCachedValue(ObjectCacheID.RTMP_BACKUP_IP.name(), "");
        }
        return "";
    }

    //自己的座驾列表
    public static void saveMyMount(MyMountResult value) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MY_MOUNT.name(), value);
        }
    }

    public static MyMountResult getMyMount() {
        return getCachedValue(ObjectCacheID.MY_MOUNT.name(), null);
    }

    //自己拥有的守护明星
    public static void saveMyGuardStars(MyGuardStarListResult value) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MY_GUARD_STARS.name(), value);
        }
    }

    public static MyGuardStarListResult getMyGuardStars() {
        return getCachedValue(ObjectCacheID.MY_GUARD_STARS.name(), null);
    }

    //自己管理的明星列表
    public static void saveManageStarList(ManageStarResult value) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MY_MANAGE_STAR_LIST.name(), value);
        }
    }

    public static ManageStarResult getManageStarList() {
        return getCachedValue(ObjectCacheID.MY_MANAGE_STAR_LIST.name(), null);
    }

    //账号信息缓存
    public static void saveAccountInfo(AccountInfoResult value) {
        // Account info lives in the ObjectCache, unlike the user info kept in an object file.
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.ACCOUNT_INFO.name(), value);
        }
    }

    public static AccountInfoResult getAccountInfo() {
        return getCachedValue(ObjectCacheID.ACCOUNT_INFO.name(), null);
    }

    /**
     * Looks in the room gift map first, a hash lookup by id, then scans the full gift list from
     * saveGiftList; the room entry wins when an id is in both, and null means neither holds it.
     */
    public static GiftListResult.Gift findGiftById(long giftId) {
        Map<Long, GiftListResult.Gift> giftMap = Cache.getRoomGiftMap();
        if (giftMap != null) {
            GiftListResult.Gift gift = giftMap.get(giftId);
            if (gift != null) {
                return gift;
            }
        }
        GiftListResult giftListResult = getGiftList2();
        if (giftListResult != null) {
            List<GiftListResult.Gift> list = giftListResult.getData().getGiftList();
            if (list != null) {
                for (GiftListResult.Gift gift : list) {
                    if (gift.getId() == giftId) {
                        return gift;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Linear scan of the cached badge list by getmId; ids of zero or less or no list give null.
     */
    public static UserBadgeResult.Data findBadgeById2(int badgeId) {
        List<UserBadgeResult.Data> list = getBadgeList();

        if (list != null && badgeId > 0 && list.size() > 0) {
            for (UserBadgeResult.Data badge : list) {
                if (badge.getmId() == badgeId) {
                    return badge;
                }
            }
        }

        return null;
    }

    public static void saveNewSysNoticeCount(Integer value) {
        // Negative counts are dropped and the stored count stays as it was; 0 is stored, which is
        // how the count is cleared.
        if (objectCache != null && value >= 0) {
            objectCache.put(ObjectCacheID.NEW_SYS_NOTICE_COUNT.name(), value);
        }
    }

    public static Integer getNewSysNoticeCount() {
        // A missing or unreadable count reads as 0, never null.
        Integer value = getCachedValue(ObjectCacheID.NEW_SYS_NOTICE_COUNT.name(), null);
        return value == null ? 0 : value;
    }

    public static void saveNewFriendApplyIds(Set<Long> value) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.NEW_FRIEND_APPLY_IDS.name(), value);
        }
    }

    public static Set<Long> getNewFriendApplyIds() {
        Set<Long> value = getCachedValue(ObjectCacheID.NEW_FRIEND_APPLY_IDS.name(), null);
        // Never null: a missing set becomes a new empty HashSet that is not stored.
        return value == null ? new HashSet<Long>() : value;
    }

    public static void saveNewFeedbackMsgCount(Integer value) {
        // Same rule as saveNewSysNoticeCount: negative values are ignored.
        if (objectCache != null && value >= 0) {
            objectCache.put(ObjectCacheID.NEW_FEEDBACK_MSG_COUNT.name(), value);
        }
    }

    public static Integer getNewFeedbackMsgCount() {
        Integer value = getCachedValue(ObjectCacheID.NEW_FEEDBACK_MSG_COUNT.name(), null);
        return value == null ? 0 : value;
    }

    public static void saveNewRemindMsgCount(Integer value) {
        // Same rule as saveNewSysNoticeCount: negative values are ignored.
        if (objectCache != null && value >= 0) {
            objectCache.put(ObjectCacheID.NEW_REMIND_MSG_COUNT.name(), value);
        }
    }

    public static Integer getNewRemindMsgCount() {
        // A missing count reads as 0.
        Integer value = getCachedValue(ObjectCacheID.NEW_REMIND_MSG_COUNT.name(), null);
        return value == null ? 0 : value;
    }


    public static void saveBadgeList(List<UserBadgeResult.Data> list) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.BADGE_LIST.name(), list);
        }
    }

    /**
     * May be null; findBadgeById2 handles that.
     */
    public static List<UserBadgeResult.Data> getBadgeList() {
        return getCachedValue(ObjectCacheID.BADGE_LIST.name(), null);
    }

    public static void saveUserList(HashMap<String, UserArchiveResult> list) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.USER_LIST.name(), list);
        }
    }

    public static HashMap<String, UserArchiveResult> getUserList() {
        // Keyed by string; the empty-map default still yields null while the cache is closed.
        return getCachedValue(ObjectCacheID.USER_LIST.name(), new HashMap<String, UserArchiveResult>());
    }

    /**
     * Moves four session entries, login accounts, token, user info and token result, from the
     * ObjectCache to object files. If the cache holds a value and no file exists, the value is
     * written to a file; an existing file is kept, since that is what the getters read. The cache
     * entry is then removed, so the file is the only copy. Each key that is reached goes into
     * storedKeys whether or not a value was found; an exception ends the loop silently, leaving
     * later keys out.
     */
    private static void restoreFromFiles() {
        try {
            if (objectCache != null) {
                final ObjectCacheID[] keys = {
                        ObjectCacheID.LOGIN_INFOS, ObjectCacheID.ACCESS_TOKEN,
                        ObjectCacheID.USER_INFO, ObjectCacheID.ACCESS_TOKEN_RESULT
                };
                for (ObjectCacheID key : keys) {
                    String keyString = key.name();
                    Object object = getCachedValue(keyString, null);
                    if (object != null) {
                        // readObjectFile gives the null default for a missing or unreadable file,
                        // so null here means there is no usable file for this key.
                        Object diskObj = readObjectFile(keyString, null);
                        if (diskObj == null) {
                            writeObjectFile(keyString, object);
                        }
                        objectCache.remove(keyString);
                    }
                    storedKeys.put(keyString, "");
                }
            }
        } catch (Exception e) {
        }
    }

    public static void savePraisedPhotoState(Map<String, HashSet<Long>> praisedMap) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.PRAISED_PHOTO_STATE.name(), praisedMap);
        }
    }


    public static Map<String, HashSet<Long>> getPraisedPhotoState() {
        // May be null when nothing is stored; callers start their own map in that case.
        Map<String, HashSet<Long>> praisedMap = getCachedValue(ObjectCacheID.PRAISED_PHOTO_STATE.name(), null);
        return praisedMap;
    }

    public static void saveChatListNew(ArrayList<UserArchiveResult> list) {
        if (objectCache != null) {
            // The key adds the current user id to the constant's name, for example CHAT_LIST_NEW
            // plus 42 gives CHAT_LIST_NEW42, so each account keeps its own chat list and switching
            // accounts reads a different entry.
            objectCache.put(ObjectCacheID.CHAT_LIST_NEW.name() + UserUtils.getUserId(), list);
        }
    }

    public static ArrayList<UserArchiveResult> getChatListNew() {
        // Read under the same per-user key, with an empty list as default while the cache is open.
        return getCachedValue(ObjectCacheID.CHAT_LIST_NEW.name() + UserUtils.getUserId(),
                new ArrayList<UserArchiveResult>());
    }

    /**
     * Compares the incoming bag with the bag still cached and adds each increase in a gift's count
     * to that gift's unseen count in the GiftRedCount table for the current user. It has to run
     * before the new bag replaces the old one. Example: cached {7: 2} and new {7: 5, 9: 1}, both
     * gifts in the room gift map: gift 7 gains 3 and gift 9 gains 1; an existing row of 4 for gift
     * 7 becomes 7.
     */
    public static void updateGiftRedCount(BagGiftResult result) {
        Map<Long, GiftListResult.Gift> roomGiftMap = getRoomGiftMap();
        boolean needUpdateRedCount = false;
        BagGiftResult cachedBagGiftResult = getBagGiftList();
        // A fresh BagGiftResult stands in for a missing cached bag only so its empty-bag flag can
        // be compared below.
        BagGiftResult lastBagGiftResult = cachedBagGiftResult == null ? new BagGiftResult() : cachedBagGiftResult;
        Map<Long, Integer> lastBagGiftMap = null;

        if (cachedBagGiftResult != null && cachedBagGiftResult.getData().getBagMap() != null) {
            lastBagGiftMap = cachedBagGiftResult.getData().getBagMap();
        }

        Map<Long, Integer> newBagGiftMap = null;
        if (result != null && result.getData().getBagMap() != null) {
            newBagGiftMap = result.getData().getBagMap();
        }

        // The flag is set on the incoming result before saveBagGiftList stores it, so the cached
        // bag records whether that fetch had a bag map.
        if (newBagGiftMap != null) {
            result.getData().setEmptyBag(false);

            // Counting happens only when the new bag has a map and either there was a previous map
            // or the previous empty-bag flag differs from the new false. With no new map the bag
            // is marked empty and nothing is counted.
            if (lastBagGiftMap != null
                    || lastBagGiftResult.getData().isEmptyBag() != result.getData().isEmptyBag()) {
                needUpdateRedCount = true;
            }
        } else {
            result.getData().setEmptyBag(true);
        }

        if (!needUpdateRedCount) {
            return;
        }

        // The previous map can be null when only the empty-bag flag changed; an empty map then
        // makes every gift count from 0, so a first non-empty bag turns all its counts into unseen
        // counts.
        if (lastBagGiftMap == null) {
            lastBagGiftMap = new HashMap<Long, Integer>();
        }
        if (newBagGiftMap == null) {
            newBagGiftMap = new HashMap<Long, Integer>();
        }
        Set<Long> newBagGiftIds = newBagGiftMap.keySet();
        long userId = UserUtils.getUserId();
        List<GiftRedCountEntity> newModifyGiftRedCount = new ArrayList<>();
        for (Long newId : newBagGiftIds) {
            Integer oldCount = lastBagGiftMap.get(newId);
            Integer newCount = newBagGiftMap.get(newId);

            // A gift that was not in the previous bag counts as having had 0.
            if (oldCount == null) {
                oldCount = 0;
            }

            // Only increases count; equal or lower counts, such as after gifts are used, leave the
            // unseen count as it was.
            if (newCount > oldCount) {
                long newRedCount = newCount - oldCount;
                GiftListResult.Gift gift = roomGiftMap.get(newId);
                // Gifts missing from the room gift map are skipped, so the room gift list must
                // already be cached for their counts to be recorded.
                if (gift != null) {
                    GiftRedCountEntity oldGiftRedCount =
                            AppRoomSqlManager.INSTANCE.getGiftRedCountDao().find(userId, gift.getId());
                    // An existing row for this user and gift grows by the increase; otherwise a
                    // new row starts at the increase.
                    if (oldGiftRedCount != null) {
                        oldGiftRedCount.setUnLookCount(oldGiftRedCount.getUnLookCount() + newRedCount);
                    } else {
                        oldGiftRedCount = new GiftRedCountEntity(userId, gift.getId(), newRedCount);
                    }

                    newModifyGiftRedCount.add(oldGiftRedCount);
                }
            }
        }

        // All changed rows go to the database in one insertAll call, made only when at least one
        // row changed.
        if (newModifyGiftRedCount.size() > 0) {
            AppRoomSqlManager.INSTANCE.getGiftRedCountDao()
                    .insertAll(newModifyGiftRedCount);
        }
    }

    /**
     * 保存背包数据
     */
    public static void saveBagGiftList(BagGiftResult result) {
        if (objectCache != null) {
            // Red counts are updated before the put because updateGiftRedCount reads the previous
            // bag through getBagGiftList; storing first would compare the new bag with itself and
            // find no increase. The bag expires after 60 * 60 * 1000 = 3,600,000 ms, one hour.
            updateGiftRedCount(result);
            objectCache.putWithExpiry(ObjectCacheID.BAG_GIFT_LIST.name(), result, 60 * 60 * 1000);
        }
    }

    /**
     * 获取背包数据
     */
    public static BagGiftResult getBagGiftList() {
        return getCachedValue(ObjectCacheID.BAG_GIFT_LIST.name(), null);
    }

    /**
     * 保存手机礼物列表
     */
    public static void saveMobileGiftList(MobileGiftListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MOBILE_GIFT_LIST.name(), result);
        }
    }

    /**
     * 获取手机礼物列表
     */
    public static MobileGiftListResult getMobileGiftList() {
        return getCachedValue(ObjectCacheID.MOBILE_GIFT_LIST.name(), null);
    }

    /**
     * 保存小铃铛详情列表
     */
    public static void saveBellGiftList(BellGiftListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.BELL_GIFT_LIST.name(), result);
        }
    }

    /**
     * 获取小铃铛详情列表
     */
    public static BellGiftListResult getBellGiftList() {
        return getCachedValue(ObjectCacheID.BELL_GIFT_LIST.name(), null);
    }

    /**
     * 保存装扮列表
     */
    public static void saveDressUpList(DressBean result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.DRESSUP_LIST.name(), result);
        }
    }

    /**
     * 获取装扮列表
     */
    public static DressBean getDressUpList() {
        // The new DressBean default applies only while the cache is open; a closed cache gives
        // null, which findDressUpById logs.
        return getCachedValue(ObjectCacheID.DRESSUP_LIST.name(), new DressBean());
    }

    public static DressUp findDressUpById(String id) {
        // Null or empty ids return null without reading the cache.
        if (id == null || id.isEmpty()) {
            return null;
        }

        DressBean dressBean = getDressUpList();
        if (dressBean != null) {
            List<DressUp> list = dressBean.getData();

            if (list != null) {
                for (DressUp dressUp : list) {
                    // The first dress-up whose id equals the argument wins; equals is called on
                    // the stored id, so each cached entry is expected to carry one.
                    if (dressUp.getId().equals(id)) {
                        return dressUp;
                    }
                }
            } else {
                // A missing list is logged as an error and the method falls through to null.
                LogUtils.error(Cache.class.getCanonicalName(), "dressUpList size==0");
            }

        } else {
            LogUtils.error(Cache.class.getCanonicalName(), "dressBean==null");
        }

        return null;
    }

    public static RobotChatManager.User getRobotChatManagerUser() {
        return getCachedValue(ObjectCacheID.ROBOT_CHAT_MANAGER_USER.name(), null);
    }

    public static void saveRobotChatManagerUser(RobotChatManager.User user) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.ROBOT_CHAT_MANAGER_USER.name(), user);
        }
    }

    public static void saveDebugConfig(DebugUtils.Config config) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.DEBUG_CONFIG.name(), config);
        }
    }

    public static DebugUtils.Config getDebugConfig() {
        return getCachedValue(ObjectCacheID.DEBUG_CONFIG.name(), null);
    }

    public static BlackListResult getBlackList() {
        return getCachedValue(ObjectCacheID.BLACKLIST.name(), null);
    }

    public static void saveBlackList(BlackListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.BLACKLIST.name(), result);
        }
    }

    public static List<String> getRecentCities() {
        return getCachedValue(ObjectCacheID.RECENTLY_CITYS.name(), null);
    }

    /**
     * Keeps up to four recent cities, newest first, and moves a repeated city to the front instead
     * of adding it twice.
     */
    public static void saveRecentCity(String city) {
        if (objectCache != null) {
            List<String> recentCities = getRecentCities();
            int index = -1;
            boolean isCityInList = false;
            if (recentCities != null) {
                for (String name : recentCities) {
                    // index is advanced before the comparison, so on a match it equals the matched
                    // position.
                    index++;
                    if (name.equals(city)) {
                        isCityInList = true;
                        break;
                    }
                }
                if (!isCityInList) { // 城市不在列表中，添加
                    // The cap of four applies only when a new city arrives: [A, B, C, D] plus E
                    // drops D and gives [E, A, B, C].
                    if (recentCities.size() >= 4) {
                        recentCities.remove(recentCities.size() - 1);
                    }
                    recentCities.add(0, city);
                } else {    //城市在列表中，从列表中移除，添加到第一个
                    // A city already present moves to the front without changing the size: [A, B,
                    // C] plus B gives [B, A, C].
                    recentCities.remove(index);
                    recentCities.add(0, city);
                }
            } else {
                // No stored list yet: a new list holding only this city.
                recentCities = new ArrayList<String>(4);
                recentCities.add(city);
            }
            // The list was changed in place after being read, so it is put back to store the new
            // order.
            objectCache.put(ObjectCacheID.RECENTLY_CITYS.name(), recentCities);
        }
    }

    //盲盒礼物列表
    public static void saveChestGiftList(ChestGiftResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.CHEST_GIFT_LIST.name(), result);
        }
    }

    //获取盲盒礼物列表
    public static ChestGiftResult getChestGiftList() {
        return getCachedValue(ObjectCacheID.CHEST_GIFT_LIST.name(), null);
    }

    //保存礼物充值奖励信息
    public static void saveRechargeAward(PublicInformResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.RECHARGE_AWARD.name(), result);
        }
    }

    //获取礼物充值奖励信息
    public static PublicInformResult getRechargeAward() {
        // Read into an Object and checked with instanceof, so a stored value of another type gives
        // null instead of a ClassCastException.
        Object roomGiftMap = getCachedValue(ObjectCacheID.RECHARGE_AWARD.name(), null);
        if (roomGiftMap instanceof PublicInformResult) {
            return (PublicInformResult) roomGiftMap;
        } else {
            return null;
        }
    }

    /**
     * Acts only on keys that restoreFromFiles put in storedKeys: it deletes that key's object file
     * and resets the matching in-memory copy to null, so the next getter goes back to disk, finds
     * no file and takes its miss path, such as the empty token or the placeholder user info.
     * Exceptions are printed.
     */
    private static void deleteCacheFile(String key) {
        if (storedKeys.containsKey(key)) {
            try {
                FileUtils.deleteFile(ShowConfig.getObjectFileDir() + File.separator + key);
                if (ObjectCacheID.ACCESS_TOKEN.name().equals(key)) {
                    accessToken = null;
                } else if (ObjectCacheID.USER_INFO.name().equals(key)) {
                    userInfo = null;
                } else if (ObjectCacheID.ACCESS_TOKEN_RESULT.name().equals(key)) {
                    accessTokenResult = null;
                }else if (ObjectCacheID.NOBLE_INFO.name().equals(key)) {
                    nobleInfo = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveLuckyGiftItem(LuckyCritInfoResult.ItemsBean itemsBean) {
        // objectCache is read once into a local, so the put uses the same instance the null check
        // saw even if closeCache clears the field on another thread.
        ObjectCache cache = objectCache;
        if (cache == null) {
            return;
        }
        Map<Long, LuckyCritInfoResult.ItemsBean> roomLuckyGiftMap = getRoomLuckyGiftMap();
        // Adds or replaces one item keyed by its gift id; the whole map is then written back.
        roomLuckyGiftMap.put(itemsBean.getGiftId(), itemsBean);
        cache.put(ObjectCacheID.ROOM_LUCKYGIFT_TOMAP.name(), roomLuckyGiftMap);
    }

    /**
     * Replaces the whole map, unlike saveLuckyGiftItem; repeated gift ids keep the last item, and
     * a null result or closed cache leaves the stored map unchanged.
     */
    public static void saveLuckyGiftList(LuckyCritInfoResult result) {
        if (result != null && objectCache != null) {
            Map<Long, LuckyCritInfoResult.ItemsBean> roomLuckyGiftsMap = new HashMap<Long, LuckyCritInfoResult.ItemsBean>();
            for (int i = 0; i < result.getItems().size(); i++) {
                LuckyCritInfoResult.ItemsBean items = result.getItems().get(i);
                roomLuckyGiftsMap.put(items.getGiftId(), items);
            }
            objectCache.put(ObjectCacheID.ROOM_LUCKYGIFT_TOMAP.name(), roomLuckyGiftsMap);
        }
    }

    /**
     * Never null; an empty fallback map is returned but not stored.
     */
    public static Map<Long, LuckyCritInfoResult.ItemsBean> getRoomLuckyGiftMap() {
        Map<Long, LuckyCritInfoResult.ItemsBean> map = getCachedValue(ObjectCacheID.ROOM_LUCKYGIFT_TOMAP.name(), null);
        if (map == null) {
            map = new HashMap<Long, LuckyCritInfoResult.ItemsBean>();
        }
        return map;
    }

    public static void saveHudongRoomLiveConfig(HudongRoomLiveConfigResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.USER_HUDONG_ROOM_LIVE_CONFIG.name(), result);
        }
    }

    public static HudongRoomLiveConfigResult getHudongRoomLiveConfig() {
        return getCachedValue(ObjectCacheID.USER_HUDONG_ROOM_LIVE_CONFIG.name(), null);
    }

    public static void saveHudongRoomList(HudongRoomListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.HUDONG_ROOM_LIST.name(), result);
        }
    }

    public static HudongRoomListResult getHudongRoomList() {
        // Never null: a missing list becomes a new, unstored HudongRoomListResult.
        HudongRoomListResult result = getCachedValue(ObjectCacheID.HUDONG_ROOM_LIST.name(), null);
        if (result == null) {
            result = new HudongRoomListResult();
        }
        return result;
    }

    public static void saveGuessAudioRoomList(AudioRoomListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.GUESS_AUDIO_ROOM_LIST.name(), result);
        }
    }

    public static AudioRoomListResult getGuessAudioRoomList() {
        return getCachedValue(ObjectCacheID.GUESS_AUDIO_ROOM_LIST.name(), null);
    }

    public static void saveUserPayCount(PayCountResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.USER_PAY_COUNT.name(), result);
        }
    }

    public static PayCountResult getUserPayCount() {
        // Never null: a missing count becomes a new, unstored PayCountResult.
        PayCountResult result = getCachedValue(ObjectCacheID.USER_PAY_COUNT.name(), null);
        if (result == null) {
            result = new PayCountResult();
        }
        return result;
    }

    /**
     * Written to an object file, not to the ObjectCache, so it is saved even while the cache is
     * closed.
     */
    public static void saveUserProfile(UserProfileResult data) {
        writeObjectFile(ObjectCacheID.USER_PROFILE.name(), data);
    }

    public static UserProfileResult getUserProfile() {
        UserProfileResult result = null;
        // The file is read only while the cache is open; otherwise the result is null even if a
        // profile file exists.
        if (objectCache != null) {
            result = readObjectFile(ObjectCacheID.USER_PROFILE.name(), null);
        }
        return result;
    }

    //保存装备列表
    public static void saveEquipsList(EquipsListResult result) {
        // Written to an object file under the RQUIPS_LIST key name, whether or not the cache is
        // open.
        writeObjectFile(ObjectCacheID.RQUIPS_LIST.name(), result);
    }

    public static EquipsListResult getEquipsList() {
        EquipsListResult result = null;
        // As with getUserProfile, the file is read only while the cache is open.
        if (objectCache != null) {
            result = readObjectFile(ObjectCacheID.RQUIPS_LIST.name(), null);
        }
        return result;
    }

    //保存最后一个充值方式
    public static void saveLastPayBank(PayType targetBank) {
        // Last payment type and card are kept under separate keys and may each be null when never
        // saved.
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.LAST_PAY_BANK.name(), targetBank);
        }
    }

    public static PayType getLastPayBank() {
        return getCachedValue(ObjectCacheID.LAST_PAY_BANK.name(), null);
    }

    //保存最后一个支付卡
    public static void saveLastPayCard(CardType lastPayCard) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.LAST_PAY_CARD.name(), lastPayCard);
        }
    }

    public static CardType getLastPayCard() {
        return getCachedValue(ObjectCacheID.LAST_PAY_CARD.name(), null);
    }

    public static void saveRoomGiftToken(GiftTokenResult mmt) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.ROOM_GIFT_TOKEN.name(), mmt);
        }
    }

    public static GiftTokenResult getRoomGiftToken() {
        return getCachedValue(ObjectCacheID.ROOM_GIFT_TOKEN.name(), null);
    }

    public static void saveRedPacketList(RedPacketListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.RED_PACKET_LIST.name(), result);
        }
    }

    public static RedPacketListResult getRedPacketList() {
        return getCachedValue(ObjectCacheID.RED_PACKET_LIST.name(), null);
    }

    //收藏的房间
    public static void saveMyCollectRooms(HeatRoomData.ItemsBeanX rooms) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MY_COLLECT_ROOMS.name(), rooms);
        }
    }

    public static HeatRoomData.ItemsBeanX getMyCollectRooms() {
        return getCachedValue(ObjectCacheID.MY_COLLECT_ROOMS.name(), null);
    }

    /**
     * Generated by AppUtils.createClientId when the stored value is empty or absent, then stored
     * so later calls return the same id. While the cache is closed nothing is stored, so each such
     * call generates a new id.
     */
    public static String getClientId() {
        String clientId = getCachedValue(ObjectCacheID.CLIENT_ID.name(), null);
        if (TextUtils.isEmpty(clientId)) {
            clientId = AppUtils.createClientId();
            if (objectCache != null) {
                objectCache.put(ObjectCacheID.CLIENT_ID.name(), clientId);
            }
        }
        return clientId;
    }

    /**
     * Kept in defaultAvatar after the first success. The value is found by walking nested JSON
     * where each level is stored as a string and parsed again: root to user, then regist, then
     * default, whose headimg field is the result. optString gives an empty string for a missing
     * key, and parsing that throws; the exception is swallowed, the method returns the empty
     * string and tries again on the next call.
     */
    public static String getDefaultAvatar() {
        if (!TextUtils.isEmpty(defaultAvatar)) {
            return defaultAvatar;
        }
        JsonObjectSerializable json = getCachedJson(ObjectCacheID.PROPERTIES_COMMON_PUBLIC.name());
        if (json != null && !StringUtils.isEmpty(json.getString())) {
            try {
                JSONObject object = new JSONObject(json.getString());
                String jsonData = object.optString("user");
                JSONObject data = new JSONObject(jsonData);
                String userJson = data.optString("regist");
                JSONObject object2 = new JSONObject(userJson);
                String defaultJson = object2.optString("default");
                JSONObject object3 = new JSONObject(defaultJson);
                defaultAvatar = object3.optString("headimg");
                LogUtils.info("Cache", "defaultAvatar:" + defaultAvatar);
            } catch (Exception e) {
            }
        }
        return defaultAvatar;
    }

    // ================================================================ 调用方使用的其他名字

    /** 服务端下发的键值配置，没有时为空表 */
    public static HashMap<String, String> readConfigMap() {
        // Same data as getProperties, but never null, which matters while the cache is closed or
        // nothing is stored.
        HashMap<String, String> map = getProperties();
        return map == null ? new HashMap<String, String>() : map;
    }

    /** 条目写入的时间（毫秒），没有时为 0 */
    public static long getCacheTime(ObjectCacheID cacheId) {
        // Looks up the time under the constant's name.
        return getCacheTime(cacheId.name());
    }

    public static long getCacheTime(String key) {
        // 0 while the cache is closed; otherwise whatever ObjectCache.getPutTime reports for the
        // key.
        return objectCache == null ? 0L : objectCache.getPutTime(key);
    }

    /** 最近一次送出的礼物 */
    public static void saveLastSentGift(GiftListResult.Gift gift) {
        // Keyed by a plain string shared with getLastSentGift rather than an ObjectCacheID name,
        // and stored with saveObject's ten-year expiry.
        saveObject("LAST_SENT_GIFT", gift);
    }

    public static GiftListResult.Gift getLastSentGift() {
        // Reads the same plain string key; null while the cache is closed or when nothing was
        // saved.
        return getCachedValue("LAST_SENT_GIFT", null);
    }
}
