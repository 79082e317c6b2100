package com.welnotix.android.framework.storage.environment;

/**
 * Preferences 里保存的键（以枚举名为键）
 */
public enum PreferencesID {
    /** 系统下载管理器里安装包下载任务的ID */
    DOWNLOAD_ID
}
