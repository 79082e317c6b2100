/*
 * Provides one lazily created factory that maps a share target to a platform-specific BaseApi
 * bound to the calling Activity. Each createApi call builds a new API object with that platform's
 * app key.
 */
package com.zallevan.android.wxapi;

import android.app.Activity;

import com.welnotix.android.framework.KeyConfig;
import com.zallevan.android.wxapi.api.BaseApi;
import com.zallevan.android.wxapi.api.QQApi;
import com.zallevan.android.wxapi.api.QQZoneApi;
import com.zallevan.android.wxapi.api.SinaWeiboApi;
import com.zallevan.android.wxapi.api.WeChatApi;
import com.zallevan.android.wxapi.api.WeChatFriendApi;

public final class ShareApiFactory {

    private static ShareApiFactory instance;

    private ShareApiFactory() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ShareApiFactory getInstance() {
        if (instance == null) {
            instance = new ShareApiFactory();
        }
        return instance;
    }

    /**
     * QQ and QZone use one app id, and both WeChat targets use another. Any other share type falls
     * to the default branch and yields null, so callers must check the result.
     */
    public BaseApi createApi(KeyConfig.ShareType type, Activity activity) {
        switch (type) {

            case SINA_WEIBO:
                return new SinaWeiboApi("YOUR_SINA_WEIBO_APP_KEY", activity);
            case QZONE:
                return new QQZoneApi("YOUR_QQ_APP_ID",activity);
            case QQ:
                return new QQApi("YOUR_QQ_APP_ID",activity);
            case WECHAT:
                return new WeChatApi("YOUR_WECHAT_APP_ID",activity);
            case WECHAT_FRIENDS:
                return new WeChatFriendApi("YOUR_WECHAT_APP_ID",activity);
            default:
                break;
        }
        return null;
    }

}
