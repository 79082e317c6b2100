/*
 * Wraps one MMKV store that several processes can share, behind static SharedPreferences-style
 * getters, so callers read typed values by key without holding an instance. Writes go through a
 * single static editor that getEditor creates on first use and startEditing replaces.
 * getNamedPreferences opens a separate store for each name.
 */
package com.welnotix.android.framework.storage.environment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.util.Map;
import java.util.Set;

public class Preferences {

    private static SharedPreferences.Editor editor;

    /**
     * Runs when the class loads, so MMKV must already be initialized before any member here is
     * first touched; multi-process mode lets the app's other processes open the same store.
     */
    private static MMKV store = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, "");


    public static boolean hasKey(String key) {
        return store.contains(key);
    }

    public static SharedPreferences.Editor currentEditor() {
        // Null until getEditor or startEditing has run.
        return editor;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        // The Context argument is never read; the editor is made once and reused until
        // startEditing swaps it.
        if (editor == null) {
            editor = store.edit();
        }
        return editor;
    }

    public static Map<String, ?> getAll() {
        return store.getAll();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return store.getFloat(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return store.getLong(key, defaultValue);
    }

    public static SharedPreferences getPreferences() {
        return store;
    }

    public static SharedPreferences getNamedPreferences(String name) {
        return MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE);
    }

    public static SharedPreferences getNamedPreferencesWithMode(String name, int mode) {
        return MMKV.mmkvWithID(name, mode);
    }

    public static String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    /**
     * TargetApi only silences lint's API-level check for this method; it adds no check at run
     * time.
     */
    @TargetApi(11)
    public static Set<String> getStringSet(String key, Set<String> defaultValues) {
        return store.getStringSet(key, defaultValues);
    }

    public static void startEditing(Context context) {
        editor = store.edit();
    }

    public static void sync() {
        store.sync();
    }

    /** 共用的编辑器（没有时创建） */
    public static SharedPreferences.Editor getEditor() {
        return getEditor(null);
    }
}
