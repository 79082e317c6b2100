/*
 * Hands out one lazily created factory and maps a share platform type to the API object for that
 * platform, built with that platform's app id string and the calling activity. Callers get the
 * factory through getInstance and then call createApi once per share. Each call builds a new API
 * object, and none is cached.
 */
package com.elvedor.android.wxapi;

import android.app.Activity;

import com.welnotix.android.framework.KeyConfig;
import com.elvedor.android.wxapi.api.BaseApi;
import com.elvedor.android.wxapi.api.QQApi;
import com.elvedor.android.wxapi.api.QQZoneApi;
import com.elvedor.android.wxapi.api.SinaWeiboApi;
import com.elvedor.android.wxapi.api.WeChatApi;
import com.elvedor.android.wxapi.api.WeChatFriendApi;

/**
 * 分享Api工厂
 */
public final class ShareApiFactory {
    private static ShareApiFactory instance;

    private ShareApiFactory() {
    }

    /**
     * 获取工厂实例
     */
    public static ShareApiFactory getInstance() {
        // The factory is created on the first request and the same instance is returned after
        // that.
        if (instance == null) {
            instance = new ShareApiFactory();
        }
        return instance;
    }

    /**
     * 创建一个分享Api
     *
     * @param type     类型
     * @return 一个分享Api
     */
    public BaseApi createApi(KeyConfig.ShareType type, Activity activity) {
        BaseApi api = null;
        String appId;
        // Both WeChat cases pass the same app id, and so do QZONE and QQ. A type not listed falls
        // to default, so the method returns null and callers must check before use.
        switch (type) {
            case SINA_WEIBO:
                appId = "YOUR_SINA_WEIBO_APP_KEY";
                api  = new SinaWeiboApi(appId, activity);
                break;
            case QZONE:
                appId = "YOUR_QQ_APP_ID";
                api =new QQZoneApi(appId, activity);
                break;
            case WECHAT_FRIENDS:
                appId = "YOUR_WECHAT_APP_ID";
                api = new WeChatFriendApi(appId, activity);
                break;
            case WECHAT:
                appId = "YOUR_WECHAT_APP_ID";
                api = new WeChatApi(appId, activity);
                break;
            case QQ:
                appId = "YOUR_QQ_APP_ID";
                api = new QQApi(appId, activity);
                break;
            default:
                break;
        }

        return api;
    }

}
