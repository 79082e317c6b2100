/*
 * Opens the customer chat screen of the sobot SDK. The first call in the process sets the API host
 * and initializes the SDK, and so does the first call after reset has cleared the flag. Each call
 * builds an Information with the current user's id, name and picture plus the configured keys,
 * then passes it to openZCChat. Any exception, including missing user data, is printed and shown
 * as a failure toast.
 */
package com.welnotix.android.utils;

import android.content.Context;

import com.welnotix.android.framework.KeyConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.sobot.chat.ZCSobotApi;
import com.sobot.chat.api.apiUtils.SobotBaseUrl;
import com.sobot.chat.api.model.Information;

/**
 * 客服系统工具类
 */
public class KefuUtil {
    public static boolean initialized;

    /**
     * 自动初始化sobot sdk并打开客服系统
     *
     * @param context 上下文
     * @param question 未使用
     */
    public static void openCustomerService(Context context, String question) {
        try {
            // 第一次打开客服时初始化sobot sdk
            if (!initialized) {
                // 设置服务器地址
                SobotBaseUrl.setApi_Host("https://ten.sobot.com");

                // 初始化sobot sdk
                ZCSobotApi.initSobotSDK(
                        BaseApplication.getApplication(),
                        KeyConfig.SHARE_SECRET,
                        UserUtils.getUserId() + ""
                );

                // Set only after initSobotSDK returns, so an initialization that throws is retried
                // on the next call.
                initialized = true;
            }

            // 打开客服页面
            Information info = new Information();
            info.setApp_key(KeyConfig.SHARE_SECRET);
            info.setPartnerid(UserUtils.getUserId() + "");
            info.setGroupid(KeyConfig.PRIMARY_APP_SECRET);
            info.setHideMenuFile(false);
            info.setHideMenuPicture(false);
            info.setHideMenuCamera(false);
            info.setHideMenuVedio(false);
            // getUserInfoResult().getData() must be non-null here. Otherwise the exception goes to
            // the catch block and the chat is not opened.
            info.setUser_nick(UserUtils.getUserInfoResult().getData().getUserName());
            info.setFace(UserUtils.getUserInfoResult().getData().getPicUrl());
            // 修改点击返回按钮的事件
            info.setShowLeftBackPop(true);
            info.setShowSatisfaction(true);
            ZCSobotApi.openZCChat(context, info);

        } catch (Exception e) {
            e.printStackTrace();
            PromptUtils.showToast("客服系统初始化失败！");
        }
    }

    /**
     * 检查sobot sdk是否已初始化
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 重置初始化状态
     */
    public static void reset() {
        initialized = false;
    }
}
