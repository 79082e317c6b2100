/*
 * Reads remote configuration values out of cached JSON blobs and turns each one into a typed value
 * with a fallback, so callers never see a parse error. Most getters go through getPropertiesJson,
 * which parses the blob stored under an ObjectCacheID name once and keeps the JSONObject in
 * jsonCache. A few getters read the flat string map from Cache.getProperties, or reparse the
 * cached blob on every call. The memo never refreshes on its own, so clearJsonCache must run after
 * the cached blobs change before memoized readers see new values. Nearly every getter wraps its
 * lookup in try/catch, so a missing blob, a missing key or a malformed value yields that method's
 * default instead of an exception.
 */
package com.welnotix.android.sdk.lib.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.ACT_2339Flint;
import com.welnotix.android.cloudapi.data.ChannelJumpConfig;
import com.welnotix.android.cloudapi.data.ChannelJumpMap;
import com.welnotix.android.cloudapi.data.ChannelPayConfig;
import com.welnotix.android.cloudapi.data.FestivalTimeStampFlint;
import com.welnotix.android.cloudapi.data.FollowGuideConfig;
import com.welnotix.android.cloudapi.data.GameRoomData;
import com.welnotix.android.cloudapi.data.GiftCountInfo;
import com.welnotix.android.cloudapi.data.GuardRoomEnterConfig;
import com.welnotix.android.cloudapi.data.GuildFightingGame;
import com.welnotix.android.cloudapi.data.H5_2339Flint;
import com.welnotix.android.cloudapi.data.HybridActivityConfig;
import com.welnotix.android.cloudapi.data.InviteCodeClipConfig;
import com.welnotix.android.cloudapi.data.KibanaConfig;
import com.welnotix.android.cloudapi.data.LoginCheckFlint;
import com.welnotix.android.cloudapi.data.MeMeZegoAvConfig;
import com.welnotix.android.cloudapi.data.MemoryThresholdData;
import com.welnotix.android.cloudapi.data.MonsterBloodFlint;
import com.welnotix.android.cloudapi.data.MsgChatData;
import com.welnotix.android.cloudapi.data.MsgIconOrder;
import com.welnotix.android.cloudapi.data.NewUserShowTitleInPay;
import com.welnotix.android.cloudapi.data.PayDiffChannelConfig;
import com.welnotix.android.cloudapi.data.PayItemDescConfig;
import com.welnotix.android.cloudapi.data.PayMoneyConfigDetail;
import com.welnotix.android.cloudapi.data.PayRebateInfo;
import com.welnotix.android.cloudapi.data.PkGameBloodInit;
import com.welnotix.android.cloudapi.data.PullStreamUrlFlint;
import com.welnotix.android.cloudapi.data.SearchConfig;
import com.welnotix.android.cloudapi.data.ShenHaoCongfig;
import com.welnotix.android.cloudapi.data.SocketFlint;
import com.welnotix.android.cloudapi.data.VideoQualityRepBean;
import com.welnotix.android.cloudapi.data.XglDiffChannelConfig;
import com.welnotix.android.cloudapi.data.YoungthModeWrap;
import com.welnotix.android.cloudapi.data.ZegoLogUploadInfo;
import com.welnotix.android.cloudapi.result.GiftbagAlertConfig;
import com.welnotix.android.cloudapi.result.ImConversionIdConfig;
import com.welnotix.android.cloudapi.result.ImPayTipConfig;
import com.welnotix.android.cloudapi.result.ImSwitchFlint;
import com.welnotix.android.cloudapi.result.JsonObjectSerializable;
import com.welnotix.android.cloudapi.result.LeaveDialogConfig;
import com.welnotix.android.cloudapi.result.NewUserTaskAlertConfig;
import com.welnotix.android.cloudapi.result.SearchRankResult;
import com.welnotix.android.cloudapi.result.XglHotTabShowResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.report.MemeReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static, and jsonCache is the only shared state. Two lookup styles appear side by
 * side. The getString, getInt and getBoolean calls throw on a missing key, so they fall through to
 * the catch default. The optString, optInt and optBoolean calls return their own fallback for a
 * missing key: an empty string, 0, false or the given default. For those, the catch fires only
 * when the blob is absent: getPropertiesJson then returns null and the chained call throws.
 */
public class PropertiesUtils {

    /**
     * Parsed blobs, keyed by ObjectCacheID name. A ConcurrentHashMap lets getters on different
     * threads read and fill it without locks. If two threads miss at the same moment, both parse
     * and both put, and the later put replaces an equal object. Only non-null parse results are
     * stored, because this map type rejects null values.
     */
    static ConcurrentHashMap<String, JSONObject> jsonCache = new ConcurrentHashMap();

    /**
     * Log tag, passed to LogUtils.error by isUrlHeaderAddDeviceId.
     */
    public static String TAG = "PropertiesUtils";

    public static SocketFlint getSocketFlint(){
        SocketFlint result = null;
        try {
            // When socket_url is missing, optString hands an empty string to JSONUtils.fromJson.
            // Only a null result, or an exception such as the one thrown when the public blob is
            // absent, reaches the fresh SocketFlint fallback below, so callers always get a
            // non-null object.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("socket_url"), SocketFlint.class);
            if (result != null){
                return result;
            }
        }catch (Exception e){
            LogUtils.error(e.getMessage(), Log.getStackTraceString(e));
        }
        return new SocketFlint();
    }

    public static JSONArray getUseH265List(){
        try {
            // getJSONArray throws when use_h265_list is missing or is not an array, and the caller
            // then gets an empty array rather than null.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getJSONArray("use_h265_list");
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public static boolean isSvgaRecycle(){
        // Reads the flat string map, not the parsed blob. See getBooleanConfig for how a string
        // becomes a boolean.
        return getBooleanConfig("svgaRecycle", false);
    }

    public static Boolean isHideLoginFourItem() {
        boolean result = true;

        try {
            // optBoolean defaults to true here. A missing key, or a value that is neither a
            // boolean nor "true"/"false" text, gives true. An absent blob also keeps the initial
            // true through the catch.
            result = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optBoolean("hide_login_four_item", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isImChatVersionSwitch(){
        boolean result = false;
        try {
            //new/old
            ImSwitchFlint result2 = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("im_chat_version_switch"), ImSwitchFlint.class);
            if (result2 != null){
                String versionName = MemeReporter.Companion.getInstance().getAppVersionName(BaseApplication.appContext);
                // The per-version entry wins over the main switch. With the map {"5.1.0": false}
                // and main_switch true, version 5.1.0 gets false while 5.2.0 falls back to true.
                // If getAndroid_switch_map returns null, the get call throws and the method
                // returns false.
                Boolean result3 = result2.getAndroid_switch_map().get(versionName);
                if (result3 != null){
                    // 该 app 版本启用新或者老
                    result = result3.booleanValue();
                } else {
                    // 该 app 版本 使用 主开关
                    result = result2.isMain_switch();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public static boolean isHomePageIndex(){
        boolean result = false;
        int homePageIndex = 0;
        try {
            // optInt without a default returns 0 for a missing key, and an absent blob leaves
            // homePageIndex at 0 through the empty catch. Both cases report true. Only a
            // configured non-zero value, for example 1, gives false.
            homePageIndex = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optInt("home_page");
        } catch (Exception e) {
        }
        if (homePageIndex == 0) {
            result = true;
        }
        return result;
    }

    public static ACT_2339Flint getAct2339Flint(){
        ACT_2339Flint result = null;
        try {
            // Reads the hybrid-link blob rather than the public one. A missing or unparseable
            // entry yields a fresh ACT_2339Flint, never null.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_HYBRID_LINK.name()).optString("act_2339"), ACT_2339Flint.class);
            if (result != null){
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ACT_2339Flint();
    }

    public static H5_2339Flint getH5_2339Flint(){
        H5_2339Flint result = null;
        try {
            // Same hybrid-link blob and the same rule: any failure or null parse result returns a
            // new H5_2339Flint.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_HYBRID_LINK.name()).optString("h5_2339"), H5_2339Flint.class);
            if (result != null){
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new H5_2339Flint();
    }

    public static int getPublicChatTimeIntervalLimit(){
        int result = 2;
        try {
            // getInt throws on a missing key, which keeps the default of 2. The org.json library
            // also coerces a numeric string such as "3" to 3.
            result = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getInt("public_chat_time_interval_limit");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getUnionApplyUrl(){
        try {
            // optString returns an empty string when unionApplyUrl is missing, so the caller gets
            // "" in that case. APIConfig.getApplyIntroUrl is returned only when the public blob is
            // absent and this call throws.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("unionApplyUrl");
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), Log.getStackTraceString(e));
        }
        return APIConfig.getApplyIntroUrl();
    }

    public static List<String> getHomeNavColors(){
        List<String> colors = null;
        try {
            // Parsed against the raw List.class, so nothing here checks that the elements are
            // Strings. A missing key makes getString throw, and the method returns a new empty
            // list rather than null.
            colors = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("home_nav_colors"), List.class);
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), Log.getStackTraceString(e));
        }

        if (colors == null) {
            return new ArrayList<String>();
        }

        return colors;
    }

    public static VideoQualityRepBean getVideoQualityReport(){
        try{
            // Unlike most getters here, this returns null rather than a default object when the
            // blob is absent or parsing throws, so callers must check for null.
            VideoQualityRepBean videoQualityRepBean = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("video_quality_report"),VideoQualityRepBean.class);
            return videoQualityRepBean;
        } catch(Exception e){
        }
        return null;
    }

    public static int getHomeNewOrderCount() {
        int result = 8;

        try {
            // getInt throws on a missing key or a non-numeric value, and either way the default of
            // 8 stays.
            result = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getInt("home_new_order_count");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int getHomeRecommendInterval() {
        // Reads the flat string map, which is fetched on every call and not memoized. The stored
        // value is a decimal string: "30" returns 30, and a missing key or an absent map returns
        // 20.
        Map cache = Cache.getProperties();
        if (cache != null && cache.get("home_recommend_interval") != null) {
            return Integer.valueOf((String) cache.get("home_recommend_interval"));
        }

        return 20;
    }

    public static int getHomeRecomTime() {
        int result = 20;

        try {
            // Has the same default of 20 as getHomeRecommendInterval, but uses a different key and
            // source: home_recom_time in the memoized public blob.
            result = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getInt("home_recom_time");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int getMaxGiftQueue() {
        int result = 100;

        try {
            // optInt with an explicit default covers both a missing key and a non-numeric value.
            // The catch is reached only when the blob is absent, and that path also yields 100.
            result = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optInt("max_gift_queue", 100);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int getMemoryWarn() {
        int result = 1;

        try {
            // Same pattern as getMaxGiftQueue, with 1 as the default on every fallback path.
            result = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optInt("memory_warn", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isHoweSwitchOpen() {
        boolean result = true;

        try {
            // The key names the closed state, so the value is inverted. A missing key gives
            // optBoolean false, which means open. A configured true closes the switch. An absent
            // blob keeps the initial true.
            result = !getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optBoolean("howe_switch_close_new");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int getMessageNoticeShowTime(){
        int showTime = 5;
        try {
            // optInt with a default of 5 covers missing or non-numeric values; the catch covers an
            // absent blob.
            showTime = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optInt("message_notice_showTime", 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showTime;
    }

    public static String getBeautyData() {
        try {
            // Reads the Android-specific blob. It returns an empty string when beautyData is
            // missing and null only when the blob is absent, so callers must handle both.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_ANDROID.name()).optString("beautyData");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<String> getDefaultPayOptions() {
        // Builds a new list on every call, so callers may change it freely. It holds two text
        // labels followed by four amount strings, in this fixed order. getGiftNumberInputList also
        // uses it as its fallback.
        List<String> defaultPayOptions = new ArrayList<String>();
        defaultPayOptions.add("自定义");
        defaultPayOptions.add("清空余额");
        defaultPayOptions.add("299");
        defaultPayOptions.add("199");
        defaultPayOptions.add("66");
        defaultPayOptions.add("1");
        return defaultPayOptions;
    }

    public static List<String> getMainHomeScrolltabColors(){
        List<String> colors = null;
        try {
            // Same raw-List parsing and empty-list fallback as getHomeNavColors, for
            // main_home_scrolltab_colors.
            colors = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("main_home_scrolltab_colors"), List.class);
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), Log.getStackTraceString(e));
        }

        if (colors == null) {
            return new ArrayList<String>();
        }

        return colors;
    }

    public static MeMeZegoAvConfig getMeMeZegoAvConfig() {
        MeMeZegoAvConfig result = null;
        try {
            // Reads the Android-specific blob. Any exception or null parse result yields a new
            // default object, so the method never returns null.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_ANDROID.name()).optString("zegoAvConfig"), MeMeZegoAvConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            result = new MeMeZegoAvConfig();
        }
        return result;
    }

    public static boolean isShowFirstChargeDialog() {
        boolean result = true;

        try {
            // getBoolean throws when the key is missing or its value is not a boolean or
            // "true"/"false" text. Those cases keep the default of true.
            Boolean showdialog = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getBoolean("show_first_charge_dialog");
            if (null == showdialog) {
                result = true;
            } else {
                result = showdialog.booleanValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isStarTaskEntryToggle() {
        boolean result = false;

        try {
            // optBoolean without a default: a missing key, an unparseable value and an absent blob
            // all give false.
            result = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optBoolean("star_task_entry_toggle");
        } catch (Exception e) {
        }

        return result;
    }

    public static ChannelJumpConfig getChannelJumpConfig() {
        ChannelJumpConfig result;
        try {
            // getString throws on a missing key, and the empty catch falls through to a new
            // default object. The method therefore never returns null and logs nothing.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("channel_jump_config"), ChannelJumpConfig.class);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
        }
        result = new ChannelJumpConfig();
        return result;
    }

    public static MemoryThresholdData getMemoryThresholdData() {
        MemoryThresholdData result = null;
        try {
            // A missing memoryThreshold passes an empty string to fromJson. A null result or an
            // exception both end in a new MemoryThresholdData.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("memoryThreshold"), MemoryThresholdData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new MemoryThresholdData();
        }
        return result;
    }

    public static List<String> getChannelJumpRoom() {
        List<String> result;
        try {
            // Raw List parse with a silent fallback: a missing key, malformed JSON or an absent
            // blob all return a new empty list.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("channel_jump_room"), List.class);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
        }
        result = new ArrayList<String>();
        return result;

    }

    public static long getPayCustomNum() {
        long result = 1;
        String propertiesStr = null;
        // Reparses the public blob from Cache on every call instead of going through jsonCache, so
        // it sees the stored value without waiting for clearJsonCache.
        JsonObjectSerializable jsonObjectSerializable = Cache.getCachedJson(ObjectCacheID.PROPERTIES_PUBLIC.name());
        if (jsonObjectSerializable != null
                && !StringUtils.isEmpty(jsonObjectSerializable.getString())) {
            propertiesStr = jsonObjectSerializable.getString();
            try {
                JSONObject properties = new JSONObject(propertiesStr);
                // getLong throws on a missing key and keeps 1. A numeric string such as "20"
                // coerces to 20.
                result = properties.getLong("pay_custom_num");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Boolean isUrlHeaderAddDeviceId() {
        boolean result = false;
        try {
            // Only a configured true enables this. When the blob is absent, the catch logs the
            // failure twice: once as a stack trace and once under TAG.
            result = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optBoolean("url_heder_add_deviceid");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, "isUseraddHeader" + e.getMessage());
        }
        return result;
    }

    public static boolean isMixTop8() {
        boolean result = true;

        try {
            // Defaults to true both for a missing key, through optBoolean's default, and for an
            // absent blob, through the initial value.
            result = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optBoolean("mix_top8", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static ChannelJumpMap getChannelJumpMap(){
        ChannelJumpMap result;
        try {
            // Same shape as getChannelJumpConfig: getString throws when the key is missing, and
            // the method silently returns a new ChannelJumpMap.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("channel_jump_map"), ChannelJumpMap.class);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
        }
        result = new ChannelJumpMap();
        return result;
    }

    public static Boolean isYoungMode() {
        try {
            // optBoolean defaults to true, and the trailing return covers the absent-blob
            // exception. Only an explicit false turns this off.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optBoolean("youngMode", true);
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), Log.getStackTraceString(e));
        }
        return true;
    }

    public static long getAnchorIdentityAuthTime(){
        // The default is already on the millisecond scale that the configured value is converted
        // to below.
        long result = 1604160000000L;
        try {
            Long s = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("anchor_identity_auth_time"), Long.class);
            if (s != null){
                // The configured value is multiplied by 1000 to match the default's scale:
                // 1600000000 becomes 1600000000000. A missing key makes getString throw, and the
                // default stays.
                result = (s*1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static YoungthModeWrap getYoungthModeWrap() {
        try {
            // Returns null on any failure. getString throws when youngth_mode is missing, so a
            // missing entry is also null.
            return JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("youngth_mode"), YoungthModeWrap.class);
        } catch (Exception e) {
        }
        return null;
    }

    public static String getServerType() {
        try {
            // Returns an empty string when server_type is missing, and null only when the blob is
            // absent.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("server_type");
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), Log.getStackTraceString(e));
        }
        return null;
    }

    public static long getYouthTimeLockMin() {
        try {
            // getLong throws on a missing key or a non-numeric value, and the method returns 40.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getLong("youth_time_lock_min");
        } catch (Exception e) {
        }
        return 40L;
    }

    public static long getGiftBoardMarqueeVisiblePrice() {
        long price = 5000;

        try {
            // Read with getInt and widened to long. A missing key throws into the empty catch, and
            // the price stays 5000.
            price = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getInt("gift_board_marqueue_visible_price");
        } catch (Exception e) { }

        return price;
    }

    public static ZegoLogUploadInfo getZegoLogUploadInfo() {

        ZegoLogUploadInfo  result = null;
        try{
            // Reads the Android-specific blob and has no default object, so the result may be null
            // when the entry is missing or unparseable.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_ANDROID.name()).optString("zegoLogUploadInfo"), ZegoLogUploadInfo.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static List<Long> getImDisableGiftList(){
        List<Long> idList;

        try{
            // The element type comes from a TypeToken for List<Long>, unlike the raw List.class
            // readers, so the ids parse as Long values.
            idList = (List)JSONUtils.fromJson( PropertiesUtils.getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("im_disable_giftlist"), (new TypeToken<List<Long>>(){}).getType() );
            if (idList != null){
                return idList;
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        // The fallback is a fixed list of three ids, built fresh on each call; it is used when the
        // key is missing, parsing fails or the blob is absent.
        idList = new ArrayList<Long>();
        idList.add(500L);
        idList.add(586L);
        idList.add(588L);
        return idList;
    }

    public static List<Long> getDailyTaskCars(){
        List<Long> idList;

        try{
            // Same typed parse as getImDisableGiftList. Its fallback holds two fixed ids.
            idList = (List)JSONUtils.fromJson( PropertiesUtils.getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("daily_task_cars"), (new TypeToken<List<Long>>(){}).getType() );
            if (idList != null){
                return idList;
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        idList = new ArrayList<Long>();
        idList.add(143L);
        idList.add(150L);
        return idList;
    }

    public static List<Long> getDailyTaskMedals(){
        List<Long> idList;

        try{
            // Same typed parse. Its fallback is a single fixed id in a new list.
            idList = (List)JSONUtils.fromJson( PropertiesUtils.getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("daily_task_medals"), (new TypeToken<List<Long>>(){}).getType() );
            if (idList != null){
                return idList;
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        idList = new ArrayList<Long>();
        idList.add(341L);
        return idList;
    }

    public static ImConversionIdConfig getImConversionIdConfig() {
        ImConversionIdConfig result;
        try {
            // A missing key sends an empty string to fromJson. Only a null result or an exception
            // reaches the new default config.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("im_conversion_id_list"), ImConversionIdConfig.class);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = new ImConversionIdConfig();
        return result;
    }

    /**
     * 当前渠道是否在受限渠道名单中
     */
    public static boolean isRedPacketLimitedQd() {
        try {
            // Returns true only when the list parses and contains the current channel. A missing
            // or empty channel, an unparseable list or an absent blob all give false.
            List<String> qds = (List) JSONUtils.fromJson(PropertiesUtils.getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("red_packet_limited_qd"),
                    new TypeToken<List<String>>(){}.getType());
            if(null != qds) {
                // Takes the channel from EnvironmentUtils.Config.getChannel. isXglReviewChannel
                // uses getBusinessChannel instead.
                String qd = EnvironmentUtils.Config.getChannel();
                if(!TextUtils.isEmpty(qd) && qds.contains(qd)) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isHideStage(){
        boolean result = false;
        try {
            // A missing key gives false through optBoolean's default.
            result = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optBoolean("hide_stage", false);
        } catch (Exception e) {
            e.printStackTrace();
            // An absent blob turns the flag on here, unlike the red-packet switches below.
            result = true;
        }
        if (result) {
            // The flag alone is not enough. Whenever it is true, the final answer is whatever
            // UserUtils.isWithinTwoDayWindow returns.
            result = UserUtils.isWithinTwoDayWindow();
        }
        return result;
    }

    public static boolean isRedPacketEnable() {
        try {
            // optBoolean without a default: a missing key and an absent blob both give false.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optBoolean("red_packet_enable");
        } catch (Exception e) {

        }
        return false;
    }
    public static boolean isRedPacketJinliEnable() {
        try {
        // Same rule: false unless red_packet_jinli_enable is configured as true.
        return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optBoolean("red_packet_jinli_enable");
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isRedPacketNeedLimited() {
        try {
            // Same rule: false unless red_packet_need_limited is configured as true.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optBoolean("red_packet_need_limited");
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean isRedPacketEnabledForUser() {
        // True only when red packets are enabled and, if limiting is required, the channel is in
        // the limited list. For example, enable true with need_limited false gives true for any
        // channel. Enable true with need_limited true and an unlisted channel gives false.
        return isRedPacketEnable() && (!isRedPacketNeedLimited() || (isRedPacketNeedLimited() && isRedPacketLimitedQd()));
    }

    /**
     * 判断是否允许游戏邀请
     */
    public static boolean isGameInviteShow(){
        try {
            // optBoolean without a default gives false for a missing key. The trailing true is
            // reached only when the blob is absent.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optBoolean("game_invite_show");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isBroadcastWithAgro()
    {
        int mutipleSwitch = 0;
        boolean IsAllowedBroadcastWithAgro = false;
        boolean result = false;
        String key = "broadcast_with_agro";
        // broadcast_with_agro sits in the flat map as a JSON string holding use_agro and a
        // comma-separated allowed_ids list.
        Map cache = Cache.getProperties();
        if (cache != null && cache.get(key) != null) {
            String test = (String) cache.get(key);

            try {
                JSONObject testJSONObject = new JSONObject(test);
                mutipleSwitch = testJSONObject.optInt("use_agro");
                String allowed_ids =testJSONObject.optString("allowed_ids");
                // Each id is parsed with Long.valueOf, so ids must be bare digits. With "34, 12"
                // and user 12, the " 12" entry throws before any match, and the caught
                // NumberFormatException leaves false. An empty allowed_ids splits into one empty
                // string, which also throws.
                String[] arr = allowed_ids.split(",");
                for (String id : arr) {
                    if(UserUtils.getUserId() == Long.valueOf(id)){
                        IsAllowedBroadcastWithAgro = true;
                        break;
                    }
                }
                // Both conditions must hold. A use_agro of 0, 2 or missing gives false even for a
                // listed user.
                if(mutipleSwitch==1 && IsAllowedBroadcastWithAgro){
                    result = true;
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isPlayAnimWayUseSvga(){
        boolean result = false;
        int playAnimWayISuseSvga = 0;
        String key = "play_anim_way";
        // play_anim_way in the flat map is a JSON string. Only use_svga exactly 1 gives true; a
        // missing entry, a missing field or malformed JSON gives false.
        Map cache = Cache.getProperties();
        if (cache != null && cache.get(key) != null) {
            String isUseSvgaValue = (String) cache.get(key);
            try {
                JSONObject testJSONObject = new JSONObject(isUseSvgaValue);
                playAnimWayISuseSvga = testJSONObject.optInt("use_svga");
                if(playAnimWayISuseSvga == 1){
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isPlayVideoMemeIjk(){
        boolean result = false;
        int playVideoWayIsMemeIjk = 0;
        String key = "play_video";
        // Same shape as isPlayAnimWayUseSvga. Only meme_ijk equal to 1 inside the play_video JSON
        // string gives true.
        Map cache = Cache.getProperties();
        if (cache!=null && cache.get(key) != null) {
            String memeIkjValue = (String) cache.get(key);
            try {
                JSONObject testMemeIjk = new JSONObject(memeIkjValue);
                playVideoWayIsMemeIjk = testMemeIjk.optInt("meme_ijk");
                if(playVideoWayIsMemeIjk ==1){
                    result = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static double getPullStreamLowestFps() {
        double lowestFps = 10.0;

        try {
            // getDouble throws on a missing key, and 10.0 stays. A numeric string coerces to a
            // double.
            lowestFps = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getDouble("pullStreamLowestFps");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lowestFps;
    }

    public static List<PullStreamUrlFlint.ItemBeans> getPullStreamPrefixList() {
        List<PullStreamUrlFlint.ItemBeans> result;
        try {
            // Uses a typed TypeToken list, so each element becomes PullStreamUrlFlint.ItemBeans.
            result = (List)JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("pullstreamPrefix"), (new TypeToken<List<PullStreamUrlFlint.ItemBeans>>(){}).getType());
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), Log.getStackTraceString(e));
            // Both the exception path and a null parse result return PullStreamUrlFlint's own
            // default data.
            return new PullStreamUrlFlint().getData();
        }
        if (result != null) {
            return result;
        }
        return new PullStreamUrlFlint().getData();
    }

    public static InviteCodeClipConfig getInviteCodeClipConfig() {
        InviteCodeClipConfig result;
        try {
            // A missing invite_clip_config, a null parse result or an exception all give a new
            // InviteCodeClipConfig.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("invite_clip_config"), InviteCodeClipConfig.class);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = new InviteCodeClipConfig();
        return result;
    }

    public static List<MsgIconOrder> getIdentityIconList(){
        // Reparses the public blob from Cache on each call, bypassing jsonCache.
        JsonObjectSerializable jsonObjectSerializable = Cache.getCachedJson(ObjectCacheID.PROPERTIES_PUBLIC.name());
        if (jsonObjectSerializable != null
                && !StringUtils.isEmpty(jsonObjectSerializable.getString())) {
            try {
                JSONObject properties = new JSONObject(jsonObjectSerializable.getString());
                String data = properties.optString("identity_icon");
                MsgChatData r = JSONUtils.fromJson(data,MsgChatData.class);
                // If fromJson returns null, getMsg_chat throws inside the try. Callers get null
                // for that case and for every other failure.
                return (r.getMsg_chat());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static GuardRoomEnterConfig getGuardRoomEnterConfig(){
        // Also reparses from Cache on each call. It returns null when the blob is absent or
        // parsing throws, and otherwise whatever fromJson yields.
        JsonObjectSerializable jsonObjectSerializable = Cache.getCachedJson(ObjectCacheID.PROPERTIES_PUBLIC.name());
        if (jsonObjectSerializable != null
                && !StringUtils.isEmpty(jsonObjectSerializable.getString())) {
            try {
                JSONObject properties = new JSONObject(jsonObjectSerializable.getString());
                String data = properties.optString("guard_enter_room_config");
                return JSONUtils.fromJson( data , GuardRoomEnterConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static JSONObject getExtensionTypeRoomGifts(){
        try {
            // getJSONObject throws when the key is missing or not an object, and the method then
            // returns a new empty JSONObject.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getJSONObject("extension_type_room_gifts");
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), Log.getStackTraceString(e));
        }

        return new JSONObject();
    }

    public static JSONArray getMultiPkStarList() {
        try {
            // getJSONArray throws when the key is missing or not an array, giving an empty array
            // instead of null.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getJSONArray("multi_pk_star_list");
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public static Boolean isPatronsOn(){
        // Flat-map boolean that defaults to true when unset.
        return getBooleanConfig("patronsOn", true);
    }

    public static Boolean isWebviewCache(){
        // Flat-map boolean that defaults to false when unset; isH5CacheDisabled inverts it.
        return getBooleanConfig("webviewCache", false);
    }

    public static Boolean isOomReport(){
        // Flat-map boolean that defaults to true when unset.
        return getBooleanConfig("oomReport", true);
    }

    public static Boolean isHookStackSize(){
        // Flat-map boolean that defaults to true when unset; isThreadHookEnabled returns the same
        // value.
        return getBooleanConfig("hookStackSize", true);
    }

    public static int getH5RecreateTimes(){
        // Integer.MAX_VALUE is the default when no number is configured.
        int h5RecreateTimes = Integer.MAX_VALUE;
        String key = "h5RecreateTimes";
        Map cache = Cache.getProperties();
        if (cache != null){
            try {
                // A missing key passes null to parseInt, which throws NumberFormatException, so
                // MAX_VALUE stays. A null map skips parsing entirely.
                h5RecreateTimes = Integer.parseInt((String) cache.get(key));

            } catch (Exception e) {
                LogUtils.error("PropertiesUtils", e.getMessage());
            }
        }

        return h5RecreateTimes;
    }

    public static Boolean getAlwaysTrue(){
        // Constants that ignore configuration.
        return true;
    }
    public static Boolean getAlwaysFalse(){
        return false;
    }

    public static FestivalTimeStampFlint getFestivalTimeStamp(){
        FestivalTimeStampFlint result = null;
        try {
            // A missing key, a null parse result or an exception all yield a new
            // FestivalTimeStampFlint.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("festival_timeStamp"), FestivalTimeStampFlint.class);
            if (result != null){
                return result;
            }
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), Log.getStackTraceString(e));
        }
        return new FestivalTimeStampFlint();

    }

    public static GuildFightingGame getGuildFightingGame() {
        GuildFightingGame result = null;
        try {
            // Any failure or null parse result ends in a new GuildFightingGame below.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("guild_fighting_game"), GuildFightingGame.class);
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), Log.getStackTraceString(e));
        }

        if (result == null) {
            result = new GuildFightingGame();
        }
        return result;
    }

    public static List<String> getQuickTalkConfig() {
        List<String> result = null;
        try {
            // getString throws on a missing key, which selects the fallback.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("quick_talk_config"), List.class);
            if (result != null){
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback is a new list of five fixed phrases, returned only when the key is missing
        // or parsing fails.
        result = new ArrayList<String>();
        result.add("主播好赞");
        result.add("好漂亮啊！");
        result.add("太美啦！");
        result.add("666666");
        result.add("喜欢主播");
        return result;
    }

    public static SearchConfig getSearchConfig() {
        SearchConfig result = null;
        try {
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("search_config"), SearchConfig.class);
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), Log.getStackTraceString(e));
        }

        // The fallback sets a scroll interval of 2 and a rank count of 5. A parsed config keeps
        // whatever values it carries.
        if (result == null) {
            result = new SearchConfig();
            result.setSearch_field_scroll_interval(2);
            result.setSearch_rank_count(5);
        }
        return result;
    }

    public static SearchRankResult getSearchRankResult() {
        try {
            // Parses against a TypeToken type and returns null on any failure, with no default
            // object.
            return (SearchRankResult) JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("rank"), (new TypeToken<SearchRankResult>(){}).getType());
        } catch (Exception e) {
        }
        return null;
    }

    public static GiftCountInfo getGiftCountInfo() {
        GiftCountInfo result = null;
        try {
            // getString throws on a missing key into the empty catch, and the method returns a new
            // GiftCountInfo.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("gift_number_dec_input_list"), GiftCountInfo.class);
        } catch (Exception e) {
        }

        if (result == null) {
            result = new GiftCountInfo();
        }
        return result;
    }

    public static List<String> getGiftNumberInputList() {
        List<String> result;
        try {
            // A missing key or failed parse falls back to getDefaultPayOptions, so the result is
            // never null.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("gift_number_input_list"), List.class);
            if (result != null){
                return result;
            }
        } catch (Exception e) {
        }
        result = getDefaultPayOptions();
        return result;
    }

    public static String getSecondRechargePriceList(){
        Map cache = Cache.getProperties();
        // Returns the raw string from the flat map. The result is null both when the map is absent
        // and when the key is missing.
        if(null==cache){
            return null;
        }
        return  (String)cache.get("second_recharge_price_list");
    }

    public static String getFirstRechargePriceList(){
        Map cache = Cache.getProperties();
        // Same as getSecondRechargePriceList, for first_recharge_price_list.
        if(null==cache){
            return null;
        }
        return  (String)cache.get("first_recharge_price_list");
    }

    public static String getAndroidFirstRechargeText() {
        String result;
        try {
            result = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("android_first_recharge_text");
        } catch (Exception e) {
            e.printStackTrace();
            // The fixed text is used only when the blob is absent. A missing key returns "" from
            // optString.
            result = "最低28元购买\n价值95元的礼包";
        }
        return result;
    }

    public static KibanaConfig getKibanaConfig(){
        try {
            // getString throws when the key is missing, and the method returns a new default
            // config.
            return JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("Kibana"), KibanaConfig.class);
        } catch (Exception e) {
        }
        return new KibanaConfig();
    }

    public static ShenHaoCongfig getShenHaoConfig(){
        // Reads the MEME_PUBLIC blob, not PROPERTIES_PUBLIC, so the value is memoized under a
        // separate key.
        String key = ObjectCacheID.MEME_PUBLIC.name();
        try{
            return JSONUtils.fromJson( getPropertiesJson(key).getString("tuhao-recom"), ShenHaoCongfig.class);
        } catch(Exception e){
        }

        return new ShenHaoCongfig();
    }

    public static ImPayTipConfig getImPayTipConfig() {
        ImPayTipConfig result = null;
        try {
            // Any failure or null parse result yields a new ImPayTipConfig.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("im_pay_tip_dialog"), ImPayTipConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            result = new ImPayTipConfig();
        }
        return result;
    }

    public static String getHybridJsBridge() {
        try {
            JSONObject properties = getPropertiesJson(ObjectCacheID.PROPERTIES_HYBRID_LINK.name());
            // optJSONObject returns null when hybrid_memeyule is missing, so the next line throws
            // inside the try and the method returns null. A missing js_bridge inside the object
            // gives "".
            JSONObject json = properties.optJSONObject("hybrid_memeyule");
            return json.optString("js_bridge");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static MonsterBloodFlint getMonsterBloodFlint(){
        MonsterBloodFlint result = null;
        try {
            // Missing key, null result or exception all give a new MonsterBloodFlint.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("monster_game"), MonsterBloodFlint.class);
            if (result != null){
                return result;
            }
        } catch (Exception e) {
        }
        result = new MonsterBloodFlint();
        return result;
    }
    public static XglDiffChannelConfig getXglDiffChannelConfig() {
        // Fetched outside the try. getPropertiesJson handles its own failures and may return null;
        // optString on that null throws inside the try, and the method returns the default config.
        JSONObject jsonObject = getPropertiesJson(ObjectCacheID.PROPERTIES_ZALLEVAN.name());
        XglDiffChannelConfig result = null;
        try {
            result = JSONUtils.fromJson(jsonObject.optString("zallevan_diff_channel_config"), XglDiffChannelConfig.class);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = new XglDiffChannelConfig();
        return result;
    }

    public static XglDiffChannelConfig.MapItem getXglDiffChannelItem() {
        // Channel matching is left to findItemWithChannel, on the parsed config or on the default
        // one. getYoungModeConfig wraps a null item.
        return getXglDiffChannelConfig().findItemWithChannel();
    }

    public static PayDiffChannelConfig getPayDiffChannelConfig() {
        // Reads the Android-specific blob and follows the same null-blob handling as
        // getXglDiffChannelConfig.
        JSONObject jsonObject = getPropertiesJson(ObjectCacheID.PROPERTIES_ANDROID.name());
        PayDiffChannelConfig result = null;
        try {
            result = JSONUtils.fromJson(jsonObject.optString("pay_diff_channel_config"), PayDiffChannelConfig.class);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = new PayDiffChannelConfig();
        return result;
    }

    public static PayItemDescConfig getPayItemDescConfig() {
        // Same Android blob and the same fallback rule, for pay_item_desc_config.
        JSONObject jsonObject = getPropertiesJson(ObjectCacheID.PROPERTIES_ANDROID.name());
        PayItemDescConfig result = null;
        try {
            result = JSONUtils.fromJson(jsonObject.optString("pay_item_desc_config"), PayItemDescConfig.class);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = new PayItemDescConfig();
        return result;
    }

    public static List<PayMoneyConfigDetail> getPayActivityNumList(){
        List<PayMoneyConfigDetail> payActivityNum = null;
        try{
            // Typed TypeToken parse into PayMoneyConfigDetail entries.
            payActivityNum = (List)JSONUtils.fromJson( PropertiesUtils.getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("pay_activity_num"), (new TypeToken<List<PayMoneyConfigDetail>>(){}).getType());
        } catch (Exception e){
            e.printStackTrace();
        }
        if (payActivityNum == null){
            // The fallback is six tiers in ascending order, from 10 to 2000, built fresh on each
            // call.
            payActivityNum = new ArrayList<PayMoneyConfigDetail>();
            payActivityNum.add(new PayMoneyConfigDetail(10));
            payActivityNum.add(new PayMoneyConfigDetail(50));
            payActivityNum.add(new PayMoneyConfigDetail(100));
            payActivityNum.add(new PayMoneyConfigDetail(500));
            payActivityNum.add(new PayMoneyConfigDetail(1000));
            payActivityNum.add(new PayMoneyConfigDetail(2000));
        }
        return payActivityNum;
    }

    public static PayRebateInfo getPayRebateInfo() {
        try {
            // Reads the PROPERTIES_COMMON_PUBLIC blob and returns null on any failure.
            return JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_COMMON_PUBLIC.name()).optString("pay_rebate"), PayRebateInfo.class);
        } catch (Exception e) {
        }
        return null;
    }

    public static String getMmGameResourceUrl() {
        JSONObject jsonObject = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name());
        try {
            // Returns "" for a missing key via optString, and also "" when the blob is absent
            // through the catch.
            String url = jsonObject.optString("mm_game_resource_url");
            return url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMmAndroidLicense() {
        JSONObject jsonObject = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name());

        String defaultLisence = "YOUR_MM_ANDROID_LICENSE";
        try {
            String license = jsonObject.optString("mm_android_license");
            // An empty or missing license falls back to the fixed default string, and so does an
            // absent blob.
            if (!TextUtils.isEmpty(license)) {
                return license;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultLisence;
    }

    public static FollowGuideConfig getFollowGuideConfig(){
        try{
            // A null parse result and an exception both end in a new FollowGuideConfig.
            FollowGuideConfig result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("follow_guide_config"), FollowGuideConfig.class);
            if (result == null){
                result = new FollowGuideConfig();
            }
            return ( result );
        } catch (Exception e){
            e.printStackTrace();
        }
        return new FollowGuideConfig();
    }

    public static List<Integer> getPayNumInLive(){
        Map cache = Cache.getProperties();
        List<Integer> payNumInLive = new ArrayList<Integer>();
        String key = "pay_num_in_live";
        String payNum = null;
        if (cache != null && cache.get(key) != null) {
            // pay_num_in_live in the flat map is a JSON string whose pay_level field is a
            // comma-separated list.
            payNum = (String) cache.get(key);
            try {
                JSONObject testJSONObject = new JSONObject(payNum);
                payNum = testJSONObject.optString("pay_level");
                String[] arr = payNum.split(",");
                if(arr != null && arr.length > 0) {
                    for (String i : arr) {
                        // "10,50,100" gives [10, 50, 100]. A bad element ends the loop in the
                        // catch but keeps the earlier entries: "10,x,100" gives [10]. A missing
                        // pay_level splits into one empty string, which throws and leaves an empty
                        // list.
                        payNumInLive.add(Integer.valueOf(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return payNumInLive;
    }

    public static List<GameRoomData> getSettingGameIcons(){
        List<GameRoomData> settingGameList = new ArrayList<GameRoomData>();
        // Reparses the public blob from Cache on each call, bypassing jsonCache.
        JsonObjectSerializable jsonObjectSerializable = Cache.getCachedJson(ObjectCacheID.PROPERTIES_PUBLIC.name());
        if (jsonObjectSerializable != null
                && !StringUtils.isEmpty(jsonObjectSerializable.getString())) {
            try {
                JSONObject properties = new JSONObject(jsonObjectSerializable.getString());
                String data = properties.optString("setting_game_icons");
                // Returns whatever the typed parse yields. The method returns null when the blob
                // is absent or parsing throws.
                settingGameList = (List)JSONUtils.fromJson( data , (new TypeToken<List<GameRoomData>>(){}).getType());
                return (settingGameList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static GiftbagAlertConfig getGiftBagAlertConfig(){
        GiftbagAlertConfig config;
        try {
            // Any failure or null parse result yields a new GiftbagAlertConfig.
            config = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("gift_bag_alert_images"), GiftbagAlertConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }
        if (config == null){
            config = new GiftbagAlertConfig();
        }
        return config;
    }


    public static NewUserTaskAlertConfig getNewUserTaskAlertConfig(){
        NewUserTaskAlertConfig config;
        try {
            // Same pattern: new NewUserTaskAlertConfig on failure or null.
            config = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("new_user_task_alert"), NewUserTaskAlertConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }
        if (config == null){
            config = new NewUserTaskAlertConfig();
        }

        return config;
    }

    public static LeaveDialogConfig getLeaveDialogConfig() {
        LeaveDialogConfig config;
        try {
            // Same pattern: new LeaveDialogConfig on failure or null.
            config = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("retain_info"), LeaveDialogConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }
        if (config == null){
            config = new LeaveDialogConfig();
        }

        return config;
    }

    public static JSONArray getDoublePkTip() {
        try {
            // optJSONArray gives null for a missing key, so a missing key and an absent blob both
            // return null.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optJSONArray("double_pk_tip");
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), Log.getStackTraceString(e));
        }

        return null;
    }

    public static Boolean isXglReviewChannel(){
        List<String> channels = null;
        try{
            // Raw List parse from the zallevan blob.
            channels = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_ZALLEVAN.name()).optString("zallevan_review_channel"), List.class);
        } catch(Exception e){
            e.printStackTrace();
        }
        if (channels == null) {
            // The two fixed channel names apply only when the entry is missing or unparseable. A
            // configured empty list makes every channel fail the check.
            channels = new ArrayList<String>();
            channels.add("xigua001");
            channels.add("xgl-huawei");
        }
        // Compared with getBusinessChannel using List.contains, which is exact and case-sensitive.
        String c = EnvironmentUtils.getBusinessChannel();
        return channels.contains(c);
    }

    public static String getAnchorNewUserTaskAlert() {
        try {
            // Returns "" for a missing key. The fixed text is reached only when the blob is
            // absent.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("anchor_new_user_task_alert");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "做新人任务，领免费礼物！";
    }
    public static boolean isLianmaiMixStream() {
        try {
            // getBoolean throws on a missing key or a non-boolean value, so those cases give true.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getBoolean("lianmai_mix_stream");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
    public static PkGameBloodInit getPkGameBloodInit() {
        PkGameBloodInit result = null;
        try {
            // Every path, including a null parse result and any exception, gives a non-null
            // PkGameBloodInit.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("pk_game_blood_init"), PkGameBloodInit.class);
            if (result == null) {result = new PkGameBloodInit();}
            return result;
        }catch (Exception e){
            return new PkGameBloodInit();
        }
    }

    public static String getGameEquipUrl() {
        try {
            // A missing key returns "". The fallback URL is used only when the blob is absent.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("gameEquipUrl");
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), Log.getStackTraceString(e));
        }
        // The {access_token} and {uid} tokens are returned as literal text, unexpanded.
        return APIConfig.getH5Url() + "inner-app/equip-center?token={access_token}&uid={uid}";
    }

    public static HybridActivityConfig getHybridActivityConfig() {
        try {
            JSONObject jsonObject = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name());
            if (jsonObject != null){
                // getJSONObject throws when wv_activity is missing, so the method returns null.
                // The object is serialized back to text because fromJson takes a string.
                jsonObject = jsonObject.getJSONObject("wv_activity");
                if (jsonObject != null) {
                    String jsonString = jsonObject.toString();
                    return JSONUtils.fromJson(jsonString, HybridActivityConfig.class);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static List<String> getAdditionalSvgaDownloadList() {
        List<String> result = null;
        try {
            // getString throws on a missing key, and the method returns a new empty list.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("additional_svga_download_list"), List.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new ArrayList<String>();
        }
        return result;
    }

    public static String getJinlStartTime() {
        try {
            // Returns "" for a missing key. The trailing "" also covers an absent blob.
            return getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("jinl_start_time");
        } catch (Exception e) {
            //  ignore
        }

        return "";
    }

    public static ChannelPayConfig getChannelPayConfig() {
        ChannelPayConfig result = null;
        try {
            // getString throws on a missing key, and the method silently returns a new
            // ChannelPayConfig.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).getString("channel_pay_config"), ChannelPayConfig.class);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
        }
        result = new ChannelPayConfig();
        return result;
    }

    public static ChannelPayConfig.PayDetail getChannelPayDetail() {
        List<ChannelPayConfig.PayDetail> payDetailList = getChannelPayConfig().getPayDetailList();
        // Linear scan that returns the first entry whose channel equals the user's qd, or null
        // when none match. There is no try here, so a null list, an entry with a null channel or
        // missing user info throws to the caller.
        for (int i = 0; i < payDetailList.size(); i++) {
            ChannelPayConfig.PayDetail detail = payDetailList.get(i);
            if (detail.getChannel().equals(UserUtils.getUserInfoResult().getData().getQd())) {
                return detail;
            }
        }
        return null;
    }

    public static XglHotTabShowResult getXglHotTabShowResult() {
        // Fetched outside the try. A null blob makes optString throw inside it, and the method
        // returns the default result.
        JSONObject jsonObject = getPropertiesJson(ObjectCacheID.PROPERTIES_ZALLEVAN.name());
        XglHotTabShowResult result = null;
        try {
            result = JSONUtils.fromJson(jsonObject.optString("zallevan_hotTab_show"), XglHotTabShowResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new XglHotTabShowResult();
        }
        return result;
    }

    public static NewUserShowTitleInPay getNewUserShowTitleInPay() {
        NewUserShowTitleInPay result = null;
        try {
            // Any failure or null parse result yields a new NewUserShowTitleInPay.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString("newUser_showTitle_inPay"), NewUserShowTitleInPay.class);
        } catch (Exception e) {
        }

        if (result == null) {
            result = new NewUserShowTitleInPay();
        }
        return result;
    }

    /**
     * optInt without a default returns 0 for a missing key. So 80 survives only when the
     * PROPERTIES_ZALLEVAN blob is absent, because optInt on null throws inside the try.
     */
    public static int getXglLemonRate() {
        JSONObject jsonObject = getPropertiesJson(ObjectCacheID.PROPERTIES_ZALLEVAN.name());
        int result = 80;
        try {
            result = jsonObject.optInt("zallevan_lemon_rate");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static JSONObject getPropertiesJson(String key) {
        // Memoized lookup for the blob stored under key; a hit returns at once without touching
        // Cache.
        ConcurrentHashMap<String, JSONObject> cache = jsonCache;
        JSONObject result = cache==null ? null : cache.get(key);
        if (result != null) {
            // Returns the shared cached instance, so any change a caller makes to it is seen by
            // every later reader until clearJsonCache.
            return result;
        }

        // On a miss, the stored string is parsed and memoized only if parsing succeeds. A missing,
        // empty or malformed blob returns null and stores nothing, so the next call tries again.
        JsonObjectSerializable jsonObjectSerializable = Cache.getCachedJson(key);
        if (jsonObjectSerializable != null
                && !StringUtils.isEmpty(jsonObjectSerializable.getString())) {
            try {
                result = new JSONObject(jsonObjectSerializable.getString());
                jsonCache.put(key, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Boolean getBooleanConfig(String key, boolean def_v){
        // Reads the flat map fresh on every call.
        Map cache = Cache.getProperties();
        if (cache != null) {
            String value = (String) cache.get(key);
            if (!TextUtils.isEmpty(value)) {
                // Boolean.valueOf treats only "true", in any letter case, as true. Any other
                // non-empty value, such as "1" or "yes", gives false rather than def_v, while null
                // or "" gives def_v.
                return Boolean.valueOf(value);
            }
        }

        return def_v;
    }

    /*
     * 清除缓存
     */
    public static void clearJsonCache(){
        // Drops every memoized blob, so the next getPropertiesJson call for each key reparses from
        // Cache. Readers of Cache.getProperties, and those that reparse the blob directly, do not
        // depend on this.
        ConcurrentHashMap<String, JSONObject> cache = jsonCache;
        if (cache != null){
            cache.clear();
        }
    }

    public static<T> T getConfigObject(String key, Class<T> classOfT){
        T result = null;
        try {
            // Generic reader for the public blob. It returns null when the key is missing or
            // empty, when the blob is absent, or when parsing throws; there is no default object.
            String prop = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name()).optString(key);
            if (!TextUtils.isEmpty(prop)) {
                result = JSONUtils.fromJson(prop, classOfT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static LoginCheckFlint getLoginCheckFlint(){
        // Same as getLoginCheckConfig(false).
        return getLoginCheckConfig(false);
    }

    public static LoginCheckFlint getLoginCheckConfig(boolean isNext){
        LoginCheckFlint result = null;
        try {
            // isNext selects between the login_check_next and login_check entries in the zallevan
            // blob.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_ZALLEVAN.name()).optString(isNext ? "login_check_next" : "login_check"), LoginCheckFlint.class);
            if (result != null){
                return result;
            }
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), Log.getStackTraceString(e));
        }

        if (result == null){
            // The fallback config has setLoginPprotocolType set to 3. It is returned for a missing
            // entry, a null parse result or an exception.
            result = new LoginCheckFlint();
            result.setLoginPprotocolType(3);
        }

        return result;
    }

    public static List<String> getMainPlazzTabShow() {
        List<String> result = null;
        try {
            // Raw List parse from the Android-specific blob.
            result = JSONUtils.fromJson(getPropertiesJson(ObjectCacheID.PROPERTIES_ANDROID.name()).optString("main_plazz_tab_show"), List.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            // The fallback is a new list of three fixed labels, in this order.
            result = new ArrayList<String>();
            result.add("音乐");
            result.add("舞蹈");
            result.add("二次元");
        }
        return result;
    }


    // ---------------------------------------------------------------- 调用方使用的其他名字

    /** 某个配置（ObjectCacheID 名）的整块 JSON，没有时为空对象 */
    public static JSONObject getJsonProperty(String key) {
        JSONObject json = getPropertiesJson(key);
        // Unlike getPropertiesJson, this never returns null. An absent blob becomes a new empty
        // object that is not memoized, so writing to it changes nothing cached.
        return json == null ? new JSONObject() : json;
    }

    /** 本渠道的配置（含青少年模式入口开关） */
    public static XglDiffChannelConfig.MapItem getYoungModeConfig() {
        XglDiffChannelConfig.MapItem item = getXglDiffChannelItem();
        // Wraps a null item in a new default MapItem, so callers always get an object.
        return item == null ? new XglDiffChannelConfig.MapItem() : item;
    }

    /** 私信走的 IM 平台，没有配置时为空 */
    public static String getImPlatform() {
        JSONObject json = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name());
        // Guards null directly instead of using try/catch. An absent blob and a missing key both
        // give "".
        return json == null ? "" : json.optString("im_platform", "");
    }

    /** 首充礼包说明（JSON 文本） */
    public static String getFirstChargeGiftConfig() {
        JSONObject json = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name());
        // Same null guard; "" when the blob is absent or first_charge_gift is missing.
        return json == null ? "" : json.optString("first_charge_gift", "");
    }

    /** 二充礼包说明（JSON 文本） */
    public static String getSecondChargeGiftConfig() {
        JSONObject json = getPropertiesJson(ObjectCacheID.PROPERTIES_PUBLIC.name());
        // Same null guard; "" when the blob is absent or second_charge_gift is missing.
        return json == null ? "" : json.optString("second_charge_gift", "");
    }

    public static boolean isH5CacheDisabled() {
        // Inverts isWebviewCache, which defaults to false, so this is true unless webviewCache is
        // set to "true".
        return !isWebviewCache();
    }

    public static boolean isThreadHookEnabled() {
        // Same flat-map value as isHookStackSize, which defaults to true.
        return isHookStackSize();
    }

    /** 功能总开关（feature_open，默认打开） */
    public static boolean isFeatureOpen() {
        // Follows the getBooleanConfig rules: an unset key gives true, but a value such as "1"
        // gives false.
        return getBooleanConfig("feature_open", true);
    }

    /** 隐藏 QQ 登录入口（qq_login_hide） */
    public static boolean isQQLoginHide() {
        // Follows the getBooleanConfig rules: only a "true" value, in any letter case, hides the
        // entry.
        return getBooleanConfig("qq_login_hide", false);
    }

    /** 快手渠道包 */
    public static boolean isKuaiShouChannel() {
        String channel = EnvironmentUtils.Config.getChannel();
        // Case-insensitive substring match on the channel via toLowerCase. A null channel gives
        // false.
        return channel != null && channel.toLowerCase().contains("kuaishou");
    }
}
