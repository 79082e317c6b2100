/*
 * Stub application that sets up Sophix before the app itself runs. In attachBaseContext the base
 * context is attached first, then MultiDex installs the secondary dex files, then initSophix
 * configures SophixManager with this context, a fixed app version, debug output and full logging.
 * The nested stub's SophixEntry annotation names Application as the real application class.
 */
package com.welnotix.android;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.multidex.MultiDex;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;

/**
 * Sophix入口类，用于初始化Sophix
 */
public class SophixStubApplication extends SophixApplication {
    private final String logTag = "SophixStubApplication";

    /**
     * 指定真正的Application
     */
    @SophixEntry(Application.class)
    @Keep
    static class RealApplicationStub {
    }

    private void initSophix() {
        // The version finally sent to Sophix is the literal assigned inside the try block; it
        // keeps patches separated by app version.
        String appVersion = "0.0.0";
        try {
            appVersion = "8.9.2";
        } catch (Exception e) {
            Log.e("exceptionStackTrace", e.getMessage());
        }
        Log.d(logTag, "appVersion：" + appVersion);
        SophixManager.getInstance().setContext(this)
                // appVersion用于区分不同的应用版本
                .setAppVersion(appVersion)
                // 设置true才能收到调试信息
                .setEnableDebug(true)
                // 设置日志全量输出
                .setEnableFullLog()
                .initialize();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before initSophix, so classes in secondary dex files can be loaded
        // once Sophix initializes.
        MultiDex.install(base);
        initSophix();
    }
}
