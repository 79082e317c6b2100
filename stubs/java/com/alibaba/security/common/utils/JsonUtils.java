// Stand-in for the JSON helper of the Aliyun real-person verification SDK
// (com.alibaba.security.common.utils), which no registry here serves. Does the same work with
// Gson: org.json values are written as their own text, anything else through Gson; parsing
// answers null for empty or malformed input.
package com.alibaba.security.common.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJSON(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        if (obj instanceof JSONObject || obj instanceof JSONArray) {
            return obj.toString();
        }
        try {
            return GSON.toJson(obj);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json) || clazz == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
