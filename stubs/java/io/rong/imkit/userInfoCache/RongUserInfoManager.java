// Stand-in for RongCloud IMKit's io.rong.imkit.userInfoCache.RongUserInfoManager, the SDK's cache of
// user profiles (filled from the server and the app's provider). No profile reaches it here, so a
// lookup finds nothing.
package io.rong.imkit.userInfoCache;

import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo(String userId) {
        return null;
    }
}
