/*
 * Stores live-streaming settings for the Zego SDK (account, user, codec, capture and filter
 * switches) and a few general string and boolean keys, all in one private SharedPreferences file.
 * A single lazily created instance opens that file through the application context. Every setter
 * commits with apply(), so the in-memory value changes at once and the disk write happens in the
 * background.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.welnotix.android.framework.base.BaseApplication;

/**
 * 直播推拉流相关的本地设置（即构SDK的账号、编解码、采集和美颜开关等），以及少量通用的键值。
 * The is/get methods take the value to use when nothing is stored.
 */
public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "zego_live_settings";

    private static final String KEY_SAVED_USER_ID = "saved_user_id";
    private static final String KEY_SAVED_SIGN_KEY = "saved_sign_key";
    private static final String KEY_ZEGO_USER_ID = "zego_user_id";
    private static final String KEY_ZEGO_USER_NAME = "zego_user_name";
    private static final String KEY_VIDEO_QUALITY = "video_quality";
    private static final String KEY_HARDWARE_ENCODER = "hardware_encoder";
    private static final String KEY_HARDWARE_DECODER = "hardware_decoder";
    private static final String KEY_RATE_CONTROL = "rate_control";
    private static final String KEY_YUV_RENDER = "yuv_render";
    private static final String KEY_EXTERNAL_CAPTURE = "external_capture";
    private static final String KEY_FU_CAPTURE = "fu_capture";
    private static final String KEY_FILTER = "filter";
    private static final String KEY_AUDIO = "audio_preference";

    /**
     * volatile is required for the double-checked locking in getInstance, so no thread can see a
     * partly constructed instance.
     */
    private static volatile PreferenceUtil sInstance;

    private final SharedPreferences preferences;

    public static PreferenceUtil getInstance() {
        if (sInstance == null) {
            synchronized (PreferenceUtil.class) {
                if (sInstance == null) {
                    sInstance = new PreferenceUtil();
                }
            }
        }
        return sInstance;
    }

    private PreferenceUtil() {
        // The application context is used, so the instance does not hold on to any activity.
        preferences = BaseApplication.getApplication().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The generic accessors share the same file as the named keys below, so a caller-chosen key
     * can collide with one of them.
     */
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** 即构账号（app id）和签名，初始化成功前保存，下次启动时复用 */
    public void saveUserId(long userId) {
        preferences.edit().putLong(KEY_SAVED_USER_ID, userId).apply();
    }

    public long getSavedUserId() {
        // Returns 0 when no id has been saved.
        return preferences.getLong(KEY_SAVED_USER_ID, 0L);
    }

    public void saveSignKey(byte[] signKey) {
        // Storing null removes the key in SharedPreferences, so getSavedSignKey returns null
        // afterwards. The bytes are Base64 text because SharedPreferences holds no byte arrays.
        preferences.edit().putString(KEY_SAVED_SIGN_KEY,
                signKey == null ? null : Base64.encodeToString(signKey, Base64.NO_WRAP)).apply();
    }

    /** null when none was saved */
    public byte[] getSavedSignKey() {
        String value = preferences.getString(KEY_SAVED_SIGN_KEY, null);
        // Decoding must use the same NO_WRAP flag that saveSignKey used for encoding.
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    /** 推拉流用户（登录SDK的用户）id 和名称 */
    public String getZegoUserId() {
        return preferences.getString(KEY_ZEGO_USER_ID, "");
    }

    public void setZegoUserId(String userId) {
        preferences.edit().putString(KEY_ZEGO_USER_ID, userId).apply();
    }

    public String getZegoUserName() {
        return preferences.getString(KEY_ZEGO_USER_NAME, "");
    }

    public void setZegoUserName(String userName) {
        preferences.edit().putString(KEY_ZEGO_USER_NAME, userName).apply();
    }

    /** 视频质量档位 */
    public int getVideoQuality(int defaultValue) {
        // The caller supplies the default, so each screen decides the quality level used when
        // nothing is stored.
        return preferences.getInt(KEY_VIDEO_QUALITY, defaultValue);
    }

    public boolean isHardwareEncoder(boolean defaultValue) {
        return preferences.getBoolean(KEY_HARDWARE_ENCODER, defaultValue);
    }

    public void setHardwareEncoder(boolean enabled) {
        preferences.edit().putBoolean(KEY_HARDWARE_ENCODER, enabled).apply();
    }

    public boolean isHardwareDecoder(boolean defaultValue) {
        return preferences.getBoolean(KEY_HARDWARE_DECODER, defaultValue);
    }

    public void setHardwareDecoder(boolean enabled) {
        preferences.edit().putBoolean(KEY_HARDWARE_DECODER, enabled).apply();
    }

    public boolean isRateControl(boolean defaultValue) {
        return preferences.getBoolean(KEY_RATE_CONTROL, defaultValue);
    }

    public void setRateControl(boolean enabled) {
        preferences.edit().putBoolean(KEY_RATE_CONTROL, enabled).apply();
    }

    public boolean isYuvRenderEnabled(boolean defaultValue) {
        return preferences.getBoolean(KEY_YUV_RENDER, defaultValue);
    }

    public void setYuvRenderEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_YUV_RENDER, enabled).apply();
    }

    public boolean isExternalCaptureEnabled(boolean defaultValue) {
        return preferences.getBoolean(KEY_EXTERNAL_CAPTURE, defaultValue);
    }

    public boolean isFuCaptureEnabled(boolean defaultValue) {
        return preferences.getBoolean(KEY_FU_CAPTURE, defaultValue);
    }

    public void setFuCaptureEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_FU_CAPTURE, enabled).apply();
    }

    public boolean isFilterEnabled(boolean defaultValue) {
        return preferences.getBoolean(KEY_FILTER, defaultValue);
    }

    public void setFilterPreference(boolean enabled) {
        preferences.edit().putBoolean(KEY_FILTER, enabled).apply();
    }

    public void setAudioPreference(boolean enabled) {
        preferences.edit().putBoolean(KEY_AUDIO, enabled).apply();
    }
}
