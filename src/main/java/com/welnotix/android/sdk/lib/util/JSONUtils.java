/*
 * Wraps one shared Gson instance that converts between JSON text and objects. Parsing gives null
 * on bad input and writing gives an empty string, with each error logged through LogUtils. The
 * Class overload suits plain types and the Type overload suits generic ones, such as a list type
 * built with a Gson TypeToken. convertJSONObject builds on toJson for callers that need
 * object-literal text.
 */
package com.welnotix.android.sdk.lib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * JSON 工具类（Gson）
 * <p>
 * 解析失败或输入为空时返回 null，不抛异常。
 */
public final class JSONUtils {
    private static final String TAG = "JSONUtils";

    /**
     * With HTML escaping off, characters such as < > & = stay as written instead of becoming
     * unicode escapes, which keeps URLs inside values readable; Gson instances are thread-safe, so
     * one is shared.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private JSONUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }

    // ---------------------------------------------------------------- 解析

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.length() == 0 || clazz == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtils.error(TAG, "fromJson error " + clazz.getName() + ": " + e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.length() == 0 || type == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            LogUtils.error(TAG, "fromJson error " + type + ": " + e);
            return null;
        }
    }

    // ---------------------------------------------------------------- 生成

    /** 对象转 JSON 字符串，null 或失败时返回 "" */
    public static String toJson(Object object) {
        if (object == null) {
            return "";
        }
        try {
            return GSON.toJson(object);
        } catch (Exception e) {
            LogUtils.error(TAG, "toJson error " + e);
            return "";
        }
    }

    /** 对象转 JSON 字符串，供 new JSONObject(..) 使用；null 时返回 "{}" */
    public static String convertJSONObject(Object object) {
        // Only null or a failed conversion gives "{}"; other values pass through unchanged, so an
        // empty String gives two quote marks and a list gives [], and the result is not always an
        // object.
        String json = toJson(object);
        return json.length() == 0 ? "{}" : json;
    }
}
