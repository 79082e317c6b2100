/*
 * Holds the room-plaza section settings and the calls that feed the plaza screen.
 * RecyclerViewConfig keeps one BaseConfig per section, fills missing ones with defaults and
 * indexes them by the TAB_ keys. The singleton builds a RoomPlazaAdapter, reads cached PlazaData
 * and starts network requests. A successful new-user recommendation is written to Cache before the
 * caller is told, and getPlazaData then returns it.
 */
package com.welnotix.android.component.plaza;

import android.content.Context;

import com.welnotix.android.adapter.RoomPlazaAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.PlazaData;
import com.welnotix.android.cloudapi.result.HeatRoomData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.retrofit.RetrofitManager;
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 房间列表
 */
public class RecyclerViewComponent {

    private static RecyclerViewComponent instance;

    /**
     * Keys under which initConfigs stores each section config and that getConfig looks up.
     */
    public static final String TAB_TOP   = "Top";
    public static final String TAB_GM    = "gm";
    public static final String TAB_AUDIO = "audio";
    public static final String TAB_HOT   = "hot";
    public static final String TAB_FAV_STAR   = "favStar";

    /**
     * Display settings for one plaza section. A BaseConfig built directly keeps Java defaults, 0
     * columns, zero spacing and not visible; only resolveConfig's null branch fills in usable
     * values.
     */
    public static class BaseConfig implements Serializable{
        /**
         * 序列化id
         */

        private static final long serialVersionUID = -3809996825025204497L;
        /**
         * 列数
         */
        public int     columnNum;
        /**
         * item间距是否显示
         */
        public boolean itemSpacingIsShow;
        /**
         * item间距
         */
        public int     space;
        /**
         * 是否显示item文字说明
         */
        public boolean itemShowLable;
        /**
         * 是否显示该view
         */
        public boolean isVisible;
        /**
         * item显示圆角
         */
        public boolean itemHasRadius;
    }

    public static class RecyclerViewConfig extends BaseConfig implements Serializable{

        private static final long serialVersionUID = 1357217191420298350L;

        /**
         * Transient, so Java serialization skips it and it is null on a deserialized instance
         * until initConfigs rebuilds it. getConfig depends on that call having run first.
         */
        public transient Map<String, BaseConfig> configMap;
        //运营位配置
        public BaseConfig topViewConfig;
        public BaseConfig gmConfig;
        public BaseConfig audioConfig;
        public BaseConfig hotConfig;
        public BaseConfig favStarConfig;

        public boolean isConfig;

        /**
         * A non-null item is returned unchanged. Only a null item is replaced by a default that is
         * visible, rounded, labelled and without spacing, with 1 column when checkVersion is true
         * or 2 when it is false. space stays 0.
         */
        public BaseConfig resolveConfig(boolean checkVersion, BaseConfig item) {
            BaseConfig itemTmp;

            itemTmp = item;

            if (item == null) {
                itemTmp = new BaseConfig();

                itemTmp.columnNum = checkVersion ? 1 : 2;

                itemTmp.isVisible = true;

                itemTmp.itemHasRadius = true;

                itemTmp.itemShowLable = true;

                itemTmp.itemSpacingIsShow = false;
            }

            return itemTmp;
        }

        /**
         * Returns null for any key other than the five TAB_ constants.
         */
        public BaseConfig getConfig(String key) {
            return configMap.get(key);
        }

        /**
         * Each section field is written back with its resolved value before it is indexed. After
         * this call no section field is null, and the map and the fields point at the same
         * objects. Calling it again keeps the existing configs and only builds a fresh map. Every
         * call here passes false, so defaulted sections get 2 columns.
         */
        public void initConfigs() {
            configMap = new HashMap<>(5);

            topViewConfig = resolveConfig(false, topViewConfig);
            configMap.put(TAB_TOP, topViewConfig);

            gmConfig = resolveConfig(false, gmConfig);
            configMap.put(TAB_GM, gmConfig);

            audioConfig = resolveConfig(false, audioConfig);
            configMap.put(TAB_AUDIO, audioConfig);

            hotConfig = resolveConfig(false, hotConfig);
            configMap.put(TAB_HOT, hotConfig);

            favStarConfig = resolveConfig(false, favStarConfig);
            configMap.put(TAB_FAV_STAR, favStarConfig);
        }
    }

    private RecyclerViewComponent() {

    }

    /**
     * Lazily creates the shared instance. The second null check inside the class lock means two
     * threads that both pass the first check still construct only one object.
     */
    public static RecyclerViewComponent getInstance() {
        if (instance == null) {
            synchronized (RecyclerViewComponent.class) {
                if (instance == null) {
                    instance = new RecyclerViewComponent();
                }
            }
        }

        return instance;
    }

    /**
     * Clears the shared reference so the next getInstance builds a new one. References already
     * held elsewhere stay usable.
     */
    public void clearInstance() {
        instance = null;
    }


    /**
     * Builds the full RoomPlazaAdapter, not the ABConfigRoomPlazaAdapter subclass.
     */
    public RoomPlazaAdapter createAdapter(Context context) {
        RoomPlazaAdapter adapter = new RoomPlazaAdapter(context);
        return adapter;
    }

    /**
     * Returns whatever Cache holds. requestNewUserRecom refreshes it on success.
     */
    public PlazaData getPlazaData() {
        return Cache.getPlazaData();
    }

    public Request<HeatRoomData> requestHeatRooms(int page, int pageNum, String gm) {
        return PublicAPI.getJingxuanRooms(page, pageNum, gm);
    }

    /**
     * Sends the user's token key through the API host service and has the response parsed as
     * PlazaData. The caller's callback may be null; both outcomes check it before forwarding.
     */
    public void requestNewUserRecom(long uid, final RequestCallback<PlazaData> requestCallback) {
        ApiHostService api = RetrofitManager.getApiService(APIConfig.getCryoliteBaseUrl(), ApiHostService.class);
        api.xglNewUserRecom(UserUtils.getTokenKey()).setClass(PlazaData.class).enqueue(new RequestCallback<PlazaData>() {
            @Override
            public void onRequestFailure(PlazaData baseResult) {
                if (requestCallback != null) {
                    requestCallback.onRequestFailure(baseResult);
                }
            }

            @Override
            public void onRequestSuccess(PlazaData baseResult) {
                // The cache is written before forwarding, so a caller reading getPlazaData inside
                // its success handler already sees the new data. The failure path leaves the cache
                // unchanged.
                Cache.savePlazaData(baseResult);
                if (requestCallback != null) {
                    requestCallback.onRequestSuccess(baseResult);
                }
            }
        });
    }
}
