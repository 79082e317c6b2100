/*
 * Reads one JSON-valued entry from a named properties set through PropertiesUtils and parses it
 * into the requested class with JSONUtils. Every variant goes through getConfig, which turns any
 * failure into null.
 */
package com.welnotix.android.framework.utils;

import android.text.TextUtils;

import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;

/**
 * 读取服务端下发的配置（properties）中的 JSON 配置项并解析成对象
 * <p>
 * 配置文件名为 properties 的名字（如 PROPERTIES_PUBLIC），配置项为其中的键。
 */
public final class ConfigUtil {

    /** 公共配置 */
    public static final String CONFIG_FILE = ObjectCacheID.PROPERTIES_PUBLIC.name();

    /** 游戏列表配置项 */
    public static final String KEY_GAME_LIST = "game_list";

    private ConfigUtil() {
    }

    /** 配置文件 file 中 key 的 JSON，解析失败或没有时返回 null */
    public static <T> T getConfig(String file, String key, Class<T> clazz) {
        // Any exception, such as a missing file or JSON that cannot be parsed, is swallowed and
        // reported as null.
        try {
            String json = PropertiesUtils.getPropertiesJson(file).optString(key);
            // An empty or absent value gives null without any parse attempt.
            return TextUtils.isEmpty(json) ? null : JSONUtils.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /** 参数顺序为（配置项，配置文件） */
    public static <T> T getConfigData(String key, String file, Class<T> clazz) {
        return getConfig(file, key, clazz);
    }

    public static <T> T getConfigObject(ObjectCacheID file, String key, Class<T> clazz) {
        return getConfig(file.name(), key, clazz);
    }

    /** 按 defaultValue 的类型解析，没有配置时返回 defaultValue */
    public static Object getConfigObject(String file, String key, Object defaultValue) {
        // A null default gives no type to parse with, so null is returned without reading
        // anything.
        if (defaultValue == null) {
            return null;
        }
        // The target class is the runtime class of defaultValue, so an Integer default parses the
        // entry as an Integer.
        Object value = getConfig(file, key, defaultValue.getClass());
        return value != null ? value : defaultValue;
    }
}
