/*
 * Reads a cached server property that switches on real-name checks for the game center, either
 * alone or combined with one game's own flag. Only the exact string "true" turns the switch on.
 */
package com.welnotix.android.utils;

import com.welnotix.android.framework.storage.cache.Cache;

import java.util.HashMap;

public final class PropertyConfigUtils {

    /**
     * 游戏定制是否开启实名认证
     */
    public static boolean isRealNameAuthEnabled() {
        HashMap<String, String> hashMap = Cache.getProperties();
        if (hashMap != null) {
            String value = hashMap.get("game_center_real-name_auth");
            if (value != null && "true".equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据游戏实名认证配置和游戏信息检查是否需要开启实名认证
     */
    public static boolean isGameRealNameAuthEnabled(final GameUtils.GameItemInfo gameItemInfo) {
        HashMap<String, String> hashMap = Cache.getProperties();
        if (hashMap != null) {
            // A missing game means no check, even when the switch is on.
            if (gameItemInfo == null) {
                return false;
            }

            String value = hashMap.get("game_center_real-name_auth");
            // Both the global switch and the game's isRealNameAuth flag must be true. A null
            // property map also yields false.
            if (value != null && "true".equals(value)) {
                if (gameItemInfo.isRealNameAuth()) {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }
}
