package com.welnotix.android.framework.modules.global;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.JsonObjectSerializable;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.support.lbs.BDLBSManager;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequestV2;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 全局模块：服务端下发的配置（properties）、服务器时间、定位、分享记录
 * <p>
 * 配置以原始 JSON 保存到 Cache（PropertiesUtils 从那里读取），公共、安卓和本包的配置
 * 拉取成功后发出对应的 ISSUE_FLINT_APP_*_SUCCESS 通知。
 */
public class GlobalModule extends BaseModule {
    private static final String TAG = "GlobalModule";

    /** 配置在 flint 服务上的名字 */
    private static final Map<ObjectCacheID, String> PROPERTY_PATHS = new HashMap<ObjectCacheID, String>();

    static {
        PROPERTY_PATHS.put(ObjectCacheID.PROPERTIES_PUBLIC, "public");
        PROPERTY_PATHS.put(ObjectCacheID.PROPERTIES_COMMON_PUBLIC, "meme/client_public");
        PROPERTY_PATHS.put(ObjectCacheID.PROPERTIES_ANDROID, "android");
        PROPERTY_PATHS.put(ObjectCacheID.PROPERTIES_ZALLEVAN, "zallevan");
        PROPERTY_PATHS.put(ObjectCacheID.PROPERTIES_MINI_APP, "wechat_miniProgam");
        PROPERTY_PATHS.put(ObjectCacheID.PROPERTIES_HYBRID_LINK, "hybrid_link");
        PROPERTY_PATHS.put(ObjectCacheID.PROPERTIES_ANDROID_TINKER, "android_tinker");
    }

    /** 最近一次定位的结果（没有定位时经纬度为 0，文字为空） */
    public static double LOCATION_LAT = 0d;
    public static double LOCATION_LON = 0d;
    public static String LOCATION_COUNTRY = "";
    public static String LOCATION_FULL_PROVINCE = "";
    public static String LOCATION_CITY = "";
    public static String LOCATION_DISTRICT = "";
    /** 省市区连起来的地址 */
    public static String LOCATION_FULL_ADRESS = "";

    @Override
    protected ModuleID getModuleId() {
        return ModuleID.GLOBAL;
    }

    @Override
    protected void registerCommands(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.create(this, map)
                .add(CommandID.REQUEST_PROPERTIES_PUBLIC, "requestPublicProperties")
                .add(CommandID.REQUEST_PROPERTIES_COMMON_PUBLIC, "requestCommonPublicProperties")
                .add(CommandID.REQUEST_PROPERTIES_ANDROID, "requestAndroidProperties")
                .add(CommandID.REQUEST_PROPERTIES_ZALLEVAN, "requestZallevanProperties")
                .add(CommandID.REQUEST_PROPERTIES_MINI_APP, "requestMiniAppProperties")
                .add(CommandID.REQUEST_PROPERTIES_HYBRID_LINK, "requestHybridLinkProperties")
                .add(CommandID.REQUEST_PROPERTIES_TINKER, "requestTinkerProperties")
                .add(CommandID.REQUEST_FLINT_CONFIG, "requestFlintConfig")
                .add(CommandID.REQUEST_PUBLIC_INFO, "requestCommonPublicProperties")
                .add(CommandID.REQUEST_SERVER_TIME, "requestServerTime")
                .add(CommandID.LOCATION, "location")
                .add(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD, "requestStarRoomShareRecord")
                .add(CommandID.CACHE_BANNER_PICS, "refreshStartupData")
                .add(CommandID.INIT_GIFTS_AND_SAVE_PICS, "refreshStartupData")
                .add(CommandID.INIT_PLAZA_DATA, "refreshStartupData");
    }

    // ================================================================ 配置

    public void requestPublicProperties() {
        fetchProperties(ObjectCacheID.PROPERTIES_PUBLIC, IssueKey.ISSUE_FLINT_APP_PUBLIC_SUCCESS);
    }

    public void requestCommonPublicProperties() {
        fetchProperties(ObjectCacheID.PROPERTIES_COMMON_PUBLIC, null);
    }

    public void requestAndroidProperties() {
        fetchProperties(ObjectCacheID.PROPERTIES_ANDROID, IssueKey.ISSUE_FLINT_APP_ANDROID_SUCCESS);
    }

    public void requestZallevanProperties() {
        fetchProperties(ObjectCacheID.PROPERTIES_ZALLEVAN, IssueKey.ISSUE_FLINT_APP_ZALLEVAN_SUCCESS);
    }

    public void requestMiniAppProperties() {
        fetchProperties(ObjectCacheID.PROPERTIES_MINI_APP, null);
    }

    public void requestHybridLinkProperties() {
        fetchProperties(ObjectCacheID.PROPERTIES_HYBRID_LINK, null);
    }

    public void requestTinkerProperties() {
        fetchProperties(ObjectCacheID.PROPERTIES_ANDROID_TINKER, null);
    }

    /** 启动时需要的配置一起刷新 */
    public void requestFlintConfig() {
        requestPublicProperties();
        requestCommonPublicProperties();
        requestAndroidProperties();
        requestZallevanProperties();
    }

    /** 启动数据（横幅、礼物、广场）都来自配置，一并刷新 */
    public void refreshStartupData() {
        requestFlintConfig();
    }

    /**
     * 在 io 线程取回配置的原始 JSON，保存为 JsonObjectSerializable；
     * 成功后在主线程发出 issue（可为 null）
     */
    private static void saveAndroidPropertiesMap(String body) {
        try {
            JSONObject object = new JSONObject(body);
            HashMap<String, String> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key).toString());
            }
            Cache.saveProperties(map);
        } catch (JSONException e) {
            LogUtils.info(TAG, "properties android not JSON");
        }
    }

    private void fetchProperties(final ObjectCacheID id, final IssueKey issue) {
        final String url = APIConfig.getFlintAppsUrl() + "/" + PROPERTY_PATHS.get(id);
        Manager.getInstance().executeOnIo(new Runnable() {
            @Override
            public void run() {
                final String body = fetch(url);
                if (StringUtils.isEmpty(body)) {
                    LogUtils.info(TAG, "properties " + id + " not available");
                    return;
                }
                JsonObjectSerializable json = new JsonObjectSerializable();
                json.setState(1);
                json.setString(body);
                Cache.saveJsonObject(id.name(), json);
                if (id == ObjectCacheID.PROPERTIES_ANDROID) {
                    // 其各键也是 PropertiesUtils.getBooleanConfig 读的配置表（同 FlintManager 的处理）
                    saveAndroidPropertiesMap(body);
                }
                if (issue != null) {
                    DataChangeNotification.getInstance().notifyDataChanged(issue);
                }
            }
        });
    }

    /** GET 并读出响应体，失败或非 2xx 返回 null */
    private static String fetch(String url) {
        HttpRequest.HttpRequestResult result = HttpRequest.doGetRequest(url, null);
        if (result == null) {
            return null;
        }
        try {
            if (result.getCode() < 200 || result.getCode() >= 300) {
                return null;
            }
            return StringUtils.streamToString(result.getStream());
        } finally {
            result.close();
        }
    }

    // ================================================================ 服务器时间

    /** 取服务器时间（秒），记下与本机时间的差 */
    public void requestServerTime() {
        final String url = APIConfig.getApiUrl() + "/public/timestamp";
        Manager.getInstance().executeOnIo(new Runnable() {
            @Override
            public void run() {
                String body = fetch(url);
                long serverSeconds = 0L;
                try {
                    if (!StringUtils.isEmpty(body)) {
                        JSONObject json = new JSONObject(body);
                        serverSeconds = json.optLong("timestamp", json.optLong("time"));
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "parse server time failed " + e);
                }
                if (serverSeconds > 0) {
                    ShowConfig.setServerTimeOffset(serverSeconds * 1000 - System.currentTimeMillis());
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SERVER_TIME_SUCCESS);
                } else {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SERVER_TIME_FAILED);
                }
            }
        });
    }

    // ================================================================ 定位

    /** 定位一次，以 LOCATION_SUCCESS（带 BDLocation）或 LOCATION_FAIL 回复 */
    public void location() {
        BDLBSManager.getInstance(BaseApplication.getAppContext()).start(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                boolean valid = location != null && (location.getLatitude() != 0 || location.getLongitude() != 0);
                if (valid) {
                    rememberLocation(location);
                    CommandCenter.getInstance().execute(new Command(CommandID.LOCATION_SUCCESS, location));
                } else {
                    CommandCenter.getInstance().execute(new Command(CommandID.LOCATION_FAIL));
                }
            }
        });
    }

    private static void rememberLocation(BDLocation location) {
        LOCATION_LAT = location.getLatitude();
        LOCATION_LON = location.getLongitude();
        LOCATION_COUNTRY = "中国";
        LOCATION_FULL_PROVINCE = StringUtils.isEmpty(location.getProvince()) ? "" : location.getProvince();
        LOCATION_CITY = StringUtils.isEmpty(location.getCity()) ? "" : location.getCity();
        LOCATION_DISTRICT = StringUtils.isEmpty(location.getDistrict()) ? "" : location.getDistrict();
        LOCATION_FULL_ADRESS = LOCATION_FULL_PROVINCE + LOCATION_CITY + LOCATION_DISTRICT;
    }

    // ================================================================ 分享记录

    /** 记录一次直播间分享，type 为分享渠道 */
    public void requestStarRoomShareRecord(Long roomId, Integer type) {
        if (roomId == null || roomId == 0L) {
            return;
        }
        new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), "room/share_record")
                .addParam("access_token", UserUtils.getTokenKey())
                .addParam("room_id", roomId)
                .addParam("type", type)
                .execute(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        LogUtils.info(TAG, "share record failed " + result.getCode());
                    }
                });
    }
}
