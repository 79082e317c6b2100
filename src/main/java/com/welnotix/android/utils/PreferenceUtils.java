/*
 * Wraps one named SharedPreferences file behind a lazily created singleton, with getters that fall
 * back to false, 0, null or a caller default, and setters that write one key and commit at once.
 * The user id and name methods are fixed-key shortcuts over the same string storage, so
 * getString(USER_ID_KEY) and getUserId() read the same value.
 */
package com.welnotix.android.utils;

import android.content.SharedPreferences;

import com.welnotix.android.framework.storage.environment.Preferences;

public class PreferenceUtils {

	public static final String PREFERENCE_NAME = "Zego_live_demo2";
	public static final String USER_ID_KEY = "user_id";
	public static final String USER_NAME_KEY = "user_name";
	public static final String SOUND_EFFECT_VERSION_KEY = "sound_effect_version";
	// 超级用户模式
	public static final String SUPER_USER_MODE_KEY = "super_user_mode";
	private SharedPreferences preferences;
	
	/**
	 * Volatile so that the unlocked first check in getInstance never sees a partly built instance.
	 */
	public static volatile PreferenceUtils instance;

	private PreferenceUtils() {
		preferences = Preferences.getNamedPreferences(PREFERENCE_NAME);
	}

	// 获取单例实例
	public static PreferenceUtils getInstance() {
		if (null == instance) {
			synchronized (PreferenceUtils.class) {
				// The second check inside the lock stops two threads that both saw null from each
				// creating an instance.
				if (instance == null) {
					instance = new PreferenceUtils();
				}
			}
		}
		return instance;
	}

	public boolean getBoolean(String key){
		return preferences.getBoolean(key, false);
	}
	
	public long getLong(String key){
		return preferences.getLong(key, 0L);
	}
	
	public String getString(String key){
		// Returns null, not an empty string, when the key was never written.
		return preferences.getString(key, null);
	}
	
	public String getStringOrDefault(String key, String defaultValue){
		return preferences.getString(key, defaultValue);
	}
	
	public String getUserId(){
		return preferences.getString(USER_ID_KEY, null);
	}
	
	public String getUserName(){
		return preferences.getString(USER_NAME_KEY, null);
	}
	
	public void putBoolean(String key, boolean value){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread, and its success flag is ignored here,
		// as in every setter below.
		editor.commit();
	}
	
	public void putLong(String key, long value){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void putString(String key, String value){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void setUserId(String userId){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(USER_ID_KEY, userId);
		editor.commit();
	}
	
	public void setUserName(String userName){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(USER_NAME_KEY, userName);
		editor.commit();
	}
}
